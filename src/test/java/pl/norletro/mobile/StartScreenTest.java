/*
 * Robolectric tests of the start screen of an app already set to market PL and English. The first
 * test checks that the carousel shows the market's promotion. It then clicks five tiles in turn,
 * waiting each time for the matching fragment in content_frame, and goes back to MainFragment
 * before the next tile. The second test drives MainActivity through pause and resume with an
 * ActivityController. It checks that a resume keeps the anonymous customer id already fetched. It
 * also reads Adobe Mobile's internal background flag, both after a plain pause and after returning
 * from a promotion opened as if from a push.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.adobe.mobile.Config;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.PromotionDetailsActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.fragments.BuyTicketFragment;
import pl.norletro.mobile.fragments.CheckReservationFragment;
import pl.norletro.mobile.fragments.CheckinOnlineFragment;
import pl.norletro.mobile.fragments.ContactFragmentV2;
import pl.norletro.mobile.fragments.FlightStatusFragment;
import pl.norletro.mobile.fragments.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Both tests start MainActivity with the same intent the launcher sends.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
    }

    @Test
    public void carouselShowsTheMarketsPromotionsAndTilesOpenTheirScreens() {
        final MainActivity main = AppHost.launch(MainActivity.class, launcher);
        String screen = AppHost.screen();
        // Passing the screen text as the message makes a failing assertion print all of it.
        assertTrue(screen, screen.contains("Crazy deal: New York\nBuy now"));
        // tiles and screens are parallel arrays: the tile at index i must open the fragment at
        // index i, so a new tile needs its fragment at the same position.
        int[] tiles = {R.id.fragment_main_find_flights, R.id.fragment_main_contact_action,
                R.id.fragment_main_flight_status_action, R.id.fragment_main_manage_reservation_action,
                R.id.fragment_main_checkin_action};
        Class<?>[] screens = {BuyTicketFragment.class, ContactFragmentV2.class, FlightStatusFragment.class,
                CheckReservationFragment.class, CheckinOnlineFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            shows(main, screens[i]);
            // The next click must happen on the start screen, so after going back the loop waits
            // until MainFragment fills content_frame again.
            main.onBackPressed();
            shows(main, MainFragment.class);
        }
    }

    @Test
    public void resumeFetchesTheAnonymousCustomerIdOnceAndAnalyticsPauseOnlyInTheBackground() throws Exception {
        final SharedUserData userData = SharedUserData.getInstance(RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume, the same calls as a real
        // launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The id arrives asynchronously. Zero is read as not fetched yet, so the test polls until
        // it changes.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userData.getAnonymousUserId() != 0;
            }
        });
        // Kept so that, after the resume below, the test can show no second id was fetched.
        long id = userData.getAnonymousUserId();
        // analytics count the app as in the background only while none of its screens shows
        // (getUserIdentifier waits for their queue)
        Method background = Class.forName("com.adobe.mobile.Lifecycle").getDeclaredMethod("applicationIsInBackground");
        // The method is not public; invoke(null) works because it is static.
        background.setAccessible(true);
        controller.pause();
        Config.getUserIdentifier();
        assertTrue((Boolean) background.invoke(null));
        controller.resume();
        AppHost.settle();
        // An equal id after pause and resume means the resume did not replace the customer id.
        assertEquals(id, (long) userData.getAnonymousUserId());
        controller.pause();
        // Opens promotion 101 marked as coming from a push while MainActivity is paused, so
        // another screen of the app is in front.
        ActivityController<PromotionDetailsActivity> details = Robolectric.buildActivity(PromotionDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromotionDetailsActivity.class).putExtra("promoId", 101L).putExtra("origin", "push")).setup();
        AppHost.settle();
        // Details pauses before MainActivity resumes and is destroyed only afterwards, the order
        // of a real return. The flag must then say foreground.
        details.pause();
        controller.resume();
        details.stop().destroy();
        Config.getUserIdentifier();
        assertFalse((Boolean) background.invoke(null));
    }

    /**
     * Waits until content_frame holds an instance of screen or of a subclass; isInstance gives
     * false while the frame is empty.
     */
    private void shows(final MainActivity main, final Class<?> screen) {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            }
        });
    }
}
