package se.c2.monitoring;

import se.c2.AirportContext;
import se.c2.business.monitoring.BusinessMonitor;
import se.c2.business.monitoring.WebMonitor;

/**
 * The record of the request the current thread serves.
 */
public class Monitor {

    private static final ThreadLocal<Monitor> CURRENT = new ThreadLocal<>();

    private final String client;
    private final WebMonitor webMonitor = new WebMonitor();
    private final BusinessMonitor businessMonitor = new BusinessMonitor();
    private int mode;

    private Monitor(String client) {
        this.client = client;
    }

    /** A new record for the thread; the record of an action that has answered with a forward to this one is stored first. */
    public static Monitor createMonitor(String client) {
        Monitor forwarding = CURRENT.get();
        if (forwarding != null && forwarding.mode == 1) {
            MonitorEventProcessor.process(forwarding);
        }
        Monitor monitor = new Monitor(client);
        CURRENT.set(monitor);
        return monitor;
    }

    public static Monitor getMonitor() {
        return CURRENT.get();
    }

    public static Monitor destroyMonitor() {
        Monitor monitor = CURRENT.get();
        CURRENT.remove();
        return monitor;
    }

    public static WebMonitor getWebMonitor() {
        Monitor monitor = CURRENT.get();
        return monitor == null ? null : monitor.webMonitor;
    }

    public static BusinessMonitor getBusinessMonitor() {
        Monitor monitor = CURRENT.get();
        return monitor == null ? null : monitor.businessMonitor;
    }

    /** 0 while the action runs, 1 once it has answered. */
    public static void setMode(int mode) {
        Monitor monitor = CURRENT.get();
        if (monitor != null) {
            monitor.mode = mode;
        }
    }

    /** Stores the record of the request as a row of RequestLog. */
    void store() {
        AirportContext.context().getBroker().executeQuery(webMonitor.toRow());
    }

    @Override
    public String toString() {
        return "client=" + client + " mode=" + mode + " " + webMonitor + " " + businessMonitor;
    }
}
