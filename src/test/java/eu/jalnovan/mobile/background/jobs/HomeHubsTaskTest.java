/*
 * Builds a checkStatus-shaped answer by hand and runs HomeHubsTask.parseHubs on it directly. In
 * it, response[1] holds numbered nodes, each wrapping one hub object under its name. The parsed
 * statuses are compared in node order. The default shared preferences are then read for the hub
 * stored under "homehub" and its station under "fkStation".
 */
package eu.jalnovan.mobile.background.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.model.HomeHub;
import eu.jalnovan.mobile.model.HomeHub.HubStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** HomeHubsTask's parsing of the checkStatus answer. */
public class HomeHubsTaskTest extends AppTestBase {

    /** Status 1 and 2 are OK, 3 is ALERT, others none; the last hub is stored and parses back. */
    @Test
    public void hubStatusesMapAndTheLastHubIsStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject nodes = new JSONObject();
        // Four hubs with statuses 1, 5, 2 and 3 in node order; 5 has no mapping and parses to
        // null.
        int[] statuses = {1, 5, 2, 3};
        for (int i = 0; i < statuses.length; i++)
            nodes.put(String.valueOf(i), new JSONObject().put("HZ-" + i, new JSONObject()
                    .put("stationname", "HZ-" + i).put("fk_stationen", String.valueOf(100 + i))
                    .put("description", "Hub " + i).put("status", statuses[i])));
        // response[0] is an empty object and the nodes sit at index 1, matching the shape the
        // parser reads.
        ArrayList<HomeHub> hubs = new HomeHubsTask(app).parseHubs(new JSONObject()
                .put("response", new JSONArray().put(new JSONObject()).put(nodes)));

        List<HubStatus> parsed = new ArrayList<>();
        for (HomeHub hub : hubs)
            parsed.add(hub.getStatus());
        assertEquals(Arrays.asList(HubStatus.OK, null, HubStatus.OK, HubStatus.ALERT), parsed);
        // The stored hub is the last one parsed, node 3, with status 3 mapped to ALERT; parse
        // rebuilds it from the stored string.
        HomeHub stored = new HomeHub().parse(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("homehub", ""));
        assertEquals(Arrays.asList("HZ-3", "103", "Hub 3", HubStatus.ALERT),
                Arrays.asList(stored.getId(), stored.getFk(), stored.getName(),
                        stored.getStatus()));
        // fkStation is 100 + 3 = 103, taken from that last node.
        assertEquals("103", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("fkStation", ""));
    }
}
