/*
 * Shows the lounges at a chosen airport that accept a chosen card. onCreate starts fetching the
 * LoungeAirport array for the stored market and language through a SpiceManager. Airport and card
 * selections arrive as FilterableSelectedEvent on the bus, and the fetch listener posts such
 * events itself for the user's default departure airport. getFilters fills LoungeAdapter with the
 * matching lounges, and refreshViewFromAdapter copies the adapter's views into a plain
 * LinearLayout. Because loading starts before any view exists, progressState and the once-inflated
 * error view carry state over to each newly created view.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.adapters.LoungeAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.fragments.base.BaseFragmentNoTrack;
import pl.norletro.mobile.interfaces.Filterable;
import pl.norletro.mobile.model.Lounge;
import pl.norletro.mobile.model.LoungeAirport;
import pl.norletro.mobile.model.LoungeCard;
import pl.norletro.mobile.requests.GetLoungesRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;

public class LoungesFragment extends BaseFragmentNoTrack {
    /**
     * Events carry a target id and only those equal to this value are handled; the same id goes to
     * FilterActivity as the "target" extra.
     */
    private final int CURRENT_FRAGMENT = FilterFragment.LOUNGES;
    private View view;
    private Activity activity = null;
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    /**
     * Mirrors the last showProgress call, so a view created after loading has finished can be
     * switched out of its initial progress state.
     */
    private boolean progressState = false;
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private SharedUserData userData = null;
    private TextView airportTextView = null;
    private TextView cardTextView = null;
    /**
     * The whole response of the last successful fetch; it stays null until then and is passed
     * as-is to the airport picker.
     */
    private LoungeAirport[] loungeAirports = null;
    private LoungeAirport loungeAirport = null;
    /**
     * While this is null, no lounges are listed, even after an airport has been chosen.
     */
    private LoungeCard loungeCard = null;
    private LinearLayout loungeContainer = null;
    private LoungeAdapter loungeAdapter = null;
    private View errorView = null;
    private FrameLayout frameLayout = null;
    /**
     * Read once in onCreate and compared with each fetched airport's getAirportName.
     */
    private String defaultAirportCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentTitle = R.string.fragment_lounges__title;
        setHasOptionsMenu(true);
        // Inflated once with no parent and reused across view recreations; setupViews detaches it
        // from any previous parent first, since Android refuses to add a view that already has
        // one.
        errorView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.error_view, null);

        BusProvider.getInstance().register(this);
        activity = getActivity();
        userData = SharedUserData.getInstance(activity);

        defaultAirportCode = userData.getDefaultDepartureAirportCode();

        contentManager.start(getActivity());
        loungeAdapter = new LoungeAdapter(getActivity());
        // Loading starts here, before onCreateView, so progressState is already true when the
        // first view is built.
        showProgress(true);
        loadData();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void showProgress(boolean state) {
        progressState = state;
        super.showProgress(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lounges, null);
        setupViews();

        // When loading has already finished, the new views must be switched to content, because
        // setupViews always starts them in the progress state.
        if (!progressState) {
            showProgress(progressState);
        }

        // Rebuilds the list from the adapter, so a recreated view keeps the lounges that were
        // already selected.
        refreshViewFromAdapter();
        return view;
    }

    @Override
    protected View getErrorView() {
        return errorView;
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }

    // Choosing an airport clears the card; choosing a card lists the airport's lounges that accept it
    @Subscribe
    public void getFilters(FilterableSelectedEvent event) {
        // An airport event replaces the airport and empties the list until a card arrives. A card
        // event filters the current airport's lounges, so an airport must be chosen first. For
        // example, an airport with 3 lounges, 2 of which list the card, yields 2 rows.
        if (event.getTarget() == CURRENT_FRAGMENT) {
            if (event.getFilterable() instanceof LoungeAirport) {
                loungeAirport = (LoungeAirport) event.getFilterable();
                loungeCard = null;
                loungeAdapter.removeAll();
                setupTitles();
            }

            if (event.getFilterable() instanceof LoungeCard) {
                loungeCard = (LoungeCard) event.getFilterable();
                loungeAdapter.removeAll();
                for (Lounge lounge : loungeAirport.getLoungeList()) {
                    // Uses the list's contains, so matching depends on LoungeCard equality with
                    // the elements of getCardNames.
                    if (lounge.getCardNames().contains(loungeCard)) {
                        loungeAdapter.add(lounge);
                    }
                }
                setupTitles();
            }

            // Runs after either branch, so the screen always reflects the adapter's current
            // contents.
            refreshViewFromAdapter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Refresh hides the error view and refetches; the current airport and card stay selected
        // unless the default-airport events in onSuccess replace them.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                showErrorView(false);
                showProgress(true);
                loadData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter acts only as a view factory: each call discards all rows and creates fresh ones
     * with no convertView or parent, so there is no recycling.
     */
    private void refreshViewFromAdapter() {
        loungeContainer.removeAllViews();

        for (int i = 0; i < loungeAdapter.getCount(); i++) {
            View v = loungeAdapter.getView(i, null, null);
            loungeContainer.addView(v);
        }
    }

    /**
     * Either label falls back to the placeholder string when nothing is selected.
     */
    private void setupTitles() {
        if (loungeAirport != null) {
            airportTextView.setText(loungeAirport.getFullname());
        } else {
            airportTextView.setText(activity.getString(R.string.default_select_field));
        }
        if (loungeCard != null) {
            cardTextView.setText(loungeCard.getName());
        } else {
            cardTextView.setText(activity.getString(R.string.default_select_field));
        }
    }

    private void setupViews() {
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_lounges__frame_layout);
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_lounges__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_lounges__content);
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        loungeContainer = (LinearLayout) view.findViewById(R.id.fragment_lounge__lounges_container);
        airportTextView = (TextView) view.findViewById(R.id.fragment_lounge__airport_textview);
        airportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("state", 1);
                extras.putInt("target", CURRENT_FRAGMENT);
                // Null when the fetch has not finished or has failed; the two pickers differ only
                // in this "object" extra.
                extras.putSerializable("object", loungeAirports);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        cardTextView = (TextView) view.findViewById(R.id.fragment_lounge__card_textview);
        cardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The card picker opens only after an airport is chosen, because the cards come
                // from that airport.
                if (loungeAirport != null) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("state", 1);
                    extras.putInt("target", CURRENT_FRAGMENT);
                    extras.putSerializable("object", loungeAirport.getAllCards());
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });

        // The error view starts hidden; showErrorView toggles it inside the current frame.
        errorView.setVisibility(View.GONE);
        if (errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
        frameLayout.addView(errorView);
    }

    private void loadData() {
        // Requires SharedUserData to hold both a market and a language, because their codes are
        // read without null checks.
        contentManager.execute(new GetLoungesRequest(
                userData.getMarketOther().getMarketCode(),
                userData.getLanguage().getLanguageCode()
        ), new GetLoungesListener());
    }

    private class GetLoungesListener extends GenericListener<LoungeAirport[]> {
        @Override
        public void onError(final SpiceException ex) {
            // Only the error view is shown; the refresh menu item is the way to retry.
            showErrorView(true);
        }

        @Override
        public void onSuccess(final LoungeAirport[] loungeAirports) {
            // For each airport whose name equals the default code, the airport event is posted
            // before the first-card event, because the card handler filters the lounges of
            // loungeAirport. That airport must have at least one card for get(0) to succeed.
            if (defaultAirportCode != null) {
                for (LoungeAirport loungeAirport : loungeAirports) {
                    if (loungeAirport.getAirportName().equals(defaultAirportCode)) {
                        BusProvider.getInstance().post(new FilterableSelectedEvent(loungeAirport, CURRENT_FRAGMENT));
                        BusProvider.getInstance().post(new FilterableSelectedEvent((Filterable) loungeAirport.getAllCards().get(0), CURRENT_FRAGMENT));
                    }
                }
            }
            // Stored after the default selections are posted; showProgress(false) then reveals the
            // content.
            LoungesFragment.this.loungeAirports = loungeAirports;
            showProgress(false);
        }
    }

}
