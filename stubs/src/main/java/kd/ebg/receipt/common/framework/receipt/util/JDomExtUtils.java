// Stands in for the receipt host framework: its JDOM helpers under the receipt package.
package kd.ebg.receipt.common.framework.receipt.util;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class JDomExtUtils {

    public static Element createRoot(String name) {
        return new Element(name);
    }

    public static Document str2DocGBK(String xml) {
        return JDomUtils.string2Root(xml, "GBK").getDocument();
    }

    /** Written with encoding="GB18030" in its declaration. */
    public static String doc2StrGB18030(Document document) {
        return JDomUtils.root2String(document.getRootElement(), "GB18030");
    }

    /** The child of that name, or null where there is none. */
    public static Element getChildElement(Element parent, String name) {
        return parent.getChild(name);
    }
}
