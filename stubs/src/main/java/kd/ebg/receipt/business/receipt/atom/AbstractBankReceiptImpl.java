// Stands in for the receipt host framework: its transport to the bank's front-end client, which
// sends what the plug-in packs and hands the reply to the plug-in's parse.
package kd.ebg.receipt.business.receipt.atom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public abstract class AbstractBankReceiptImpl implements IBankReceipt {

    private String currentPage;
    private boolean lastPage;

    public void configFactory(ConnectionFactory factory) {
    }

    /**
     * POSTs pack(request) to the front-end client named by the current bank login's FRONT_HOST and
     * FRONT_PORT, in the context's charset, and returns parse(request, reply).
     */
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        ConnectionFactory factory = new ConnectionFactory(RequestContextUtils.getBankParameterValue("FRONT_HOST"),
                Integer.parseInt(RequestContextUtils.getBankParameterValue("FRONT_PORT")));
        configFactory(factory);
        String charset = EBContext.getContext().getCharsetName();
        String reply;
        try {
            byte[] body = pack(request).getBytes(charset);
            HttpURLConnection connection = (HttpURLConnection) new URL("http", factory.getHost(), factory.getPort(), "/")
                    .openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    received.write(buffer, 0, n);
                }
            }
            reply = received.toString(charset);
        } catch (IOException e) {
            throw new ReceiptException(getBizCode() + ": no answer from the front-end client at "
                    + factory.getHost() + ":" + factory.getPort() + ": " + e, e);
        }
        return parse(request, reply);
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
