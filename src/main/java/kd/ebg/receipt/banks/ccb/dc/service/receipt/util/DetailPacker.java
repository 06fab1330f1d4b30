/*
 * Builds the XML request for one page of one account's transaction details on one day.
 * createTransactionHeader makes the TX root, which holds the request number, the credentials read
 * from bank parameters and the transaction code. packNormalDetail fills a TX_INFO block, and
 * packAll2XML nests it under the header and serializes it in the context charset. The page tag has
 * the form "page_poststr", as DetailPage produces it.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

import org.jdom2.Element;

/**
 * @desc 组织明细报文接口类
 */
public class DetailPacker {

	public static Element createTransactionHeader(String tx_code, String request_sn) throws EBServiceException {
		Element element = new Element("TX");	
		JDomUtils.addChild(element, "REQUEST_SN", request_sn);
		String custid= RequestContextUtils.getBankParameterValue("CUST_ID");    //客户代码
		String userid = RequestContextUtils.getBankParameterValue("USER_ID");    //用户名
		String password = RequestContextUtils.getBankParameterValue("PASSWORD"); //密码
		JDomUtils.addChild(element, "CUST_ID", custid);
		JDomUtils.addChild(element, "USER_ID", userid);
		JDomUtils.addChild(element, "PASSWORD", password);
		JDomUtils.addChild(element, "TX_CODE", tx_code);
		JDomUtils.addChild(element, "LANGUAGE", "CN");
		return element;
	}

    public static String packAll2XML(Element header, Element txInfo) throws EBServiceException {
		// Changes the header itself: txInfo becomes its last child, and the header is serialized
		// as the document root.
		JDomUtils.addChild(header, txInfo);
        String encoding = EBContext.getContext().getCharsetName();
        return JDomUtils.root2String(header, encoding);
    }
    public String packNormalDetail(String accNo, String transDateStr, String pageTag) throws EBServiceException {
        String request_sn = String.valueOf(Sequence.gen16NumSequence());
		// A new request number is drawn on every call, so sending the same page again uses a
		// different REQUEST_SN.
		Element header = createTransactionHeader("6WY101", request_sn);
		
		Element txInfo = new Element("TX_INFO"); // 账户信息
		JDomUtils.addChild(txInfo, "ACCNO1", accNo);
	    JDomUtils.addChild(txInfo, "STARTDATE", transDateStr);
	    // Start and end date get the same value, so each request covers a single day.
	    JDomUtils.addChild(txInfo, "ENDDATE", transDateStr);

        
        JDomUtils.addChild(txInfo, "BARGAIN_FLAG", ""); //“0” 所有明细,“1”成功交易明细，“2”不成功交易明细,默认为“0”（暂不接受上送）
        JDomUtils.addChild(txInfo, "CHECK_ACC_NO", "");//指定收方,即查询只针对该帐号的交易明细
        JDomUtils.addChild(txInfo, "CHECK_ACC_NAME", "");//指定收方
        JDomUtils.addChild(txInfo, "REMARK", "");
		
		JDomUtils.addChild(txInfo, "LOW_AMT", "-999999999999.99");
		JDomUtils.addChild(txInfo, "HIGH_AMT", "999999999999.99");
		// Splits the page tag at its first underscore: "1_" gives PAGE "1" and an empty POSTSTR,
		// and "2_abc" gives "2" and "abc". A tag without an underscore makes substring throw.
		int index=pageTag.indexOf("_");

        JDomUtils.addChild(txInfo, "PAGE",pageTag.substring(0,index));
        JDomUtils.addChild(txInfo, "POSTSTR", pageTag.substring(index+1));
		JDomUtils.addChild(txInfo, "TOTAL_RECORD", "200");
      
        return packAll2XML(header, txInfo);
    }

}
