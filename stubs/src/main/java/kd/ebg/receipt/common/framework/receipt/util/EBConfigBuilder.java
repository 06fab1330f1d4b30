// Stands in for the receipt host framework: fills a settings class from a bank login's settings.
package kd.ebg.receipt.common.framework.receipt.util;

import java.lang.reflect.Field;

import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;

public class EBConfigBuilder {

    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Each @EBConfigMark field gets the setting of the mark's name, or its defaultValue where the
     * bank login has no such setting.
     */
    public Object buildConfig(Class<?> type, String bankLoginId) {
        try {
            Object config = type.getConstructor().newInstance();
            for (Field field : type.getFields()) {
                EBConfigMark mark = field.getAnnotation(EBConfigMark.class);
                if (mark != null) {
                    String value = RequestContextUtils.getBankParameterValue(bankLoginId, mark.name());
                    field.set(config, value != null ? value : mark.defaultValue());
                }
            }
            return config;
        } catch (ReflectiveOperationException e) {
            throw new ReceiptException("cannot build " + type.getName(), e);
        }
    }
}
