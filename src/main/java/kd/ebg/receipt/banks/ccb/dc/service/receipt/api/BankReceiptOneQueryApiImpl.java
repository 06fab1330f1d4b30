/*
 * Builds and reads the NWHD03 exchange that asks the bank for the receipt file of one transaction.
 * pack takes the account, the transaction date and the request string as the transaction log
 * number, and collects them in a map through getRequestParams. getRequestXml then wraps them in a
 * TX document with the bank credentials read from the request context. parse checks the top-level
 * return code, then reads TX_INFO and returns the file name as the successful result. Requests are
 * written as GB18030 text and responses are read as GBK.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;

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

import org.jdom2.Document;
import org.jdom2.Element;

public class BankReceiptOneQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptOneQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();

        // The request string is reused as the bank's transaction log number, so the caller must
        // put the log number of the wanted transaction there.
        String logNo = request.getRequestStr();

        Map<String, String> params = getRequestParams(accNo, transDate, logNo);
        return getRequestXml(params);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String response) {
        // Every ampersand is escaped before parsing so that bare ones in bank text do not break
        // the XML parser; one that already begins an entity is escaped as well.
        response = response.replace("&", "&amp;");

        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        String returnCode = JDomExtUtils.getChildElement(root, "RETURN_CODE").getTextTrim();
        String returnMsg = JDomExtUtils.getChildElement(root, "RETURN_MSG").getTextTrim();
        // Any return code other than 000000 is treated as a bank error and reported with the
        // bank's own code and message.
        if (!"000000".equals(returnCode)) {
            throw new ReceiptException(String.format(ResManager.loadKDString(
                    "调用NWHD03接口接收到银行返回的错误报文，返回码[%1$s]：%2$s",
                    "BankReceiptOneQueryApiImpl_0", "ebg-receipt-banks-ccb-dc", new Object[0]), returnCode, returnMsg));
        }
        Element tx_info = JDomExtUtils.getChildElement(root, "TX_INFO");
        String FILE_SUCCESS = JDomUtils.getChildElement(tx_info, "FILE_SUCCESS").getTextTrim();
        String FILE_NAME = JDomUtils.getChildElement(tx_info, "FILE_NAME").getTextTrim();
        // Only a FILE_SUCCESS of exactly 0 yields success, carrying FILE_NAME as the result. Any
        // other value, including an empty one, falls through to the exception below, which reports
        // the top-level code and message that already passed the check.
        if (Objects.equals(FILE_SUCCESS, "0")) {
            return BankReceiptResponseEB.success(FILE_NAME);
        }
        throw new ReceiptException(String.format(ResManager.loadKDString(
                "调用NWHD03接口接收到银行返回的错误报文，返回码[%1$s]：%2$s",
                "BankReceiptOneQueryApiImpl_0", "ebg-receipt-banks-ccb-dc", new Object[0]), returnCode, returnMsg));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "NWHD03";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    private Map<String, String> getRequestParams(String accNo, LocalDate transDate, String logNo) {
        Map<String, String> params = Maps.newHashMapWithExpectedSize(8);

        // The date is sent as eight digits, year, month and day, with no separators.
        String transDateStr = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));


        params.put("ACC_NO", accNo);
        params.put("TRAN_DATE", transDateStr);
        params.put("TX_LOG_NO", logNo);
        return params;
    }

    private String getRequestXml(Map<String, String> params) {
        // Credentials come from the bank parameters of the current request context, so this must
        // run while that context is set.
        String CUST_ID = RequestContextUtils.getBankParameterValue("CUST_ID");
        String USER_ID = RequestContextUtils.getBankParameterValue("USER_ID");
        String PASSWORD = RequestContextUtils.getBankParameterValue("PASSWORD");
        // A serial number is generated on every call rather than taken from the request.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        String TX_CODE = "NWHD03";
        String LANGUAGE = "CN";
        String ACC_NO = params.get("ACC_NO");
        String TRAN_DATE = params.get("TRAN_DATE");
        String TX_LOG_NO = params.get("TX_LOG_NO");

        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root, "TX_CODE", TX_CODE);
        JDomUtils.addChild(root, "LANGUAGE", LANGUAGE);
        Element body = JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(body, "ACC_NO", ACC_NO);
        JDomUtils.addChild(body, "TX_LOG_NO", TX_LOG_NO);
        JDomUtils.addChild(body, "TRAN_DATE", TRAN_DATE);
        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }


}
