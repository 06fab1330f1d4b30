// Stands in for the receipt host framework: marks a field that a bank login setting fills.
package kd.ebg.receipt.common.framework.receipt.mark;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EBConfigMark {

    String name();

    String configName();

    ConfigDataType dataType();

    String defaultValue();

    String desc();

    boolean required();
}
