/*
 * Drives paging over detail responses with a page tag of the form "page_poststr", starting from
 * "1_". After each response, isLastPage and getNextPageTag parse it again through DetailParser. A
 * no-detail return code makes isLastPage report the end and makes getNextPageTag return null.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;

import org.jdom2.Element;

public class DetailPage {

	public String getFirstPageTag() throws EBServiceException {
		return "1_";
	}

	public String getNextPageTag(String rspStr, String pageTag) throws EBServiceException {
		rspStr = DetailParser.preTreatXML(rspStr);
		Element root = DetailParser.parseString2Root(rspStr);
		BankResponse response = DetailParser.parseResponse(root);
		if (DetailParser.isNoDetilRspCode(response.getResponseCode())) {
			return null;
		}
		int index=pageTag.indexOf("_");
		String currentPageTag=pageTag.substring(0,index);
		int nextPage = Integer.parseInt(currentPageTag) + 1;
		// The continuation string is read from the response only on the first page, and later tags
		// carry it forward. For example, "1_" with POSTSTR "k9" gives "2_k9", and then "2_k9"
		// gives "3_k9".
		String poststr="";
		if (pageTag.equalsIgnoreCase(getFirstPageTag())) {//第一页
			Element txInfo = root.getChild("TX_INFO"); 
			poststr = txInfo.getChildTextTrim("POSTSTR");
			if(EBGStringUtils.isEmpty(poststr)){
				poststr="";
			}
		} else{
			poststr=pageTag.substring(index+1);
		}
		return nextPage + "_"+poststr.trim();
	}	
	
	public boolean isLastPage(String rspStr, String pageTag) throws EBServiceException {
		rspStr = DetailParser.preTreatXML(rspStr);
		Element root = DetailParser.parseString2Root(rspStr);
		BankResponse response = DetailParser.parseResponse(root);
		if(DetailParser.isNoDetilRspCode(response.getResponseCode())){
			return true;
		}
		int index=pageTag.indexOf("_");
		String currentPageTag=pageTag.substring(0,index);
		Element txInfo = root.getChild("TX_INFO"); 
		int totalPage = Integer.parseInt(DetailParser.checkUnNullableElement(txInfo, "TOTAL_PAGE"));
		// The page counts as last once its number passes TOTAL_PAGE: with TOTAL_PAGE 3, "3_x" is
		// not last but "4_x" is. A missing TOTAL_PAGE throws.
		return Integer.parseInt(currentPageTag)>totalPage;
	}
	
}
