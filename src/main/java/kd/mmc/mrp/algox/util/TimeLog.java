/*
 * A named timer: get starts it and cost logs the name with the milliseconds elapsed since then.
 */
package kd.mmc.mrp.algox.util;

import java.util.logging.Logger;

public class TimeLog implements AutoCloseable {
    private static final Logger LOG = Logger.getLogger(TimeLog.class.getName());

    private String name;
    private long start = System.currentTimeMillis();

    private TimeLog(String name) {
        this.name = name;
    }

    public static TimeLog get(String name) {
        return new TimeLog(name);
    }

    public void cost() {
        LOG.info(name + " cost " + (System.currentTimeMillis() - start) + " ms");
    }

    @Override
    public void close() {
    }
}
