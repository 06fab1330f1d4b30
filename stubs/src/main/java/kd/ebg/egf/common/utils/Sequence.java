// Stands in for the receipt host framework: request serial numbers.
package kd.ebg.egf.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {

    private static final AtomicLong LAST = new AtomicLong();

    /**
     * A 16-digit number, the current time in milliseconds times 1000, raised where needed so that no two
     * calls give the same one.
     */
    public static long gen16NumSequence() {
        long now = System.currentTimeMillis() * 1000;
        return LAST.updateAndGet(last -> Math.max(last + 1, now));
    }
}
