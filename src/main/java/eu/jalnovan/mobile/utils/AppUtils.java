/*
 * Static helpers for an Android app: unit conversion, timestamp formatting, building a device
 * identifier, file reads and writes, toasts, view animation, timed scrolling and an activity
 * switch with a transition. readFile, writeFile and runGarbageCollection are static synchronized,
 * so they share the class lock, and writeReadme reaches that lock through writeFile on a
 * background thread. writeFileAsync creates the file on the calling thread but writes through its
 * own RandomAccessFile on the thread pool, outside that lock. scrollDelayed hands a ScrollRunnable
 * to the view, which later calls back into scrollDownSmoothly.
 */
package eu.jalnovan.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result, so 10 dp at density 2.625
        // gives 26.25 and returns 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String formatTimestamp(long timestamp, String format, Context context) {
        String result;

        // The timestamp is in seconds and is turned into milliseconds for Date.
        Date date = new java.util.Date(timestamp * 1000);

        if (timestamp < 0) {
            result = "invalid timestamp [" + timestamp + "]";
        } else if (timestamp == 0) {
            // Zero is shown as a fixed marker instead of the epoch date.
            result = ">2038";
        } else if (format.equals(AppSettings.getInstance(context).getDateTimePattern()) || format.equals(AppSettings.getInstance(context).getTimePattern())) {
            SimpleDateFormat dateFormatCommon = new SimpleDateFormat(format, Locale.getDefault());
            SimpleDateFormat dateFormatSeconds = new SimpleDateFormat(":ss", Locale.getDefault());
            // For example, with time pattern "HH:mm" the result is "14:05" plus ":09", giving
            // "14:05:09".
            result = dateFormatCommon.format(date) + dateFormatSeconds.format(date);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            result = dateFormat.format(date);
        }

        return result;
    }


    @SuppressLint("HardwareIds")
    public static String buildDeviceId(Context applicationContext) {
        String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null || androidId.isEmpty()) {
            // A fixed fallback string keeps the identifier non-empty when no Android ID is
            // available.
            androidId = "12e3r4_droidman_op_gg_wp_ez";
        }

        WifiManager wm = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        String wifiMac = wm.getConnectionInfo().getMacAddress();

        if (wifiMac == null) {
            wifiMac = "";
        } else {
            // Colons are stripped so the MAC address adds only hex digits.
            wifiMac = wifiMac.replaceAll(":", "");
        }

        TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        String gsmIMEI = telephonyManager.getDeviceId();

        if (gsmIMEI == null) {
            gsmIMEI = "";
        }

        String serial = Build.SERIAL;

        if (serial == null) {
            serial = "";
        }

        String deviceId;

        try {
            // The pieces are joined in a fixed order (Android ID, MAC, IMEI, serial) and end in
            // "_#"; URL encoding turns "#" into "%23".
            deviceId = URLEncoder.encode(TextUtils.concat(
                    androidId,
                    wifiMac,
                    gsmIMEI,
                    serial,
                    "_#"
            ).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Without encoding, the suffix is written as "_%23" so both paths end the same way.
            deviceId = TextUtils.concat(
                    androidId,
                    wifiMac,
                    gsmIMEI,
                    serial,
                    "_%23"
            ).toString();
        }

        // URLEncoder turns spaces into '+', so spaces can remain here only on the unencoded
        // fallback path.
        deviceId = deviceId.replaceAll(" ", "");


        return deviceId;
    }


    public synchronized static String readFile(String path, int size) throws IOException {
        byte[] bytes = new byte[size];

        try (RandomAccessFile r = new RandomAccessFile(path, "r")) {
            r.read(bytes);
        }

        return new String(bytes, "UTF-8");
    }

    public synchronized static void runGarbageCollection() {
        Runtime.getRuntime().gc();
    }

    /**
     * Starts the target activity, finishes the current one, then swaps the default animation for a
     * pair chosen by screen orientation.
     */
    public static void startActivityWithTransition(Activity activity, Class targetClass) {
        Intent intent = new Intent(activity, targetClass);
        activity.startActivity(intent);

        final int orientation = activity.getResources().getConfiguration().orientation;
        // Portrait uses the horizontal slide pair; any other orientation uses the vertical push
        // pair.
        int[] animations = {
                 (orientation == Configuration.ORIENTATION_PORTRAIT)
                         ? R.anim.slide_in_right
                         : R.anim.push_up_in,
                (orientation == Configuration.ORIENTATION_PORTRAIT)
                        ? R.anim.slide_out_left
                        : R.anim.push_down_out
        };
        activity.finish();
        // overridePendingTransition has to come right after startActivity and finish to apply to
        // this switch.
        activity.overridePendingTransition(animations[0], animations[1]);
    }

    public static void showToast(Context context, String message, int toastLength) {
        // Devices whose manufacturer is "amazon" (in any letter case) get a toast built from the
        // custom_toast layout; all others use the standard toast.
        if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
            Toast toast = new Toast(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.custom_toast, null);
            TextView tv = (TextView) layout.findViewById(R.id.tvToast);
            tv.setText(message);
            toast.setView(layout);
            toast.setDuration(toastLength);
            toast.show();
        } else {
            Toast.makeText(context, message, toastLength).show();
        }

    }

    public static void showWithAnimation(final View v, Animation animation) {
        // Shortens the animation to 80% of its set length, so 500 ms becomes 400 ms.
        animation.setDuration(Math.round(animation.getDuration() - (animation.getDuration() * 0.20f)));
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible only when the animation starts, so it does not show
                // before the animation runs.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        v.startAnimation(animation);
    }

    /**
     * step is both the pixels per tick and the divisor of duration, so it must be nonzero; with
     * duration 1000 and step 40, the view scrolls 40 px every 25 ms.
     */
    static void scrollDownSmoothly(final ScrollView scrollView, long duration, final int step) {

        new CountDownTimer(duration, duration / step) {

            public void onTick(long millisUntilFinished) {
                scrollView.scrollBy(0, step);
            }

            public void onFinish() {
                this.cancel();
            }
        }.start();

    }

    public static void scrollDelayed(final ScrollView scrollView, long delay, long duration) {

        // The scroll step is worked out only when the runnable runs after delay ms, by which time
        // the content has been laid out.
        scrollView.postDelayed(ScrollRunnable.create(scrollView, duration), delay);
    }


    public static void writeFileAsync(final File file, final boolean overwrite, final String content) {
        // An existing file is kept unless overwrite is set and its delete succeeds; a directory
        // path is always left alone.
        if (file.isFile() && file.exists() && (!overwrite || !file.delete())) {
            return;
        } else if (file.isDirectory()) {
            return;
        }

        File containingDir = file.getParentFile();
        // Missing parent directories are created first, because createNewFile needs them.
        if (!containingDir.exists() && !containingDir.mkdirs()) {
            return;
        }

        try {
            // The file is created on the calling thread, so only a newly created, empty file
            // reaches the background write.
            if (!file.createNewFile()) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try (RandomAccessFile r = new RandomAccessFile(file.getAbsolutePath(), "rw")) {
                    r.seek(0);
                    r.write(content.getBytes("UTF-8"));
                } catch (IOException e) {
                    // Cancelling on failure makes onCancelled log the error on the main thread
                    // instead of onPostExecute running.
                    this.cancel(true);
                }

                return null;
            }

            @Override
            protected void onCancelled() {
                Log.e("disk write async", "error");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes from offset 0 without truncating, so if the file was longer than the new data, its
     * old trailing bytes stay after the written bytes.
     */
    public synchronized static void writeFile(String path, String data) throws IOException {
        try (RandomAccessFile r = new RandomAccessFile(path, "rw")) {
            r.seek(0);
            r.write(data.getBytes("UTF-8"));
        }
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Returns the status code from GoogleApiAvailability, which is ConnectionResult.SUCCESS
        // when the services are usable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static String getDeviceModel() {
        String deviceModel = "";

        deviceModel += Build.MANUFACTURER + " " + Build.MODEL + " (Android)";
        // Every space becomes an underscore, so manufacturer "Foo" and model "Bar 2" give
        // "Foo_Bar_2_(Android)".
        deviceModel = deviceModel.replaceAll(" ", "_");

        return deviceModel;
    }

    public static void writeReadme() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    File file = new File(ApiUrls.ROOT_DIR + File.separator + "README.txt");

                    // The notice is written only when this call creates the file, so an existing
                    // README is never rewritten.
                    if (file.createNewFile()) {
                        String content = "This folder is used by homedeck mobile application for storing required configuration files.\n\n";
                        content += "Please DO NOT delete or modify this folder or any files within it since that may cause the app to malfunction.";
                        content += "\n\n";
                        content += "***************************";
                        content += "\n\n";
                        content += "Dieses Verzeichnis wird von der homedeck mobile App benutzt, um notwendige Konfigurationsdateien  zu speichern.";
                        content += "\n\n";
                        content += "Bitte l\u00f6schen/\u00e4ndern Sie dieses Verzeichnis bzw. seine Dateien NICHT, da es ansonsten zu einer Fehlfunktion f\u00fchren kann.";

                        writeFile(file.getAbsolutePath(), content);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
