/*
 * Asks the bank through the NWHD01 transaction how many pages of receipts an account has for one
 * day, and returns that page count. pack fixes the query to page 1 with 20 records and passes the
 * account and date through getRequestParams to getRequestXml. getRequestXml adds the credentials
 * from the request context and serializes a TX document as GB18030. parse reads the GBK response,
 * turns each DETAILLIST entry into a map that also carries the page fields, and takes TOTAL_PAGE
 * from the first entry. Errors from parsing or from a failed return code are rewrapped into a
 * ReceiptException in the catch block.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class BankReceiptPageNumQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptPageNumQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // Only the first page is requested, with TOTAL_RECORD set to 20; the reply is used just
        // for its TOTAL_PAGE, so later pages are not fetched here.
        Map<String, String> params = getRequestParams(accNo, transDate, "1", "20");
        return getRequestXml(params);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String response) {
        // Ampersands are escaped before parsing, and this escaped text is also what the error
        // message below quotes.
        response = response.replace("&", "&amp;");

        List<Map<String, String>> mapList = new ArrayList<>(16);
        try {
            Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
            String returnCode = JDomExtUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
            String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
            if (!"000000".equals(returnCode)) {
                // This exception is thrown inside the try and so is caught below. It keeps its
                // message only if that message contains the configured NWHD01_ERROR_CODE;
                // otherwise it is replaced by the retry message.
                throw new ReceiptException(String.format(ResManager.loadKDString(
                        "调用NWHD01接口接收到银行返回的错误报文，返回码[%1$s]：%2$s。",
                        "BankReceiptPageNumQueryApiImpl_4", "ebg-receipt-banks-ccb-dc", new Object[0]), returnCode, returnMsg));
            }
            Element tx_info = JDomExtUtils.getChildElement(root, "TX_INFO");
            String PAGE = JDomUtils.getChildElement(tx_info, "PAGE").getTextTrim();
            String TOTAL_PAGE = JDomUtils.getChildElement(tx_info, "TOTAL_PAGE").getTextTrim();

            // Each DETAILLIST row becomes one map, and PAGE and TOTAL_PAGE are copied into every
            // map, so any row gives the same page count.
            List<Element> elements = tx_info.getChildren("DETAILLIST");
            elements.forEach(e -> {
                Map<String, String> map = Maps.newHashMapWithExpectedSize(8);
                map.put("PAGE", PAGE);
                map.put("TOTAL_PAGE", TOTAL_PAGE);

                String INNER_NO = JDomUtils.getChildElement(e, "INNER_NO").getTextTrim();
                String TRAN_DATE = JDomUtils.getChildElement(e, "TRAN_DATE").getTextTrim();
                String LOG_NO = JDomUtils.getChildElement(e, "LOG_NO").getTextTrim();
                map.put("INNER_NO", INNER_NO);
                map.put("TRAN_DATE", TRAN_DATE);
                map.put("LOG_NO", LOG_NO);

                mapList.add(map);
            });
        } catch (Exception e) {
            // A message holding the configured NWHD01_ERROR_CODE is passed on unchanged; any other
            // failure is reported with at most the first 160 characters of the response so the
            // message stays short. An exception without a message takes the second branch.
            if (e.getMessage() != null && e.getMessage().contains(PropertiesConstantsUtils.getValue("NWHD01_ERROR_CODE"))) {
                throw new ReceiptException(e.getMessage(), e);
            } else {
                // For example, a 500-character response is quoted as its first 160 characters,
                // while a 90-character one is quoted in full. The length is counted after
                // ampersand escaping.
                throw new ReceiptException(String.format(ResManager.loadKDString(
                        "NWHD01获取回单信息异常（任务将自动重试下载）：%s。",
                        "BankReceiptPageNumQueryApiImpl_5", "ebg-receipt-banks-ccb-dc", new Object[0]),
                        response.substring(0, Math.min(response.length(), 160))), e);
            }
        }

        // With no DETAILLIST rows the result is 0 pages, even if TOTAL_PAGE holds another value.
        // The parse runs outside the try, so a non-numeric TOTAL_PAGE escapes as a
        // NumberFormatException rather than a ReceiptException.
        int totalPage = 0;
        if (mapList.size() > 0) {
            totalPage = Integer.parseInt(mapList.get(0).get("TOTAL_PAGE"));
        }

        return BankReceiptResponseEB.success(totalPage);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This business code differs from the NWHD01 transaction code written into the request.
        return "CCB_DC_PAGE_NUM_QUERY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版获取回单总页数请求",
                "BankReceiptPageNumQueryApiImpl_3", "ebg-receipt-banks-ccb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    private Map<String, String> getRequestParams(String accNo, LocalDate transDate, String page, String recordNum) {
        Map<String, String> params = Maps.newHashMapWithExpectedSize(8);


        // The start and end dates are the same day, so the query covers exactly the one
        // transaction date, written as eight digits with no separators.
        String STARTDATE = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));

        params.put("ACC_NO", accNo);
        params.put("STARTDATE", STARTDATE);
        params.put("ENDDATE", STARTDATE);
        params.put("PAGE", page);
        params.put("TOTAL_RECORD", recordNum);
        return params;
    }


    private String getRequestXml(Map<String, String> params) {
        // A new serial is generated on every call, and the credentials come from the bank
        // parameters of the current request context.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        String CUST_ID = RequestContextUtils.getBankParameterValue("CUST_ID");
        String USER_ID = RequestContextUtils.getBankParameterValue("USER_ID");
        String PASSWORD = RequestContextUtils.getBankParameterValue("PASSWORD");
        String TX_CODE = "NWHD01";
        String LANGUAGE = "CN";
        String ACC_NO = params.get("ACC_NO");
        String STARTDATE = params.get("STARTDATE");
        String ENDDATE = params.get("ENDDATE");
        String PAGE = params.get("PAGE");
        String TOTAL_RECORD = params.get("TOTAL_RECORD");

        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root, "TX_CODE", TX_CODE);
        JDomUtils.addChild(root, "LANGUAGE", LANGUAGE);
        Element body = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(body, "ACC_NO", ACC_NO);
        JDomUtils.addChild(body, "STARTDATE", STARTDATE);
        JDomUtils.addChild(body, "ENDDATE", ENDDATE);
        JDomUtils.addChild(body, "PAGE", PAGE);
        JDomUtils.addChild(body, "TOTAL_RECORD", TOTAL_RECORD);
        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }


}
