/*
 * Alert record with an id, a station key, a confirmation token, a type and init and acknowledge
 * times, built from or written to a flat JSON object with matching key names. Instances sort
 * unacknowledged first and then newest first. Equality rests on pid plus a token that a
 * non-positive value turns into a wildcard, and getIcon maps the type and the acknowledged state
 * to a drawable.
 */
package eu.jalnovan.mobile.model.core;

import eu.jalnovan.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable is raw, so compareTo accepts any Object and casts it; comparing with anything but an
 * AlertEntry throws ClassCastException.
 */
public class AlertEntry implements Comparable {

    private int pid;
    private int confirmationToken;
    private int type;
    private long tsInit;
    /**
     * Acknowledge time: compareByTime counts values above zero as acknowledged, while getIcon
     * counts anything but -1 as confirmed.
     */
    private long tsAck;
    private int fkStation;

    public AlertEntry(){
    }

    /**
     * The parameter order differs from the field order, with fkStation second, right after pid;
     * fromJson relies on this order.
     */
    public AlertEntry(int pid, int fkStation, int confirmationToken, int type, long tsInit, long tsAck){
        this.pid = pid;
        this.confirmationToken = confirmationToken;
        this.type = type;
        this.tsInit = tsInit;
        this.tsAck = tsAck;
        this.fkStation = fkStation;
    }

    /**
     * All six keys are required, and a missing or non-numeric one throws JSONException. toString
     * writes the same keys, so its output parses back.
     */
    public static AlertEntry fromJson(String payload) throws JSONException {
        JSONObject json = new JSONObject(payload);
        return new AlertEntry(
            json.getInt("pid"),
            json.getInt("fkStation"),
            json.getInt("confirmationToken"),
            json.getInt("type"),
            json.getLong("tsInit"),
            json.getLong("tsAck")
        );
    }

    public int getPid() {
        return pid;
    }

    /**
     * Unacknowledged entries (tsAck <= 0) come before acknowledged ones. Within the same group the
     * larger tsInit comes first, and an equal tsInit gives 0. Example: this tsAck 0, tsInit 100
     * against tsAck 50, tsInit 200 gives -1; for two unacknowledged entries, the one with tsInit
     * 300 against tsInit 100 gives -1.
     */
    public int compareByTime(AlertEntry entry){
        return tsAck > 0 || entry.getTsAck() <= 0 ? tsAck > 0 && entry.getTsAck() <= 0 ? 1 : tsInit >= entry.getTsInit() ? tsInit > entry.getTsInit() ? -1 : 0 : 1 : -1;
    }

    /**
     * Setters return this so they can be chained.
     */
    public AlertEntry setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public AlertEntry setTsInit(long tsInit) {
        this.tsInit = tsInit;
        return this;
    }

    public int getConfirmationToken() {
        return confirmationToken;
    }

    public AlertEntry setConfirmationToken(int confirmationToken) {
        this.confirmationToken = confirmationToken;
        return this;
    }

    public AlertEntry setTsAck(long tsAck) {
        this.tsAck = tsAck;
        return this;
    }

    public int getType() {
        return type;
    }

    public AlertEntry setType(int type) {
        this.type = type;
        return this;
    }

    public long getTsInit() {
        return tsInit;
    }

    public AlertEntry setFkStation(int fkStation) {
        this.fkStation = fkStation;
        return this;
    }

    @Override
    public int compareTo(Object entry) {
        // Delegates to compareByTime, so a natural-order sort puts open alerts first, newest on
        // top.
        return compareByTime((AlertEntry) entry);
    }

    public long getTsAck() {
        return tsAck;
    }

    public int getFkStation() {
        return fkStation;
    }

    @Override
    public boolean equals(Object obj) {
        // The same pid is required, and the tokens must match only when both are positive.
        // Example: pid 7 token 0 equals pid 7 token 42, but pid 7 token 5 does not equal pid 7
        // token 42.
        return obj instanceof AlertEntry && ((AlertEntry) obj).getPid() == pid &&
                (((AlertEntry) obj).getConfirmationToken() <= 0 || confirmationToken <= 0 ||
                ((AlertEntry) obj).getConfirmationToken() == confirmationToken);
    }

    public int getIcon(){
        // Only -1 means unconfirmed here, so a tsAck of 0 shows the confirmed icon even though
        // compareByTime sorts it among unacknowledged entries.
        boolean confirmed = tsAck != -1;
        // Default pair for types with no case below, e.g. type 9 or 12.
        int icon = confirmed ? R.mipmap.ic_event_alert_confirmed : R.mipmap.ic_event_alert_not_confirmed;
        // Each case picks the _gruen resource when confirmed and the _rot one otherwise. Several
        // types share a pair: 50, 51, 52, 53, 59 and 60 all use blutdruck.
        switch (type){
            case 1:
                icon = confirmed ? R.mipmap.tuer_gruen : R.mipmap.tuer_rot;
                break;
            case 2:
                icon = confirmed ? R.mipmap.herd_gruen : R.mipmap.herd_rot;
                break;
            case 3:
                icon = confirmed ? R.mipmap.perlator_gruen : R.mipmap.perlator_rot;
                break;
            case 4:
                icon = confirmed ? R.mipmap.bewegung_gruen : R.mipmap.bewegung_rot;
                break;
            case 5:
                icon = confirmed ? R.mipmap.bett_gruen : R.mipmap.bett_rot;
                break;
            case 6:
                icon = confirmed ? R.mipmap.medibox_gruen : R.mipmap.medibox_rot;
                break;
            case 7:
                icon = confirmed ? R.mipmap.notruf_gruen : R.mipmap.notruf_rot;
                break;
            case 8:
                icon = confirmed ? R.mipmap.thermo_gruen : R.mipmap.thermo_rot;
                break;
            case 10:
                icon = confirmed ? R.mipmap.rauch_gruen : R.mipmap.rauch_rot;
                break;
            case 11:
                icon = confirmed ? R.mipmap.hz_gruen : R.mipmap.hz_rot;
                break;
            case 13:
                icon = confirmed ? R.mipmap.gas_gruen : R.mipmap.gas_rot;
                break;
            case 14:
                icon = confirmed ? R.mipmap.wasser_gruen : R.mipmap.wasser_rot;
                break;
            case 15:
                icon = confirmed ? R.mipmap.co_gruen : R.mipmap.co_rot;
                break;
            case 16:
                icon = confirmed ? R.mipmap.fenster_gruen : R.mipmap.fenster_rot;
                break;
            case 17:
                icon = confirmed ? R.mipmap.bett_gruen : R.mipmap.bett_rot;
                break;
            case 18:
            case 19:
            case 20:
                icon = confirmed ? R.mipmap.herd_gruen : R.mipmap.herd_rot;
                break;
            case 21:
            case 22:
                icon = confirmed ? R.mipmap.funksteckdose_gruen : R.mipmap.funksteckdose_rot;
                break;
            case 26:
                icon = confirmed ? R.mipmap.bewegung_gruen : R.mipmap.bewegung_rot;
                break;
            case 27:
                icon = confirmed ? R.mipmap.hz_gruen : R.mipmap.hz_rot;
                break;
            case 31:
                icon = confirmed ? R.mipmap.tuer_gruen : R.mipmap.tuer_rot;
                break;
            case 32:
                icon = confirmed ? R.mipmap.fenster_gruen : R.mipmap.fenster_rot;
                break;
            case 33:
            case 34:
                icon = confirmed ? R.mipmap.tuer_gruen : R.mipmap.tuer_rot;
                break;
            case 36:
                icon =  confirmed ? R.mipmap.bett_gruen : R.mipmap.bett_rot;
                break;
            case 37:
                icon = confirmed ? R.mipmap.bewegung_gruen : R.mipmap.bewegung_rot;
                break;
            case 39:
                icon = confirmed ? R.mipmap.bewegung_gruen : R.mipmap.bewegung_rot;
                break;
            case 40:
                icon = confirmed ? R.mipmap.hz_gruen : R.mipmap.hz_rot;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
            case 59:
            case 60:
                icon = confirmed ? R.mipmap.blutdruck_gruen : R.mipmap.blutdruck_rot;
                break;
            case 54:
            case 55:
            case 61:
                icon = confirmed ? R.mipmap.blutzucker_gruen : R.mipmap.blutzucker_rot;
                break;
            case 56:
            case 57:
            case 62:
                icon = confirmed ? R.mipmap.waage_gruen : R.mipmap.waage_rot;
                break;
            case 68:
                icon = confirmed ? R.mipmap.thermo_gruen : R.mipmap.thermo_rot;
                break;
        }
        return icon;
    }

    @Override
    public String toString() {
        final JSONObject json = new JSONObject();
        try {
            // put returns the same JSONObject, so the calls chain onto one object.
            json.put("pid", pid).put("fkStation", fkStation)
                .put("confirmationToken", confirmationToken)
                .put("type", type)
                .put("tsInit", tsInit)
                .put("tsAck", tsAck);
        } catch (JSONException e) {}
        return json.toString();
    }

}
