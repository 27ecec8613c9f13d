/*
 * Model of one hub with a name, id, foreign key and a three-level status, convertible to and from
 * a flat JSON object. parse reads the four keys that toString writes, and equals and hashCode rest
 * on the id alone.
 */
package eu.jalnovan.mobile.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeHub {

    public enum HubStatus {
        OK,
        ATTENTION,
        ALERT
    }

    protected String name;
    protected String id;
    protected String fk;
    protected HubStatus status;

    /**
     * Key names shared by parse and toString, so changing one changes both the read and the
     * written format.
     */
    private final String nameKey = "hzName";
    private final String idKey = "hzId";
    private final String fkKey = "hzFK";
    private final String statusKey = "hzStatus";

    public HomeHub(){}

    public String getId() {
        return id;
    }

    public void setStatus(HubStatus status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HubStatus getStatus() {
        return status;
    }

    public void setFk(String fk) {
        this.fk = fk;
    }

    /**
     * Returns a new hub and leaves this one untouched. If a key is missing, the exception is
     * printed and the hub keeps only the fields set before it: with no hzId, only fk is set.
     */
    public HomeHub parse(String payload){
        HomeHub hub = new HomeHub();
        try {
            JSONObject json = new JSONObject(payload);
            hub.setFk(json.getString(fkKey));
            hub.setId(json.getString(idKey));
            hub.setName(json.getString(nameKey));
            // The status text must match an enum constant name exactly, or valueOf throws
            // IllegalArgumentException, which this catch does not handle.
            hub.setStatus(HubStatus.valueOf(json.getString(statusKey)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hub;
    }

    public String getFk() {
        return fk;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass() && Objects.equals(id, ((HomeHub)o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        final JSONObject json = new JSONObject();
        try {
            json.put(nameKey, name);
            json.put(idKey, id);
            json.put(fkKey, fk);
            json.put(statusKey, status);
        } catch (JSONException e) {}
        return json.toString();
    }

}
