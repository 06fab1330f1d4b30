// Stands in for the receipt host framework: what a plug-in parses out of the bank's reply.
package kd.ebg.receipt.business.receipt.bank.frontProxy;

public class BankReceiptResponseEB {

    private final Object data;

    private BankReceiptResponseEB(Object data) {
        this.data = data;
    }

    public static BankReceiptResponseEB success() {
        return new BankReceiptResponseEB(null);
    }

    public static BankReceiptResponseEB success(Object data) {
        return new BankReceiptResponseEB(data);
    }

    public Object getData() {
        return data;
    }
}
