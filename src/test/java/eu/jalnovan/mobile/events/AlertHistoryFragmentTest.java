/*
 * Opens AlertHistoryActivity for the admin's hub 101 against the fake server and watches the
 * getCachedAlerts requests it sends. The first test pages through the stored alerts by scrolling
 * and checks the AppSettings flag that marks all alerts as received. The second removes the hub's
 * alerts so every fetch fails, then counts the retries. In both, the update menu action sends a
 * request with later set to 1.
 */
package eu.jalnovan.mobile.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.AlertHistoryActivity;
import eu.jalnovan.mobile.settings.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** AlertHistoryFragment's paging of older alerts and its retries. */
public class AlertHistoryFragmentTest extends AppTestBase {

    /** A full page of 20 keeps paging; a shorter older page marks the end, after which scrolling fetches nothing more. */
    @Test
    public void aShortOlderPageEndsTheList() throws Exception {
        AlertHistoryActivity history = openAdminHistory();
        AppSettings settings = AppSettings.getInstance(history);
        RecyclerView list = history.findViewById(R.id.rvHZEvents);

        idleUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Recorded request parameters are strings, so the offset is compared as text.
        assertEquals("7968960000", requests("getCachedAlerts").get(0).get("offset"));
        assertFalse(settings.hasReceivedAllAlerts());

        list.scrollToPosition(19);
        // 20 + 6: the older page held 6 alerts, fewer than 20, so the flag flips to true.
        idleUntil("the last page", () -> list.getAdapter().getItemCount() == 26);
        assertTrue(settings.hasReceivedAllAlerts());

        // Scrolling back to the top and then down to the last row must not fetch again: the
        // refresh below is only the third request.
        list.scrollToPosition(0);
        idleUntil("the top", () -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        list.scrollToPosition(25);
        idleUntil("the end", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == 25);
        shadowOf(history).clickMenuItem(R.id.action_update);
        idleUntil("the refresh", () -> requests("getCachedAlerts").size() == 3);
        // The refresh asks for newer alerts, not for another older page.
        assertEquals("1", requests("getCachedAlerts").get(2).get("later"));
    }

    /** A failed fetch is retried five times, 15 s apart; then the retries stop and the refresh action fetches again. */
    @Test
    public void failedFetchesRetryFiveTimesThenStop() throws Exception {
        // Without the alerts key, every fetch for hub 101 fails.
        server.state().getJSONObject("stations").getJSONObject("101").remove("alerts");
        AlertHistoryActivity history = openAdminHistory();
        for (int fetch = 1; fetch <= 6; fetch++) {
            // Copied into an effectively final local so that the lambda can read it.
            int count = fetch;
            // Advances the clock until each request appears: the first fetch plus five retries
            // make six.
            idleClockUntil("fetch " + fetch, () -> requests("getCachedAlerts").size() == count);
        }
        // The menu click is repeated on each poll until the seventh request shows up.
        idleUntil("the refresh", () -> {
            shadowOf(history).clickMenuItem(R.id.action_update);
            return requests("getCachedAlerts").size() == 7;
        });
        assertEquals("1", requests("getCachedAlerts").get(6).get("later"));
    }

    /** Logs the admin in and opens the history of the admin's hub 101. */
    private AlertHistoryActivity openAdminHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loginAdmin();
        // Sets the hub whose history is fetched.
        AppSettings.getInstance(context).putString("fkStation", "101");
        Intent open = new Intent(context, AlertHistoryActivity.class).putExtra("title", "Flat Linden Street");
        return Robolectric.buildActivity(AlertHistoryActivity.class, open).setup().get();
    }
}
