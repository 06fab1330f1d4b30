// Stands in for the receipt host framework: one transaction detail of an account.
package kd.ebg.receipt.common.model;

/**
 * Plain holder of five text fields, each read and written only through its getter and setter.
 */
public class DetailInfo {

    private String oppAccNo;
    private String oppAccName;
    private String bizRefNo;
    private String reversed1;
    private String reversed2;

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getBizRefNo() {
        return bizRefNo;
    }

    public void setBizRefNo(String bizRefNo) {
        this.bizRefNo = bizRefNo;
    }

    public String getReversed1() {
        return reversed1;
    }

    public void setReversed1(String reversed1) {
        this.reversed1 = reversed1;
    }

    public String getReversed2() {
        return reversed2;
    }

    public void setReversed2(String reversed2) {
        this.reversed2 = reversed2;
    }
}
