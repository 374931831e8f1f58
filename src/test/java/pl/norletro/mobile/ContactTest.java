/*
 * Drives the contact screen of the main activity under Robolectric and checks what each contact
 * button starts and what the offices tab shows. The test opens the contact menu item, then clicks
 * each button through started, which reads the next started intent from the activity's shadow and
 * joins its action and data. The offices part opens the tab, picks a country and a city through
 * the two spinners and compares the joined screen text with expected blocks of labels and values.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.norletro.mobile.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** Clicks the view and tells the intent it started: its action and data. */
    private static String started(Activity main, int id) {
        // The click must come first, because getNextStartedActivity hands back the intent that
        // this click queued, and null if it started nothing, which would make the next line throw.
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Intent.ACTION_DIAL is the string "android.intent.action.DIAL", so the call button yields
        // that action, a space and the tel URI, which is how the assertions below build their
        // expected strings.
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void buttonsStartTheirIntentsAndOfficesShowTheChosenCity() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
        MainActivity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fragment_menu__item_contact).performClick();
        // Settling after the menu click lets the contact screen come up before its buttons are
        // looked up by id.
        AppHost.settle();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.facebook.orca", started(main, R.id.text_messenger_button));
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@airline.example", started(main, R.id.send_email_button));
        assertEquals(Intent.ACTION_DIAL + " tel:200000000", started(main, R.id.call_button));
        assertEquals(Intent.ACTION_VIEW + " http://m.airline.example/pl/en/faq-top10", started(main, R.id.show_faq_button));

        main.findViewById(R.id.lot_offices_tab_background).performClick();
        main.findViewById(R.id.country_spinner).performClick();
        AppHost.pick(main, "Germany");
        main.findViewById(R.id.city_spinner).performClick();
        AppHost.pick(main, "Munich");
        // The screen text is passed as the assertion message, so a failure prints everything that
        // was shown.
        String screen = AppHost.screen();
        assertTrue(screen, screen.contains("Germany\nCity\nMunich\nAddress\nTerminal 2, Ebene 04\n85356 München\nPhone\n+49 89 1000 0040\nFax\n-\n"
                + "E-mail\nmuc.office@airline.example\nOpening hours\nMon-Fri 9:00-16:00"));
        // Changing only the country is expected to fill the city on its own: the United Kingdom
        // block shows London without the city spinner being touched.
        main.findViewById(R.id.country_spinner).performClick();
        AppHost.pick(main, "United Kingdom");
        assertTrue(AppHost.screen(), AppHost.screen().contains("United Kingdom\nCity\nLondon\nAddress\nTerminal 2, Departures\nHounslow TW6 1EW\nPhone\n+44 20 1000 0050\nFax\n+44 20 1000 0051"));
    }
}
