// Stands in for the receipt host framework: its constants file, ebg-receipt-constants.properties.
package kd.ebg.receipt.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the classpath constants file once, when the class loads; an unknown key gives null.
 */
public class PropertiesConstantsUtils {

    private static final Properties CONSTANTS = new Properties();

    static {
        try (InputStream in = PropertiesConstantsUtils.class.getResourceAsStream("/ebg-receipt-constants.properties")) {
            CONSTANTS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getValue(String key) {
        return CONSTANTS.getProperty(key);
    }
}
