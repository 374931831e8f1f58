/*
 * Shows the status of one flight and runs the request that fetches it. The request parameters
 * arrive through setData, either called by the host or carried by a bus event, and loadData sends
 * them through the spice manager. The listener sorts the returned items by update time and fills
 * the screen from the newest one. The progressState field is shared by showProgress and
 * setupViews, so a recreated view starts in the same progress or content state. onCreate must run
 * before onCreateView, because it inflates the empty and error views that setupViews attaches; on
 * phones a failed load shows an alert and then closes the activity.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Collections;
import java.util.Comparator;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.SmsMoreInfoActivity;
import pl.norletro.mobile.data.FlightStatusInfo;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.SetFlightStatusInfoEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.FlightStatus;
import pl.norletro.mobile.model.FlightStatusItem;
import pl.norletro.mobile.requests.CheckFlightStatusRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.EmptyViewConfig;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

public class FlightStatusDetailsFragment extends BaseFragment {
    private View view;
    private FrameLayout frameLayout;
    private ProgressBar progress = null;
    private Activity activity =  null;
    private TextView contentTextView = null;
    private LinearLayout checkButton = null;
    private String flightSymbol = null;
    private String date = null;
    /**
     * Started in onCreate and stopped in onDestroy, so requests can only be queued between those
     * two calls.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    /**
     * Starts true, so setupViews first shows the progress layout. It is kept across view
     * recreation so setupViews can restore the same state.
     */
    private boolean progressState = true;
    /**
     * Null until the first successful response; onCreateView uses it to choose between redrawing
     * the screen and requesting the data again.
     */
    private FlightStatus flightStatus = null;
    private TextView flightSymbolTextView = null;
    private TextView planeTextView = null;
    private TextView planeStatusTextView   = null;
    private TextView dateTextView = null;
    private TextView plannedDepartureLabelTextView = null;
    private TextView plannedArrivalLabelTextView = null;
    private TextView departureAirportSymbolTextView = null;
    private TextView departureAirportTextView = null;
    private TextView departureTimeTextView = null;
    private TextView arrivalAirportSymbolTextView = null;
    private TextView arrivalAirportTextView = null;
    private TextView arrivalTimeTextView = null;
    private LinearLayout infoSmsLotButton;
    private View emptyView;
    private View errorView;
    /**
     * Request parameters; loadData dereferences this, so it must be set before loadData runs.
     */
    private FlightStatusInfo flightStatusInfo;
    private String marketCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentTitle = R.string.fragment_flight_status__title;

        // The empty and error views are inflated once with no parent, so they outlive view
        // recreation, and setupViews can move them into each new frame.
        LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        emptyView = infalInflater.inflate(R.layout.standard_empty_view, null);
        EmptyViewConfig.configureView(emptyView,
                getString(R.string.fragment_flight_status_details__title),
                "-",
                R.drawable.ic_menu_flight_status);

        errorView = infalInflater.inflate(R.layout.error_view, null);

        activity = getActivity();
        // The market code selects the date formats that setupScreen uses.
        marketCode = SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode();
        // Registering lets the SetFlightStatusInfoEvent handler receive the events that
        // FlightStatusFragment posts on tablets; onDestroy unregisters.
        BusProvider.getInstance().register(this);

        contentManager.start(getActivity());

        if (activity != null) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setTitle(getString(R.string.fragment_flight_status_details__title));
                actionBar.setIcon(R.drawable.ic_action_flight_status);
            }
        }
    }

    /**
     * Stores the new parameters and starts a request at once; the screen changes only when the
     * response arrives in the listener.
     */
    @Subscribe
    public void setData(SetFlightStatusInfoEvent flightStatusInfoEvent) {
        setData(flightStatusInfoEvent.getFlightStatusInfo());
        loadData();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // Pairs with the start call in onCreate.
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    protected View getEmptyView() {
        return emptyView;
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flight_status_details, null);

        setupViews();
        // progressState already matches what setupViews applied, so the override stores the same
        // value and does not call the base class again.
        showProgress(progressState);

        // A recreated view with a loaded status is redrawn without a request; with only parameters
        // known a request is made; with neither, progress stays visible until an event supplies
        // data.
        if (flightStatus != null)
            setupScreen();
        else if (flightStatusInfo != null)
            loadData();

        return view;
    }

    /**
     * Hides the empty and error views, shows progress and queues the request with the flight
     * symbol, date and app language; the result is handled by CheckFlightStatusListener.
     */
    private void loadData() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        showProgress(true);
        contentManager.execute(new CheckFlightStatusRequest(flightStatusInfo.getFlightSymbol(),
                        flightStatusInfo.getDate(),
                        StringHelpers.getLanguage()),
                new CheckFlightStatusListener());
    }

    /**
     * Fills the screen from the newest status item. Both planned labels are shown again first, so
     * a reused view hides only what the new status asks for.
     */
    private void setupScreen() {
        // getStatus needs at least one item in the list; this check only covers a null last item.
        if (getStatus() != null) {
            String statusCode = getStatus().getStatusCode();
            flightSymbolTextView.setText(flightStatus.getFlightNumber());
            planeTextView.setText(getStatus().getEquipment());
            planeStatusTextView.setText(getStatus().getStatusName());
            dateTextView.setText(DateFormats.getSlashDateTimeFormatUTC(marketCode).format(flightStatus.getLastUpdate()));

            // Both labels are made visible before the checks, so a view reused for a second flight
            // hides only what the new code needs.
            plannedDepartureLabelTextView.setVisibility(View.VISIBLE);
            plannedArrivalLabelTextView.setVisibility(View.VISIBLE);
            // Codes in which the flight has already left hide the planned departure label; for
            // example "ON" hides both labels, "DEP" hides only the departure label, and any other
            // code keeps both.
            if (statusCode.equals("DEP") || statusCode.equals("ON") || statusCode.equals("ARR") || statusCode.equals("DIV") || statusCode.equals("RRT")) {
                plannedDepartureLabelTextView.setVisibility(View.GONE);
            }

            if (statusCode.equals("ON") || statusCode.equals("ARR")) {
                plannedArrivalLabelTextView.setVisibility(View.GONE);
            }

            departureAirportSymbolTextView.setText(getStatus().getActualDepartutreAirport().getAirportCode());
            departureAirportTextView.setText(getStatus().getActualDepartutreAirport().getFullName());
            departureTimeTextView.setText(DateFormats.getSlashDateTimeFormat(marketCode).print(getStatus().getActualDepartureDate()));

            arrivalAirportSymbolTextView.setText(getStatus().getActualDestinationAirport().getAirportCode());
            arrivalAirportTextView.setText(getStatus().getActualDestinationAirport().getFullName());
            arrivalTimeTextView.setText(DateFormats.getSlashDateTimeFormat(marketCode).print(getStatus().getActualDestinationDate()));
        } else {
            // A null newest item leaves the progress view shown instead of the content.
            showProgress(true);
        }
    }

    /**
     * Returns the last item; after onSuccess sorts the list in ascending statusUpdate order, this
     * is the newest one.
     */
    private FlightStatusItem getStatus() {
        return flightStatus.getFlightStatusItems().get(flightStatus.getFlightStatusItems().size() - 1);
    }

    /**
     * Looks up every widget in the freshly inflated view; it must run before setupScreen, which
     * writes to these fields.
     */
    private void setupViews() {
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_flight_status_details__content);
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_flight_status_details__progress);
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_flight_status_details__frame);

        errorView.setVisibility(View.GONE);

        // On tablets the empty and error views live inside the frame. Each is first removed from
        // the frame of a previous view, because a view that still has a parent cannot be added to
        // another one.
        if (TabletHelper.isTablet(activity)) {
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            if (errorView.getParent() != null) {
                ((ViewGroup) errorView.getParent()).removeView(errorView);
            }
            frameLayout.addView(emptyView);
            frameLayout.addView(errorView);
        }

        // Visibility is applied here directly because showProgress calls the base class only when
        // the state changes.
        contentLayout.setVisibility(progressState ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(progressState ? View.VISIBLE : View.GONE);

        dateTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__departure_date);
        flightSymbolTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__flight_symbol);
        planeTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__plane);
        planeStatusTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__flight_status);
        plannedArrivalLabelTextView = (TextView)view.findViewById(R.id.fragment_flight_status_details__arrival_airport_predicted_label);
        plannedDepartureLabelTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__departure_airport_predicted_label);
        departureAirportSymbolTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__departure_airport_symbol);
        departureAirportTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__departure_airport);
        departureTimeTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__departure_time);
        arrivalAirportSymbolTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__arrival_airport_symbol);
        arrivalAirportTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__arrival_airport);
        arrivalTimeTextView = (TextView) view.findViewById(R.id.fragment_flight_status_details__arrival_time);
        infoSmsLotButton = (LinearLayout) view.findViewById(R.id.fragment_flight_status_details__forward_button);
        // The button opens SmsMoreInfoActivity with no extras.
        infoSmsLotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SmsMoreInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Calls the base class only when the state changes, then records it. For example, with
     * progressState true, loadData's showProgress(true) does nothing, and onSuccess's
     * showProgress(false) switches to the content.
     */
    @Override
    public void showProgress(boolean state) {
        if (state != progressState)
            super.showProgress(state);
        progressState = state;
    }

    public void setData(FlightStatusInfo flightStatusInfo) {
        this.flightStatusInfo = flightStatusInfo;
    }

    /**
     * Receives the status response on the spice manager's callback and updates the fragment's
     * views and state.
     */
    private class CheckFlightStatusListener extends GenericListener<FlightStatus> {
        @Override
        public void onError(SpiceException ex) {
            // On tablets the error view replaces the empty view in place. On phones an alert is
            // shown and the activity is closed 4000 ms later; getActivity is read again then
            // because the fragment may be detached by that time.
            if (TabletHelper.isTablet(activity)) {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                Crouton.makeText(getActivity(),
                        activity.getString(R.string.fragment_flight_status_details__load_failure),
                        Style.ALERT).show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();

                        if (activity != null)
                            activity.finish();
                    }
                }, 4000);
            }
        }

        @Override
        public void onSuccess(FlightStatus status) {
            // Sorts ascending by statusUpdate so getStatus reads the newest item; for example
            // updates at 09:00 and 10:00 in any order end as [09:00, 10:00], and the 10:00 item is
            // shown.
            Collections.sort(status.getFlightStatusItems(), new Comparator<FlightStatusItem>() {
                @Override
                public int compare(FlightStatusItem flightStatusItem, FlightStatusItem other) {
                    return flightStatusItem.getStatusUpdate().compareTo(other.getStatusUpdate());
                }
            });
            flightStatus = status;

            // setupScreen fills the content before the progress view is hidden, so the content is
            // never shown empty.
            setupScreen();
            showProgress(false);
            emptyView.setVisibility(View.GONE);
        }
    }
}
