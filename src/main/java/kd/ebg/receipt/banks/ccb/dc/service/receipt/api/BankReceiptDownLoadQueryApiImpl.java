/*
 * Builds and checks the bank's 6W0111 download transaction for one receipt file. pack reads the
 * "fileLink" entry from the request parameters and turns it into an XML TX message that also
 * carries credentials taken from the current request context's bank parameters. parse only checks
 * the bank's return code and reads no data from the reply, so a successful call yields an empty
 * success result.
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

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * @Description 内部请求接口，根据前置请求报文明文拼装将发往银行请求以及组装向前置请求返回（回单文件下载）
 */
public class BankReceiptDownLoadQueryApiImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownLoadQueryApiImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        Map<String,Object> paramMap = request.getParamsMap();
        String fileLink = (String)paramMap.get("fileLink");
        return getDownLoadRequest(fileLink, "CCMSHD");
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request,String response) {
        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        String RETURN_CODE = JDomUtils.getChildElement(root,"RETURN_CODE").getTextTrim();
        String returnMsg = JDomExtUtils.getChildElement(root,"RETURN_MSG").getTextTrim();
        if (!"000000".equals(RETURN_CODE)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("调用6W0111接口接收到银行返回的错误报文，返回码[%1$s]：%2$s。",
                    "BankReceiptDownLoadQueryApiImpl_2", "ebg-receipt-banks-ccb-dc", new Object[0]),RETURN_CODE,returnMsg));
        }
        return BankReceiptResponseEB.success();
    }

    @Override
    public String getDeveloper() { return null; }

    @Override
    public String getBizCode() { return "CCB_DC_RECEIPT_DOWNLOAD_QUERY"; }

    @Override
    public String getBizDesc() { return ResManager.loadKDString("中国建设银行外联版回单下载请求",
            "BankReceiptDownLoadQueryApiImpl_1", "ebg-receipt-banks-ccb-dc", new Object[0]); }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
    }

    /**
     * @Description
     * 1.0.回单文件下载请求：
     * <p>
     * 1)入口参数：回单文件名、文件路径
     * 2)出口参数：下载请求报文
     */
    private String getDownLoadRequest(String fileName,String filePath) {
        // A new value from Sequence.gen16NumSequence is drawn on every call, so two packs of the
        // same link carry different REQUEST_SN values; the empty-string concatenation only turns
        // the number into text.
        String REQUEST_SN = Sequence.gen16NumSequence() + "";
        String CUST_ID = RequestContextUtils.getBankParameterValue("CUST_ID");
        String USER_ID = RequestContextUtils.getBankParameterValue("USER_ID");
        String PASSWORD = RequestContextUtils.getBankParameterValue("PASSWORD");
        String TX_CODE = "6W0111";
        String LANGUAGE = "CN";

        // The header elements are appended in this order before TX_INFO, so the serialized message
        // lists REQUEST_SN through LANGUAGE first and the file fields last.
        Element root = JDomExtUtils.createRoot("TX");
        JDomUtils.addChild(root, "REQUEST_SN", REQUEST_SN);
        JDomUtils.addChild(root, "CUST_ID", CUST_ID);
        JDomUtils.addChild(root, "USER_ID", USER_ID);
        JDomUtils.addChild(root, "PASSWORD", PASSWORD);
        JDomUtils.addChild(root,"TX_CODE",TX_CODE);
        JDomUtils.addChild(root,"LANGUAGE",LANGUAGE);

        Element body = JDomUtils.addChild(root,"TX_INFO");
        JDomUtils.addChild(body,"SOURCE",fileName);
        JDomUtils.addChild(body,"FILEPATH",filePath);
        // LOCAL_REMOTE is always sent as "0", because this method takes no parameter that could
        // change it.
        JDomUtils.addChild(body,"LOCAL_REMOTE","0");
        return JDomExtUtils.doc2StrGB18030(new Document(root));
    }

}
