/*
 * Tests the manage-reservation form against a server whose base URL is read from the system
 * property "server.url". check() launches MainActivity, opens the tile, types the reservation
 * number and last name, presses check and returns the start activity. On phones the result page
 * opens in a started CheckReservationWebviewActivity; on tablets it opens in the web view beside
 * the form. page() waits for the web view to load a URL or for its progress view to hide, then
 * returns the URL or null. isReservationPage fetches that page's path and checks that it shows the
 * reservation.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.norletro.mobile.activities.CheckReservationWebviewActivity;
import pl.norletro.mobile.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
    }

    /** Opens the manage reservation tile, types the number and last name and presses the button. */
    private static Activity check(String number, String lastName) {
        Activity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fragment_main_manage_reservation_action).performClick();
        // Lets the reservation form appear before its fields are looked up.
        AppHost.settle();
        ((TextView) main.findViewById(R.id.fragment_check_reservation__reservation_number_edittext)).setText(number);
        ((TextView) main.findViewById(R.id.fragment_check_reservation__last_name_edittext)).setText(lastName);
        main.findViewById(R.id.fragment_check_reservation__check_button).performClick();
        // Returns the start activity, so callers can read what it started or, on tablets, find the
        // web view in it.
        return main;
    }

    /** Waits for the web view's page, or for its progress to stop, and returns the loaded URL. */
    private static String page(final Activity activity) {
        final WebView webView = (WebView) activity.findViewById(R.id.webview);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either condition ends the wait, so a page that never loads gives null instead of
                // hanging.
                return shadowOf(webView).getLastLoadedUrl() != null || !activity.findViewById(R.id.progress).isShown();
            }
        });
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void isReservationPage(String url) {
        // The URL must lie under the server's /reservation/ path.
        assertTrue(url, url.startsWith(System.getProperty("server.url") + "/reservation/"));
        // The server base is cut off and the regex drops everything from the first ? or &, so
        // "/reservation/X?a=1" is fetched as "/reservation/X".
        String html = AppHost.get(url.substring(System.getProperty("server.url").length()).replaceAll("[?&].*", ""));
        // The page must show the reservation in upper case, although the test typed it in lower
        // case, and the passenger's name.
        assertTrue(html, html.contains("Reservation QX7K2P") && html.contains("Anna Nowak"));
    }

    @Test
    public void numberAndLastNameOpenTheReservationPage() {
        Activity page = AppHost.next(check("qx7k2p", "Nowak"));
        assertTrue(page instanceof CheckReservationWebviewActivity);
        isReservationPage(page(page));
    }

    @Test
    public void emptyFieldAndUnknownReservationAreRefused() {
        // With the last name empty, the button starts nothing.
        Activity main = check("QX7K2P", "");
        assertNull(shadowOf(main).getNextStartedActivity());
        ((TextView) main.findViewById(R.id.fragment_check_reservation__last_name_edittext)).setText("Kowalski");
        main.findViewById(R.id.fragment_check_reservation__check_button).performClick();
        // An unknown name still opens the web screen, but it loads no URL, so page returns null.
        assertNull(page(AppHost.next(main)));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onTabletThePageShowsBesideTheForm() {
        // A lower-case last name must still be accepted.
        Activity main = check("QX7K2P", "nowak");
        isReservationPage(page(main));
        // The page opens beside the form, which stays visible.
        assertTrue(main.findViewById(R.id.fragment_check_reservation__last_name_edittext).isShown());
    }
}
