/*
 * Builds the bank's NWHD01 receipt-list query for one account on one day and turns the reply into
 * a list of per-receipt maps. pack takes the account and transaction date from the request and the
 * page number from its parameter map. getRequestParams collects these into a map with a fixed page
 * size, and getRequestXml wraps that map and the context's bank credentials into a TX message.
 * parse validates RETURN_CODE, copies the paging fields and four fields of each DETAILLIST entry
 * into string maps, and funnels every failure into a ReceiptException.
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
import kd.ebg.egf.common.utils.string.StringUtils;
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

/**
 * @Description 内部请求接口，根据前置请求报文明文拼装将发往银行请求以及组装向前置请求返回（查询回单）
 */
public class BankReceiptListQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptListQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();// 银行帐号
        LocalDate transDate = request.getTransDate();// 交易日期
        Map<String,Object> paramMap = request.getParamsMap();
        String page = (String)paramMap.get("page");  //起始页码
        Map<String,String> params = getRequestParams(accNo,transDate,page,"20");// 查询回单参数
        return getRequestXml(params);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request,String response) {
        // Every '&' in the reply is escaped before parsing so that bare ampersands in bank text do
        // not break the XML parser. Any entity the reply already escaped, such as "&amp;", becomes
        // "&amp;amp;".
        response = response.replace("&","&amp;");
        List<Map<String,String>> mapList = new ArrayList<>(16);
        // Parsing, the return-code check and record extraction all run inside this try. As a
        // result, the ReceiptException thrown for a bad return code is itself caught below and
        // rewrapped like any other parse error.
        try {
            Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
            String returnCode = JDomExtUtils.getChildElement(root,"RETURN_CODE").getTextTrim();
            String returnMsg = JDomExtUtils.getChildElement(root,"RETURN_MSG").getTextTrim();
            // Only "000000" counts as success; any other code, including an empty one, throws with
            // the code and RETURN_MSG.
            if(!"000000".equals(returnCode)){
                throw new ReceiptException(String.format(
                        ResManager.loadKDString("调用NWHD01接口接收到银行返回的错误报文，返回码[%1$s]:%2$s。",
                        "BankReceiptListQueryApiImpl_4", "ebg-receipt-banks-ccb-dc", new Object[0]),returnCode,returnMsg));
            }
            Element tx_info = JDomExtUtils.getChildElement(root,"TX_INFO");
            // PAGE and TOTAL_PAGE are read once per reply and copied into every record map, so
            // each entry carries the paging state. When the reply has no DETAILLIST elements, the
            // result is an empty list and the paging values are not returned at all.
            String PAGE = JDomUtils.getChildElement(tx_info, "PAGE").getTextTrim();
            String TOTAL_PAGE = JDomUtils.getChildElement(tx_info, "TOTAL_PAGE").getTextTrim();
            List<Element> elements = tx_info.getChildren("DETAILLIST");
            elements.forEach(e1 ->{
                Map<String,String> map = Maps.newHashMapWithExpectedSize(8);
                map.put("PAGE",PAGE);
                map.put("TOTAL_PAGE",TOTAL_PAGE);
                String INNER_NO = JDomUtils.getChildElement(e1, "INNER_NO").getTextTrim();//内部请求号
                String TRAN_DATE = JDomUtils.getChildElement(e1, "TRAN_DATE").getTextTrim();//交易日期
                String LOG_NO = JDomUtils.getChildElement(e1, "LOG_NO").getTextTrim();//流水号
                String TX_AMT = JDomUtils.getChildElement(e1,"TX_AMT").getTextTrim();//交易金额
                // An empty amount is stored as the marker "e" rather than an empty string, so
                // TX_AMT in the map is never empty. A non-empty amount is kept as the bank's text
                // and is not parsed.
                if (StringUtils.isEmpty(TX_AMT)) {
                    TX_AMT = "e";
                }
                map.put("TX_AMT", TX_AMT);
                map.put("INNER_NO",INNER_NO);
                map.put("TRAN_DATE",TRAN_DATE);
                map.put("LOG_NO",LOG_NO);
                mapList.add(map);
            });
        } catch (Exception e) {
            // If the exception message contains the value configured under NWHD01_ERROR_CODE, that
            // message is passed through unchanged. Otherwise the caller gets the generic retry
            // message with at most the first 160 characters of the already-escaped reply: a
            // 500-character reply is cut to 160 characters, while a 90-character one is shown
            // whole.
            if(e.getMessage() != null && e.getMessage().contains( PropertiesConstantsUtils.getValue("NWHD01_ERROR_CODE"))){
                throw new ReceiptException(e.getMessage(), e);
            }
            throw new ReceiptException( String.format(
                    ResManager.loadKDString("NWHD01获取回单信息异常（任务将自动重试下载）：%s",
                    "BankReceiptListQueryApiImpl_5", "ebg-receipt-banks-ccb-dc", new Object[0]),response.substring(0,Math.min(160, response.length()))), e );
        }
        return BankReceiptResponseEB.success(mapList);
    }

    @Override
    public String getDeveloper() { return null; }

    @Override
    public String getBizCode() { return "CCB_DC_RECEIPT_LIST_QUERY"; }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版获取回单列表请求",
                "BankReceiptListQueryApiImpl_3", "ebg-receipt-banks-ccb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    /**
     * @Description
     * 1.0.查回单请求：
     * <p>
     * 1)入口参数：账号、交易日期、页码、每页记录数
     * 2)出口参数：请求参数Map
     */
    private Map<String,String> getRequestParams(String accNo,LocalDate transDate,String page,String recordNum) {
        // STARTDATE and ENDDATE are both set to the transaction date formatted as yyyyMMdd, so
        // each query covers exactly one day. The keys stored here are the ones getRequestXml reads
        // back.
        Map<String,String> params = Maps.newHashMapWithExpectedSize(8);
        String STARTDATE = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        params.put("ACC_NO",accNo);
        params.put("STARTDATE",STARTDATE);
        params.put("ENDDATE", STARTDATE);
        params.put("PAGE", page);
        params.put("TOTAL_RECORD", recordNum);
        return params;
    }

    /**
     * Fields are read from the map by the keys getRequestParams writes, so a missing key yields
     * null for that field. The header order and credential fields match the other two transactions
     * shown; only TX_CODE and the TX_INFO fields differ.
     */
    private String getRequestXml(Map<String,String> params) {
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
        JDomUtils.addChild(root,"TX_CODE",TX_CODE);
        JDomUtils.addChild(root,"LANGUAGE", LANGUAGE);

        Element body = JDomUtils.addChild(root,"TX_INFO");
        JDomUtils.addChild(body,"ACC_NO",ACC_NO);
        JDomUtils.addChild(body,"STARTDATE",STARTDATE);
        JDomUtils.addChild(body,"ENDDATE",ENDDATE);
        JDomUtils.addChild(body,"PAGE",PAGE);
        JDomUtils.addChild(body,"TOTAL_RECORD",TOTAL_RECORD);

        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }

}
