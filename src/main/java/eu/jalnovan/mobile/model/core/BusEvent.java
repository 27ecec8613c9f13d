/*
 * Message object for the event bus: a fixed EventType plus optional payload fields set through
 * chained with-methods. Only the type is given at construction. Every other field stays null, or 0
 * for index, unless its with-method is called, so receivers must read only the fields that the
 * sender of that type fills.
 */
package eu.jalnovan.mobile.model.core;

import java.util.ArrayList;

import eu.jalnovan.mobile.model.HomeHub;
import eu.jalnovan.mobile.model.Timestamp;

public final class BusEvent {

    public enum EventType {
        ON_HOME_HUB_SELECTED,
        ON_ALERT_SELECTED,
        ON_ACCOUNT_INFO_PARSED,
        ON_ACCOUNT_EVENTS_PARSED,
        ON_HOME_HUBS_PARSED,
        ON_FCM_ID_UPDATED,
        ON_CONTACT_VALIDATED,
        ON_TOKEN_EXPIRED,
        ON_FCM_ARRIVED,
        ON_HIDE_ALERT_HISTORY,
        ON_NETWORK_DISCONNECTED,
        ON_NETWORK_RECONNECTED,
        ON_INCOMING_ALERT,
        ON_ALERT_CONFIRMED
    }

    /**
     * Set once in the constructor and has no setter.
     */
    private EventType type;
    private String message;
    /**
     * The with-methods store the given list itself, so later changes by the sender are visible to
     * receivers.
     */
    private ArrayList<HomeHub> hubs;
    private ArrayList<LogEntry> logs;
    private Timestamp timestamp;
    private AlertEntry alert;
    private HomeHub hub;
    private String token;
    /**
     * Defaults to 0 when withIndex is not called, which a receiver cannot tell apart from an
     * explicit 0.
     */
    private int index;

    public BusEvent(final EventType type){
        this.type = type;
    }

    /**
     * Each with-method returns this, e.g. new
     * BusEvent(ON_ALERT_SELECTED).withAlert(a).withIndex(2).
     */
    public BusEvent withIndex(final int index){
        this.index = index;
        return this;
    }

    public BusEvent withAlert(final AlertEntry alert){
        this.alert = alert;
        return this;
    }

    public BusEvent withTimestamp(final Timestamp timestamp){
        this.timestamp = timestamp;
        return this;
    }

    public BusEvent withHub(final HomeHub hub){
        this.hub = hub;
        return this;
    }

    public BusEvent withMessage(final String message){
        this.message = message;
        return this;
    }

    public BusEvent withHubs(final ArrayList<HomeHub> hubs){
        this.hubs = hubs;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public BusEvent withToken(final String token){
        this.token = token;
        return this;
    }

    public BusEvent withLogs(final ArrayList<LogEntry> logs){
        this.logs = logs;
        return this;
    }

    public HomeHub getHub() {
        return hub;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<HomeHub> getHubs() {
        return hubs;
    }

    public AlertEntry getAlert() {
        return alert;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<LogEntry> getLogs() {
        return logs;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public EventType getType() {
        return type;
    }

}
