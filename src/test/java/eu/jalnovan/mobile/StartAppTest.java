/*
 * Drives a cold start through the launcher intent that the package manager resolves from the
 * manifest, then follows the first activity's redirect to UserSelectActivity and checks its three
 * login-choice texts. The visible texts are printed to standard output. The decor view is drawn
 * into a PNG, which NATIVE graphics mode renders for real.
 */
package eu.jalnovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import eu.jalnovan.mobile.activities.UserSelectActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: starts the manifest's launcher activity on a fresh install, as
 * Android would, prints what the screen shows and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

    @Test
    public void freshInstallLandsOnTheLoginChoice() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("eu.jalnovan.mobile");
        // The launcher class is looked up by name from the resolved intent, so the test does not
        // name which activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();

        // The session guard sends a user without a session on to the login choice.
        Intent next = shadowOf(first).getNextStartedActivity();
        // No login was done and AppTestBase reset the singletons first, so the session is empty
        // and the first activity must finish after forwarding.
        assertTrue(first.isFinishing());
        assertEquals(UserSelectActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the forwarded intent, so the test builds the next activity from
        // it by hand.
        UserSelectActivity shown = Robolectric.buildActivity(UserSelectActivity.class, next).setup().get();

        View screen = shown.getWindow().getDecorView();
        List<String> texts = visibleTexts(screen);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        System.out.println("Title: " + shown.getSupportActionBar().getTitle());
        for (String text : texts)
            System.out.println("  " + text);
        assertTrue(texts.contains(shown.getString(R.string.loginTokenButton)));
        assertTrue(texts.contains(shown.getString(R.string.loginAdminButton)));
        assertTrue(texts.contains(shown.getString(R.string.titleHelpChoose)));

        // The bitmap takes the decor view's size after setup, and draw paints the whole view tree
        // into it.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must exist relative to the working directory, or FileOutputStream
        // throws and the test fails; try-with-resources closes the file in either case.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
