/*
 * Shows phone numbers and offices for one selected country and city, in the LOCAL or WORLD state
 * set through setState. Selections arrive as FilterableSelectedEvent on the Otto bus, and
 * getFilters accepts only events whose target equals CURRENT_FRAGMENT, so two instances can listen
 * on one bus. setContactCountryList stores the data and posts a default city selection. The market
 * and city text views open FilterActivity with the choices and this fragment's target, so the
 * user's pick comes back as another event. Adapter contents and selections live in fields, so
 * onCreateView rebuilds titles and rows for a new view.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.adapters.ContactNumbersAdapter;
import pl.norletro.mobile.adapters.OfficeAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.model.ContactCity;
import pl.norletro.mobile.model.ContactCountry;
import pl.norletro.mobile.utils.BusProvider;

public class ContactFragment extends TrackableFragment {

    /**
     * Values for setState: LOCAL hides the market picker and looks up a fixed default country,
     * while WORLD shows the picker and defaults to the first country.
     */
    public static final int LOCAL = 0;
    public static final int WORLD = 1;

    /**
     * Stays -1 until setState runs, then becomes CONTACT_LOCAL (9) for LOCAL and CONTACT_WORLD (10)
     * for any other state.
     */
    public int CURRENT_FRAGMENT = -1;

    /**
     * Cached in onCreate for the getString calls in setupTitles and in the city click handler.
     */
    private Activity activity = null;

    private View view;

    private LinearLayout marketContainer = null;

    /**
     * LOCAL until setState runs; setState must run before data arrives so the posted events carry
     * the right target.
     */
    private int state = LOCAL;

    private TextView marketTextView = null;

    private TextView cityTextView = null;

    /**
     * Current country; while it is null the market title shows the placeholder text and the city
     * picker refuses to open.
     */
    private ContactCountry contactCountry = null;

    /**
     * Current city; while it is null the contact content stays hidden and the city title shows the
     * placeholder.
     */
    private ContactCity contactCity = null;

    private ContactNumbersAdapter contactNumbersAdapter = null;

    private LinearLayout phoneContainer = null;

    private LinearLayout officeContainer = null;

    private LinearLayout contactContainer = null;

    private OfficeAdapter officeAdapter = null;

    private ImageView contactImageView = null;

    private View selectFieldsSeparator = null;

    private SharedUserData userData = null;

    /**
     * Full country array from setContactCountryList, passed to FilterActivity as the market
     * choices; null until data arrives.
     */
    private ContactCountry[] contactCountryList;

    @Subscribe
    public void getFilters(FilterableSelectedEvent event) {
        // Events aimed at another instance are ignored; for example the WORLD child drops an event
        // targeted at the LOCAL one.
        if (event.getTarget() == CURRENT_FRAGMENT) {
            if (event.getFilterable() instanceof ContactCountry) {
                selectFieldsSeparator.setVisibility(View.GONE);
                contactCountry = (ContactCountry) event.getFilterable();
                // Choosing a country clears the old city and rows at once, while the adapters keep
                // their items until a city is chosen.
                contactCity = null;
                officeContainer.removeAllViews();
                phoneContainer.removeAllViews();
                setupTitles();
                // Needs a non-null, non-empty city list whose first entry is not null.
                if (contactCountry.getContactCity() != null && contactCountry.getContactCity().size() > 0
                        && contactCountry.getContactCity().get(0) != null) {
                    // Replacing the event's payload makes the city branch below run in this same
                    // call, so picking a country also picks its first city. If the country has no
                    // usable city, the rows stay cleared.
                    event.setFilterable(contactCountry.getContactCity().get(0));
                }

            }
            if (event.getFilterable() instanceof ContactCity) {
                // The separator is shown only in WORLD state, where the market picker is visible.
                if (state == ContactFragment.WORLD) {
                    selectFieldsSeparator.setVisibility(View.VISIBLE);
                }
                contactCity = (ContactCity) event.getFilterable();
                // Adapters are emptied and refilled from the city, then the rows are rebuilt from
                // them.
                contactNumbersAdapter.removeAll();
                officeAdapter.removeAll();
                contactNumbersAdapter.addAll(contactCity.getInfoline());
                officeAdapter.addAll(contactCity.getContactOffices());
                setupTitles();
                refreshViewsFromAdapter();
                contactContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rows are created straight from each adapter, one per position with no recycled view, and
     * replace the containers' old children. Running it after each adapter change keeps the
     * containers in step with the adapters.
     */
    private void refreshViewsFromAdapter() {
        phoneContainer.removeAllViews();
        officeContainer.removeAllViews();
        for (int i = 0; i < contactNumbersAdapter.getCount(); i++) {
            View v = contactNumbersAdapter.getView(i, null, null);
            phoneContainer.addView(v);
        }
        for (int i = 0; i < officeAdapter.getCount(); i++) {
            View v = officeAdapter.getView(i, null, null);
            officeContainer.addView(v);
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = SharedUserData.getInstance(getActivity());
        // Registered here and unregistered in onDestroy, so events are received for the fragment's
        // whole life, not only while its view exists.
        BusProvider.getInstance().register(this);
        activity = getActivity();
        // Created once per instance, so their items survive view recreation and
        // refreshViewsFromAdapter can repopulate a new view.
        contactNumbersAdapter = new ContactNumbersAdapter(getActivity());
        officeAdapter = new OfficeAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, null);
        setupViews();
        // Titles and rows come from the fields, which restores the last selection on a new view.
        setupTitles();
        refreshViewsFromAdapter();
        return view;
    }

    private void setupViews() {
        phoneContainer = (LinearLayout) view.findViewById(R.id.fragment_contact__phone_container);
        officeContainer = (LinearLayout) view.findViewById(R.id.fragment_contact__office_container);
        marketContainer = (LinearLayout) view.findViewById(R.id.fragment_contact__market_container);
        selectFieldsSeparator = view.findViewById(R.id.fragment_contact__select_fields_separator);
        contactContainer = (LinearLayout) view.findViewById(R.id.fragment_contact__contact_content);
        // Content shows only once a city has been chosen.
        contactContainer.setVisibility(contactCity != null ? View.VISIBLE : View.GONE);
        contactImageView = (ImageView) view.findViewById(R.id.fragment_contact__contact_image);
        if (state == WORLD) {
            contactImageView.setVisibility(View.GONE);
        }
        // Hidden until a city is chosen in WORLD state in getFilters.
        selectFieldsSeparator.setVisibility(View.GONE);
        marketTextView = (TextView) view.findViewById(R.id.fragment_contact__market_textview);
        cityTextView = (TextView) view.findViewById(R.id.fragment_contact__city_textview);
        marketTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View clickedView) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle extras = new Bundle();
                // The target routes FilterActivity's selection back to this fragment; the choices
                // are the whole country array, still null before the data loads.
                extras.putInt("state", 1);
                extras.putInt("target", CURRENT_FRAGMENT);
                extras.putSerializable("object", contactCountryList);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        cityTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View clickedView) {
                // A city can only be chosen after a country; otherwise an info Crouton asks the
                // user to pick a market.
                if (contactCountry != null) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("state", 1);
                    extras.putInt("target", CURRENT_FRAGMENT);
                    // The choices here are only the cities of the selected country.
                    extras.putSerializable("object", contactCountry.getContactCity());
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_contact__choose_market_please), Style.INFO).show();
                }
            }
        });

        // LOCAL uses a fixed country, so its market picker is hidden.
        if (state == LOCAL)
            marketContainer.setVisibility(View.GONE);
    }

    private void setupTitles() {
        // Each title falls back to the placeholder string while its selection is null.
        if (contactCity != null) {
            cityTextView.setText(contactCity.getCityFullName());
        } else {
            cityTextView.setText(activity.getString(R.string.default_select_field));
        }
        if (contactCountry != null) {
            marketTextView.setText(contactCountry.getName());
        } else {
            marketTextView.setText(activity.getString(R.string.default_select_field));
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Target id used to match filter events to this fragment
        if (state == LOCAL) {
            CURRENT_FRAGMENT = FilterFragment.CONTACT_LOCAL;
        } else {
            CURRENT_FRAGMENT = FilterFragment.CONTACT_WORLD;
        }
        this.state = state;
    }

    /**
     * Stores the data and selects a default, which reaches getFilters as a bus event carrying this
     * fragment's target.
     */
    public void setContactCountryList(ContactCountry[] contactCountryList) {
        this.contactCountryList = contactCountryList;
        if (state == LOCAL) {
            // LOCAL picks the country whose code, lowercased, equals "pl" and posts a selection
            // for each of its cities whose short name is "WAW". With no matching country nothing
            // is posted and the country stays unchanged; a match without such a city sets the
            // country but posts nothing.
            String marketCode = "pl";
            for (ContactCountry cc : contactCountryList) {
                if (cc.getCountryCode().toLowerCase().equals(marketCode)) {
                    contactCountry = cc;
                    for (ContactCity cCity : cc.getContactCity()) {
                        if (cCity.getCityShortName().equals("WAW")) {
                            BusProvider.getInstance().post(new FilterableSelectedEvent(cCity, CURRENT_FRAGMENT));
                        }
                    }
                }
            }
        }
        if (state == WORLD) {
            // WORLD needs a non-empty array: it takes the first country and, if that country's
            // first city is usable, posts it as the selection.
            contactCountry = contactCountryList[0];
            if (contactCountry.getContactCity() != null && contactCountry.getContactCity().size() > 0 && contactCountry.getContactCity().get(0) != null) {
                BusProvider.getInstance().post(new FilterableSelectedEvent(contactCountry.getContactCity().get(0), CURRENT_FRAGMENT));
            }
        }
    }
}
