/*
 * Logs the escort in, opens MainActivity and goes through the drawer's logout twice against the
 * fake server, first with the user's logoutLocked flag set and then with it cleared. confirmLogout
 * finds the logout entry by its title, taps it and confirms the attention dialog. The test then
 * waits either on the error dialog or on the activity finishing. One stored alert row lets the
 * final check see that the successful logout also empties the alerts table.
 */
package eu.jalnovan.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ListView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.MainActivity;
import eu.jalnovan.mobile.activities.UserSelectActivity;
import eu.jalnovan.mobile.db.DbHelper;
import eu.jalnovan.mobile.model.MenuItem;
import eu.jalnovan.mobile.model.core.AlertEntry;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout from the drawer. */
public class LogoutTest extends AppTestBase {

    /** A server-locked logout (810) keeps the session; an allowed one clears it and shows the login choice. */
    @Test
    public void drawerLogoutEndsTheSessionUnlessTheServerRefuses() throws Exception {
        loginEscort();
        server.state().getJSONArray("users").getJSONObject(0).put("logoutLocked", true);
        MainActivity main = startMain();
        // One acknowledged alert row in the local database, so that the final row count shows
        // logout deleted it.
        new DbHelper(main).saveAlerts(new ArrayList<>(Collections.singletonList(
                new AlertEntry(5001, 101, 514002, 1, 1717250022L, 1717250236L))), null);

        confirmLogout(main);
        idleUntil("the 810 dialog", () -> main.getString(R.string.error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(Html.fromHtml(main.getString(R.string.error_admin_logout)).toString(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refused logout, the session key is unchanged and the activity stays open.
        assertEquals("annakey", UserSession.getInstance(main).getSessionKey());
        assertFalse(main.isFinishing());

        server.state().getJSONArray("users").getJSONObject(0).put("logoutLocked", false);
        confirmLogout(main);
        // A finishing MainActivity is the sign that logout went through and the next screen was
        // started.
        idleUntil("the login choice", main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSelectActivity.class.getName(), next.getComponent().getClassName());
        // Both attempts reached the server, and the second one sent the escort's session key,
        // which the fake server then dropped.
        assertEquals(2, requests("logout").size());
        assertEquals("annakey", requests("logout").get(1).get("session"));
        assertFalse(server.state().getJSONObject("sessions").has("annakey"));
        assertFalse(UserSession.getInstance(main).hasSession());
        // Logout leaves the default SharedPreferences with no entries at all.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
        assertEquals(0, DatabaseUtils.longForQuery(new DbHelper(main).getReadableDatabase(),
                "select count(*) from alerts", null));
    }

    /** Taps the drawer's logout entry and the confirm button of its dialog. */
    private static void confirmLogout(MainActivity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The search starts at position 1 and walks forward until an item's title is the logout
        // label, so the entry's position in the drawer may change without breaking the test.
        int position = 1;
        while (!main.getString(R.string.di_logout).equals(((MenuItem) drawer.getItemAtPosition(position)).getTitle()))
            position++;
        // The click passes null as the view and the position as the item id.
        drawer.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.attention), shadowOf(dialog).getTitle().toString());
        // Confirming the dialog sends the logout request; callers wait for its outcome themselves.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
