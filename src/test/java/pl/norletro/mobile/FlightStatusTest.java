/*
 * Tests the flight status form, its details screen and its tablet layout against backend routes
 * whose clock the tests set through FlightStatusRoutes.clock. form launches the main activity,
 * opens the flight status tile and types a flight number; pick chooses a day in the date picker
 * and confirms it. Results are read as joined screen text by AppHost.texts and waited for until a
 * phrase appears, and the SMS info and banner links are checked against the server.url system
 * property. tearDown puts the clock back to system UTC so a fixed clock does not reach later
 * tests.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;


import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.FlightStatusRoutes;
import pl.norletro.mobile.activities.FlightStatusDetailsActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.SmsMoreInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class FlightStatusTest {

    /**
     * The pattern ends with a space so a formatted day can be followed directly by the time,
     * giving dd/MM/yyyy then 07:35 as the screen shows it.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy ");

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
    }

    @After
    public void tearDown() {
        FlightStatusRoutes.clock = Clock.systemUTC();
    }

    /** Opens the flight status tile and types the number. */
    private Activity form(String number) {
        Activity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fragment_main_flight_status_action).performClick();
        AppHost.settle();
        ((TextView) main.findViewById(R.id.fragment_flight_status__flight_symbol)).setText(number);
        return main;
    }

    /** Opens the date picker and returns it. */
    private static DatePickerDialog picker(Activity main) {
        main.findViewById(R.id.fragment_flight_status__date).performClick();
        // Idling after the click lets the picker dialog open before ShadowDialog.getLatestDialog
        // is read.
        AppHost.idle(300);
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(Activity main, LocalDate day) {
        DatePickerDialog picker = picker(main);
        // DatePickerDialog counts months from 0, so LocalDate's 1-based month is lowered by one;
        // March goes in as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button hands the date to the form's listener, just as a user confirming
        // would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
    }

    /** Sets the stand-in's clock to 08:30 in Warsaw on the day: LO281 (07:35 WAW to 09:50 LHR) is in the air. */
    private static void inTheAir(LocalDate day) {
        // The instant is built in Warsaw time and the clock reports in UTC, so the routes see the
        // same moment whatever zone the machine uses.
        FlightStatusRoutes.clock = Clock.fixed(ZonedDateTime.of(day, LocalTime.of(8, 30), ZoneId.of("Europe/Warsaw")).toInstant(), ZoneId.of("UTC"));
    }

    /** The visible texts of the activity, a line each. */
    private static void waitForText(final Activity activity, final String text) {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The joined text is checked again until it contains the phrase, which may span
                // lines, as "LO281\nDeparted" does.
                return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** The banner under the form shows the device's picture (told by its width) and a tap opens its page. */
    private static void bannerOpens(Activity main, int width, String device) {
        ImageView banner = (ImageView) main.findViewById(R.id.flightStatusImageView);
        // The picture's width, 48 on a phone and 96 on the sw600dp layout, tells which device
        // image the banner loaded.
        AppHost.waitForPicture(banner, width);
        banner.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The expected page joins the server.url property with the offer path and the device word,
        // phone or tablet.
        assertEquals(System.getProperty("server.url") + "/offers/flight-status-" + device, page.getDataString());
    }

    private static void smsInfoOpens(Activity details) {
        details.findViewById(R.id.fragment_flight_status_details__forward_button).performClick();
        final Activity sms = AppHost.next(details);
        assertTrue(sms instanceof SmsMoreInfoActivity);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The SMS page arrives through loadDataWithBaseURL, so the wait is for the shadow
                // to record such a call.
                return shadowOf((WebView) sms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null;
            }
        });
        String url = shadowOf((WebView) sms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().baseUrl;
        // startsWith lets the base URL carry extra text after the CMS page path.
        assertTrue(url, url.startsWith(System.getProperty("server.url") + "/cms/pages/pl/en/infosms.html"));
    }

    @Test
    public void flightAndDateShowDetailsWithStatusAndSmsInfo() {
        // Yesterday is picked and the clock is set to 08:30 Warsaw time on that day, so LO281
        // reads as departed.
        LocalDate day = LocalDate.now().minusDays(1);
        inTheAir(day);
        Activity main = form("281");
        bannerOpens(main, 48, "phone");
        pick(main, day);
        main.findViewById(R.id.fragment_flight_status__forward_button).performClick();
        Activity details = AppHost.next(main);
        assertTrue(details instanceof FlightStatusDetailsActivity);
        waitForText(details, "LO281");
        String screen = AppHost.texts(details.getWindow().getDecorView());
        // The last update is the 07:35 Warsaw departure written in UTC, 05:35 UTC in summer and
        // 06:35 UTC in winter.
        String update = ZonedDateTime.of(day, LocalTime.of(7, 35), ZoneId.of("Europe/Warsaw")).withZoneSameInstant(ZoneId.of("UTC"))
                .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm 'UTC'"));
        // Departed: the departure time is no longer marked planned, the arrival time still is.
        assertTrue(screen, screen.contains("LO281\nDeparted\nBoeing 737-800\nLast update\n" + update + "\nDeparture\nWAW\nWarsaw\n"
                + DAY.format(day) + "07:35\nArrival\nLHR\nLondon\n" + DAY.format(day) + "09:50\nplanned"));
        smsInfoOpens(details);
    }

    @Test
    public void dateOutOfRangeAndUnknownFlightAreRefused() {
        Activity main = form("999");
        // Four days ahead is expected to fall outside the range the form accepts.
        LocalDate late = LocalDate.now().plusDays(4);
        DatePickerDialog picker = picker(main);
        // A picker opened before midnight hands over a day that is out of range after it.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), late.getYear(), late.getMonthValue() - 1, late.getDayOfMonth());
        main.findViewById(R.id.fragment_flight_status__forward_button).performClick();
        waitForText(main, "Flight status is available only for dates close to today.");
        // No details activity is started for a refused date.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Today is in range but flight 999 is unknown, so the details screen opens and shows the
        // load error.
        pick(main, LocalDate.now());
        main.findViewById(R.id.fragment_flight_status__forward_button).performClick();
        waitForText(AppHost.next(main), "Cannot load the flight status.");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onTabletDetailsShowBesideTheForm() {
        // Today at 08:30 Warsaw time puts LO281 in the air.
        inTheAir(LocalDate.now());
        Activity main = form("281");
        bannerOpens(main, 96, "tablet");
        main.findViewById(R.id.fragment_flight_status__forward_button).performClick();
        waitForText(main, "LO281\nDeparted");
        // On the sw600dp landscape layout the form stays visible beside the details.
        assertTrue(main.findViewById(R.id.fragment_flight_status__flight_symbol).isShown());
        // The next flight, not yet departed, has both times planned again.
        ((TextView) main.findViewById(R.id.fragment_flight_status__flight_symbol)).setText("27");
        main.findViewById(R.id.fragment_flight_status__forward_button).performClick();
        waitForText(main, "LO27\nScheduled");
        String screen = AppHost.texts(main.getWindow().getDecorView());
        // LO27 departs at 16:05 today and is still marked planned.
        assertTrue(screen, screen.contains("WAW\nWarsaw\n" + DAY.format(LocalDate.now()) + "16:05\nplanned"));
        // The forward button for SMS info is looked up on the main activity here, as the details
        // sit inside it.
        smsInfoOpens(main);
    }
}
