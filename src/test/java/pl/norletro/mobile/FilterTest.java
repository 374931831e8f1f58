/*
 * Exercises the searchable list activity that other screens open to choose a market, travel class,
 * airport and similar items. The class registers itself on the app's Otto bus so onPicked keeps
 * the last FilterableSelectedEvent, which the second test reads after each tap. type sets the
 * search text and reads back every row the adapter then holds, and tapFirst clicks row 0. One test
 * goes through the buy-ticket screen and the back key; the other launches the list directly for
 * seven states and finally compares the bound service connections before and after a list's
 * lifecycle.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.data.statics.TravelClassList;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.model.TravelClass;
import pl.norletro.mobile.utils.BusProvider;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Holds the last event delivered by the bus; it stays null until one arrives, so it is only
     * read after a tap or a back press.
     */
    private FilterableSelectedEvent picked;

    @Subscribe
    public void onPicked(FilterableSelectedEvent event) {
        picked = event;
    }

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.configure("PL", "en");
    }

    /** Types into the search field; returns the names the list then shows. */
    private static String type(Activity filter, String typed) {
        ((EditText) filter.findViewById(R.id.fragment_filter__search_edittext)).setText(typed);
        ListView list = (ListView) filter.findViewById(R.id.fragment_filter__listview);
        StringBuilder names = new StringBuilder();
        // Rows are rendered with getView and read as TextViews, so the result is the comma-joined
        // text of every row in adapter order; a search matching nothing yields an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(names.length() > 0 ? "," : "").append(((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
        return names.toString();
    }

    private static void tapFirst(Activity filter) {
        ListView list = (ListView) filter.findViewById(R.id.fragment_filter__listview);
        // performItemClick runs the list's item click listener with row 0's view, position 0 and
        // id 0, as if the user had touched the first row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void airportListFromBuyTicketFiltersAndBackKeepsTheAirport() {
        Activity main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.fragment_main_find_flights).performClick();
        AppHost.settle();
        TextView from = (TextView) main.findViewById(R.id.fragment_buy_ticket__from);
        main.findViewById(R.id.fragment_buy_ticket__departure_airport_picker_open).performClick();
        Activity filter = AppHost.next(main);
        // Only one airport matches "kra", so the list shrinks to a single row.
        assertEquals("Krakow [KRK]", type(filter, "kra"));
        // Backing out without a tap must leave the departure field at its previous value, Warsaw
        // here.
        filter.onBackPressed();
        assertEquals("Warsaw [WAW]", from.getText().toString());
        main.findViewById(R.id.fragment_buy_ticket__departure_airport_picker_open).performClick();
        // A fresh filter activity is taken from the next started intent, since the earlier one was
        // closed by back.
        filter = AppHost.next(main);
        type(filter, "kra");
        tapFirst(filter);
        assertEquals("Krakow [KRK]", from.getText().toString());
    }

    @Test
    public void eachListFiltersAndHandsBackTheTappedItem() {
        BusProvider.getInstance().register(this);
        // The travel classes go into the "object" extra of every launch, whatever the state; an
        // ArrayList is used so the list can be put as a Serializable extra.
        ArrayList<TravelClass> passed = new ArrayList<>(Arrays.asList(TravelClassList.getTravelClassList(RuntimeEnvironment.getApplication())));
        // Each row holds state, search text and the single name expected; the target sent is 40
        // plus the state, so state 2 goes out with target 42 and the event must come back as
        // "Krakow [KRK] 42".
        Object[][] lists = {{0, "pol", "Poland"}, {1, "bus", "Business"}, {2, "kra", "Krakow [KRK]"}, {3, "prem", "Premium"},
                {4, "mrs", "Mrs"}, {5, "germ", "Germany"}, {6, "aero", "Air Canada Aeroplan"}};
        for (Object[] list : lists) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                    .putExtra("state", (Integer) list[0]).putExtra("target", 40 + (Integer) list[0]).putExtra("object", passed);
            Activity filter = AppHost.launch(FilterActivity.class, intent);
            assertEquals(list[2], type(filter, (String) list[1]));
            tapFirst(filter);
            // The event must carry both the tapped item and the target the intent sent, so the
            // target travels from the extra to the event unchanged.
            assertEquals(list[2] + " " + (40 + (Integer) list[0]), picked.getFilterable().getName() + " " + picked.getTarget());
        }
        // A list launched with state 3 and no target or items, then closed by back, still posts an
        // event; it carries a null item and target -1.
        AppHost.launch(FilterActivity.class, new Intent().putExtra("state", 3)).onBackPressed();
        assertNull(picked.getFilterable());
        assertEquals(-1, picked.getTarget());

        // Closed, a list lets go of the request service it bound.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // State 0 is the market list (its search for "pol" gave Poland above); setup drives it
        // through create, start and resume.
        ActivityController<FilterActivity> markets = Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra("state", 0)).setup();
        AppHost.settle();
        // After the lifecycle runs down to destroy, the count must be back at its value from
        // before the launch.
        markets.pause().stop().destroy();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
