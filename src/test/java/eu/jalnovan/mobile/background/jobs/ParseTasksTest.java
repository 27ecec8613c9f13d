package eu.jalnovan.mobile.background.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.LogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The parsers of getCachedAlerts and getAccEvents pages. */
public class ParseTasksTest extends AppTestBase {

    /** A non-numeric tsAck marks the alert unacknowledged; a bad row is skipped; no "response" gives null. */
    @Test
    public void alertRowsParseAroundBadOnes() throws Exception {
        ArrayList<AlertEntry> alerts = new AlertsParseTask(null).parseAlerts(new JSONObject("{\"response\":["
                + "[5001,1717250022,1717250236,1],[5002,1717318364,null,2],[\"x\"],[5003,1717436719,\"\",4]]}"));
        List<Long> acks = new ArrayList<>();
        for (AlertEntry alert : alerts)
            acks.add(alert.getTsAck());
        assertEquals(Arrays.asList(1717250236L, -1L, -1L), acks);
        assertEquals(5003, alerts.get(2).getPid());
        assertNull(new AlertsParseTask(null).parseAlerts(new JSONObject("{\"error\":801}")));
    }

    /** Events of type 9 are left out, and a malformed row ends the page with the rows before it kept. */
    @Test
    public void eventRowsSkipType9AndStopAtABadRow() throws Exception {
        ArrayList<LogEntry> events = new SyncTask(RuntimeEnvironment.getApplication()).parseEvents(new JSONObject(
                "{\"response\":[[1719000000,\"admin\",1],[1719043200,\"admin\",9],[1719086400,\"Anna Escort\",3],"
                + "[\"x\"],[1719172800,\"admin\",5]]}"));
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).getType());
        assertEquals("Anna Escort", events.get(1).getUser());
    }
}
