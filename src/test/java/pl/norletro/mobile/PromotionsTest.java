/*
 * Tests the promotions screens: the phone list, the tablet grid, the details screen with its
 * built-in booking form, links from pushes into the details screen, and the advert counted by
 * launches. openPromotions starts MainActivity for a market and taps the promotions menu item.
 * openRow taps a row and returns the activity the tap started. texts flattens an activity window's
 * text into one string, which the tests match with contains or regular expressions. The booking
 * tests use pick to read and move date pickers and airports to read the route fields.
 * launchUntilAd counts launches as setup-and-recreate pairs to show that rotations do not use up
 * the advert counter.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pl.norletro.mobile.activities.AdActivity;
import pl.norletro.mobile.activities.BuyTicketWebviewActivity;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.PromotionDetailsActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.Airport;
import pl.norletro.mobile.model.Promotion;
import pl.norletro.mobile.model.requests.BookingRequestModel;
import pl.norletro.mobile.utils.FirebaseMsgService;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private static MainActivity start(String market) {
        // The language is always "en", so the English texts asserted below apply.
        AppHost.configure(market, "en");
        return AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    private MainActivity openPromotions(String market) {
        MainActivity main = start(market);
        // The promotions item is tapped straight from the activity, without opening the drawer as
        // MenuTest does.
        main.findViewById(R.id.fragment_menu__item_promotions).performClick();
        AppHost.settle();
        return main;
    }

    /** Opens the details of the list's row (or grid cell) as a tap would. */
    private Activity openRow(MainActivity main, int id, int row) {
        // AbsListView covers both ListView and GridView, so one helper serves the phone list and
        // the tablet grid.
        AbsListView list = (AbsListView) main.findViewById(id);
        // The row index is passed as both the position and the item id.
        list.performItemClick(list.getChildAt(row), row, row);
        return AppHost.next(main);
    }

    private static String texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void listShowsTheMarketsPromotionsSortedWithPicturesAndRefreshes() {
        // Market DE has exactly two promotions, and their order is fixed by priority.
        MainActivity main = openPromotions("DE");
        AbsListView list = (AbsListView) main.findViewById(R.id.fragment_promotions__listview);
        // The crazy deal (priority 2) comes before the standard one (priority 1).
        String screen = AppHost.screen();
        // (?s) lets .* cross line breaks, so each promotion's texts are matched in order with the
        // validity lines left loose.
        assertTrue(screen, screen.matches("(?s)North America via Warsaw\nValid: sale from .*\nCity break in Warsaw\nBook now\nValid: .*"));
        assertEquals(2, list.getCount());
        // Waits until the first row's picture has loaded.
        AppHost.waitForPicture((ImageView) list.getChildAt(0).findViewById(R.id.item_promotion__photo), 64);
        // Showing the list records its analytics event in that preferences file, with the value
        // shown.
        assertEquals("{af_reengage=200}", main.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("event:af_list_view", null));

        // The first item is kept so that, after the refresh, assertNotSame can show the list holds
        // new objects while the count stays 2 and the list stays visible.
        Object shown = list.getItemAtPosition(0);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        AppHost.settle();
        assertNotSame(shown, list.getItemAtPosition(0));
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsTheGridInItsContainerAndOpensDetailsFromIt() {
        MainActivity main = openPromotions("PL");
        // The grid's progress view is gone once the PL promotions have loaded.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_tablet_promotions__progress).getVisibility());
        assertTrue(AppHost.screen().contains("Crazy deal: New York"));
        AppHost.waitForPicture((ImageView) main.findViewById(R.id.item_promotion__photo), 96);

        // The grid cell passes the whole Promotion to the details screen as the serializable extra
        // "promo"; the first PL promotion has id 101.
        Activity details = openRow(main, R.id.fragment_promotions__gridview, 0);
        assertEquals(101L, ((Promotion) details.getIntent().getSerializableExtra("promo")).getPromotionId().longValue());
        assertTrue(texts(details), texts(details).contains("New York (JFK)"));
    }

    @Test
    public void detailsOpenFromTheListTheCarouselAndAPushLink() {
        MainActivity main = openPromotions("PL");
        Activity details = openRow(main, R.id.fragment_promotions__listview, 0);
        String screen = texts(details);
        // The details must show the title, a dd/MM/yyyy - dd/MM/yyyy period, the class note and
        // both routes, in that order.
        assertTrue(screen, screen.matches("(?s).*Crazy deal: New York\n.*\\d\\d/\\d\\d/\\d{4} - \\d\\d/\\d\\d/\\d{4}\n.*"
                + "Offer valid in economy and premium only\\.\n.*Warsaw \\(WAW\\) - New York \\(JFK\\)\n.*Krakow \\(KRK\\) - New York \\(JFK\\)\n.*"));
        AppHost.waitForPicture((ImageView) details.findViewById(R.id.fragment_promotion_details__promo_image), 64);

        // A fresh start screen, whose promo button opens the same promotion's details.
        MainActivity start = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        start.findViewById(R.id.fragment_main_promo_button).performClick();
        assertTrue(texts(AppHost.next(start)).contains("Krakow (KRK) - New York (JFK)"));

        Map<String, String> push = new HashMap<>();
        // A push payload whose link names promotion 102; handleDeeplink gets the link, the whole
        // payload and a context.
        push.put("adb_deeplink", "lotmobile://promotion?promotionId=102");
        Intent link = FirebaseMsgService.handleDeeplink(push.get("adb_deeplink"), push, start);
        // The link's intent, sent straight to the details screen that opens it.
        Activity fromPush = AppHost.launch(PromotionDetailsActivity.class, link.setClass(start, PromotionDetailsActivity.class));
        screen = texts(fromPush);
        assertTrue(screen, screen.contains("A weekend in Europe\n") && screen.contains("Warsaw (WAW) - Paris (CDG)\n"));

        // By its id alone, as MainPromotionAdapter's more button opens it.
        Activity byId = AppHost.launch(PromotionDetailsActivity.class, new Intent(start, PromotionDetailsActivity.class).putExtra("promoId", 102L));
        assertTrue(texts(byId), texts(byId).contains("A weekend in Europe\n"));
    }

    @Test
    public void detailsOfAPromotionTheServerDoesNotHoldGoBack() {
        // Uses id 999, a promotion the server does not hold, as the test name says.
        final MainActivity main = start("PL");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionDetailsActivity.class).putExtra("promoId", 999L);
        // From a push link the failure turns the start screen to the promotions; the details screen
        // left then, before the seven seconds to its own return are up, stays closed.
        ActivityController<PromotionDetailsActivity> left = Robolectric.buildActivity(PromotionDetailsActivity.class, new Intent(intent).putExtra("origin", "push")).setup();
        // The failed load from a push link switches the start screen to the promotions list; this
        // wait proves that switch happened.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.fragment_promotions__listview) != null;
            }
        });
        // The details screen is destroyed before its delayed return runs.
        left.pause().stop().destroy();
        // Eight seconds of main looper time is past the seven-second delay, so the pending return
        // runs after the screen is already destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        // Opened in the app and from a push link.
        for (final Activity details : new Activity[] {AppHost.launch(PromotionDetailsActivity.class, intent),
                AppHost.launch(PromotionDetailsActivity.class, new Intent(intent).putExtra("origin", "push"))}) {
            // Opened either way, the details screen must finish by itself.
            AppHost.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return details.isFinishing();
                }
            });
        }
    }

    @Test
    public void aRouteFillsTheBookerWithinThePromotionAndSearchOpensTheBooking() {
        MainActivity main = openPromotions("PL");
        Activity details = openRow(main, R.id.fragment_promotions__listview, 0);
        // The first tap on the check button shows the booking form; the second tap below starts
        // the booking.
        details.findViewById(R.id.fragment_promotion_details__check_button).performClick();
        // The first departure airport and its first destination by default; only its airports offered.
        assertEquals("Krakow [KRK] New York [JFK]", airports(details));
        // The departure picker opens FilterActivity with the offered airports in the list extra
        // "object".
        details.findViewById(R.id.fragment_buy_ticket__departure_airport_picker_open).performClick();
        Intent filter = shadowOf(details).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        String offered = "";
        // Codes are joined with a trailing space each, so two airports give "KRK WAW ".
        for (Object airport : (List<?>) filter.getSerializableExtra("object")) offered += ((Airport) airport).getAirportCode() + " ";
        assertEquals("KRK WAW ", offered);

        // Each date picker opens at its own date.
        String departure = ((TextView) details.findViewById(R.id.fragment_buy_ticket__date_start)).getText().toString();
        String back = ((TextView) details.findViewById(R.id.fragment_buy_ticket__date_end)).getText().toString();
        // Moving by 0 days returns each picker's initial date and confirms it unchanged, so each
        // picker must open at the date shown in its field.
        assertEquals(departure, pick(details, R.id.fragment_buy_ticket__departure_date_picker_open, 0));
        assertEquals(back, pick(details, R.id.fragment_buy_ticket__return_date_picker_open, 0));
        // Moved on, the departure can still go back to its first day.
        pick(details, R.id.fragment_buy_ticket__departure_date_picker_open, 2);
        pick(details, R.id.fragment_buy_ticket__departure_date_picker_open, -2);
        Calendar min = Calendar.getInstance();
        // The latest dialog is the one from the move back; its minimum date must equal the
        // departure, so no earlier day can be chosen.
        min.setTimeInMillis(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());
        assertEquals(departure, String.format("%02d.%02d.%d", min.get(Calendar.DAY_OF_MONTH), min.get(Calendar.MONTH) + 1, min.get(Calendar.YEAR)));

        RecyclerView routes = (RecyclerView) details.findViewById(R.id.fragment_promotion_details__routes_recycler_view);
        // Tapping the first route row's search button fills the form with that route, Warsaw to
        // New York.
        routes.getChildAt(0).findViewById(R.id.search_route).performClick();
        assertEquals("Warsaw [WAW] New York [JFK]", airports(details));

        details.findViewById(R.id.fragment_promotion_details__check_button).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals(BuyTicketWebviewActivity.class.getName(), booking.getComponent().getClassName());
        BookingRequestModel model = (BookingRequestModel) booking.getSerializableExtra("booking");
        // Expected order: departure, destination, class E, round trip, market, language and one
        // adult.
        assertEquals("WAW JFK E true PL en 1", model.getDepartureAirport() + " " + model.getDestinationAirport() + " "
                + model.getTravelClass() + " " + model.isRoundTrip() + " " + model.getMarketCode() + " " + model.getLanguageCode() + " " + model.getPaxAdult());
        // The departure must sort before the return; both are in the message if this fails.
        assertTrue(model.getDepartureDate() + " " + model.getReturnDate(), model.getDepartureDate().compareTo(model.getReturnDate()) < 0);
    }

    @Test
    public void theBookerRefusesDatesOutsideThePromotionAndTooManyPassengers() {
        MainActivity main = openPromotions("PL");
        Activity details = openRow(main, R.id.fragment_promotions__listview, 0);
        View search = details.findViewById(R.id.fragment_promotion_details__check_button);
        search.performClick();
        // The return after the promotion's travel periods, then back in them with too many adults.
        pick(details, R.id.fragment_buy_ticket__return_date_picker_open, 200);
        search.performClick();
        waitForText(details, "The date is outside the promotion period.");
        pick(details, R.id.fragment_buy_ticket__return_date_picker_open, -200);
        // Starting from one adult, four taps ask for five, one over the limit of 4 that the
        // message names.
        for (int i = 0; i < 4; i++) details.findViewById(R.id.fragment_buy_ticket__adult_increase).performClick();
        search.performClick();
        waitForText(details, "Maximum number of passengers: 4");
        // Neither refusal starts the booking.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void adOpensOnTheLaunchThatUsesUpItsCounterAndOpensItsDetailsOrCloses() {
        AppHost.configure("PL", "en");
        SharedUserData userData = SharedUserData.getInstance(RuntimeEnvironment.getApplication());
        // As after a first run: nothing saved reads as 1, so the next launch shows the ad.
        userData.saveAdCounter(1);
        // With the counter at 1, launchUntilAd(1) skips its loop and the first launch must show
        // the advert.
        Activity ad = launchUntilAd(1);
        AppHost.waitForPicture((ImageView) ad.findViewById(R.id.activity_ad__image), 40);
        // Showing the advert resets the counter to 10.
        assertEquals(10, userData.getAdCounter());
        ad.findViewById(R.id.activity_ad__image).performClick();
        // Tapping the picture finishes the advert and opens the promotion's details.
        assertTrue(ad.isFinishing());
        assertTrue(texts(AppHost.next(ad)).contains("Krakow (KRK) - New York (JFK)"));

        // The tap leaves 5 launches to the next ad; rotations are no launches.
        ad = launchUntilAd(5);
        // After the four plain launches the fifth shows the advert again; its close button
        // finishes it and leaves the start screen.
        ad.findViewById(R.id.activity_ad__image_close).performClick();
        assertTrue(ad.isFinishing());
        assertTrue(AppHost.screen().contains("Buy a ticket"));
    }

    /** Launches the app from the launcher until the given launch, which must start the ad screen. */
    private static Activity launchUntilAd(int launches) {
        // Launches 1 to launches-1 must start nothing; for 5 the loop runs four times and the
        // fifth launch below shows the advert.
        for (int i = 1; i < launches; i++) {
            ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            AppHost.settle();
            // Each launch is also recreated; the counter must not count the rebuild as a launch.
            launch.recreate();
            AppHost.settle();
            assertNull(shadowOf(launch.get()).getNextStartedActivity());
        }
        final MainActivity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // peekNextStartedActivity leaves the intent in place, so AppHost.next can still take it.
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Activity ad = AppHost.next(main);
        assertTrue(ad instanceof AdActivity);
        return ad;
    }

    private static String airports(Activity details) {
        // Departure and destination texts joined with one space, as in "Krakow [KRK] New York
        // [JFK]".
        return ((TextView) details.findViewById(R.id.fragment_buy_ticket__from)).getText() + " "
                + ((TextView) details.findViewById(R.id.fragment_buy_ticket__to)).getText();
    }

    private static void waitForText(final Activity activity, final String text) {
        AppHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polled until the activity's text includes the message.
                return texts(activity).contains(text);
            }
        });
    }

    /** Opens a date picker and returns the date it shows, after moving it by the days and confirming. */
    private static String pick(Activity activity, int picker, int days) {
        activity.findViewById(picker).performClick();
        AppHost.idle(200);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker date = dialog.getDatePicker();
        // DatePicker months are zero-based, so day 7 in month index 0 is printed as "07.01."
        // followed by the year, the format of the form's date fields.
        String shown = String.format("%02d.%02d.%d", date.getDayOfMonth(), date.getMonth() + 1, date.getYear());
        // The date is read before it is moved, so the caller gets the date the picker opened at.
        Calendar c = Calendar.getInstance();
        c.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
        // Calendar.add carries over month and year ends, so moves such as 200 days work.
        c.add(Calendar.DATE, days);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the moved date in the form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        return shown;
    }
}
