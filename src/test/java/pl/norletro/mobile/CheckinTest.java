/*
 * Tests the online check-in flow that MainActivity's check-in tile opens, against the server
 * AppHost starts. open configures a market in English, launches MainActivity and taps the tile;
 * choose opens a market or airport picker and taps the row with that exact name in FilterActivity.
 * On a phone the check button starts CheckinOnlineDetailsActivity, while on a tablet the details
 * show in MainActivity itself. Either way the check-in button starts CheckinWebviewActivity, whose
 * WebView URL is checked.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;


import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.norletro.mobile.activities.CheckinOnlineDetailsActivity;
import pl.norletro.mobile.activities.CheckinWebviewActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.interfaces.Filterable;

@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    @Before
    public void setUp() {
        // Only the shared reset happens here; each test configures its own market through open.
        AppHost.prepare();
    }

    /** Starts configured for the market and opens the online check-in tile. */
    private static Activity open(String market) {
        AppHost.configure(market, "en");
        Activity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fragment_main_checkin_action).performClick();
        AppHost.settle();
        return main;
    }

    /** Clicks the view, then the named row of the FilterActivity it opens. */
    private static void choose(Activity main, int id, String name) {
        // Rows are matched by exact name, so an airport needs its code in brackets, e.g. "Munich
        // [MUC]"; a name that is not listed fails the test instead of picking another row.
        main.findViewById(id).performClick();
        ListView list = (ListView) AppHost.next(main).findViewById(R.id.fragment_filter__listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Filterable) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void marketAndAirportPickedShowDetailsAndOpenCheckinPage() {
        // Configured for PL, the form preselects Poland and Warsaw, the home airport configure
        // saved; switching the market to Germany swaps the airport for Frankfurt.
        Activity main = open("PL");
        assertEquals("Poland", text(main, R.id.fragment_checkin_online__market));
        assertEquals("Warsaw [WAW]", text(main, R.id.fragment_checkin_online__airport));
        choose(main, R.id.fragment_checkin_online__market, "Germany");
        assertEquals("Frankfurt [FRA]", text(main, R.id.fragment_checkin_online__airport));
        choose(main, R.id.fragment_checkin_online__airport, "Munich [MUC]");
        main.findViewById(R.id.fragment_checkin_online__check_button).performClick();

        Activity details = AppHost.next(main);
        assertTrue(details instanceof CheckinOnlineDetailsActivity);
        assertEquals("Germany", text(details, R.id.fragment_checkin_online_result__market));
        assertEquals("Munich", text(details, R.id.fragment_checkin_online_result__city));
        assertEquals("MUC", text(details, R.id.fragment_checkin_online_result__airport_code));
        assertEquals("Franz Josef Strauss Airport", text(details, R.id.fragment_checkin_online_result__name));
        assertEquals("+49 89 97 59 13 00", text(details, R.id.fragment_checkin_online_result__phone));
        assertTrue(details.findViewById(R.id.fragment_checkin_online_result__phone).isShown());
        // Opening the details also stores Munich as the default check-in airport.
        assertEquals("MUC", SharedUserData.getInstance(details).getDefaultCheckinAirportCode());

        details.findViewById(R.id.fragment_checkin_online_result__checkin_button).performClick();
        Activity page = AppHost.next(details);
        assertTrue(page instanceof CheckinWebviewActivity);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The check-in page is loaded from the server AppHost started, with the chosen airport MUC
        // and the channel in the query.
        assertTrue(url, url.startsWith(System.getProperty("server.url") + "/checkin/pl/en?airport=MUC&channel=mobile"));
    }

    @Test
    public void airportBeforeMarketIsRefused() {
        // The home airport of the US market has no check-in entry, so nothing is preselected.
        final Activity main = open("US");
        // Select is the label shown while no market is chosen.
        assertEquals("Select", text(main, R.id.fragment_checkin_online__market));
        main.findViewById(R.id.fragment_checkin_online__airport).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal is polled for because it need not be on screen right after the tap;
                // screen() covers dialogs too.
                return AppHost.screen().contains("Select a market first.");
            }
        });
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Which of the details' check-in button, phone block and airport-only note show. */
    private static String parts(Activity main) {
        // Names are appended in a fixed order and trimmed, so a screen with only the button and
        // phone gives "button phone".
        String parts = "";
        if (main.findViewById(R.id.fragment_checkin_online_result__checkin_button).isShown()) parts += "button ";
        if (main.findViewById(R.id.fragment_checkin_online_result__phone_container).isShown()) parts += "phone ";
        if (main.findViewById(R.id.fragment_checkin_online_result__only_on_airport_container).isShown()) parts += "note";
        return parts.trim();
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onTabletDetailsShowBesideTheFormAndEachAirportsParts() {
        Activity main = open("PL");
        // On the tablet the result views live in MainActivity, so they are read from main without
        // starting any activity.
        assertEquals("Poland", text(main, R.id.fragment_checkin_online_result__market));
        assertEquals("WAW", text(main, R.id.fragment_checkin_online_result__airport_code));
        assertEquals("button phone", parts(main));
        // Airport only, then online alone, then online with a phone: each shows its own parts.
        String[] airports = {"Gdansk [GDN]", "Krakow [KRK]", "Warsaw [WAW]"};
        String[] shown = {"note", "button", "button phone"};
        for (int i = 0; i < airports.length; i++) {
            choose(main, R.id.fragment_checkin_online__airport, airports[i]);
            main.findViewById(R.id.fragment_checkin_online__check_button).performClick();
            AppHost.settle();
            // Only the code is shown, so it is checked as part of the chosen row name, e.g. GDN
            // inside "Gdansk [GDN]".
            assertTrue(airports[i].contains(text(main, R.id.fragment_checkin_online_result__airport_code)));
            assertEquals(shown[i], parts(main));
        }
        // The loop ends on Warsaw, so the phone number and the check-in page below belong to WAW.
        assertEquals("+48 22 577 99 52", text(main, R.id.fragment_checkin_online_result__phone));
        main.findViewById(R.id.fragment_checkin_online_result__checkin_button).performClick();
        String url = shadowOf((WebView) AppHost.next(main).findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("airport=WAW&"));
    }
}
