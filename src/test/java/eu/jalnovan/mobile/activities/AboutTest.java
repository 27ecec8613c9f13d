/*
 * Walks the About screen from MainActivity's drawer, with an escort logged in and the test server
 * flag set. Each choice in the legal dialog, and the open-source dialog, is checked by building
 * the LegalViewActivity that About started and reading its text. The debug password is then
 * entered twice: one value starts nothing and the other opens DebugActivity.
 */
package eu.jalnovan.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.utils.ApiUrls;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The about screen, its legal texts, licences and the test server's debug menu. */
public class AboutTest extends AppTestBase {

    /** About from the drawer, each legal text, the licence text and the debug password. */
    @Test
    public void aboutFromTheDrawer() throws Exception {
        // The flag is set before any screen is built, so About sees the test server in use from
        // its start.
        ApiUrls.useTestServer = true;
        loginEscort();
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // The intent started by the drawer click at position 3 is used to build a fresh About
        // instance.
        About about = Robolectric.buildActivity(About.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> texts = visibleTexts(about.getWindow().getDecorView());
        assertTrue(texts.contains("v. 1.0 (build 001)"));
        assertTrue(texts.contains("info@company.example"));

        int[] legal = {R.string.legalImprintText, R.string.legalTermsText,
                R.string.legalPrivacyText};
        // Dialog row i is paired with legal[i], so row 0 gives the imprint, row 1 the terms and
        // row 2 the privacy text; the array order must match the dialog's list.
        for (int i = 0; i < legal.length; i++) {
            about.findViewById(R.id.btnLegal).performClick();
            ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            menu.performItemClick(null, i, i);
            // Runs the queued click handling so that About has started LegalViewActivity before
            // legalText reads the intent.
            idle();
            assertEquals(about.getString(legal[i]), legalText(about));
        }
        about.findViewById(R.id.btnOpenSource).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        idle();
        assertEquals(about.getString(R.string.legalLicensesText), legalText(about));

        enterDebugPassword(about, "casa16");
        // The wrong password starts nothing, so the queue of started activities is empty; the
        // legal intents were already taken off it by legalText.
        assertNull(shadowOf(about).getNextStartedActivity());
        enterDebugPassword(about, "casa15");
        assertEquals(DebugActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text LegalViewActivity shows for the intent About started last. */
    private static String legalText(About about) {
        // getNextStartedActivity removes the intent from the queue, so each call in the loop sees
        // only the intent from its own tap.
        Intent started = shadowOf(about).getNextStartedActivity();
        LegalViewActivity view =
                Robolectric.buildActivity(LegalViewActivity.class, started).setup().get();
        return ((TextView) view.findViewById(R.id.tvLegalText)).getText().toString();
    }

    /** Six taps on the image, then the password in the dialog that opens. */
    private static void enterDebugPassword(About about, String password) {
        // After these taps, getLatestDialog returns the dialog they opened, and the EditText with
        // id et is looked up inside that dialog.
        for (int i = 0; i < 6; i++)
            about.findViewById(R.id.imageView2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Runs everything queued on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
