// Stands in for the receipt host framework: its logger, handing on to SLF4J.
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {

    private final Logger logger;

    protected EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(LoggerFactory.getLogger(type));
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    /** A Throwable as the argument is logged with its stack trace. */
    public void error(String format, Object arg) {
        logger.error(format, arg);
    }

    /** An error that the host's monitoring would also be told of. */
    public void monitorError(String message, Throwable e) {
        logger.error(message, e);
    }
}
