// Stands in for the receipt host framework: the context that the host sets for the task a thread runs.
package kd.ebg.egf.common.context;

public class EBContext {

    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private final String customID;
    private final String charsetName;
    private final String bankLoginID;

    public EBContext(String customID, String charsetName, String bankLoginID) {
        this.customID = customID;
        this.charsetName = charsetName;
        this.bankLoginID = bankLoginID;
    }

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public static void setContext(EBContext context) {
        CURRENT.set(context);
    }

    public String getCustomID() {
        return customID;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }
}
