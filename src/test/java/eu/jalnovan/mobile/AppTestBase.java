package eu.jalnovan.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.StandInServer;

import com.android.volley.RequestQueue;

import de.halfbit.tinybus.Subscribe;
import de.halfbit.tinybus.TinyBus;

import eu.jalnovan.mobile.activities.MainActivity;
import eu.jalnovan.mobile.core.AlertManager;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.App;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs each test as a fresh install against the stand-in backend server, with ApiUrls.baseUrl
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The app's singletons, whose static state would otherwise outlive one test. */
    private static final Class<?>[] SINGLETONS = {UserSession.class, AppSettings.class,
            RequestManager.class, ApiUrls.class, BusProvider.class, TinyBus.class,
            AlertManager.class, DialogFactory.class, App.class};

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        // The host's default notification tone, which every device has and Robolectric's media
        // player does not know.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = StandInServer.start(new File("stubs/backend/seed.json"));
        ApiUrls.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void resetSingletons() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null)
            ((RequestQueue) queue.get(null)).stop();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || field.getName().equals("INSTANCE"))
                    continue;
                field.setAccessible(true);
                if (field.getType() == boolean.class)
                    field.setBoolean(null, false);
                else if (!field.getType().isPrimitive())
                    field.set(null, null);
            }
        }
    }

    /** Logs the escort Anna in without the login screens: a server session and its key in UserSession. */
    protected void loginEscort() throws JSONException {
        login("Anna Escort", "annakey", 666);
    }

    /** Logs the administrator in the same way as loginEscort. */
    protected void loginAdmin() throws JSONException {
        login("admin", "adminkey", 777);
    }

    /** Logs a server user in as the given user type, the same way as loginEscort. */
    protected void login(String user, String key, int userType) throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        server.state().getJSONObject("sessions").put(key, new JSONObject().put("user", user));
        UserSession session = UserSession.getInstance(context);
        session.saveSessionKey(key);
        session.setUserType(userType);
        session.setUsername(user);
        session.setUid(AppUtils.buildDeviceId(context));
    }

    /** Starts MainActivity and idles until its Status tab lists the user's hub. */
    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the hub list", () -> main.findViewById(R.id.rvStatus) != null
                && ((ViewGroup) main.findViewById(R.id.rvStatus)).getChildCount() == 1);
        return main;
    }

    /** The drawable resource a status row's icon was created from. */
    protected static int hubIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icStatus)).getDrawable()).getCreatedFromResId();
    }

    /** The events posted on the app's bus from now on, in order. */
    protected static List<BusEvent> recordBusEvents() {
        BusRecorder recorder = new BusRecorder();
        BusProvider.getInstance(RuntimeEnvironment.getApplication()).register(recorder);
        return recorder.events;
    }

    /** Bus subscriber behind recordBusEvents. */
    public static final class BusRecorder {
        final List<BusEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(BusEvent event) {
            events.add(event);
        }
    }

    /** Idles the main looper until the condition holds, for at most 60 s. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like idleUntil, but moves the main looper's clock on 1 s at each step, so delayed retries come due. */
    protected static void idleClockUntil(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /** The requests the server has received with the given method. */
    protected List<Map<String, String>> requests(String method) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : server.requests())
            if (method.equals(request.get("method")))
                found.add(request);
        return found;
    }

    /** The texts of every visible TextView below the view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
