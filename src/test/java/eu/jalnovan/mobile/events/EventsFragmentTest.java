/*
 * Logs the admin in, opens MainActivity and the drawer, then checks the service-expiry line in the
 * drawer header and the account-event list on the second tab. Both are fed by the fake server's
 * state for the admin, users index 1. startAdmin waits until the drawer has an adapter and the
 * expiry line has text. selectTab and row click and scroll the real views, then drain the main
 * looper before reading them. The recorded getAccEvents request parameters show the offsets used
 * for paging.
 */
package eu.jalnovan.mobile.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.MainActivity;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The admin's account events and the service expiry in the drawer header. */
public class EventsFragmentTest extends AppTestBase {

    private MainActivity startAdmin() throws Exception {
        loginAdmin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        idleUntil("the drawer", () -> drawer.getAdapter() != null);
        // Clicking home opens the drawer, whose header holds the expiry line the next wait reads.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idleUntil("the expiry line", () -> expiry(main) != null && expiry(main).length() > 0);
        return main;
    }

    /**
     * Returns null until the header view exists, so the wait can poll before the header is
     * inflated.
     */
    private static CharSequence expiry(MainActivity main) {
        TextView line = main.findViewById(R.id.tvHeaderBalanceExpires);
        return line == null ? null : line.getText();
    }

    /**
     * Builds the expected line the same way the screen does: the AppSettings date pattern formats
     * the seconds timestamp, the string resource's format inserts it, and Html.fromHtml strips the
     * markup.
     */
    private static String expiryText(MainActivity main, int form, long expires) {
        return Html.fromHtml(String.format(main.getString(form), AppUtils.formatTimestamp(expires,
                AppSettings.getInstance(main).getDatePattern(), main))).toString();
    }

    /**
     * The tab views sit in the first child of the tabs layout; index 1 is the events tab.
     */
    private static void selectTab(MainActivity main, int tab) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first visible text of a row is its time and must equal ts in the date-time pattern; the
     * next two texts, user and event, are returned.
     */
    private static List<String> row(MainActivity main, RecyclerView list, int position, long ts) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        String pattern = AppSettings.getInstance(main).getDateTimePattern();
        assertEquals(AppUtils.formatTimestamp(ts, pattern, main), visibleTexts(row).get(0));
        return visibleTexts(row).subList(1, 3);
    }

    /** getAccEvents pages load as the list scrolls, newest first, until a short page. */
    @Test
    public void eventsLoadPageByPageNewestFirst() throws Exception {
        // Timestamps in these rows are seconds, like the server's own event rows.
        JSONArray events = server.state().getJSONArray("users").getJSONObject(1)
                .getJSONArray("events");
        // 11 extra events one hour apart, with types cycling 1 to 8 (i = 10 gives 10 % 8 + 1 = 3),
        // so none has type 9.
        for (int i = 0; i < 11; i++)
            events.put(new JSONArray().put(1718000000 + i * 3600).put("admin").put(i % 8 + 1));
        MainActivity main = startAdmin();
        assertEquals(expiryText(main, R.string.willSuffice, 1893456000L), expiry(main).toString());

        selectTab(main, 1);
        RecyclerView list = main.findViewById(R.id.rvAccEvents);
        idleUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        // Rows come newest first, so the first two come from the server's own events, which are
        // later than the added ones.
        assertEquals(List.of("Anna Escort", "Login"), row(main, list, 0, 1719561600));
        assertEquals(List.of("admin", "Alert confirmed"), row(main, list, 1, 1719518400));
        list.scrollToPosition(9);
        idleUntil("the second page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        idleUntil("the last page", () -> list.getAdapter().getItemCount() == 25);
        // Position 24, the 25th and last row, is the oldest added event: i = 0, time 1718000000,
        // type 1.
        assertEquals(List.of("admin", "Login"), row(main, list, 24, 1718000000));
        List<String> offsets = new ArrayList<>();
        for (Map<String, String> request : requests("getAccEvents"))
            offsets.add(request.get("offset"));
        // Each page asks for the next 10 rows by offset. The third page returned only 25 - 20 = 5
        // rows, so no fourth request was sent.
        assertEquals(List.of("0", "10", "20"), offsets);
    }

    /** A failed reload shows the cached events; the retry 15 s later replaces them with the fresh page. */
    @Test
    public void retryAfterAFailedReloadShowsTheFreshEvents() throws Exception {
        JSONObject admin = server.state().getJSONArray("users").getJSONObject(1);
        JSONArray events = admin.getJSONArray("events");
        MainActivity main = startAdmin();
        selectTab(main, 1);
        RecyclerView list = main.findViewById(R.id.rvAccEvents);
        idleUntil("the first page", () -> list.getAdapter().getItemCount() == 10);

        // With the events key removed, the next reload fails.
        admin.remove("events");
        shadowOf(main).clickMenuItem(R.id.action_update);
        // The second request has failed, yet the list keeps its 10 cached rows.
        idleUntil("the failed reload", () -> requests("getAccEvents").size() == 2
                && list.getAdapter().getItemCount() == 10);
        // A newer type 2 event is added before the retry fires, so the fresh page can be told
        // apart from the cached one by its top row.
        admin.put("events", events.put(new JSONArray().put(1719600000).put("admin").put(2)));
        // Advances the clock until the scheduled retry sends the third request.
        idleClockUntil("the retry", () -> requests("getAccEvents").size() == 3);
        idleUntil("the fresh page", () -> list.getChildCount() > 0
                && visibleTexts(list.getChildAt(0)).contains("Configuration changed"));
        assertEquals(List.of("admin", "Configuration changed"), row(main, list, 0, 1719600000));
    }

    /** An expiry under 30 days away shows the warning form after the user refreshes the status. */
    @Test
    public void nearExpiryShowsTheWarningForm() throws Exception {
        // Ten days ahead in seconds, at 86400 seconds per day, which is inside the 30-day warning
        // window.
        long expires = System.currentTimeMillis() / 1000 + 10 * 86400;
        JSONObject admin = server.state().getJSONArray("users").getJSONObject(1);
        MainActivity main = startAdmin();
        // Changed after startup, so only the refresh below can pick up the new expiry.
        admin.put("expires", expires);
        shadowOf(main).clickMenuItem(R.id.action_update);
        idleUntil("the warning", () -> expiryText(main, R.string.willSufficeRed, expires)
                .equals(expiry(main).toString()));
        // One checkStatus at startup and one for the refresh.
        assertEquals(2, requests("checkStatus").size());
    }
}
