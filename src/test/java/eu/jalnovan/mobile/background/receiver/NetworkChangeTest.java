/*
 * Runs MainActivity for the escort with an emptied hub list, then sets the shadow
 * ConnectivityManager's active network to null and back, sending CONNECTIVITY_ACTION each time.
 * Losing the network must post the no-network notification and retitle the action bar with the
 * reconnecting warning. Restoring it must reload the hubs from the fake server, cancel the notice
 * and bring back the main title.
 */
package eu.jalnovan.mobile.background.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The connectivity broadcast while the main screen shows. */
public class NetworkChangeTest extends AppTestBase {

    /**
     * The notification id under which the no-network notice is posted, as the waits below look it
     * up.
     */
    private static final int NO_NETWORK_ID = 2147483635;

    /** Network lost, then back, for a validated user whose hub list came back empty. */
    @Test
    public void networkLostThenBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The escort's stations array is kept aside so it can be put back before reconnecting.
        JSONObject anna = server.state().getJSONArray("users").getJSONObject(0);
        JSONArray stations = anna.getJSONArray("stations");
        anna.put("stations", new JSONArray());
        loginEscort();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the empty hub list", () -> main.findViewById(R.id.rvStatus) != null
                && ((RecyclerView) main.findViewById(R.id.rvStatus)).getAdapter() != null);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Saved so that the same NetworkInfo can be set back later; setting null leaves no active
        // network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast is what makes the app react; changing the shadow's network alone is not
        // enough here.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil("the no-network notice", () -> notices.getNotification(NO_NETWORK_ID) != null);
        assertEquals(main.getString(R.string.warnReconnecting), main.getSupportActionBar().getTitle().toString());

        // Restored before the reconnect broadcast, so the reload it triggers returns exactly the
        // one hub the wait below expects.
        anna.put("stations", stations);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil("the reloaded hubs", () -> ((RecyclerView) main.findViewById(R.id.rvStatus))
                .getAdapter().getItemCount() == 1);
        // Once the hubs have reloaded, the notice must have been cancelled as well.
        assertNull(notices.getNotification(NO_NETWORK_ID));
        assertEquals(main.getString(R.string.titleActivityMain), main.getSupportActionBar().getTitle().toString());
    }
}
