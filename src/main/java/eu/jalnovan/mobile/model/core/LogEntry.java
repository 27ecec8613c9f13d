/*
 * Log record with a timestamp, user, description and type that sorts newest first and serializes
 * to a JSON object.
 */
package eu.jalnovan.mobile.model.core;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry implements Comparable {

    /**
     * Timestamp used for ordering; this class fixes no unit for it.
     */
    private long ts;
    private String user;
    private String description;
    private int type;

    public LogEntry(){}

    public int getType() {
        return type;
    }

    /**
     * Returns -1 when this entry is newer, so an ascending sort yields descending time: ts 200
     * against ts 100 gives -1, and equal ts gives 0.
     */
    public int compareTs(LogEntry entry){
        return ts < entry.getTs() ? 1 : ts > entry.getTs() ? -1 : 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(Object entry) {
        // Raw Comparable, so the argument is cast and must be a LogEntry.
        return compareTs((LogEntry) entry);
    }

    public long getTs() {
        return ts;
    }

    @Override
    public String toString() {
        // An empty string is returned if building the JSON fails.
        final JSONObject json = new JSONObject();
        try {
            json.put("ts", ts);
            json.put("user", user);
            json.put("description", description);
            json.put("type", type);
        } catch (JSONException e){ return ""; }
        return json.toString();
    }
}
