/*
 * Token record with an expiry, event code and value, read from and written to a JSON object with
 * the keys expires, event_code and value, so toString output can be fed back to parse.
 */
package eu.jalnovan.mobile.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo {

    private long expires;
    private int eventCode;
    private String value;

    /**
     * Every key is required: a missing or mistyped one makes the JSONObject getter throw
     * JSONException to the caller.
     */
    public static TokenInfo parse(String payload) throws JSONException {
        JSONObject obj = new JSONObject(payload);
        TokenInfo token = new TokenInfo();
        token.setExpires(obj.getLong("expires"));
        token.setValue(obj.getString("value"));
        token.setEventCode(obj.getInt("event_code"));
        return token;
    }

    public TokenInfo(){}

    public long getExpires() {
        return expires;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getEventCode() {
        return eventCode;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on value alone, so tokens with a different expiry or event code but the
        // same value are equal.
        return o != null && getClass() == o.getClass() && Objects.equals(((TokenInfo)o).getValue(), value);
    }

    @Override
    public String toString() {
        final JSONObject json = new JSONObject();
        try {
            json.put("expires", expires);
            json.put("event_code", eventCode);
            json.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
