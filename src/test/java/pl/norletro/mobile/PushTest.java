/*
 * Tests the app's push services as the manifest declares them. push() builds a data message with a
 * text and a link, delivers it to a FirebaseMsgService created by Robolectric, and returns the
 * intent wrapped by the newest notification. opens() resolves which activity that intent starts,
 * and deliversTo() finds the app service declared for a Firebase action. The token test checks
 * that a token refresh ends with the analytics library's push identifier equal to the Firebase
 * token.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.adobe.mobile.Config;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.PromotionDetailsActivity;
import pl.norletro.mobile.utils.FirebaseInstanceIDService;
import pl.norletro.mobile.utils.FirebaseMsgService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
    }

    /** Delivers a data message as the push host does; the intent of the notification it posts. */
    private Intent push(String message, String link) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("message", message);
        data.put("adb_deeplink", link);
        // The service is created through its lifecycle and the message is passed in as the push
        // host would pass it.
        Robolectric.setupService(FirebaseMsgService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last entry is taken as the notification this push just posted.
        Notification notification = posted.get(posted.size() - 1);
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private ActivityInfo opens(Intent intent) {
        // Resolution with no flags returns the manifest activity that would handle the intent.
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo;
    }

    /** The app's service that the push host delivers the action to. */
    private String deliversTo(String action) {
        // The intent is limited to the app's package, so only the app's own service can match.
        return app.getPackageManager().resolveService(new Intent(action).setPackage(app.getPackageName()), 0).serviceInfo.name;
    }

    @Test
    public void notificationOpensPromotionOrStartScreenOnce() {
        assertEquals(FirebaseMsgService.class.getName(), deliversTo("com.google.firebase.MESSAGING_EVENT"));
        // promotionId 42 and promotionCode OSLO from the link must become the extras promoId
        // (long) and promoCode.
        Intent tap = push("Oslo from 99", "lotmobile://promotion?promotionId=42&promotionCode=OSLO");
        assertEquals(PromotionDetailsActivity.class.getName(), opens(tap).name);
        assertEquals(42L, tap.getLongExtra("promoId", 0));
        assertEquals("OSLO", tap.getStringExtra("promoCode"));

        // A promotion link without an id opens MainActivity on the promotions screen instead.
        tap = push("All offers", "lotmobile://promotion");
        assertEquals(MainActivity.class.getName(), opens(tap).name);
        final MainActivity activity = AppHost.launch(MainActivity.class, tap);
        assertEquals("PROMOTIONS", activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag());
        // MainActivity passes the link on to itself; being singleTop, it gets it once as a new intent
        ActivityInfo again = opens(shadowOf(activity).getNextStartedActivity());
        // The next started intent must resolve to MainActivity again with launch mode singleTop.
        assertEquals(MainActivity.class.getName(), again.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, again.launchMode);

        // Opened from the launcher with the link in the extra adb_deeplink, MainActivity forwards
        // it to the details screen with id 42.
        MainActivity launched = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("adb_deeplink", "lotmobile://promotion?promotionId=42"));
        Intent next = shadowOf(launched).getNextStartedActivity();
        assertEquals(PromotionDetailsActivity.class.getName(), opens(next).name);
        assertEquals(42L, next.getLongExtra("promoId", 0));

        // a link without a host opens the start screen; two pushes to it keep their own texts
        assertEquals(MainActivity.class.getName(), opens(push("Check-in is open", "lotmobile:home")).name);
        // Two pushes with no link go to the same screen.
        push("Gate changed", null);
        push("Boarding soon", null);
        // Every notification's text must equal the message extra in its own intent, so an intent
        // carrying another push's text fails.
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            assertEquals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("message"));
        }
    }

    @Test
    public void tokenRefreshHandsNewTokenToAnalytics() throws Exception {
        assertEquals(FirebaseInstanceIDService.class.getName(), deliversTo("com.google.firebase.INSTANCE_ID_EVENT"));
        // The analytics library gets its context before its push identifier is set or read.
        Config.setContext(app);
        // getPushIdentifier is not public, so it is reached by reflection and made accessible.
        final Method pushId = Class.forName("com.adobe.mobile.StaticMethods").getDeclaredMethod("getPushIdentifier");
        pushId.setAccessible(true);
        // A stale value first, so equality can only come from the refresh handing over the new
        // token.
        Config.setPushIdentifier("stale");
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        // Polled, so a handoff that finishes later still passes.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return FirebaseInstanceId.getInstance().getToken().equals(pushId.invoke(null));
            }
        });
    }
}
