/*
 * Mutable holder for one long time value, carried by BusEvent.
 */
package eu.jalnovan.mobile.model;

public class Timestamp {

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
