/*
 * Drives the administrator login through Robolectric. openLogin starts the choice screen, clicks
 * the admin button, checks that the started intent targets LoginActivity and builds that activity
 * from it. submit fills both fields and clicks login. Each test then idles until the screen
 * finishes or a result dialog replaces the progress dialog. It then checks the recorded
 * registerDevice request, the session in UserSession and the server state's sessions object.
 */
package eu.jalnovan.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.UserSession;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Administrator login from the login choice screen's admin button. */
public class AdminLoginTest extends AppTestBase {

    /**
     * Builds LoginActivity from the exact intent the choice screen started, so any extras on that
     * intent reach the login screen as they would in the app.
     */
    private LoginActivity openLogin() {
        UserSelectActivity select = Robolectric.buildActivity(UserSelectActivity.class).setup().get();
        select.findViewById(R.id.btnLoginAdmin).performClick();
        // getNextStartedActivity hands back the intent without launching it; the assertion fails
        // the test right at the click if the admin button opens another screen.
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * setText replaces the field contents, so a second call on the same activity overwrites the
     * earlier input instead of appending to it.
     */
    private static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Username and password log in with the password's MD5 and open the main screen as admin (777). */
    @Test
    public void adminLogsInWithHashedPassword() throws Exception {
        LoginActivity login = openLogin();
        submit(login, "admin", "secret42");
        // The login request runs asynchronously; waiting for isFinishing makes sure the answer was
        // handled and the screen closed before anything is checked.
        idleUntil("login", login::isFinishing);

        Map<String, String> sent = requests("registerDevice").get(0);
        assertEquals("admin", sent.get("username"));
        // The test expects this hex MD5 digest in place of the typed password, so the plain
        // password never appears in the request.
        assertEquals("5cb15455f04cdb8611a4f913bd018eea", sent.get("password"));
        UserSession session = UserSession.getInstance(login);
        // The key stored on the device must exist in the server's sessions, tying the local
        // session to the server one.
        assertTrue(server.state().getJSONObject("sessions").has(session.getSessionKey()));
        assertEquals(777, session.getUserType());
        assertEquals("admin", session.getUsername());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A username with spaces and an ampersand reaches the server as typed. */
    @Test
    public void usernameIsSentAsTyped() throws Exception {
        // Renames the second seeded user in the server state so the server accepts the typed name;
        // index 1 relies on the seed's user order.
        server.state().getJSONArray("users").getJSONObject(1).put("name", "Linden & Co");
        LoginActivity login = openLogin();
        submit(login, "Linden & Co", "secret42");
        idleUntil("login", login::isFinishing);
        // Recorded parameters are decoded values, so an exact match shows the space and ampersand
        // were encoded and did not split the request.
        assertEquals("Linden & Co", requests("registerDevice").get(0).get("username"));
    }

    /** An empty password is refused with a toast; a wrong one gets the 802 "no matches" message. */
    @Test
    public void missingOrWrongPasswordLogsNobodyIn() {
        LoginActivity login = openLogin();
        // An empty password is rejected on the device before any request, so no progress dialog
        // appears.
        submit(login, "admin", "");
        assertEquals(login.getString(R.string.errorLoginEmpty), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        submit(login, "admin", "wrong");
        // A wrong password does reach the server; the wait ends once the latest alert dialog is no
        // longer the progress dialog, meaning the answer is shown.
        idleUntil("the 802 dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Only the start and end are checked, so whatever text the app puts between the two
        // strings does not matter.
        assertTrue(message.startsWith(login.getString(R.string.errorLoginNoMatches)));
        assertTrue(message.endsWith(login.getString(R.string.recheckLoginData)));
        assertFalse(UserSession.getInstance(login).hasSession());
        assertFalse(login.isFinishing());
    }
}
