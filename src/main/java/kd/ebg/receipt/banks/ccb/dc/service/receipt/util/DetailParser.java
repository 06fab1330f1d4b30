/*
 * Parses detail-query responses into DetailInfo records and supplies the helpers that DetailPage
 * shares. Each response first goes through preTreatXML so that angle brackets inside DET elements
 * do not break XML parsing. It is then parsed with the context charset and read for RETURN_CODE
 * and RETURN_MSG. parseNormalDetail accepts only code "000000" and turns each DETAILINFO under
 * TX_INFO/DETAILLIST into one record. isNoDetilRspCode holds the return codes that the paging code
 * treats as the end of data.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.model.DetailInfo;

import org.jdom2.Element;

public class DetailParser {

	/**
	 * This logger is an instance field, so only the non-static methods here can write to it.
	 */
	EBGLogger log = EBGLogger.getInstance().getLogger(DetailParser.class);

	public static Element parseString2Root(String rspStr) throws EBServiceException {
		String encoding = EBContext.getContext().getCharsetName();
		return JDomUtils.string2Root(rspStr, encoding);
	}

	public static BankResponse parseResponse(Element root) throws EBServiceException {
		BankResponse rsp = new BankResponse();
		// RETURN_CODE is required, and a missing one throws. RETURN_MSG may be absent, in which
		// case it is stored as null.
		String return_code = DetailParser.checkUnNullableElement(root, "RETURN_CODE");
		String return_msg = root.getChildTextTrim("RETURN_MSG");
		rsp.setResponseCode(return_code);
		rsp.setResponseMessage(return_msg);
		return rsp;
	}
	

    /**
     * Returns the trimmed text of the named child. A missing child or blank text raises a service
     * exception whose localized message names the child.
     */
    public static String checkUnNullableElement(Element parent, String childName) {
		String childValue = parent.getChildTextTrim(childName);
		if (StringUtils.isEmpty(childValue)) {
			throw EBExceiptionUtil.serviceException(
						String.format(
								ResManager.loadKDString("不含%s节点", "DetailParser_0", "ebg-receipt-banks-ccb-dc",
										new Object[0]), new Object[] { childName }));
		}
		return childValue;
	}
	public List<DetailInfo> parseDetail(String rspStr) throws EBServiceException {
		return parseNormalDetail(rspStr);
	}

	// 将<DET>节点内容中的尖括号替换为圆括号，避免报文解析失败
	public static String preTreatXML(String responseStr) {
		// Stops at the first search window without both tags, once its text is copied. Each window
		// starts at lastIndex, and offset maps indexes found in it back onto responseStr.
		StringBuilder sb = new StringBuilder();
		String xml = "";
		int totalLen = responseStr.length();
		int startIndex = 0;
		int endIndex = 0;
		int lastIndex = 0;
		int offset = 0;
		while (true)
		{
			xml = responseStr.substring(lastIndex, totalLen);
			startIndex = xml.indexOf("<DET>");
			endIndex = xml.indexOf("</DET>");
			// Needs both a start and an end tag in the current window; otherwise the rest is copied
			// unchanged and the loop ends.
			if ((startIndex > -1) && (endIndex > 0))
			{
				startIndex += offset;
				endIndex += offset;
				// Copies the text between the previous closing tag and this <DET> unchanged. On
				// the first pass, that is everything before the first <DET>.
				sb.append(responseStr.substring(offset, startIndex));
				String tempString = responseStr.substring(startIndex, endIndex).substring("<DET>".length());
				// Only the DET content is rewritten, so "<DET>a<b>c</DET>" becomes
				// "<DET>a(b)c</DET>" and the tags around it stay as they are.
				tempString = tempString.replaceAll("<", "(").replaceAll(">", ")");
				sb.append("<DET>").append(tempString).append("</DET>");
				lastIndex = endIndex + "</DET>".length();
				offset = lastIndex;
			} else {
				sb.append(xml);
				break;
			}
		}
		return sb.toString();
	}


	public List<DetailInfo> parseNormalDetail(String rspStr) throws EBServiceException {
		rspStr = preTreatXML(rspStr);
		Element root = parseString2Root(rspStr);
		BankResponse response = parseResponse(root);
		List<DetailInfo> list = new ArrayList<>(16);

		String rspCode = response.getResponseCode();
		// Any other code throws at the end with the code and message, so a no-detail code also
		// comes out of this method as an exception.
		if ("000000".equalsIgnoreCase(rspCode)) { // if success
			Element txInfo = root.getChild("TX_INFO"); 
            // ERR_LEVEL is read from the root, not from TX_INFO, and any non-empty value fails the
            // call even under code "000000".
            String err_level = root.getChildText("ERR_LEVEL");
			if (!StringUtils.isEmpty(err_level)) {
				String err_msg = String.format(
						ResManager.loadKDString("银行返回错误消息:%s", "DetailParser_1", "ebg-receipt-banks-ccb-dc", new Object[0]), new Object[] { root.getChildText("ERR_MSG") } );
						
				log.info(err_msg);
				throw EBExceiptionUtil.serviceException(err_msg);
			} else {
				Element DETAILLIST = txInfo.getChild("DETAILLIST");
				List<Element> detail = DETAILLIST.getChildren("DETAILINFO");
				if ((null == detail) || (0 == detail.size())) {
					log.info("返回DETAIL节点: null == detail || 0 == detail.size()");
					return new ArrayList<>();
				}

				// A TOTAL_PAGE of "0" yields an empty list even when DETAILINFO elements are
				// present.
				String totalPage = txInfo.getChildTextTrim("TOTAL_PAGE");
				if ("0".equalsIgnoreCase(totalPage)) {
					return list;
				}
				for (Iterator<Element> it = detail.iterator(); it.hasNext();) {
					Element detailElement = it.next();
					String oppAccNo =  detailElement.getChildTextTrim("ACCNO2"); // 对方账号
					String oppAccName =  detailElement.getChildTextTrim("ACC_NAME1"); // 对方户名
					DetailInfo detailInfo = new DetailInfo();
					detailInfo.setOppAccNo(oppAccNo);
					detailInfo.setOppAccName(oppAccName);
				
					// The amount and the flag are kept as raw strings in the reversed fields, with
					// no parsing or checks.
					String amountStr = detailElement.getChildTextTrim("AMT"); // 交易额
					String cdFlag = detailElement.getChildTextTrim("FLAG1"); // 借贷符
					
					//交易流水号
					String tranFlow = JDomUtils.getChildText(detailElement, "TRAN_FLOW");
					detailInfo.setBizRefNo(tranFlow);
					detailInfo.setReversed1(amountStr);
					detailInfo.setReversed2(cdFlag);
					
					list.add(detailInfo);
				}
			}
		}
		else {
        throw EBExceiptionUtil.serviceException(rspCode+" "+response.getResponseMessage());
		}
		
		return list;
	}


	public static boolean isNoDetilRspCode(String rspCode) {
		StringBuilder noDetailCode = new StringBuilder();
		// The codes are joined with underscores and matched by substring search, so a code counts
		// when it appears anywhere in the joined string. For example, "1261" matches both as its
		// own entry and inside "8212ZXXX1261".
		noDetailCode.append("200001").append("_");//当前账户无交易明细
		noDetailCode.append("990000").append("_");//当前账户无交易明细
		
		noDetailCode.append("310211").append("_");//	对不起，原始明细不在3个月之内，请查询3个打印
		noDetailCode.append("1261").append("_");//查询日期需要分别处于当前系统日两侧3个月之内
		noDetailCode.append("8440ZX310211").append("_");//当前账户无交易明细
		noDetailCode.append("8212ZXXX1261").append("_");//当前账户无交易明细
		
		noDetailCode.append("8230ZX200000").append("_");//系统错误错误明细
		noDetailCode.append("8310ZX880002");
		return -1 != noDetailCode.toString().indexOf(rspCode);
	}

}
