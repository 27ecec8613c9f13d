/*
 * Checks NotificationTask against Robolectric's shadow notification manager and vibrator. A task
 * shown before any login must post nothing. After loginEscort, the same task posts without
 * vibrating, and a task given an unacknowledged alert both posts and vibrates.
 */
package eu.jalnovan.mobile.background.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.model.core.AlertEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** NotificationTask's session guard and which of its notification types vibrate. */
public class NotificationTaskTest extends AppTestBase {

    /** Nothing is posted without a session; the no-network notice is silent, an alert vibrates. */
    @Test
    public void sessionGuardAndVibration() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notices = shadowOf(manager);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // No session exists yet, so show() must leave id 1 empty; the id looked up matches the
        // third constructor argument here and for 6002 below.
        new NotificationTask(app, 1, 1, manager).show();
        assertNull(notices.getNotification(1));

        loginEscort();
        new NotificationTask(app, 1, 1, manager).show();
        assertNotNull(notices.getNotification(1));
        // This is checked before the alert task runs, so any vibration seen afterwards can only
        // come from the alert.
        assertFalse(shadowOf(vibrator).isVibrating());
        // A tsAck of -1 is the unacknowledged form, the same value the parse and store tests use.
        new NotificationTask(app, 0, 6002, manager).show(new AlertEntry().setPid(6002).setType(7)
                .setFkStation(102).setTsInit(1720000000L).setTsAck(-1L));
        assertNotNull(notices.getNotification(6002));
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
