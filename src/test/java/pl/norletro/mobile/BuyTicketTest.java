/*
 * Exercises the Buy ticket form of MainActivity against the server AppHost starts, set up for the
 * PL market in English before each test. open starts the activity and taps the entry that shows
 * the form, after which root points at the form's content. The helpers then click, pick airports
 * and classes through FilterActivity, set dates through the date dialog and type values. search
 * taps Search, launches the activity that was asked for and returns the URL its WebView loads,
 * which the tests match against what was entered; refused input is checked by the shown message
 * and by no activity being started.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.data.SharedUserData;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {

    /**
     * Set by open; every helper reads main or root, so each test calls open before using them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Null while open taps the start tile, so root() falls back to the whole window; afterwards it
     * is the Buy ticket content view.
     */
    private View root;

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
    }

    /** Starts the app and taps the start tile or menu item that opens Buy ticket. */
    private void open(int tileId) {
        // Cleared because open can run twice in one test; the second call must look for the tile
        // in the new window, not in the form of the activity already destroyed.
        root = null;
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        main = controller.get();
        AppHost.settle();
        click(tileId);
        AppHost.settle();
        root = main.findViewById(R.id.fragment_buy_ticket__content);
    }

    private void click(int id, int... times) {
        // The optional count defaults to one tap; click(id, 2) taps twice, and the looper is idled
        // for 100 ms once after all the taps, not between them.
        for (int i = 0; i < (times.length > 0 ? times[0] : 1); i++) root().findViewById(id).performClick();
        AppHost.idle(100);
    }

    private View root() {
        return root != null ? root : main.getWindow().getDecorView();
    }

    /**
     * Reads from root itself, so it works only after open has found the form.
     */
    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a picker, types into the list's search field and taps the first row left. */
    private void pick(View picker, String typed) {
        // The picker asks for FilterActivity, which AppHost.next then launches; the typed text is
        // expected to narrow the list so that row 0 is the wanted entry, e.g. "Frank" for
        // Frankfurt.
        picker.performClick();
        Activity filter = AppHost.next(main);
        ((EditText) filter.findViewById(R.id.fragment_filter__search_edittext)).setText(typed);
        ListView list = (ListView) filter.findViewById(R.id.fragment_filter__listview);
        // The row view is built from the adapter and passed with position and id 0, so the click
        // carries a real view rather than null.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.idle(100);
    }

    private void pick(int pickerId, String typed) {
        pick(root.findViewById(pickerId), typed);
    }

    /** Opens a date picker, sets the day in the days from today and confirms. */
    private String date(View picker, int days) {
        picker.performClick();
        AppHost.idle(200);
        // The day is counted from the current clock, so days 10 sets the dialog ten days ahead;
        // Calendar.MONTH is zero-based, as updateDate expects.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        // Returned as yyyy-MM-dd because that is how the dates appear in the booking URL the tests
        // match.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Taps Search and returns the address the booking screen's WebView loads; then goes back. */
    private String search() {
        click(R.id.fragment_buy_ticket__search_button);
        // The Search tap only asks for the booking activity; launching it here is what makes its
        // WebView load a page.
        Activity web = AppHost.next(main);
        final WebView webView = (WebView) web.findViewById(R.id.webview);
        // The URL may be set only after the activity's own work on the looper, so it is polled
        // for, up to waitFor's 60 seconds.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        // Going back finishes the booking screen so later steps act on MainActivity again; the
        // shadow still holds the last URL afterwards.
        web.onBackPressed();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Polls AppHost.screen, which covers the resumed activity and any shown dialog, so a message
     * is found wherever it is drawn.
     */
    private void waitShown(final String message) {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.screen().contains(message);
            }
        });
    }

    @Test
    public void returnSearchOpensBookingPage() {
        // Passengers start at one adult: one adult tap and one infant tap give 2 adults and 1
        // infant, so the count shows 3 and the URL carries adults=2 and infants=1; the class row
        // typed as "Bus" shows up as class=B.
        open(R.id.fragment_main_find_flights);
        pick(R.id.fragment_buy_ticket__departure_airport_picker_open, "War");
        pick(R.id.fragment_buy_ticket__destination_airport_picker_open, "Frank");
        String from = date(root.findViewById(R.id.fragment_buy_ticket__departure_date_picker_open), 10);
        String to = date(root.findViewById(R.id.fragment_buy_ticket__return_date_picker_open), 14);
        click(R.id.fragment_buy_ticket__passengers_picker_open);
        click(R.id.fragment_buy_ticket__adult_increase);
        click(R.id.fragment_buy_ticket__infant_increase);
        click(R.id.fragment_buy_ticket__save_passengers);
        assertEquals("3", text(R.id.fragment_buy_ticket__passengers_count));
        pick(R.id.fragment_buy_ticket__travel_class_picker_open, "Bus");
        // Prague offers Business too, so the class stays.
        pick(R.id.fragment_buy_ticket__destination_airport_picker_open, "Prag");
        String url = search();
        // The dates are the ones the date helper returned, ten and fourteen days ahead; the
        // trailing .* lets further parameters follow the class.
        assertTrue(url, url.matches("https://.*/booking/page\\?market=PL&language=en&from=WAW&to=PRG&departure=" + from
                + "&return=" + to + "&adults=2&youths=0&children=0&infants=1&class=B&.*"));
    }

    /**
     * Runs with the tablet qualifiers and reaches the form through the menu item instead of the
     * start tile.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void oneWaySearchOnTabletFromTheMenu() {
        open(R.id.fragment_menu__item_buy_ticket);
        // radio2 selects one-way, as the missing return parameter shows; the departure stays WAW,
        // the home airport saved by configure.
        click(R.id.fragment_buy_ticket_container__radio2);
        pick(R.id.fragment_buy_ticket__destination_airport_picker_open, "Prag");
        String url = search();
        assertTrue(url, url.contains("from=WAW&to=PRG&departure="));
        assertFalse(url, url.contains("return="));
    }

    @Test
    public void sameAirportsEarlyReturnAndBadPassengersAreRefused() {
        open(R.id.fragment_main_find_flights);
        // The destination is set to Warsaw, the same airport as the default departure, which must
        // be refused before any activity starts.
        pick(R.id.fragment_buy_ticket__destination_airport_picker_open, "War");
        click(R.id.fragment_buy_ticket__search_button);
        waitShown(main.getString(R.string.fragment_buy_ticket__msg_departure_and_arrival_airport_must_be_different));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A return picked before the departure moves the departure back to it.
        date(root.findViewById(R.id.fragment_buy_ticket__departure_date_picker_open), 10);
        String departure = text(R.id.fragment_buy_ticket__date_start);
        date(root.findViewById(R.id.fragment_buy_ticket__return_date_picker_open), 5);
        assertEquals(text(R.id.fragment_buy_ticket__date_end), text(R.id.fragment_buy_ticket__date_start));
        assertNotEquals(departure, text(R.id.fragment_buy_ticket__date_start));

        // The counts go from 0 adults and 1 child, to 1 adult, 1 child and 2 infants, to 9 adults
        // and 1 child; each save shows one error, and the three texts are joined in that order for
        // one comparison.
        click(R.id.fragment_buy_ticket__passengers_picker_open);
        click(R.id.fragment_buy_ticket__adult_decrease);
        click(R.id.fragment_buy_ticket__child_increase);
        click(R.id.fragment_buy_ticket__save_passengers);
        String messages = text(R.id.fragment_buy_ticket__passengers_error_text);
        click(R.id.fragment_buy_ticket__adult_increase);
        click(R.id.fragment_buy_ticket__infant_increase, 2);
        click(R.id.fragment_buy_ticket__save_passengers);
        messages += text(R.id.fragment_buy_ticket__passengers_error_text);
        click(R.id.fragment_buy_ticket__infant_decrease, 2);
        click(R.id.fragment_buy_ticket__adult_increase, 8);
        click(R.id.fragment_buy_ticket__save_passengers);
        messages += text(R.id.fragment_buy_ticket__passengers_error_text);
        assertEquals(main.getString(R.string.miss_passengers) + main.getString(R.string.manyInfants)
                + main.getString(R.string.manyPassengers), messages);
        // Different airports alone are not enough here: after the last refused passenger set,
        // Search still starts no activity.
        pick(R.id.fragment_buy_ticket__destination_airport_picker_open, "Frank");
        click(R.id.fragment_buy_ticket__search_button);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private View row(int position) {
        // The lookup is made after idling, so the RecyclerView has laid out any rows just added;
        // findViewHolderForAdapterPosition gives null for a row not laid out.
        RecyclerView legs = (RecyclerView) root.findViewById(R.id.fragment_buy_ticket__multicity_recyclerview);
        AppHost.idle(200);
        return legs.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void multiCitySearchKeepsTheLegs() {
        open(R.id.fragment_main_find_flights);
        click(R.id.fragment_buy_ticket_container__radio_multicity);
        pick(row(0).findViewById(R.id.multicity_item__departure_airport_picker_open), "War");
        pick(row(0).findViewById(R.id.multicity_item__destination_airport_picker_open), "Frank");
        String day = date(row(0).findViewById(R.id.multicity_item__departure_date_picker_open), 7);
        // The added leg is given no departure airport or date; the URL below expects it to take
        // Frankfurt and the first leg's day.
        row(0).findViewById(R.id.multicity_item__add_flight_buuton).performClick();
        pick(row(1).findViewById(R.id.multicity_item__destination_airport_picker_open), "Paris");
        row(1).findViewById(R.id.multicity_item__add_flight_buuton).performClick();
        // A third leg is added and removed again, leaving two legs in the search.
        row(2).findViewById(R.id.multicity_item__remove_flight_button).performClick();
        String url = search();
        // %2C is the URL-encoded comma between the two legs.
        assertTrue(url, url.contains("flights=WAW-FRA-" + day + "%2CFRA-CDG-" + day + "&adults=1"));

        // Destroying and reopening shows that both legs outlive the activity, with the second
        // still going to Paris.
        controller.pause().stop().destroy();
        open(R.id.fragment_main_find_flights);
        click(R.id.fragment_buy_ticket_container__radio_multicity);
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.fragment_buy_ticket__multicity_recyclerview)).getAdapter().getItemCount());
        assertEquals("Paris [CDG]", ((TextView) row(1).findViewById(R.id.multicity_item__to)).getText().toString());
    }

    @Test
    public void lastSearchFillsTheFormAndCanBeDeleted() {
        open(R.id.fragment_main_find_flights);
        click(R.id.fragment_buy_ticket_container__radio2);
        pick(R.id.fragment_buy_ticket__destination_airport_picker_open, "Prag");
        String day = date(root.findViewById(R.id.fragment_buy_ticket__departure_date_picker_open), 3);
        click(R.id.fragment_buy_ticket__passengers_picker_open);
        // The default adult plus one youth gives the count of 2 checked after the history item is
        // tapped.
        click(R.id.fragment_buy_ticket__youth_increase);
        click(R.id.fragment_buy_ticket__save_passengers);
        search();
        // Pause and resume is what brings the finished search into the history list checked below.
        controller.pause().resume();
        AppHost.settle();
        View item = root.findViewById(R.id.fragment_buy_ticket__search_history_1st);
        assertTrue(item.isShown());
        assertEquals("PRG", ((TextView) item.findViewById(R.id.fragment_buy_ticket__destination_airport_code)).getText().toString());

        // The form is changed to return, Frankfurt and three adults so that tapping the history
        // item visibly restores one-way, Prague, one adult and one youth.
        click(R.id.fragment_buy_ticket_container__radio1);
        pick(R.id.fragment_buy_ticket__destination_airport_picker_open, "Frank");
        click(R.id.fragment_buy_ticket__passengers_picker_open);
        click(R.id.fragment_buy_ticket__adult_increase, 2);
        click(R.id.fragment_buy_ticket__save_passengers);
        item.performClick();
        AppHost.idle(200);
        assertTrue(((RadioButton) root.findViewById(R.id.fragment_buy_ticket_container__radio2)).isChecked());
        assertEquals("Prague [PRG] 1 1 2", text(R.id.fragment_buy_ticket__to) + " " + text(R.id.fragment_buy_ticket__adult)
                + " " + text(R.id.fragment_buy_ticket__youth) + " " + text(R.id.fragment_buy_ticket__passengers_count));
        assertTrue(search().contains("to=PRG&departure=" + day + "&adults=1&youths=1&"));

        item.findViewById(R.id.fragment_buy_ticket__delete_history_item).performClick();
        AppHost.settle();
        assertFalse(item.isShown());
        SharedUserData user = SharedUserData.getInstance(main);
        // Splitting on the quoted key travel gives n+1 pieces for n occurrences, so length 2 means
        // the server lists exactly one search after the deletion.
        assertEquals(2, AppHost.get("/rest/lastsearches/marketCode/PL/languageCode/EN/customerId/" + user.getCustomerId()
                + "/profileId/0").split("\"travel\"").length);
    }

    @Test
    public void promoCodeTravelsAndKdrIsCheckedBeforeTheSearch() {
        open(R.id.fragment_main_find_flights);
        click(R.id.fragment_buy_ticket__promo_checkbox);
        EditText promo = (EditText) root.findViewById(R.id.fragment_buy_ticket__promo_edittext);
        // A 17-character code is flagged while typing, before Search is pressed, and the Search
        // that follows starts nothing.
        promo.setText("12345678901234567");
        waitShown(main.getString(R.string.incorrectCode));
        click(R.id.fragment_buy_ticket__search_button);
        assertNull(shadowOf(main).getNextStartedActivity());
        promo.setText("SPRING");
        assertTrue(search().contains("&promo=SPRING"));

        // With the KDR box ticked, a three-digit number is refused on Search; a 17-digit one
        // passes, and the URL then carries kdr without the earlier promo code.
        click(R.id.fragment_buy_ticket__kdr_checkbox);
        EditText kdr = (EditText) root.findViewById(R.id.fragment_buy_ticket__kdr_edittext);
        kdr.setText("111");
        click(R.id.fragment_buy_ticket__search_button);
        waitShown(main.getString(R.string.kdr_number_is_not_valid));
        assertNull(shadowOf(main).getNextStartedActivity());
        kdr.setText("76543210987654321");
        String url = search();
        assertTrue(url, url.contains("&kdr=76543210987654321") && !url.contains("promo="));
    }
}
