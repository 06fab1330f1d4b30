// Stands in for the receipt host framework: one request to the bank, packed and parsed by the plug-in.
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

public interface IBankReceipt {

    String pack(BankReceiptRequest request);

    BankReceiptResponseEB parse(BankReceiptRequest request, String response);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();

    void configFactory(ConnectionFactory factory);

    BankReceiptResponseEB doBiz(BankReceiptRequest request);
}
