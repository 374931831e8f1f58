/*
 * Covers the first-run dialog of the main activity, where a market and a language are chosen and a
 * cookie box must be ticked before the confirm button saves them. Fields are filled through pick,
 * which clicks a dialog field, takes the filter activity it starts, searches for one name and
 * clicks the single row left. Results are read back from the SharedUserData instance and from the
 * screen: the dialog fragment, found by its tag, should be gone and the start screen carousel
 * should show the market's promotion. A shadow Geocoder places the device in Japan for the test
 * where nothing is preselected.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.data.SharedUserData;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Fetched after prepare in each test, so the assertions read the data the app saved during
     * that test.
     */
    private SharedUserData userData;

    @Before
    public void setUp() {
        AppHost.prepare();
        userData = SharedUserData.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstRunSavesTheChoiceAndShowsTheStartScreen() {
        MainActivity main = start();
        // Before any pick the market field already shows Poland with its currency.
        assertEquals("Poland [PLN]", text(main, R.id.fragment_dialog_firstrun__market));
        pick(main, R.id.fragment_dialog_firstrun__market, "Germany");
        pick(main, R.id.fragment_dialog_firstrun__language, "Deutsch");
        // The market field shows the country with its currency code in brackets, so Germany reads
        // "Germany [EUR]".
        assertEquals("Germany [EUR]", text(main, R.id.fragment_dialog_firstrun__market));
        // The cookie box has to be ticked before confirm; the second test shows that without it
        // nothing is saved.
        dialog(main).getDialog().findViewById(R.id.fragment_dialog_firstrun__cookie_agreement).performClick();
        confirm(main);
        // Confirming saves market DE and language de, and the default departure airport FRA is
        // expected to follow from the German market.
        assertEquals("DE", userData.getMarketOther().getMarketCode());
        assertEquals("de", userData.getLanguage().getLanguageCode());
        assertEquals("FRA", userData.getDefaultDepartureAirportCode());
        assertNotNull(userData.getBookerConfig());
        // A null fragment lookup means the dialog was dismissed and removed.
        assertNull(dialog(main));
        // The drawer offers the single frequent-flyer item of a market other than PL at once.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_menu__main_item_miles_and_more).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_menu__loyality_content).getVisibility());
        showsPromotion(main, "Städtereise Warschau");
        // reopened on this English phone, the dialog keeps the saved language
        shadowOf(main).clickMenuItem(R.id.menu_locale_settings);
        AppHost.settle();
        assertEquals("Deutsch", text(main, R.id.fragment_dialog_firstrun__language));
    }

    /** A Japanese phone in Japan: no market list in "ja" (asked again in "en"), no market for "JP". */
    @Test
    @Config(qualifiers = "ja", shadows = JapanGeocoder.class)
    public void confirmDoesNothingWithoutMarketLanguageOrCookieBox() {
        // The last known GPS fix is set near Tokyo, and JapanGeocoder turns any fix into a JP
        // address, so the country lookup finds no market.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.68);
        here.setLongitude(139.69);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final MainActivity main = start();
        // The check is wrapped in a Callable so AppHost.waitFor can call it again until the dialog
        // content is shown, as the lookups finish after launch.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(main).getDialog().findViewById(R.id.fragment_dialog_firstrun__content).isShown();
            }
        });
        // Both fields still read Select: no market matched JP and no language was preset.
        assertEquals("Select", text(main, R.id.fragment_dialog_firstrun__market));
        assertEquals("Select", text(main, R.id.fragment_dialog_firstrun__language));
        CheckBox cookies = (CheckBox) dialog(main).getDialog().findViewById(R.id.fragment_dialog_firstrun__cookie_agreement);
        // With the box ticked but no market or language chosen, confirm saves no market and leaves
        // the dialog open.
        cookies.setChecked(true);
        confirm(main);
        assertNull(userData.getMarketOther());
        assertNotNull(dialog(main));

        pick(main, R.id.fragment_dialog_firstrun__market, "Germany");
        // Picking Germany fills the language with English, not the device's Japanese.
        assertEquals("English", text(main, R.id.fragment_dialog_firstrun__language));
        // Market and language are now set but the box is cleared, and confirm still refuses.
        cookies.setChecked(false);
        confirm(main);
        assertNull(userData.getMarketOther());
        assertNotNull(dialog(main));
    }

    @Test
    public void localeMenuItemReopensTheDialogAndChangesTheMarket() {
        AppHost.configure("PL", "en");
        MainActivity main = start();
        // After configure the dialog does not appear at launch.
        assertNull(dialog(main));
        // The Polish market's carousel shows its own promotion before the change.
        showsPromotion(main, "Crazy deal: New York");
        shadowOf(main).clickMenuItem(R.id.menu_locale_settings);
        AppHost.settle();
        assertEquals("Poland [PLN]", text(main, R.id.fragment_dialog_firstrun__market));
        pick(main, R.id.fragment_dialog_firstrun__market, "United Kingdom");
        confirm(main);
        assertEquals("GB", userData.getMarketOther().getMarketCode());
        // LHR follows as the default departure airport for GB, just as FRA did for DE.
        assertEquals("LHR", userData.getDefaultDepartureAirportCode());
        assertNull(dialog(main));
        // After switching to the United Kingdom the carousel shows that market's promotion
        // instead.
        showsPromotion(main, "Explore Poland");
    }

    @Implements(Geocoder.class)
    public static class JapanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.JAPAN);
            address.setCountryCode("JP");
            return Collections.singletonList(address);
        }
    }

    private MainActivity start() {
        // The launcher category makes the launch look like a start from the home screen.
        return AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private DialogFragment dialog(MainActivity main) {
        // Returns null once the dialog is dismissed, which the tests use to tell whether confirm
        // went through.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("firstRunFragment");
    }

    private String text(MainActivity main, int id) {
        // Looks inside the dialog's own window, since the dialog's fields are searched through
        // getDialog rather than the activity.
        return text(dialog(main).getDialog().findViewById(id));
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits until a page of the start screen's carousel shows the promotion. */
    private void showsPromotion(final MainActivity main, final String title) {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The carousel's first child is taken as the view holding the pages; every page is
                // checked, so the title may be on any page, not only the visible one.
                ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_main_promo_carousel)).getChildAt(0);
                boolean shown = false;
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // One match among the pages is enough for the callable to return true.
                    shown |= title.equals(text(pager.getChildAt(i).findViewById(R.id.fragment_main_promo_header)));
                }
                return shown;
            }
        });
    }

    private void confirm(MainActivity main) {
        // Settling lets the click's save and dismissal run before the caller reads SharedUserData.
        dialog(main).getDialog().findViewById(R.id.fragment_dialog_firstrun__sign_up_for_dialog_firstrun_button).performClick();
        AppHost.settle();
    }

    /** Opens the list behind a field of the dialog, searches it for the name and clicks the row. */
    private void pick(MainActivity main, int field, String name) {
        dialog(main).getDialog().findViewById(field).performClick();
        Activity filter = AppHost.next(main);
        ((EditText) filter.findViewById(R.id.fragment_filter__search_edittext)).setText(name);
        ListView list = (ListView) filter.findViewById(R.id.fragment_filter__listview);
        // Exactly one row must survive the search, so the click at position 0 is the named item.
        assertEquals(1, list.getCount());
        // A null view is passed, so the list's click handling is expected to rely on the position
        // alone.
        list.performItemClick(null, 0, 0);
        // A pick closes the filter activity, returning control to the dialog.
        assertTrue(filter.isFinishing());
    }
}
