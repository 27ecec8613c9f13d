/*
 * Checks MainActivity start-up against the test server. Start-up writes uid.cascfg under
 * ApiUrls.ROOT_DIR, stores the language tables fetched by getLanguage through DbHelper, and builds
 * the drawer and tabs. It sends updateUID when the stored device id differs from the current one.
 * The second test points ApiUrls.baseUrl at a stopped server so the first start fails and sets
 * needUpdateUid, then restores the address and starts again to check the retry. config is shared
 * by both tests.
 */
package eu.jalnovan.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import backend.StandInServer;
import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.db.DbHelper;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's start-up for a logged-in user. */
public class MainActivityTest extends AppTestBase {

    /**
     * The file start-up writes: a JSON object holding only the uid key, as the assertions on its
     * content show.
     */
    private final File config = new File(ApiUrls.ROOT_DIR, "uid.cascfg");

    /**
     * setup runs create, start and resume, so start-up work begins inside this call and the tests
     * idle afterwards for its asynchronous results.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** uid.cascfg written, language tables synced into the database, drawer and tabs. */
    @Test
    public void startUpWritesConfigSyncsLanguagesAndBuildsDrawer() throws Exception {
        loginAdmin();
        // Deleting the file first shows that this start writes it, rather than an earlier run.
        config.delete();
        MainActivity main = start();
        String id = AppUtils.buildDeviceId(main);
        ListView drawer = main.findViewById(R.id.left_drawer);
        idleUntil("the drawer", () -> drawer.getAdapter() != null);

        // The content must match exactly, with no spaces and the id exactly as buildDeviceId
        // returns it.
        assertEquals("{\"uid\":\"" + id + "\"}", new String(Files.readAllBytes(config.toPath()),
                StandardCharsets.UTF_8));
        Map<String, String> sync = requests("getLanguage").get(0);
        assertEquals("en", sync.get("language"));
        // An empty hash asks for the full language set, as nothing is stored yet.
        assertEquals("", sync.get("hash"));
        // The database write follows the request, so the test waits for 13 stored communication
        // types before reading the alert texts.
        idleUntil("stored tables", () -> new DbHelper(main).loadCommTypes("en", null).size() == 13);
        assertEquals("Emergency call", new DbHelper(main).loadAlertTexts("en", null).get(7));

        // The home item opens the drawer; one second of looper time lets the opening run before
        // frames are forced.
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawer slides in as frames are drawn, which the host leaves to the test.
        main.findViewById(R.id.drawer_layout).computeScroll();
        // The first entry is the logged-in user's name and the last three are the fixed actions,
        // whatever sits between them.
        List<String> entries = visibleTexts(drawer);
        assertEquals("admin", entries.get(0));
        assertEquals(List.of(main.getString(R.string.actionSettings),
                main.getString(R.string.di_logout), main.getString(R.string.actionAbout)),
                entries.subList(entries.size() - 3, entries.size()));
        assertEquals(List.of(main.getString(R.string.tabStatusTitle),
                main.getString(R.string.tabEventsTitle)),
                visibleTexts(main.findViewById(R.id.tabs)));
    }

    /** A changed device id goes out with updateUID; a failure retries at the next start. */
    @Test
    public void changedDeviceIdIsUpdatedAtOnceOrAtTheNextStart() throws Exception {
        loginEscort();
        Context app = RuntimeEnvironment.getApplication();
        // Session and file both hold OLD-ID while buildDeviceId yields another id, so start-up
        // sees a changed id.
        UserSession.getInstance(app).setUid("OLD-ID");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"uid\":\"OLD-ID\"}".getBytes(StandardCharsets.UTF_8));
        String live = ApiUrls.baseUrl;
        // A second server is started from the same seed only to take its address and is stopped at
        // once, so requests there fail to connect.
        StandInServer gone = StandInServer.start(new File("stubs/backend/seed.json"));
        ApiUrls.baseUrl = gone.baseUrl();
        gone.stop();

        start();
        idleUntil("needUpdateUid", () -> PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("needUpdateUid", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.errorNoNetOnIdChange),
                shadowOf(dialog).getMessage().toString());

        // Restores the working address so the second start can send the pending update.
        ApiUrls.baseUrl = live;
        MainActivity main = start();
        String id = AppUtils.buildDeviceId(main);
        String written = "{\"uid\":\"" + id + "\"}";
        // Waits for all three at once: the session uid updated, the file rewritten (checked by
        // length, as the old content is shorter or longer), and a checkStatus request sent.
        idleUntil("the stored uid", () -> UserSession.getInstance(app).getUid().equals(id)
                && config.length() == written.length() && !requests("checkStatus").isEmpty());
        Map<String, String> update = requests("updateUID").get(0);
        assertEquals("OLD-ID", update.get("uid"));
        // buildDeviceId's id is URL-encoded while the server records decoded values, so the
        // expected newuid is decoded first.
        assertEquals(URLDecoder.decode(id, "UTF-8"), update.get("newuid"));
        assertEquals(update.get("newuid"), requests("checkStatus").get(0).get("uid"));
        assertEquals("2", requests("checkStatus").get(0).get("v"));
        assertEquals(written, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        // With true as the default, this passes only if the flag is stored as false, not if it was
        // removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("needUpdateUid", true));
    }
}
