// Stands in for the receipt host framework: its logger under the receipt package.
package kd.ebg.receipt.common.framework.frame;

import org.slf4j.LoggerFactory;

public class EBGLogger extends kd.ebg.egf.common.log.EBGLogger {

    private EBGLogger(Class<?> type) {
        super(LoggerFactory.getLogger(type));
    }

    public static EBGLogger getInstance() {
        return new EBGLogger(EBGLogger.class);
    }

    @Override
    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(type);
    }
}
