package se.c2.business.util;

/**
 * A point in time, in milliseconds since 1970.
 */
public class CMDate {

    private final long time;

    public CMDate(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
