package eu.jalnovan.mobile.model.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** AlertEntry's order in the history, its equality and its icons. */
public class AlertEntryTest extends AppTestBase {

    /** Unacknowledged alerts (tsAck -1 or 0) come first, each group newest first. */
    @Test
    public void openAlertsSortFirstThenNewestFirst() {
        List<AlertEntry> alerts = new ArrayList<>(Arrays.asList(
                new AlertEntry(1, 101, 0, 1, 200L, 250L), new AlertEntry(2, 101, 0, 1, 100L, -1L),
                new AlertEntry(3, 101, 0, 1, 400L, 450L), new AlertEntry(4, 101, 0, 1, 300L, 0L)));
        Collections.sort(alerts);
        List<Integer> pids = new ArrayList<>();
        for (AlertEntry alert : alerts)
            pids.add(alert.getPid());
        assertEquals(Arrays.asList(4, 2, 3, 1), pids);
    }

    /** The pid decides, unless both sides carry a confirmation token and the tokens differ. */
    @Test
    public void alertsAreEqualByPidAndKnownTokens() {
        AlertEntry pushed = new AlertEntry(6002, 102, 4711, 7, 1720000000L, -1L);
        assertEquals(pushed, new AlertEntry(6002, 0, 0, 7, 1720000000L, 1720000100L));
        assertNotEquals(pushed, new AlertEntry(6002, 102, 4712, 7, 1720000000L, -1L));
        assertNotEquals(pushed, new AlertEntry(6003, 102, 4711, 7, 1720000000L, -1L));
    }

    /** Each type has a red icon while unconfirmed and a green one once confirmed; unknown types get the generic pair. */
    @Test
    public void iconsFollowTypeAndConfirmation() {
        assertEquals(R.mipmap.notruf_rot, new AlertEntry(1, 102, 0, 7, 100L, -1L).getIcon());
        assertEquals(R.mipmap.notruf_gruen, new AlertEntry(1, 102, 0, 7, 100L, 150L).getIcon());
        assertEquals(R.mipmap.herd_gruen, new AlertEntry(1, 102, 0, 19, 100L, 150L).getIcon());
        assertEquals(R.mipmap.ic_event_alert_not_confirmed, new AlertEntry(1, 102, 0, 99, 100L, -1L).getIcon());
        assertEquals(R.mipmap.ic_event_alert_confirmed, new AlertEntry(1, 102, 0, 99, 100L, 150L).getIcon());
    }
}
