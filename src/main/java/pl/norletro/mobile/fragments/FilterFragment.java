/*
 * Fragment that fills a searchable list with choices such as markets, airports, travel classes,
 * titles, countries or frequent-flyer entries, depending on the state set by the caller, and posts
 * the tapped item on the event bus before closing its activity. Callers configure it through
 * setState, setTarget, setObject and setShowCurrency before its view is created. onCreateView
 * builds the views and calls refreshData, which cancels any pending request, clears the adapter
 * and runs loadData. Remote lists arrive through a request manager started in onCreate and stopped
 * in onDestroy, and the response listeners fill the adapter and switch the progress, empty and
 * error views.
 */
package pl.norletro.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.adapters.FilterAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.TravelClassList;
import pl.norletro.mobile.data.statics.UserTitleList;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.interfaces.Filterable;
import pl.norletro.mobile.model.Airport;
import pl.norletro.mobile.model.Market;
import pl.norletro.mobile.model.responses.AirportListResponse;
import pl.norletro.mobile.model.responses.DictionaryResponse;
import pl.norletro.mobile.requests.GetAirportsRequest;
import pl.norletro.mobile.requests.GetDictionaryRequest;
import pl.norletro.mobile.requests.GetMarketsRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.StringHelpers;

/**
 * Fragment z listą filtrów, jak lotniska czy rynki, do wyboru
 */
public class FilterFragment extends Fragment {


    /**
     * Screen identifiers used as values for state; loadData handles only some of them and leaves
     * the list empty for the rest.
     */
    public static final int MAIN_MENU = 0;
    public static final int CHECK_IN_ONLINE = 1;
    public static final int TIMETABLE = 2;
    public static final int FLIGHT_STATUS = 3;
    public static final int CHECK_RESERVATION = 4;
    public static final int CONTACT = 5;
    public static final int BUY_TICKET = 6;
    public static final int NEWSLETTER = 7;
    public static final int FIRST_RUN_FRAGMENT = 8;
    public static final int CONTACT_LOCAL = 9;
    public static final int CONTACT_WORLD = 10;
    public static final int BUY_TICKET_ONE_WAY = 11;
    public static final int BUY_TICKET_TWO_WAYS = 12;
    public static final int LOUNGES = 13;
    public static final int PROMOTION_DETAILS = 14;
    public static final int TIMETABLE_DETAILS = 15;
    public static final int EDIT_PROFILE = 16;
    public static final int EDIT_PROFILE_ADDRESS = 17;
    public static final int EDIT_PROFILE_PHONE = 18;
    /**
     * Filter types for target; their values 0 and 1 equal MAIN_MENU and CHECK_IN_ONLINE, so used
     * as state they select the same loadData branches.
     */
    public static final int MARKET = 0;
    public static final int AIRPORT = 1;
    /**
     * Chooses which list loadData builds; the default MAIN_MENU has the same value as MARKET and
     * therefore loads markets.
     */
    private int state = MAIN_MENU;
    /**
     * Sent unchanged with each selection event so the receiver can tell which filter the choice
     * belongs to.
     */
    private int target = MARKET; //TYP FILTRU: rynek, lotnisko
    private boolean showCurrency = false;

    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private FilterActivity activity = null;

    private View view = null;

    private ListView listView = null;
    /**
     * Items for the AIRPORT branch, given before the view is created; only an ArrayList or an
     * Object array of Filterable items is read.
     */
    private Serializable object;

    private FilterAdapter filterAdapter = null;
    private ProgressBar progressBar = null;
    /**
     * Holds the last progress request so setupViews can apply it to a bar created after the call.
     */
    private boolean progressState = false;
    private EditText searchText = null;
    private TextView emptyListTextView = null;
    private TextView errorTextView = null;
    private ImageView cancelImageView = null;
    /**
     * Kept so refreshData can cancel a request still running before it starts a new load.
     */
    private SpiceRequest lastRequest = null;
    private Menu menu = null;
    private SharedUserData userData = null;

    public FilterFragment() {

    }

    /**
     * Zainicjalizowanie fragmentu
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = SharedUserData.getInstance(getActivity());
        setHasOptionsMenu(true);

        // The host must be FilterActivity; any other host throws ClassCastException here.
        activity = (FilterActivity) getActivity();
        // Started before onCreateView, where refreshData may already execute a request.
        contentManager.start(getActivity());
        filterAdapter = new FilterAdapter(getActivity().getBaseContext());



        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.drawable.ic_action_filter);
            getSupportActionBar().setTitle(getString(R.string.fragment_filter__title));
        }


    }

    @Override
    public void onDestroy() {
        // Stops the request manager started in onCreate.
        contentManager.shouldStop();
        super.onDestroy();
    }

    private ActionBar getSupportActionBar() {
        return activity.getSupportActionBar();
    }

    /**
     * Utworzenie menu z jawnym rozwinięciem na komponent View
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshData();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Odświeżenie zawartości listy.
     */
    private void refreshData() {
        // Cancelling first stops a late response from adding its items to the list that is about
        // to be cleared.
        if(lastRequest != null) lastRequest.cancel();
        filterAdapter.removeAll();

        if(errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }

        if(emptyListTextView != null) {
            emptyListTextView.setVisibility(View.GONE);
        }

        // Progress is shown up front; each branch of loadData or its listener hides it again when
        // the list is ready.
        showCenterProgress(true);
        loadData();

    }

    /**
     * Pobranie listy zasobów w zależności od stanu
     */
    private void loadData() {
        switch (state) {

            case MARKET:

                // Without a saved market and language the request is sent with empty codes.
                if(userData.getMarketOther() != null && userData.getLanguage() != null) {
                    lastRequest = new GetMarketsRequest(userData.getMarketOther().getMarketCode(), userData.getLanguage().getLanguageCode());
                } else {
                    lastRequest = new GetMarketsRequest("","");
                }

                contentManager.execute(lastRequest, new GetMarketsListener());
                break;

            case AIRPORT:
                // The ArrayList is cast without checking its element type, so every element must
                // implement Filterable.
                if (object instanceof ArrayList) {
                    filterAdapter.addAll((ArrayList<Filterable>) object);
                } else if (object instanceof Object[]) {
                    for (Object o : (Object[]) object) {
                        filterAdapter.add((Filterable) o);
                    }
                    // add does not refresh the list itself, so the array branch notifies once
                    // after adding all items.
                    filterAdapter.notifyDataSetChanged();
                }
                if (filterAdapter.getCount() == 0) {
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                showCenterProgress(false);
                break;

            case TIMETABLE:
                showCenterProgress(true);
                // Requires both a saved market and a language, and sends their codes in upper
                // case.
                lastRequest = new GetAirportsRequest(userData.getMarketOther().getMarketCode().toUpperCase(), userData.getLanguage().getLanguageCode().toUpperCase());

                // Cached for one day under a key built from the market and language codes, so
                // changing either one loads a separate list.
                contentManager.execute(lastRequest, "airports_List" + userData.getMarketOther().getMarketCode() + userData.getLanguage().getLanguageCode(), DurationInMillis.ONE_DAY, new GetAirportsListener());
                break;
            case FLIGHT_STATUS:
                filterAdapter.addAll(TravelClassList.getTravelClassList(getActivity()));
                showCenterProgress(false);
                break;

            case CHECK_RESERVATION:
                filterAdapter.addAll(UserTitleList.getUserTitles(getActivity()));
                showCenterProgress(false);

                break;

            case CONTACT:
                for(Filterable f : userData.getCountriesList(getActivity(), StringHelpers.getLanguage())) {
                    filterAdapter.add(f);
                }
                showCenterProgress(false);
                break;

            case BUY_TICKET:
                // Requests the dictionary with the FREQUENT_FLYER key in the user's language, in
                // upper case.
                lastRequest = new GetDictionaryRequest("FREQUENT_FLYER",userData.getLanguage().getLanguageCode().toUpperCase());
                contentManager.execute(lastRequest, new GetDictionaryListener());
                showCenterProgress(true);
                break;

            default:
                break;
        }
    }

    /**
     * Utworzenie widoku fragmentu
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews must run before refreshData, which hides the error and empty views and shows
        // the progress bar found here.
        view = inflater.inflate(R.layout.fragment_filter, null);
        setupViews();
        refreshData();
        return view;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Utworzenie komponentów widoku fragmentu
     */
    private void setupViews() {


        emptyListTextView = (TextView) view.findViewById(R.id.fragment_filter__textview_empty);
        errorTextView = (TextView) view.findViewById(R.id.fragment_filter__textview_error);
        errorTextView.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);

        cancelImageView = ((ImageView) view.findViewById(R.id.fragment_filter__search_cancel_button));
        cancelImageView.setVisibility(View.GONE);
        cancelImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the text also triggers onTextChanged, which removes the filter.
                searchText.setText("");
                cancelImageView.setVisibility(View.GONE);

            }

        });

        searchText = ((EditText) view.findViewById(R.id.fragment_filter__search_edittext));
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Narrows the adapter on each keystroke; invalidateViews redraws the rows already
                // on screen.
                filterAdapter.setFilter(s);
                listView.invalidateViews();
                // The cancel button is visible only while the search field has text.
                if (s.length() == 0) {
                    cancelImageView.setVisibility(View.GONE);
                } else {
                    cancelImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        listView = (ListView) view.findViewById(R.id.fragment_filter__listview);


        // Read only here, so setShowCurrency takes effect only if called before the view is
        // created.
        filterAdapter.setShowCurrency(showCurrency);
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Sends the tapped item with the current target and closes the host, so only one
                // selection is made per opening.
                BusProvider.getInstance().post(new FilterableSelectedEvent(filterAdapter.getItem(position), target));
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.fragment_filter__progress);
        // Applies the progress state recorded before the bar existed.
        showCenterProgress(progressState);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Showing progress also hides the empty-list text.
     */
    private void showCenterProgress(boolean state) {
        // Stored even when the bar is null, so setupViews can apply it later.
        progressState = state;

        if (progressBar != null) {
            progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        // Hiding progress leaves the empty-list text as it is; callers decide whether to show it.
        if (emptyListTextView != null && state) {
            emptyListTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Słuchacz odpowiedzi żądania listy rynków
     */
    private class GetMarketsListener extends GenericListener<Market> {

        @Override
        public void onError(SpiceException ex) {
            // A failed request shows the error text and hides progress, leaving the list empty.
            errorTextView.setVisibility(View.VISIBLE);
            showCenterProgress(false);
        }

        @Override
        public void onSuccess(Market market) {
            // Sized to the list so toArray fills this array instead of allocating a new one.
            Filterable[] fTab = new Filterable[market.getOtherMarkets().size()];
            filterAdapter.addAll(market.getOtherMarkets().toArray(fTab));
            if(market.getOtherMarkets().size() == 0) {
                emptyListTextView.setVisibility(View.VISIBLE);
            }
            showCenterProgress(false);
        }
    }

    /**
     * Słuchacz odpowiedzi żądania listy lotnisk.
     */
    private class GetAirportsListener extends GenericListener<AirportListResponse> {

        @Override
        public void onError(SpiceException ex) {
            errorTextView.setVisibility(View.VISIBLE);
            showCenterProgress(false);

        }

        @Override
        public void onSuccess(AirportListResponse response) {
            Filterable[] fTab = new Filterable[response.getAirports().size()];
            // Sorts by airport name with a locale-aware Collator, so accented names sort by the
            // device's language rules instead of by character codes.
            Collections.sort(response.getAirports(), new Comparator<Airport>() {
                private Collator collator = Collator.getInstance();
                @Override
                public int compare(Airport airport, Airport other) {
                    return collator.compare(airport.getName(), other.getName());
                }
            });
            filterAdapter.addAll(response.getAirports().toArray(fTab));
            // An empty response shows the empty-list text after progress is hidden.
            if(response.getAirports().size() == 0) {
                emptyListTextView.setVisibility(View.VISIBLE);
            }
            showCenterProgress(false);
        }
    }

    public void setObject(Serializable object) {
        this.object = object;
    }

    public void setShowCurrency(boolean showCurrency) {
        this.showCurrency = showCurrency;

    }

    /**
     * Listener for the frequent-flyer dictionary requested in the BUY_TICKET branch.
     */
    private class GetDictionaryListener extends GenericListener<DictionaryResponse> {

        @Override
        public void onError(SpiceException ex) {
            errorTextView.setVisibility(View.VISIBLE);
            showCenterProgress(false);
        }

        @Override
        public void onSuccess(DictionaryResponse response) {
               Filterable[] array = new Filterable[response.getDictionary().size()];
               // Sorted by the natural ordering of the dictionary entries before they reach the
               // adapter.
               Collections.sort(response.getDictionary());
               filterAdapter.addAll(response.getDictionary().toArray(array));

                if(response.getDictionary().size() == 0 ) {
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                showCenterProgress(false);
        }
    }
}
