// Stands in for the receipt host framework: the kinds of setting values.
package kd.ebg.receipt.common.framework.receipt.constant;

public enum ConfigDataType {
    TEXT,
    PASSWORD
}
