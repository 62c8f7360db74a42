package se.c2.monitoring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the record of a finished request to the monitoring log and forgets it.
 */
public final class MonitorEventProcessor {

    private static final Logger logger = LoggerFactory.getLogger("se.c2.monitoring.requests");

    private MonitorEventProcessor() {
    }

    public static void process(Monitor monitor) {
        if (monitor != null) {
            logger.info(monitor.toString());
            if (monitor == Monitor.getMonitor()) {
                Monitor.destroyMonitor();
            }
        }
    }
}
