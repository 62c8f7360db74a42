package se.c2.monitoring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;

/**
 * Writes the record of a finished request to the monitoring log, and to the database when
 * Statistics/enableDBOutput is "true", and forgets it.
 */
public final class MonitorEventProcessor {

    private static final Logger logger = LoggerFactory.getLogger("se.c2.monitoring.requests");

    private MonitorEventProcessor() {
    }

    public static void process(Monitor monitor) {
        if (monitor != null) {
            logger.info(monitor.toString());
            if ("true".equals(RM.getString("Statistics", "enableDBOutput"))) {
                monitor.store();
            }
            if (monitor == Monitor.getMonitor()) {
                Monitor.destroyMonitor();
            }
        }
    }
}
