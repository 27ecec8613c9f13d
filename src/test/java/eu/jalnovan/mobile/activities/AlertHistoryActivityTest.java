/*
 * Seeds one cached alert for station 101 into the database, opens AlertHistoryActivity with title
 * and station extras, and waits while it pages through getCachedAlerts. The order of the recorded
 * requests shows the paging: a newer page from the cached alert's time, an older page from the
 * same time, then a newer page after the refresh action. assertPage reads one recorded request by
 * index and checks station, offset and the later flag.
 */
package eu.jalnovan.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.db.DbHelper;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The alert history of a hub, opened as the Status tab opens it on a phone. */
public class AlertHistoryActivityTest extends AppTestBase {

    /** Cached alerts, then the newer and older pages, the count subtitle, a confirmed alert's details and the refresh action. */
    @Test
    public void historyShowsCachedNewerAndOlderAlerts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loginAdmin();
        AppSettings settings = AppSettings.getInstance(context);
        // The station is set in settings as well as in the intent extras.
        settings.putString("fkStation", "101");
        // This alert's tsInit, 1718536644, becomes the offset of both first requests, as
        // assertPage(0) and assertPage(1) check.
        new DbHelper(context).saveAlerts(new ArrayList<>(Collections.singletonList(
                new AlertEntry(5016, 101, 0, 14, 1718536644L, 1718536809L))), null);
        Intent open = new Intent(context, AlertHistoryActivity.class)
                .putExtra("title", "Flat Linden Street").putExtra("fkStation", "101");
        AlertHistoryActivity history = Robolectric.buildActivity(AlertHistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.rvHZEvents);

        // The newer page leaves the list short of the screen's end, so the older page follows.
        idleUntil("the newer and older alerts", () -> list.getAdapter().getItemCount() == 26);
        // later "1" asks for alerts newer than the offset and "0" for older ones; both first pages
        // start from the same timestamp.
        assertPage(0, "1718536644", "1");
        assertPage(1, "1718536644", "0");
        assertEquals("Displaying 26 events", history.getSupportActionBar().getSubtitle().toString());

        // The acknowledgement time is compared using the app's own formatter and date pattern, so
        // the check does not depend on the locale or pattern in use.
        list.getChildAt(0).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(history.getString(R.string.alertDetails), shadowOf(details).getTitle().toString());
        String acknowledged = ((TextView) details.findViewById(R.id.tvAlertInfoAck)).getText().toString();
        assertTrue(acknowledged.contains(AppUtils.formatTimestamp(1719409074L, settings.getDatePattern(), history)));
        details.dismiss();

        // Adds alert 5027 to the server's station data, giving the refresh exactly one new item,
        // so the count goes from 26 to 27.
        server.state().getJSONObject("stations").getJSONObject("101").getJSONArray("alerts").put(new JSONObject()
                .put("pid", 5027).put("tsInit", 1719500000L).put("tsAck", 1719500100L).put("type", 1).put("token", 1));
        shadowOf(history).clickMenuItem(R.id.action_update);
        idleUntil("the refreshed alerts", () -> list.getAdapter().getItemCount() == 27);
        // The refresh offset is no longer the cached alert's time, so it does not start again from
        // the cached entry.
        assertPage(2, "1719408477", "1");
        // Exactly three requests: the refresh adds one newer page and no older one.
        assertEquals(3, requests("getCachedAlerts").size());
    }

    private void assertPage(int index, String offset, String later) {
        Map<String, String> page = requests("getCachedAlerts").get(index);
        assertEquals("101", page.get("station"));
        assertEquals(offset, page.get("offset"));
        assertEquals(later, page.get("later"));
    }
}
