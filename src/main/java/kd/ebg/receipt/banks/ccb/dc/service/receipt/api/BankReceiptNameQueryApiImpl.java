/*
 * Builds the bank's NWHD02 request that asks for the receipt file name of one inner request number
 * on an account, and extracts that name from the reply. pack reads the account from the request
 * and "inner_no" from its parameter map, and getFileRequestXml sends that number as DOWNLOAD_NOS.
 * parse delegates to parseFileRequest, which checks the return code and the FILE_SUCCESS flag
 * before reading FILE_NAME. Every exception leaving parseFileRequest is caught in parse and
 * rethrown as a ReceiptException.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.api;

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

/**
 * @Description 内部请求接口，根据前置请求报文明文拼装将发往银行请求以及组装向前置请求返回（获取回单文件名）
 */
public class BankReceiptNameQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptNameQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        String accNo = request.getAccNo();// 银行帐号
        Map<String,Object> paramMap = request.getParamsMap();
        // The key is the lowercase "inner_no"; its value is cast to String and passed to
        // getFileRequestXml unchanged, so a missing entry passes null on.
        String innerNo = (String)paramMap.get("inner_no");  //内部请求号
        return getFileRequestXml(accNo,innerNo);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request,String response) {
        String filename = "";
        try {
            filename = parseFileRequest(response);
        } catch (Exception e) {
            // The same rule as in the NWHD01 list query applies here. Messages containing the
            // configured NWHD01_ERROR_CODE value pass through; all others are replaced by the
            // retry message with at most 160 characters of the reply. This means the full-reply
            // text of a FILE_SUCCESS failure is cut back to that length here.
            if(e.getMessage() != null && e.getMessage().contains( PropertiesConstantsUtils.getValue("NWHD01_ERROR_CODE"))){
                throw new ReceiptException(e.getMessage(), e);
            }
            throw new ReceiptException( String.format(
                    ResManager.loadKDString("NWHD01获取回单信息异常（任务将自动重试下载）：%s。",
                    "BankReceiptNameQueryApiImpl_5", "ebg-receipt-banks-ccb-dc", new Object[0]),response.substring(0,Math.min(160, response.length()))), e );
        }
        return BankReceiptResponseEB.success(filename);
    }

    @Override
    public String getDeveloper() { return null; }

    @Override
    public String getBizCode() { return "CCB_DC_RECEIPT_NAME_QUERY"; }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国建设银行外联版获取回单文件名请求。",
                "BankReceiptNameQueryApiImpl_2", "ebg-receipt-banks-ccb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    /**
     * @Description
     * 1.0.获得回单文件名：
     * <p>
     * 1）入口参数：账号、内部请求号
     * 2）出口参数：获取回单文件名的请求报文
     */
    private String getFileRequestXml(String accNo,String innerNo) {
        // Each request draws a new REQUEST_SN. CUST_ID, USER_ID and PASSWORD are read at pack time
        // from the current request context's bank parameters.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        String CUST_ID = RequestContextUtils.getBankParameterValue("CUST_ID");
        String USER_ID = RequestContextUtils.getBankParameterValue("USER_ID");
        String PASSWORD = RequestContextUtils.getBankParameterValue("PASSWORD");
        String TX_CODE = "NWHD02";
        String LANGUAGE = "CN";

        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root,"TX_CODE",TX_CODE);
        JDomUtils.addChild(root,"LANGUAGE",LANGUAGE);

        Element body = JDomUtils.addChild(root,"TX_INFO");
        JDomUtils.addChild(body,"ACC_NO",accNo);
        JDomUtils.addChild(body,"DOWNLOAD_NOS",innerNo);

        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }

    private String parseFileRequest(String response) {
        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        // TX_INFO is looked up before the return code is checked, but its children are read only
        // after the check passes.
        Element tx_info = JDomExtUtils.getChildElement(root,"TX_INFO");
        String returnCode = JDomUtils.getChildElement(root,"RETURN_CODE").getTextTrim();
        String returnMsg = JDomExtUtils.getChildElement(root,"RETURN_MSG").getTextTrim();
        if (!"000000".equals(returnCode)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("调用NWHD02接口接收到银行返回的错误报文，返回码[%1$s]：%2$s。",
                    "BankReceiptNameQueryApiImpl_6", "ebg-receipt-banks-ccb-dc", new Object[0]),returnCode,returnMsg));
        }
        String FILE_SUCCESS = JDomUtils.getChildElement(tx_info,"FILE_SUCCESS").getTextTrim();
        // FILE_SUCCESS is compared with "0" ignoring case. Any other value, including an empty
        // element, throws with the whole reply as the message.
        if (!"0".equalsIgnoreCase(FILE_SUCCESS)) {
            throw new ReceiptException(String.format(
                    ResManager.loadKDString("NWHD02查询回单文件失败：%s。",
                    "BankReceiptNameQueryApiImpl_7", "ebg-receipt-banks-ccb-dc", new Object[0]), response ));
        }
        // FILE_NAME：回单文件名
        String fileName = JDomUtils.getChildElement(tx_info,"FILE_NAME").getTextTrim();
        return fileName;
    }

}
