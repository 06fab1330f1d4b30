// Stands in for the receipt host framework: the settings of each bank login, loaded from a
// properties file, and those of the current request's bank login.
package kd.ebg.receipt.common.framework.context;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;

public class RequestContextUtils {

    private static final Map<String, Properties> BANK_LOGINS = new ConcurrentHashMap<>();

    /** The host's part: the settings of one bank login. */
    public static void loadBankLogin(String bankLoginId, Path settingsFile) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        BANK_LOGINS.put(bankLoginId, settings);
    }

    /** A setting of the bank login that the current context names. */
    public static String getBankParameterValue(String name) {
        return getBankParameterValue(EBContext.getContext().getBankLoginID(), name);
    }

    /** A setting of the given bank login, or null where it has none. */
    public static String getBankParameterValue(String bankLoginId, String name) {
        Properties settings = BANK_LOGINS.get(bankLoginId);
        return settings == null ? null : settings.getProperty(name);
    }
}
