/*
 * Runs MainActivity's status tab against the fake server and reads the hub rows of rvStatus. One
 * test checks the row texts and the status icon for the escort's hub. Another posts
 * ON_INCOMING_ALERT on the app's bus after the list was reloaded and checks which rows change
 * icon. The third covers a server error with no hubs, the retry link, and a refresh while the
 * server is stopped.
 */
package eu.jalnovan.mobile.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.MainActivity;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The Status tab's hub list and its error paths. */
public class StatusFragmentTest extends AppTestBase {

    /**
     * The visible texts of the escort's single hub row, in order: name, id and status label. They
     * are reused to show the list is left unchanged after a network error.
     */
    private static final List<String> HUB_ROWS = List.of("House Rose Lane", "HZ-1002", "Status");

    /** checkStatus lists the hubs with name, id and status icon, here the escort's hub in alert. */
    @Test
    public void statusTabListsTheHubs() throws Exception {
        loginEscort();
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rvStatus);

        // startMain returns with the list already filled, so no wait is needed before reading it.
        assertEquals(HUB_ROWS, visibleTexts(list));
        assertEquals(R.drawable.ic_error, hubIcon(list.getChildAt(0)));
        assertEquals(1, requests("checkStatus").size());
    }

    /** An incoming alert turns only its own hub's row to alert; rows of a replaced list no longer listen. */
    @Test
    public void incomingAlertTurnsOnlyItsHubsRow() throws Exception {
        loginAdmin();
        // Adds hub 103 to the admin's stations, so the list has two rows.
        server.state().getJSONArray("users").getJSONObject(1).getJSONArray("stations").put("103");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("both hubs", () -> main.findViewById(R.id.rvStatus) != null
                && ((RecyclerView) main.findViewById(R.id.rvStatus)).getChildCount() == 2);
        RecyclerView list = main.findViewById(R.id.rvStatus);
        // The second row is kept from the first load. After the reload it is no longer in the
        // list, so its icon later shows whether a replaced row still reacts to the bus.
        View replaced = list.getChildAt(1);
        shadowOf(main).clickMenuItem(R.id.action_update);
        idleUntil("the reloaded hubs", () -> list.getChildCount() == 2 && list.getChildAt(1) != replaced);
        assertEquals("HZ-1003", ((TextView) list.getChildAt(1).findViewById(R.id.tvStatusId)).getText().toString());

        // The alert names station 103 only. Its effect is visible at once, since the icon checks
        // follow without idling.
        BusProvider.getInstance(main).getBus().post(new BusEvent(BusEvent.EventType.ON_INCOMING_ALERT)
                .withAlert(new AlertEntry().setPid(5200).setFkStation(103)));
        // Row 0 is the other hub and keeps its done icon, the current 103 row switches to error,
        // and the replaced row stays done.
        assertEquals(R.drawable.ic_done, hubIcon(list.getChildAt(0)));
        assertEquals(R.drawable.ic_error, hubIcon(list.getChildAt(1)));
        assertEquals(R.drawable.ic_done, hubIcon(replaced));
    }

    /** A server error with no hubs shows text and retry; a network error keeps the last hubs. */
    @Test
    public void errorsShowRetryOrTheLastHubs() throws Exception {
        loginEscort();
        JSONArray stations = server.state().getJSONArray("users").getJSONObject(0)
                .getJSONArray("stations");
        // An unknown station, 999, makes checkStatus fail with a server error and show no hubs.
        stations.put("999");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the error text", () -> main.findViewById(R.id.rlNoInfo) != null
                && main.findViewById(R.id.rlNoInfo).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.errorServer),
                ((TextView) main.findViewById(R.id.tvStatusError)).getText().toString());

        // Removes the 999 entry at index 1, after the escort's own hub, so that the retry
        // succeeds.
        stations.remove(1);
        main.findViewById(R.id.tvRetry).performClick();
        RecyclerView list = main.findViewById(R.id.rvStatus);
        idleUntil("the hub list", () -> list.getChildCount() == 1);
        // A successful load hides the error view again.
        assertEquals(View.GONE, main.findViewById(R.id.rlNoInfo).getVisibility());

        // With the server stopped, the refresh fails as a connection error, which only shows a
        // toast.
        server.stop();
        shadowOf(main).clickMenuItem(R.id.action_update);
        idleUntil("the error toast", () -> main.getString(R.string.errorConnect)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Drains the remaining main-thread work before checking that the hub rows were not
        // replaced by the error view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(HUB_ROWS, visibleTexts(list));
        assertEquals(View.GONE, main.findViewById(R.id.rlNoInfo).getVisibility());
    }
}
