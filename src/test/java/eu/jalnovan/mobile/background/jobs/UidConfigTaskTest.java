/*
 * Drives UidConfigTask.doWork through each state of the config directory under ApiUrls.ROOT_DIR.
 * It compares the return code, and the uid written to uid.cascfg, with AppUtils.buildDeviceId. The
 * single test must run its steps in order, since each step leaves the directory or file as the
 * next one expects.
 */
package eu.jalnovan.mobile.background.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** UidConfigTask's results: 0 same or new id, 1 changed, -1 no config dir, -2 unreadable file. */
public class UidConfigTaskTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final File root = new File(ApiUrls.ROOT_DIR);
    private final File config = new File(root, "uid.cascfg");

    /**
     * The task is built with null and run directly on the application context.
     */
    private int check() {
        return new UidConfigTask(null).doWork(app);
    }

    /**
     * Parses the stored file as UTF-8 JSON and returns its uid field.
     */
    private String storedUid() throws Exception {
        byte[] stored = Files.readAllBytes(config.toPath());
        return new JSONObject(new String(stored, StandardCharsets.UTF_8)).getString("uid");
    }

    /** Each state of the config dir and file gives its result; the file ends with this id. */
    @Test
    public void resultsFollowTheConfigFile() throws Exception {
        String id = AppUtils.buildDeviceId(app);
        // Paths are sorted in reverse order, which puts deeper paths ahead of their parents, so
        // File.delete empties each directory before removing it.
        if (root.exists())
            try (Stream<File> files = Files.walk(root.toPath()).map(p -> p.toFile())) {
                files.sorted(Comparator.reverseOrder()).forEach(File::delete);
            }
        // A plain file where the directory should be gives -1. It is deleted again so that the
        // next check can create the directory and the file.
        assertTrue(root.createNewFile());
        assertEquals(-1, check());
        assertTrue(root.delete());

        assertEquals(0, check());
        assertEquals(id, storedUid());
        assertEquals(0, check());
        // A file holding a different uid gives 1, and the file is overwritten with this device's
        // id.
        Files.write(config.toPath(), "{\"uid\":\"OTHER\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, check());
        assertEquals(id, storedUid());
        // Unparseable content is treated like a missing id: the result is 0 and the file is
        // rewritten.
        Files.write(config.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, check());
        assertEquals(id, storedUid());

        // A directory in the file's place cannot be read as a file, which gives -2. It is removed
        // again afterwards.
        assertTrue(config.delete() && config.mkdir());
        assertEquals(-2, check());
        assertTrue(config.delete());
    }
}
