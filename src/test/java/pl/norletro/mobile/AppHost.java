package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import backend.StandInServer;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.interfaces.Filterable;
import pl.norletro.mobile.model.BookerConfig;
import pl.norletro.mobile.model.Market;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.rest.Headers;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;

/**
 * Host helper for the tests and the start: plays Android's part for the app's services under
 * Robolectric, points the app at the stand-in server, runs the main looper while the request threads
 * work, and reads what is on the screen.
 */
public final class AppHost {

    private static StandInServer server;

    private AppHost() {
    }

    /** Starts the stand-in server once, resets the app's process-wide state and binds its services. */
    public static void prepare() {
        try {
            if (server == null) {
                server = new StandInServer();
                System.setProperty("server.url", server.start());
            }
            Field instance = SharedUserData.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            for (String name : new String[]{"handlersByType", "producersByType"}) {
                Field field = Bus.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(BusProvider.getInstance())).clear();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Android calls onServiceDisconnected only when a service dies, not on unbind.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        Crouton.cancelAllCroutons();
        bindService(LotSpiceService.class);
    }

    /**
     * Saves what the first-run dialog saves on confirm (market, language, home airport, booker
     * config), read from the stand-in server, so a test can start past that dialog; and the ad
     * counter that the ad screen leaves, so that the next launches show no ad.
     */
    public static void configure(String marketCode, String languageCode) {
        Gson gson = new Gson();
        Market market = gson.fromJson(get("/rest/markets/language/" + languageCode), Market.class);
        SharedUserData userData = SharedUserData.getInstance(RuntimeEnvironment.getApplication());
        for (MarketOther other : market.getOtherMarkets()) {
            if (other.isMarketWithCode(marketCode)) {
                userData.saveMarketOther(other);
                userData.saveLanguage(other.getLanguage(languageCode));
                userData.saveDefaultDepartureAirportCode(other.getDefaultAirportCode());
            }
        }
        userData.cookieAccepted();
        userData.saveIsFirstRun(false);
        userData.saveAdCounter(10);
        userData.saveBookerConfig(gson.fromJson(get("/rest/booker"), BookerConfig.class));
    }

    /** The body of a GET to the stand-in server, sent as the app sends it. */
    public static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server.url") + path).openConnection();
            connection.setRequestProperty("Authorization", Headers.getHeaders().getAuthorization());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the service and hands its binder to whoever binds it, as Android would. */
    public static <T extends Service> T bindService(Class<T> type) {
        Application application = RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(type);
        ComponentName name = new ComponentName(application, type);
        shadowOf(application).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(application, type)));
        return service;
    }

    /** Starts an activity as the launcher (or the app) would and waits until its screen settles. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the FilterActivity that the screen asked for and taps the row with the name. */
    public static void pick(Activity from, String name) {
        ListView list = (ListView) next(from).findViewById(R.id.fragment_filter__listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Filterable) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Runs the main looper (and its clock) for the given time while other threads work. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds; fails after 60 seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting; screen: " + screen());
                }
                idle(100);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles until the view shows a downloaded picture, then checks that it has the width. */
    public static void waitForPicture(final ImageView view, int width) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(width, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    /** Idles until what is on the screen has stayed the same for a second (20 seconds at most). */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        String last = null;
        int stable = 0;
        while (stable < 5 && System.currentTimeMillis() < end) {
            idle(200);
            String now = screen();
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
        }
    }

    /** The visible texts of the resumed activity and of every dialog that is showing, a line each. */
    public static String screen() {
        List<String> texts = new ArrayList<>();
        Activity activity = resumed();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.add("[dialog]");
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return String.join("\n", texts);
    }

    /**
     * The newest resumed activity that is not finishing, or null (Robolectric leaves the one that
     * started it resumed too).
     */
    public static Activity resumed() {
        Activity newest = null;
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (!activity.isFinishing()) {
                newest = activity;
            }
        }
        return newest;
    }

    /** The visible texts under the view, a line each. */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join("\n", texts) + "\n";
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
