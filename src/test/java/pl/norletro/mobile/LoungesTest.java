/*
 * Checks the lounge screen reached from the executive menu item: the lounges of the home airport,
 * then another airport and a card chosen with AppHost.pick. facilities reads three icons in one
 * row of the lounge container and turns each into 1 or 0 by whether its drawable was made from the
 * check icon resource.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.norletro.mobile.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoungesTest {

    /** The facilities of the lounge row: 1 for a check icon, 0 for a cross, for wifi, computers and invitation. */
    private static String facilities(Activity main, int row) {
        // Marks are appended in the fixed order wifi, computer, invitation, so "110" means wifi
        // and computers but no invitation needed.
        String marks = "";
        for (int id : new int[] {R.id.item_lounge__wifi_checkbox, R.id.item_lounge__computer_checkbox, R.id.item_lounge__invite_required_checkbox}) {
            // row indexes the container's children, so row 0 is the first lounge listed.
            ImageView icon = (ImageView) ((ViewGroup) main.findViewById(R.id.fragment_lounge__lounges_container)).getChildAt(row).findViewById(id);
            // The resource the drawable was created from is compared, so any icon other than
            // checkicon counts as 0.
            marks += shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.checkicon ? 1 : 0;
        }
        return marks;
    }

    @Test
    public void homeAirportLoungesThenAnotherAirportAndCard() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
        MainActivity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fragment_menu__item_executive).performClick();
        AppHost.settle();
        String screen = AppHost.screen();
        assertTrue(screen, screen.contains("Warsaw\nCard\nBusiness class ticket\nNorth Lounge\nTerminal A, airside, above gate 20\n5:00-22:00"));
        // South Lounge must stay off the screen for this airport and card.
        assertTrue(screen, !screen.contains("South Lounge"));
        assertEquals("110", facilities(main, 0));

        main.findViewById(R.id.fragment_lounge__airport_textview).performClick();
        AppHost.pick(main, "Frankfurt");
        // A new airport resets the card field to Select until one is picked.
        assertTrue(AppHost.screen(), AppHost.screen().contains("Frankfurt\nCard\nSelect"));
        main.findViewById(R.id.fragment_lounge__card_textview).performClick();
        AppHost.pick(main, "Lounge pass");
        screen = AppHost.screen();
        assertTrue(screen, screen.contains("Frankfurt\nCard\nLounge pass\nPartner Lounge B\nTerminal 1, concourse B, level 3\n6:00-22:30"));
        // The partner lounge has all three icons checked, invitation included.
        assertEquals("111", facilities(main, 0));
    }
}
