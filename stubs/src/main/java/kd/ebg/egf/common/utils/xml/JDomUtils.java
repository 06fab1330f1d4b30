// Stands in for the receipt host framework: its JDOM helpers.
package kd.ebg.egf.common.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import kd.ebg.egf.common.exception.EBServiceException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public class JDomUtils {

    public static Element addChild(Element parent, String name, String text) {
        Element child = new Element(name);
        child.setText(text);
        return addChild(parent, child);
    }

    public static Element addChild(Element parent, String name) {
        return addChild(parent, new Element(name));
    }

    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    /** Throws where the child is missing, naming it. */
    public static Element getChildElement(Element parent, String name) {
        Element child = parent.getChild(name);
        if (child == null) {
            throw new EBServiceException("missing element " + name + " in " + parent.getName());
        }
        return child;
    }

    public static String getChildText(Element parent, String name) {
        return parent.getChildText(name);
    }

    /** Parses the text as the bytes that it is in the given encoding. */
    public static Element string2Root(String xml, String encoding) {
        try {
            InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes(encoding)));
            source.setEncoding(encoding);
            return new SAXBuilder().build(source).getRootElement();
        } catch (JDOMException | IOException e) {
            throw new EBServiceException("unreadable XML: " + e.getMessage());
        }
    }

    public static String root2String(Element root, String encoding) {
        Document document = root.getDocument() != null ? root.getDocument() : new Document(root);
        return new XMLOutputter(Format.getCompactFormat().setEncoding(encoding)).outputString(document);
    }
}
