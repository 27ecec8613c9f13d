/*
 * Saves situation texts with saveAlertTexts and event texts with saveCommTypes for several
 * languages, then reads them back. Each loaded map also holds key 0 with the language code that
 * was asked for, so an empty table still gives a one-entry map.
 */
package eu.jalnovan.mobile.db;

import static org.junit.Assert.assertEquals;

import eu.jalnovan.mobile.AppTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DbHelper keeps one table per language and kind of text. */
public class DbHelperTest extends AppTestBase {

    /**
     * A one-entry map from text id 7 to the given text, copied into a HashMap because the save
     * methods take that type.
     */
    private static HashMap<Integer, String> texts(String text) {
        return new HashMap<>(Map.of(7, text));
    }

    /** Situation and event texts stay apart per language; others use the English ones. */
    @Test
    public void textsAreStoredPerLanguageAndKind() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.saveAlertTexts(texts("Emergency call"), null, "en");
        db.saveCommTypes(texts("User validated"), null, "en");
        db.saveAlertTexts(texts("Notruf"), null, "de");
        db.saveCommTypes(texts("Benutzer bestätigt"), null, "nl");

        assertEquals(Map.of(0, "en", 7, "Emergency call"), db.loadAlertTexts("en", null));
        assertEquals(Map.of(0, "de", 7, "Notruf"), db.loadAlertTexts("de", null));
        // No Dutch situation text was saved, and the English one is not used in its place, so only
        // key 0 comes back.
        assertEquals(Map.of(0, "nl"), db.loadAlertTexts("nl", null));
        // Likewise no German event text was saved, so neither the English nor the Dutch one leaks
        // into it.
        assertEquals(Map.of(0, "de"), db.loadCommTypes("de", null));
        assertEquals(Map.of(0, "nl", 7, "Benutzer bestätigt"), db.loadCommTypes("nl", null));

        // The English strings are stored under fr, which fills both of that language's tables the
        // same way as any other language.
        db.saveAlertTexts(texts("Emergency call"), null, "fr");
        db.saveCommTypes(texts("User validated"), null, "fr");
        assertEquals(Map.of(0, "fr", 7, "Emergency call"), db.loadAlertTexts("fr", null));
        assertEquals(Map.of(0, "fr", 7, "User validated"), db.loadCommTypes("fr", null));
    }
}
