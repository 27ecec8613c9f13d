/*
 * Writes alerts twice with SaveAlertsTask.saveAlerts and reads them back with
 * AlertsLoadTask.loadAlerts, calling both methods directly. The second save carries pid 6002 again
 * with tsAck set, as a confirmation would. The read must hold one copy of it with the new tsAck
 * and the token unchanged.
 */
package eu.jalnovan.mobile.background.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.model.core.AlertEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The alert cache that SaveAlertsTask writes and AlertsLoadTask reads. */
public class AlertCacheTest extends AppTestBase {

    /** A saved alert replaces the stored copy with the same pid, as a confirmation does. */
    @SuppressWarnings("unchecked")
    @Test
    public void savingAnAlertAgainReplacesItsCopy() {
        Context context = RuntimeEnvironment.getApplication();
        new SaveAlertsTask(context).saveAlerts(new ArrayList<>(Arrays.asList(
                new AlertEntry(6002, 102, 4711, 7, 1720000000L, -1L), new AlertEntry(6001, 102, 0, 2, 1719800000L, 1719800300L))));
        new SaveAlertsTask(context).saveAlerts(new ArrayList<>(Collections.singletonList(
                new AlertEntry(6002, 102, 4711, 7, 1720000000L, 1720000100L))));
        ArrayList<AlertEntry> cached = new AlertsLoadTask(context, null).loadAlerts();
        // Sorted by AlertEntry's own ordering, which the test expects to put 6002 first.
        Collections.sort(cached);
        // Two entries, not three: the repeated pid replaced its copy instead of adding one.
        assertEquals(2, cached.size());
        assertEquals(6002, cached.get(0).getPid());
        assertEquals(1720000100L, cached.get(0).getTsAck());
        assertEquals(4711, cached.get(0).getConfirmationToken());
    }
}
