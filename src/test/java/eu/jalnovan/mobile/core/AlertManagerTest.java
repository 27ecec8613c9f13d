/*
 * Feeds AlertEntry objects to the AlertManager singleton and checks getAlert and getAlertCount
 * after each save and removal. The third constructor argument is the confirmation token, as
 * getConfirmationToken shows, and the last one is tsAck.
 */
package eu.jalnovan.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.model.core.AlertEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AlertManager's store of active alerts and their count. */
public class AlertManagerTest extends AppTestBase {

    /** Only unacknowledged alerts are stored and counted; removing one counts down once. */
    @Test
    public void countsOnlyStoredActiveAlerts() {
        AlertManager alerts = AlertManager.getInstance(RuntimeEnvironment.getApplication());
        AlertEntry open = new AlertEntry(6002, 102, 4711, 7, 1720000000L, -1L);
        // tsAck is set, so this alert is acknowledged and saveAlert stores nothing for it.
        alerts.saveAlert(new AlertEntry(6001, 102, 482913, 2, 1719800000L, 1719800300L));
        assertNull(alerts.getAlert(6001));
        assertEquals(0, alerts.getAlertCount());

        alerts.saveAlert(open);
        alerts.saveAlert(new AlertEntry(5030, 101, 1234, 1, 1720000500L, -1L));
        assertEquals(2, alerts.getAlertCount());
        assertEquals(4711, alerts.getAlert(6002).getConfirmationToken());

        alerts.removeAlert(open);
        // Removing the same entry a second time must leave the count at 1, not take it down to 0.
        alerts.removeAlert(open);
        assertNull(alerts.getAlert(6002));
        assertEquals(1, alerts.getAlertCount());
    }
}
