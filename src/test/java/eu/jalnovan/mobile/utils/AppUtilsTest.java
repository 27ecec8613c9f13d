/*
 * Pins the default time zone to UTC so that AppUtils.formatTimestamp gives fixed texts for a stamp
 * in seconds, then restores the zone so other tests keep theirs.
 */
package eu.jalnovan.mobile.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import eu.jalnovan.mobile.AppTestBase;
import eu.jalnovan.mobile.settings.AppSettings;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** AppUtils.formatTimestamp's cases. */
public class AppUtilsTest extends AppTestBase {

    /** Negative and zero stamps get their texts; the app's time patterns get seconds appended. */
    @Test
    public void formatTimestampCases() {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance(app);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("invalid timestamp [-5]", AppUtils.formatTimestamp(-5, "HH:mm", app));
            assertEquals(">2038", AppUtils.formatTimestamp(0, "HH:mm", app));
            // 1719000007 seconds is 21 June 2024, 20:00:07 UTC: 19895 whole days plus 72007
            // seconds, or 20 h 0 min 7 s.
            assertEquals("20:00", AppUtils.formatTimestamp(1719000007, "HH:mm", app));
            assertEquals("6/21/24",
                    AppUtils.formatTimestamp(1719000007, settings.getDatePattern(), app));
            // The app's time pattern gets the seconds appended, here :07, even after the AM/PM
            // marker.
            assertEquals("8:00 PM:07",
                    AppUtils.formatTimestamp(1719000007, settings.getTimePattern(), app));
            assertEquals("6/21/24 \t 8:00 PM:07",
                    AppUtils.formatTimestamp(1719000007, settings.getDateTimePattern(), app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
