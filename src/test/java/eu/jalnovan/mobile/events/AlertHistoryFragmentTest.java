package eu.jalnovan.mobile.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.AlertHistoryActivity;
import eu.jalnovan.mobile.settings.AppSettings;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** AlertHistoryFragment's paging of older alerts and its retries. */
public class AlertHistoryFragmentTest extends AppTestBase {

    /** A full page of 20 keeps paging; a shorter older page marks the end, after which scrolling fetches nothing more. */
    @Test
    public void aShortOlderPageEndsTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loginAdmin();
        AppSettings settings = AppSettings.getInstance(context);
        settings.putString("fkStation", "101");
        Intent open = new Intent(context, AlertHistoryActivity.class).putExtra("title", "Flat Linden Street");
        AlertHistoryActivity history = Robolectric.buildActivity(AlertHistoryActivity.class, open).setup().get();
        ListView list = history.findViewById(R.id.rvHZEvents);

        idleUntil("the first page", () -> list.getCount() == 20);
        assertEquals("7968960000", requests("getCachedAlerts").get(0).get("offset"));
        assertFalse(settings.hasReceivedAllAlerts());

        list.setSelection(19);
        idleUntil("the last page", () -> list.getCount() == 26);
        assertTrue(settings.hasReceivedAllAlerts());

        list.setSelection(0);
        idleUntil("the top", () -> list.getFirstVisiblePosition() == 0);
        list.setSelection(25);
        idleUntil("the end", () -> list.getLastVisiblePosition() == 25);
        shadowOf(history).clickMenuItem(R.id.action_update);
        idleUntil("the refresh", () -> requests("getCachedAlerts").size() == 3);
        assertEquals("1", requests("getCachedAlerts").get(2).get("later"));
    }

    /** A failed fetch is retried five times, 15 s apart; then the retries stop and the refresh action fetches again. */
    @Test
    public void failedFetchesRetryFiveTimesThenStop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loginAdmin();
        AppSettings.getInstance(context).putString("fkStation", "101");
        server.state().getJSONObject("stations").getJSONObject("101").remove("alerts");
        AlertHistoryActivity history = Robolectric.buildActivity(AlertHistoryActivity.class,
                new Intent(context, AlertHistoryActivity.class).putExtra("title", "Flat Linden Street"))
                .setup().get();
        for (int fetch = 1; fetch <= 6; fetch++) {
            int count = fetch;
            idleUntil("fetch " + fetch, () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return requests("getCachedAlerts").size() == count;
            });
        }
        idleUntil("the refresh", () -> {
            shadowOf(history).clickMenuItem(R.id.action_update);
            return requests("getCachedAlerts").size() == 7;
        });
        assertEquals("1", requests("getCachedAlerts").get(6).get("later"));
    }
}
