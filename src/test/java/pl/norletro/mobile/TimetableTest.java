/*
 * Drives the timetable from the menu's timetable item to a booking. The happy path picks airports
 * and an outbound date, searches, and steps the details screen day by day. It then chooses
 * flights, sets passengers and class, and checks the BookingRequestModel sent to
 * BuyTicketWebviewActivity. The other tests check that the app refuses identical airports, a
 * return before departure and a one-way route without connections. They also check the tablet
 * layout, where flights show beside their connections and are not repeated after recreate. The
 * helpers click and then call AppHost.settle, so the app finishes reacting before texts are read.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.norletro.mobile.activities.BuyTicketWebviewActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.model.requests.BookingRequestModel;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /**
     * Set afresh by setUp for each test; it already shows the timetable screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
        main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fragment_menu__item_timetable).performClick();
        AppHost.settle();
    }

    /**
     * Settles after the click so the caller reads the state that click produced.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Taps a connection of the list and the choose button of its flights; returns what the popup (or, on a tablet, the screen) showed. */
    private static String choose(Activity details, int list, int row) {
        ((ViewGroup) details.findViewById(list)).getChildAt(row).performClick();
        AppHost.settle();
        // getLatestDialog can return a dialog already dismissed, hence the isShowing checks.
        Dialog popup = ShadowDialog.getLatestDialog();
        View shown = popup != null && popup.isShowing() ? popup.getWindow().getDecorView() : details.getWindow().getDecorView();
        String texts = (popup != null && popup.isShowing() ? "[dialog]\n" : "") + AppHost.texts(shown);
        // Looked up under the shown view, so the same id is found in the popup on a phone and in
        // the activity on a tablet.
        shown.findViewById(R.id.fragment_timetable_popup__buttons_container).performClick();
        AppHost.settle();
        // The texts were read before the click, because choosing may close the popup.
        return texts;
    }

    /** The visible texts under the view, a line each (AppHost.screen reads the first resumed activity only). */
    private static String day(LocalDate date, String pattern) {
        // Formats the date with the pattern given. The screen shows days as dd.MM.yyyy headers and
        // as dd/MM/yyyy in front of times.
        return date.format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    public void returnTimetableChoosesFlightsAndOpensBooking() {
        // back is never picked. The screen is expected to show a return day one day after out by
        // itself.
        LocalDate out = LocalDate.now().plusDays(2), back = LocalDate.now().plusDays(3);
        click(main, R.id.fragment_timetable__from);
        AppHost.pick(main, "Warsaw [WAW]");
        click(main, R.id.fragment_timetable__to);
        AppHost.pick(main, "London [LHR]");
        click(main, R.id.fragment_timetable__date_start);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, hence getMonthValue() - 1.
        picker.updateDate(out.getYear(), out.getMonthValue() - 1, out.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        click(main, R.id.fragment_timetable__search_button);

        // details is the activity the search opened; all further clicks happen there.
        Activity details = AppHost.next(main);
        String screen = AppHost.texts(details.getWindow().getDecorView());
        // Outbound day WAW - LHR lists departures at 06:30 and 16:00, with the 06:30 flight
        // arriving at 11:40.
        assertTrue(screen, screen.contains("WAW - LHR\n" + day(out, "dd.MM.yyyy") + "\nDeparture\n" + day(out, "dd/MM/yyyy") + " 06:30\nArrival\n"
                + day(out, "dd/MM/yyyy") + " 11:40\nDeparture\n" + day(out, "dd/MM/yyyy") + " 16:00"));
        assertTrue(screen, screen.contains("LHR - WAW\n" + day(back, "dd.MM.yyyy") + "\nDeparture\n" + day(back, "dd/MM/yyyy") + " 07:00"));
        // The plus arrow shows the next day, and it still lists a 06:30 departure.
        click(details, R.id.fragment_timetable_details__arrival_plus_one_day);
        screen = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(screen, screen.contains(day(out.plusDays(1), "dd.MM.yyyy") + "\nDeparture\n" + day(out.plusDays(1), "dd/MM/yyyy") + " 06:30"));
        click(details, R.id.fragment_timetable_details__arrival_minus_one_day);
        // The minus arrow goes back as far as the fetched week, whose first day lists its flights.
        View minus = details.findViewById(R.id.fragment_timetable_details__arrival_minus_one_day);
        // Loop guard: clicks continue while the arrow is visible, capped at 9. From out, seven
        // clicks reach out minus 7 days, where the arrow hides, so steps must be exactly 7.
        int steps = 0;
        for (; minus.isShown() && steps < 9; steps++) minus.performClick();
        screen = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(steps + "\n" + screen, steps == 7 && screen.contains(day(out.minusDays(7), "dd.MM.yyyy") + "\nDeparture\n" + day(out.minusDays(7), "dd/MM/yyyy") + " 06:30"));
        // Seven plus clicks bring the list back to out before choosing, so the chosen flights are
        // on that day.
        for (int i = 0; i < 7; i++) details.findViewById(R.id.fragment_timetable_details__arrival_plus_one_day).performClick();

        // Row 0's popup lists WAW - LHR flights on the out day: NW150 at 06:30 from Warsaw
        // Terminal A, and also NW500.
        screen = choose(details, R.id.fragment_timetable_details__return_container, 0);
        assertTrue(screen, screen.contains("[dialog]\nWAW - LHR\n" + day(out, "dd/MM/yyyy") + "\nNW150\nNORTHWIND AIR\n1h 55m\n"
                + day(out, "dd/MM/yyyy") + " 06:30\nWAW\nWarsaw\nTerminal A"));
        assertTrue(screen, screen.contains("NW500\nWESTWIND\n1h 40m"));
        // Chooses the second row (index 1) of the other list.
        choose(details, R.id.fragment_timetable_details__departure_container, 1);

        click(details, R.id.fragment_buy_ticket__add_passenger);
        click(details, R.id.fragment_buy_ticket__passenger_standard);
        // The passenger count uses a betterpickers number dialog; tap presses its "2" key and
        // set_button confirms it.
        Dialog numbers = ShadowDialog.getLatestDialog();
        tap(numbers.getWindow().getDecorView(), "2");
        numbers.findViewById(com.doomonafireball.betterpickers.R.id.set_button).performClick();
        AppHost.settle();
        click(details, R.id.fragment_buy_ticket__class);
        AppHost.pick(details, "Business");
        click(details, R.id.fragment_timetable_details__search_button);

        // Robolectric only records the intent, so its extras can be checked without starting the
        // web view.
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals(BuyTicketWebviewActivity.class.getName(), booking.getComponent().getClassName());
        BookingRequestModel model = (BookingRequestModel) booking.getSerializableExtra("booking");
        DateTimeFormatter api = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        // Dates go to the API in UTC without an offset. Outbound 06:30 Warsaw time becomes 05:30
        // under UTC+1 or 04:30 under UTC+2.
        assertEquals(api.format(ZonedDateTime.of(out, LocalTime.of(6, 30), ZoneId.of("Europe/Warsaw")).withZoneSameInstant(ZoneOffset.UTC)), model.getDepartureDate());
        // The return is 15:00 London time, which gives 15:00 UTC in winter and 14:00 in summer.
        assertEquals(api.format(ZonedDateTime.of(back, LocalTime.of(15, 0), ZoneId.of("Europe/London")).withZoneSameInstant(ZoneOffset.UTC)), model.getReturnDate());
        // Five fields are checked in one string: Business is sent as "B", with 2 adults and a
        // round trip.
        assertEquals("WAW LHR B 2 true", model.getDepartureAirport() + " " + model.getDestinationAirport() + " "
                + model.getTravelClass() + " " + model.getPaxAdult() + " " + model.isRoundTrip());
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals text exactly. It
     * does not stop at the first match.
     */
    private static void tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tap(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void sameAirportsAndReturnBeforeDepartureAreRefused() {
        click(main, R.id.fragment_timetable__to);
        AppHost.pick(main, "Warsaw [WAW]");
        main.findViewById(R.id.fragment_timetable__search_button).performClick();
        AppHost.idle(100);
        assertTrue(AppHost.screen(), AppHost.screen().contains("Departure and arrival airports must be different."));
        // Null means the refused search started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.fragment_timetable__to);
        AppHost.pick(main, "Krakow [KRK]");
        click(main, R.id.fragment_timetable__search_button);
        Activity details = AppHost.next(main);
        // Four days on, the flights chosen next give a return before the departure, which the app
        // must refuse.
        for (int i = 0; i < 4; i++) click(details, R.id.fragment_timetable_details__arrival_plus_one_day);
        choose(details, R.id.fragment_timetable_details__return_container, 0);
        choose(details, R.id.fragment_timetable_details__departure_container, 0);
        details.findViewById(R.id.fragment_timetable_details__search_button).performClick();
        AppHost.idle(100);
        assertTrue(AppHost.texts(details.getWindow().getDecorView()), AppHost.texts(details.getWindow().getDecorView()).contains("Choose a correct return date."));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void oneWayRouteWithoutConnectionsIsRefused() {
        click(main, R.id.fragment_timetable_container__radio2);
        click(main, R.id.fragment_timetable__from);
        AppHost.pick(main, "Gdansk [GDN]");
        click(main, R.id.fragment_timetable__to);
        AppHost.pick(main, "London [LHR]");
        click(main, R.id.fragment_timetable__search_button);
        Activity details = AppHost.next(main);
        // Waits until the message shows, then idles long enough for the screen to close itself.
        AppHost.waitFor(() -> AppHost.texts(details.getWindow().getDecorView()).contains("No connections found."));
        AppHost.idle(1000);
        assertTrue(details.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsConnectionsBesideTheirFlights() {
        click(main, R.id.fragment_timetable__to);
        AppHost.pick(main, "Krakow [KRK]");
        click(main, R.id.fragment_timetable__search_button);
        Activity details = AppHost.next(main);
        // back is three days ahead. On a tablet, choose reads the activity itself, so no
        // "[dialog]" line is expected.
        String back = day(LocalDate.now().plusDays(3), "dd/MM/yyyy"), screen = choose(details, R.id.fragment_timetable_details__departure_container, 0);
        assertTrue(screen, screen.contains("Departure\n" + back + " 08:45\nArrival\n" + back + " 09:40"));
        assertTrue(screen, screen.contains("KRK - WAW\n" + back + "\nNW101") && !screen.contains("[dialog]"));

        // Turned, the screen shows its connections once again.
        details.recreate();
        AppHost.settle();
        // Read from the resumed activity, not details, since recreate gives a new activity
        // instance.
        screen = AppHost.texts(AppHost.resumed().getWindow().getDecorView());
        // split gives 2 parts when "KRK - WAW" plus a line break occurs once, and 3 if the heading
        // were shown twice.
        assertTrue(screen, screen.contains("Departure\n" + back + " 08:45") && screen.split("KRK - WAW\n").length == 2);
    }
}
