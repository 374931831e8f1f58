/*
 * Shows the flight connections found between two airports around one or two chosen dates, lets the
 * user pick one connection per direction, set passenger counts and travel class, and opens booking
 * for the picked flights. Route, dates and the one-way or return state must be in place through
 * the setters or setTimetableDetailsData before onCreate runs, because onCreate, setupViews and
 * loadData read them. loadData sends one FindConnectionsRequest covering a range seven days wider
 * on each side than the visible one-day windows, and the listener splits the result into an
 * inbound and an outbound ConnectionAdapter. The day arrows only move each adapter's date filter
 * inside that fetched range, with no new request. Bus events for selecting and deselecting redraw
 * the rows and recolour the search button, which checks dates and passengers before building a
 * BookingRequestModel.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doomonafireball.betterpickers.numberpicker.NumberPickerBuilder;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.otto.Subscribe;
import com.tooltip.Tooltip;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.BuyTicketWebviewActivity;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.TimetableDetailsActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.adapters.ConnectionAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.TravelClassList;
import pl.norletro.mobile.dialogs.TimetablePopupFragment;
import pl.norletro.mobile.events.DeselectConnectionEvent;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.events.SelectConnectionEvent;
import pl.norletro.mobile.events.SetConnectionDetailsEvent;
import pl.norletro.mobile.events.SetProgressEvent;
import pl.norletro.mobile.events.SetTimetableDetailsDataEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Airport;
import pl.norletro.mobile.model.Connection;
import pl.norletro.mobile.model.TravelClass;
import pl.norletro.mobile.model.requests.BookingRequestModel;
import pl.norletro.mobile.model.responses.ConnectionResponse;
import pl.norletro.mobile.model.responses.ErrorResponse;
import pl.norletro.mobile.requests.FindConnectionsRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

/**
 * Also acts as the result handler for the passenger number pickers; onDialogNumberSet tells the
 * four pickers apart by the reference id each one is built with.
 */
public class TimetableDetailsFragment extends BaseFragment implements NumberPickerDialogFragment.NumberPickerDialogHandler {

    /**
     * Target id written into the FilterActivity bundle; getFilters applies a
     * FilterableSelectedEvent only when its target equals this value.
     */
    private int CURRENT_FRAGMENT = FilterFragment.TIMETABLE_DETAILS;

    private TimetablePopupFragment timetablePopupFragment = null;

    private Activity activity = null;

    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;

    private TextView destinationToDepartureAirportTextView = null;
    private TextView departureToDestinationAirportTextView = null;

    private TextView dateDepartureTextView = null;
    private TextView dateBackDepartureTextView = null;

    private TextView noFlightsDepartureTextView = null;
    private TextView noFlightsReturnTextView = null;

    private LinearLayout departurePlusDay = null;
    private LinearLayout departureMinusDay = null;
    private LinearLayout arrivalMinusDay = null;
    private LinearLayout arrivalPlusDay = null;

    private ConnectionAdapter connectionAdapterInbound = null;
    private ConnectionAdapter connectionAdapterOutbound = null;

    private LinearLayout inboundContainer = null;
    private LinearLayout outboundContainer = null;

    /**
     * The four visible windows are each one day wide and move in whole days with the arrows; they
     * are kept in UTC, and setDateFrom and setDateTo recompute them from the stored dates.
     */
    private Calendar inboundDateFrom = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar inboundDateTo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar outboundDateFrom = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar outboundDateTo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    /**
     * Fetched range sent to the API: each visible window widened by seven days on both sides.
     * manageButtons hides an arrow once a shift would leave this range.
     */
    private Calendar inboundDateFromApi = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar inboundDateToApi = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar outboundDateFromApi = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar outboundDateToApi = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    private Date dateFrom;
    private Date dateTo;

    private Airport departureAirport;
    private Airport arrivalAirport;

    /**
     * Holds ONEWAY or TWOWAYS; in ONEWAY only the outbound selection is needed and no return date
     * is booked.
     */
    private int state = ONEWAY;

    /**
     * Started in onCreate and stopped in onDestroy; lastRequest is kept so a new loadData can
     * cancel the request still in flight.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private SpiceRequest lastRequest;

    private View view;

    private FrameLayout containerForPopup = null;

    /**
     * Stays true until the connection response arrives; onCreateView reads it so a view rebuilt
     * after loading does not stay stuck on the progress layout.
     */
    private boolean progressState = true;

    public final static int TWOWAYS = 0;
    public final static int ONEWAY = 1;

    private LinearLayout timetableDepartureContainer = null;

    private LinearLayout searchButton;

    private TextView passengersStandard = null;
    private TextView passengersInfant = null;
    private TextView passengersKid = null;
    private TextView passengersYoungAdult = null;

    private ImageView passengerStandardTooltipImage = null;
    private ImageView passengerInfantTooltipImage = null;
    private ImageView passengerKidTooltipImage = null;
    private ImageView passengerYoungAdultTooltipImage = null;

    private Tooltip passengersStandardTooltip = null;
    private Tooltip passengersInfantTooltip = null;
    private Tooltip passengersKidTooltip = null;
    private Tooltip passengersYoungAdultTooltip = null;

    private TextView travelClassTextView = null;

    /**
     * Starts at one adult and no other passengers, which already passes checkPassengers.
     */
    private int passengersStandardCount = 1;
    private int passengersInfantCount = 0;
    private int passengersKidCount = 0;
    private int passengersYoungAdultCount = 0;

    private LinearLayout passengerDetailsContainer = null;
    private TextView passengerStandardLabel = null;
    private LinearLayout passengerAddTextView = null;
    private int numberPickerInput = 0;

    private ArrayList<TravelClass> travelClassList;

    private SharedUserData userData = null;

    private String marketCode = null;

    private TravelClass travelClass = null;

    /**
     * Marks the connection with level 2 in the adapter of its direction, where openFlightDialog
     * uses level 1; a connection flagged both inbound and outbound is marked in both adapters.
     */
    @Subscribe
    public void selectConnection(SelectConnectionEvent event) {
        // The value passed here differs from openFlightDialog's, so the two paths leave different
        // marks in the adapters.
        if (event.getConnection().isInbound()) connectionAdapterInbound.setActive(event.getConnection(), 2);
        if (event.getConnection().isOutbound()) connectionAdapterOutbound.setActive(event.getConnection(), 2);
        // Rows must be rebuilt after any adapter change, since refreshConnections creates fresh
        // row views instead of relying on an adapter observer.
        refreshConnections();
        setupButton();
    }

    @Subscribe
    public void deselectConnection(DeselectConnectionEvent event) {
        if (event.getConnection().isInbound()) connectionAdapterInbound.setInactive(event.getConnection());
        if (event.getConnection().isOutbound()) connectionAdapterOutbound.setInactive(event.getConnection());
        refreshConnections();
        setupButton();
    }

    /**
     * Turns tracking off and sets noTrack on the host for every event, before the target is
     * checked, so events aimed at other fragments also do this. Only a TravelClass filterable
     * changes the chosen class and its label.
     */
    @Subscribe
    @SuppressWarnings("unchecked")
    public void getFilters(FilterableSelectedEvent event) {
        trackEnabled = false;
        ((OrientationFragmentActivity) getActivity()).noTrack = true;
        if (event.getTarget() == CURRENT_FRAGMENT) {
            if (event.getFilterable() instanceof TravelClass) {
                travelClass = (TravelClass) event.getFilterable();
                setupTitles();
            }
            setupButton();
        }
    }

    private void setupTitles() {
        // With no class chosen yet, the label keeps whatever text the layout gives it.
        if (travelClass != null) travelClassTextView.setText(travelClass.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment gets its route, dates and state back from onSaveInstanceState.
        fragmentTitle = R.string.fragment_timetable__title;
        // A restored fragment gets its route, dates and state back from onSaveInstanceState.
        if (savedInstanceState != null) setTimetableDetailsData((SetTimetableDetailsDataEvent) savedInstanceState.getSerializable("timetableDetailsData"));

        // Kept in a field so the network listener and validation messages can read strings without
        // calling getActivity again.
        activity = getActivity();

        userData = SharedUserData.getInstance(getActivity());

        // The market code chooses the date format for every date label this fragment shows.
        marketCode = userData.getMarketOther().getMarketCode();

        travelClass = TravelClassList.getDefaultClass(getActivity());

        // Registration here is matched by unregister in onDestroy; between the two, events can
        // reach the fragment even while it has no view.
        BusProvider.getInstance().register(this);
        contentManager.start(getActivity());

        connectionAdapterInbound = new ConnectionAdapter(getActivity());
        connectionAdapterOutbound = new ConnectionAdapter(getActivity());

        // Must follow the default class assignment, because it replaces a class that the route
        // does not offer, and it reads the airports, so they must be set before onCreate.
        checkClassesForAirports();

        if (activity != null) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getString(R.string.fragment_timetable_details__title));
                actionBar.setIcon(R.drawable.ic_action_timetable);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied against the
        // container.
        view = inflater.inflate(R.layout.fragment_timetable_details, null);

        setupViews();
        setupButton();
        setupTitles();

        // On a view rebuilt after data has loaded, setupViews has just put the phone layout back
        // into progress mode, and this call shows the content again.
        if (!progressState) showProgress(progressState);

        return view;
    }

    @Override
    public void showProgress(boolean state) {
        // Stored first so that onCreateView can replay the last state if the view is rebuilt.
        progressState = state;
        // On tablets the progress indicator belongs to the host, which gets a SetProgressEvent; on
        // phones BaseFragment swaps the progress and content views returned below.
        if (TabletHelper.isTablet(getActivity())) BusProvider.getInstance().post(new SetProgressEvent(state));
        else super.showProgress(state);
    }

    /**
     * Reads as (outbound chosen and one-way) or (both chosen), because && binds tighter than ||; a
     * return trip with only the outbound chosen is not active.
     */
    private boolean isButtonActive() {
        return connectionAdapterOutbound.getActive() != null && state == ONEWAY
                || connectionAdapterOutbound.getActive() != null && connectionAdapterInbound.getActive() != null;
    }

    @SuppressWarnings("deprecation")
    private void setupButton() {
        // Dark red marks an active search button, gray an inactive one; the click handler checks
        // isButtonActive again, so the colour is only a hint.
        if (isButtonActive() && searchButton != null)
            searchButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        else searchButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
    }

    @SuppressWarnings("deprecation")
    private void setupViews() {
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_timetable_details__content);
        timetableDepartureContainer = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__timetable_departure_container);

        // In one-way mode the second direction's timetable block is hidden entirely.
        if (state == ONEWAY) timetableDepartureContainer.setVisibility(View.GONE);
        // Phones start with content hidden behind the progress layout until the response arrives;
        // tablets leave that to the host through SetProgressEvent.
        if (!TabletHelper.isTablet(getActivity())) {
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        containerForPopup = (FrameLayout) view.findViewById(R.id.fragment_timetable_details__framelayout);
        searchButton = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Connection outbound = connectionAdapterOutbound.getActive();
                Connection inbound = connectionAdapterInbound.getActive();
                // Short-circuit order matters: date messages appear only when both needed
                // connections are chosen, and passenger messages only when the dates pass.
                if (isButtonActive() && checkDates(outbound, inbound) && checkPassengers()) {
                    BookingRequestModel bookingRequestModel = new BookingRequestModel();
                    bookingRequestModel.setCustomerId(userData.getCustomerId());

                    bookingRequestModel.setProfileId(userData.getProfileId());
                    // Booking asks for the exact picked dates: no date range and times not
                    // ignored.
                    bookingRequestModel.setDateRange(0);
                    bookingRequestModel.setDepartureAirport(departureAirport.getAirportCode());
                    bookingRequestModel.setTravelClass(travelClass.getSymbol());
                    bookingRequestModel.setDestinationAirport(arrivalAirport.getAirportCode());

                    // The booking date is the departure of the first flight of the chosen
                    // connection, formatted for the API; later legs of a multi-flight connection
                    // do not affect it.
                    bookingRequestModel.setDepartureDate(DateFormats.standardApiDateTimeFormat.format(outbound.getFlightList().get(0).getDepartureDate().toDate()));

                    if (state == TWOWAYS) {
                        // Only a return trip carries a return date, taken the same way from the
                        // inbound connection's first flight.
                        bookingRequestModel.setReturnDate(DateFormats.standardApiDateTimeFormat.format(inbound.getFlightList().get(0).getDepartureDate().toDate()));
                    }
                    bookingRequestModel.setIgnoreTime(false);
                    bookingRequestModel.setLanguageCode(userData.getLanguage().getLanguageCode());
                    bookingRequestModel.setMarketCode(userData.getMarketOther().getMarketCode());
                    // Counts pass as the user set them; checkPassengers has already enforced the
                    // limits.
                    bookingRequestModel.setPaxAdult(passengersStandardCount);
                    bookingRequestModel.setPaxChild(passengersKidCount);
                    bookingRequestModel.setPaxInfant(passengersInfantCount);
                    bookingRequestModel.setPaxYouth(passengersYoungAdultCount);
                    if (state == TWOWAYS) {
                        bookingRequestModel.setRoundTrip(true);
                    }
                    else{
                        bookingRequestModel.setRoundTrip(false);
                    }


                    Bundle b = new Bundle();
                    // The whole model travels as a Serializable extra under the key "booking" for
                    // the webview activity to read.
                    b.putSerializable("booking", bookingRequestModel);

                    Intent i = new Intent(getActivity(), BuyTicketWebviewActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                    ((TimetableDetailsActivity) getActivity()).noTrack = true;
                }
            }
        });
        travelClassTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__class);
        travelClassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter list with the route's classes; getFilters accepts the choice
                // only when the event carries this fragment's target id.
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                bundle.putInt("target", CURRENT_FRAGMENT);
                bundle.putSerializable("object", travelClassList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The departure arrows shift the inbound window and the arrival arrows shift the outbound
        // window.
        departurePlusDay = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__departure_plus_one_day);
        departureMinusDay = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__departure_minus_one_day);
        arrivalPlusDay = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__arrival_plus_one_day);
        arrivalMinusDay = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__arrival_minus_one_day);

        // Inbound connections fill the container whose id says departure and outbound ones the
        // return container; the no-flights labels and date labels pair up the same way, so keep
        // these pairs together when changing either side.
        inboundContainer = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__departure_container);
        outboundContainer = (LinearLayout) view.findViewById(R.id.fragment_timetable_details__return_container);

        destinationToDepartureAirportTextView = (TextView) view.findViewById(R.id.fragment_timetable_details__departure_to_destination_textview);
        departureToDestinationAirportTextView = (TextView) view.findViewById(R.id.fragment_timetable_details__destination_to_departure_textview);

        // Each label joins the two airport codes with " - ", one per travel direction; the field
        // names and view ids pair up crosswise here.
        destinationToDepartureAirportTextView.setText(arrivalAirport.getAirportCode() + " - " + departureAirport.getAirportCode());
        departureToDestinationAirportTextView.setText(departureAirport.getAirportCode() + " - " + arrivalAirport.getAirportCode());

        dateDepartureTextView = (TextView) view.findViewById(R.id.fragment_timetable_details__departure_date);
        dateBackDepartureTextView = (TextView) view.findViewById(R.id.fragment_timetable_details__back_departure_date);

        // Initial labels show the stored dates; once loadData runs, setupStuff overwrites them
        // with the window ends.
        dateDepartureTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateFrom.getTime()));
        dateBackDepartureTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateTo.getTime()));

        noFlightsDepartureTextView = (TextView) view.findViewById(R.id.fragment_timetable_details__departure_no_flights);
        noFlightsReturnTextView = (TextView) view.findViewById(R.id.fragment_timetable_details__return_no_flights);

        departurePlusDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ends move by one day, keeping the window exactly one day wide; the adapter
                // filters data already fetched, so no request is sent.
                inboundDateFrom.add(Calendar.DATE, 1);
                inboundDateTo.add(Calendar.DATE, 1);
                connectionAdapterInbound.setDateFilter(inboundDateFrom, inboundDateTo);
                refreshConnections();
                // Must run after the shift so the arrow that would now leave the fetched range is
                // hidden.
                manageButtons();
                // Redraws the no-flights labels from the new filtered counts and moves the date
                // label to the shifted day.
                setupStuff();
            }
        });

        departureMinusDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inboundDateFrom.add(Calendar.DATE, -1);
                inboundDateTo.add(Calendar.DATE, -1);
                connectionAdapterInbound.setDateFilter(inboundDateFrom, inboundDateTo);
                refreshConnections();
                manageButtons();
                setupStuff();
            }
        });

        arrivalMinusDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outboundDateFrom.add(Calendar.DATE, -1);
                outboundDateTo.add(Calendar.DATE, -1);
                connectionAdapterOutbound.setDateFilter(outboundDateFrom, outboundDateTo);
                refreshConnections();
                manageButtons();
                setupStuff();
            }
        });

        arrivalPlusDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outboundDateFrom.add(Calendar.DATE, 1);
                outboundDateTo.add(Calendar.DATE, 1);
                connectionAdapterOutbound.setDateFilter(outboundDateFrom, outboundDateTo);
                refreshConnections();
                manageButtons();
                setupStuff();
            }
        });

        passengerDetailsContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__passenger_details_container);
        passengerStandardLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__passenger_standard_label);
        passengerAddTextView = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__add_passenger);

        // Passenger fields start hidden behind an add button; revealing them is one-way in this
        // code.
        passengerDetailsContainer.setVisibility(View.GONE);
        passengerStandardLabel.setVisibility(View.GONE);

        passengerAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerAddTextView.setVisibility(View.GONE);
                passengerStandardLabel.setVisibility(View.VISIBLE);
                passengerDetailsContainer.setVisibility(View.VISIBLE);
            }
        });

        passengersStandard = (TextView) view.findViewById(R.id.fragment_buy_ticket__passenger_standard);
        passengersStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number picker comes back through onDialogNumberSet, which switches on the
                // reference id set below.
                numberPickerInput = view.getId();
                // The picker hides the sign and decimal controls, so it only returns whole,
                // non-negative numbers.
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setPlusMinusVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(TimetableDetailsFragment.this)
                        .setDecimalVisibility(View.INVISIBLE)
                        .setReference(R.id.fragment_buy_ticket__passenger_standard)
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light);
                npb.show();
            }
        });

        passengersInfant = (TextView) view.findViewById(R.id.fragment_buy_ticket__passenger_infant);
        passengersInfant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberPickerInput = view.getId();
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setPlusMinusVisibility(View.INVISIBLE)
                        .setDecimalVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(TimetableDetailsFragment.this)
                        .setReference(R.id.fragment_buy_ticket__passenger_infant)
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light);
                npb.show();
            }
        });

        passengersKid = (TextView) view.findViewById(R.id.fragment_buy_ticket__passenger_kid);
        passengersKid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberPickerInput = view.getId();
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setPlusMinusVisibility(View.INVISIBLE)
                        .setDecimalVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(TimetableDetailsFragment.this)
                        .setReference(R.id.fragment_buy_ticket__passenger_kid)
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light);
                npb.show();
            }
        });

        passengersYoungAdult = (TextView) view.findViewById(R.id.fragment_buy_ticket__passenger_young_adults);
        passengersYoungAdult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberPickerInput = view.getId();
                NumberPickerBuilder npb = new NumberPickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setPlusMinusVisibility(View.INVISIBLE)
                        .setDecimalVisibility(View.INVISIBLE)
                        .addNumberPickerDialogHandler(TimetableDetailsFragment.this)
                        .setReference(R.id.fragment_buy_ticket__passenger_young_adults)
                        .setStyleResId(R.style.BetterPickersDialogFragment_Light);
                npb.show();
            }
        });

        passengerStandardTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_tooltip);
        passengerStandardTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tooltip is built and shown on first click; later clicks reuse the same
                // instance and toggle it.
                if (passengersStandardTooltip == null)
                    passengersStandardTooltip = new Tooltip.Builder(passengerStandardTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_adult)
                            .setDismissOnClick(true)
                            .setCancelable(true).setGravity(Gravity.TOP).show();
                else {
                    if (passengersStandardTooltip.isShowing()) passengersStandardTooltip.dismiss();
                    else passengersStandardTooltip.show();
                }
            }
        });

        passengerInfantTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_infant_tooltip);
        passengerInfantTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passengersInfantTooltip == null)
                    passengersInfantTooltip = new Tooltip.Builder(passengerInfantTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_infant)
                            .setDismissOnClick(true)
                            .setCancelable(true).setGravity(Gravity.TOP).show();
                else {
                    if (passengersInfantTooltip.isShowing()) passengersInfantTooltip.dismiss();
                    else passengersInfantTooltip.show();
                }
            }
        });

        passengerKidTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_child_tooltip);
        passengerKidTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passengersKidTooltip == null)
                    passengersKidTooltip = new Tooltip.Builder(passengerKidTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_child)
                            .setDismissOnClick(true)
                            .setCancelable(true).setGravity(Gravity.TOP).show();
                else {
                    if (passengersKidTooltip.isShowing()) passengersKidTooltip.dismiss();
                    else passengersKidTooltip.show();
                }
            }
        });

        passengerYoungAdultTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_youth_tooltip);
        passengerYoungAdultTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passengersYoungAdultTooltip == null)
                    passengersYoungAdultTooltip = new Tooltip.Builder(passengerYoungAdultTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_young)
                            .setDismissOnClick(true)
                            .setCancelable(true).setGravity(Gravity.TOP).show();
                else {
                    if (passengersYoungAdultTooltip.isShowing()) passengersYoungAdultTooltip.dismiss();
                    else passengersYoungAdultTooltip.show();
                }
            }
        });

        // Every view creation ends by reloading data, so a rebuilt view always sends a fresh
        // request for the stored dates.
        loadData();
        // Must follow loadData, which recomputes the windows and API ranges this reads.
        manageButtons();
    }

    /**
     * Rejects a chosen flight that departs before now, using the first flight of each connection.
     * The inbound flight is checked only on a return trip. A return trip also fails when the
     * outbound first flight departs later than the inbound one. Each failure shows its own
     * message.
     */
    private boolean checkDates(Connection outbound, Connection inbound) {
        // The current time comes from the device clock; comparing epoch milliseconds makes the
        // time zone irrelevant here.
        Calendar c = Calendar.getInstance();
        if (outbound.getFlightList().get(0).getDepartureDate().toDate().getTime() < c.getTimeInMillis() || (state == TWOWAYS && inbound.getFlightList().get(0).getDepartureDate().toDate().getTime() < c.getTimeInMillis())) {
            Crouton.makeText(getActivity(), activity.getString(R.string.fragment_timetable_details__msg_wrong_departure_date), Style.INFO).show();
            return false;
        } else if (state == TWOWAYS && outbound.getFlightList().get(0).getDepartureDate().toDate().getTime() > inbound.getFlightList().get(0).getDepartureDate().toDate().getTime()) {
            Crouton.makeText(getActivity(), activity.getString(R.string.fragment_timetable_details__msg_wrong_return_date), Style.INFO).show();
            return false;
        }
        return true;
    }

    /**
     * Rules checked in order, each with its own message. There must be at least one adult or
     * youth. Children need at least one adult. Adults, children and youths together may not exceed
     * nine, with infants left out of that sum. Infants may not outnumber adults. Example: 3
     * adults, 4 children and 3 youths make 10 and fail. 0 adults with 2 youths passes the first
     * rule. 0 adults, 1 youth and 1 child fails it. 2 adults with 3 infants fails the last rule.
     */
    private boolean checkPassengers() {
        if ((passengersStandardCount == 0 && passengersYoungAdultCount == 0) || (passengersKidCount > 0 && passengersStandardCount == 0)) {
            Crouton.makeText(getActivity(), activity.getString(R.string.miss_passengers), Style.INFO).show();
            return false;
        } else if ((passengersStandardCount + passengersKidCount + passengersYoungAdultCount) > 9) {
            Crouton.makeText(getActivity(), activity.getString(R.string.manyPassengers), Style.INFO).show();
            return false;
        } else if (passengersStandardCount < passengersInfantCount) {
            Crouton.makeText(getActivity(), activity.getString(R.string.manyInfants), Style.INFO).show();
            return false;
        } else return true;
    }

    /**
     * Refreshes what depends on the current filters: each no-flights label from its adapter's
     * filtered count, and each date label from its window end.
     */
    private void setupStuff() {
        if (connectionAdapterOutbound.getCount() == 0)
            noFlightsReturnTextView.setVisibility(View.VISIBLE);
        else noFlightsReturnTextView.setVisibility(View.GONE);

        if (connectionAdapterInbound.getCount() == 0)
            noFlightsDepartureTextView.setVisibility(View.VISIBLE);
        else noFlightsDepartureTextView.setVisibility(View.GONE);

        // The window end is the chosen date plus one day minus one second, so it shows the day of
        // the chosen date rather than the day after.
        dateDepartureTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(inboundDateTo.getTime()));
        dateBackDepartureTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(outboundDateTo.getTime()));
    }

    /**
     * Shows each day-step arrow only while the shifted window stays within the fetched API range.
     * before() and after() compare instants, so testCalendar's default time zone only affects the
     * one-day step across a daylight-saving change. From the initial window the minus arrows allow
     * seven steps back and the plus arrows seven steps forward before they hide.
     */
    private void manageButtons() {
        // The default-zone calendar receives instants via setTime, and before and after then
        // compare it with the UTC calendars by instant.
        Calendar testCalendar = Calendar.getInstance();

        testCalendar.setTime(outboundDateFrom.getTime());
        testCalendar.add(Calendar.DATE, -1);
        if (!testCalendar.before(outboundDateFromApi)) arrivalMinusDay.setVisibility(View.VISIBLE);
        else arrivalMinusDay.setVisibility(View.GONE);

        testCalendar.setTime(outboundDateTo.getTime());
        testCalendar.add(Calendar.DATE, 1);
        if (testCalendar.after(outboundDateToApi)) arrivalPlusDay.setVisibility(View.GONE);
        else arrivalPlusDay.setVisibility(View.VISIBLE);

        testCalendar.setTime(inboundDateFrom.getTime());
        testCalendar.add(Calendar.DATE, -1);
        if (!testCalendar.before(inboundDateFromApi)) departureMinusDay.setVisibility(View.VISIBLE);
        else departureMinusDay.setVisibility(View.GONE);

        testCalendar.setTime(inboundDateTo.getTime());
        testCalendar.add(Calendar.DATE, 1);
        if (testCalendar.after(inboundDateToApi)) departurePlusDay.setVisibility(View.GONE);
        else departurePlusDay.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the class list for the current route. If the chosen class is not offered, the first
     * listed class replaces it. Membership follows TravelClass.equals. A null choice is left null.
     */
    private void checkClassesForAirports() {
        travelClassList = TravelClassList.getClassesList(getActivity(), arrivalAirport, departureAirport);
        if (travelClass != null && !travelClassList.contains(travelClass))
            travelClass = travelClassList.get(0);
    }

    /**
     * Recomputes all windows from the stored dates, undoing any arrow shifts. It clears both
     * adapters, cancels the previous request, and asks for both directions over the widened API
     * ranges. It must run after the airports and state are set, which it reads.
     */
    private void loadData() {
        setDateFrom(dateFrom.getTime());
        setDateTo(dateTo.getTime());

        connectionAdapterOutbound.setDateFilter(outboundDateFrom, outboundDateTo);
        connectionAdapterInbound.setDateFilter(inboundDateFrom, inboundDateTo);

        // Runs before the adapters are cleared and the request is sent, so the labels show the new
        // window dates while loading.
        setupStuff();

        connectionAdapterInbound.removeAll();
        connectionAdapterOutbound.removeAll();

        // Cancelling first keeps a slower earlier response from filling the freshly cleared
        // adapters.
        if (lastRequest != null) lastRequest.cancel();
        lastRequest = new FindConnectionsRequest(departureAirport.getAirportCode(),
                arrivalAirport.getAirportCode(),
                DateFormats.standardApiDateTimeFormat.format(outboundDateFromApi.getTime()),
                DateFormats.standardApiDateTimeFormat.format(outboundDateToApi.getTime()),
                DateFormats.standardApiDateTimeFormat.format(inboundDateFromApi.getTime()),
                DateFormats.standardApiDateTimeFormat.format(inboundDateToApi.getTime()),
                StringHelpers.getLanguage(),
                1,
                state);

        contentManager.execute(lastRequest, new FindConnectionsListener());
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // Pairs with start in onCreate; together with unregister it stops callbacks from reaching
        // a destroyed fragment.
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dates go crosswise, as setTimetableDetailsData reads them.
        outState.putSerializable("timetableDetailsData", new SetTimetableDetailsDataEvent(state, dateTo.getTime(), dateFrom.getTime(), arrivalAirport, departureAirport));
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }

    /**
     * Builds the inbound window from the given instant: both ends step back one second, then the
     * end moves forward one day. For midnight of day D this gives D minus one second to D plus one
     * day minus one second, so a connection at exactly midnight of D falls inside. The API range
     * then extends seven days further on each side.
     */
    public void setDateFrom(long dateFrom) {
        this.dateFrom = new Date(dateFrom);

        inboundDateFrom.setTime(this.dateFrom);
        inboundDateTo.setTime(this.dateFrom);
        inboundDateFrom.add(Calendar.SECOND, -1);
        inboundDateTo.add(Calendar.SECOND, -1);
        inboundDateTo.add(Calendar.DATE, 1);

        inboundDateFromApi.setTime(inboundDateFrom.getTime());
        inboundDateToApi.setTime(inboundDateTo.getTime());

        inboundDateFromApi.add(Calendar.DATE, -7);
        inboundDateToApi.add(Calendar.DATE, 7);
    }

    /**
     * Builds the outbound window and API range from the given instant, exactly as setDateFrom does
     * for the inbound side.
     */
    public void setDateTo(long dateTo) {
        this.dateTo = new Date(dateTo);

        outboundDateFrom.setTime(this.dateTo);
        outboundDateTo.setTime(this.dateTo);
        outboundDateFrom.add(Calendar.SECOND, -1);
        outboundDateTo.add(Calendar.SECOND, -1);
        outboundDateTo.add(Calendar.DATE, 1);

        outboundDateFromApi.setTime(outboundDateFrom.getTime());
        outboundDateToApi.setTime(outboundDateTo.getTime());

        outboundDateFromApi.add(Calendar.DATE, -7);
        outboundDateToApi.add(Calendar.DATE, 7);
    }

    public void setDepartureAirport(Airport departureAirport) {
        this.departureAirport = departureAirport;
    }

    public void setArrivalAirport(Airport arrivalAirport) {
        this.arrivalAirport = arrivalAirport;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The event's dateTo feeds the inbound window and its dateFrom the outbound one;
     * onSaveInstanceState writes them in the matching crossed order, so a save and restore leaves
     * every window where it was.
     */
    public void setTimetableDetailsData(SetTimetableDetailsDataEvent event) {
        setState(event.getState());
        setDateFrom(event.getDateTo());
        setDateTo(event.getDateFrom());
        setArrivalAirport(event.getDestinationAirport());
        setDepartureAirport(event.getDepartureAirport());
    }

    /**
     * Discards every row and rebuilds it from the adapters with no recycled view, so each change
     * costs a full redraw of both lists. Rows for which the adapter returns null are skipped.
     */
    private void refreshConnections() {
        inboundContainer.removeAllViews();
        outboundContainer.removeAllViews();
        for (int i = 0; i < connectionAdapterInbound.getCount(); i++) {
            View v = connectionAdapterInbound.getView(i, null, null);
            if (v != null) {
                // Captured as final so each row's click opens the connection it was built from,
                // not whichever one index i reaches last.
                final Connection c = connectionAdapterInbound.getItem(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFlightDialog(c);
                    }
                });
                inboundContainer.addView(v);
            }
        }
        for (int i = 0; i < connectionAdapterOutbound.getCount(); i++) {
            View v = connectionAdapterOutbound.getView(i, null, null);
            if (v != null) {
                final Connection c = connectionAdapterOutbound.getItem(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFlightDialog(c);
                    }
                });
                outboundContainer.addView(v);
            }
        }
    }

    /**
     * Marks the tapped connection with level 1 and redraws the rows. Tablets hand the details to
     * the host through SetConnectionDetailsEvent and then clear the marks in both adapters. Phones
     * open a popup, but only when none is visible, so quick repeated taps do not stack dialogs.
     */
    private void openFlightDialog(Connection c) {
        if (c.isInbound()) connectionAdapterInbound.setActive(c, 1);
        if (c.isOutbound()) connectionAdapterOutbound.setActive(c, 1);
        refreshConnections();
        if (TabletHelper.isTablet(getActivity())) {
            BusProvider.getInstance().post(new SetConnectionDetailsEvent(c, departureAirport.getAirportCode(), arrivalAirport.getAirportCode()));
            connectionAdapterInbound.deselectAll();
            connectionAdapterOutbound.deselectAll();
        } else if (timetablePopupFragment == null || (timetablePopupFragment != null && !timetablePopupFragment.isVisible())) {
            timetablePopupFragment = new TimetablePopupFragment();
            timetablePopupFragment.setData(new SetConnectionDetailsEvent(c, departureAirport.getAirportCode(), arrivalAirport.getAirportCode()));
            timetablePopupFragment.show(getChildFragmentManager(), "timetablePopup");
        }
    }

    @Override
    public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
        // The reference matches the id given to setReference when each picker was built; an
        // unknown reference changes nothing.
        switch (reference) {
            case R.id.fragment_buy_ticket__passenger_standard:
                if (number > 9) {
                    number = 9;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_buy_ticket__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                passengersStandardCount = number;
                passengersStandard.setText(String.valueOf(number));
                break;
            case R.id.fragment_buy_ticket__passenger_young_adults:
                if (number > 9) {
                    number = 9;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_buy_ticket__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                passengersYoungAdultCount = number;
                passengersYoungAdult.setText(String.valueOf(number));
                break;
            case R.id.fragment_buy_ticket__passenger_kid:
                if (number > 9) {
                    number = 9;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_buy_ticket__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                passengersKidCount = number;
                passengersKid.setText(String.valueOf(number));
                break;
            case R.id.fragment_buy_ticket__passenger_infant:
                if (number > 9) {
                    number = 9;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_buy_ticket__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                passengersInfantCount = number;
                passengersInfant.setText(String.valueOf(number));
                break;
        }
    }

    private class FindConnectionsListener extends GenericListener<ConnectionResponse> {
        @Override
        public void onError(SpiceException ex) {
            // Shows a specific message when the parsed error carries that code and a generic
            // download failure otherwise, then closes the activity four seconds later so the
            // message can be read first.
            ErrorResponse errorResponse = RequestHelper.getError(ex);
            // 2047: no connections found for the requested route
            if (errorResponse != null && errorResponse.checkError(2047))
                Crouton.makeText(getActivity(), activity.getString(R.string.fragment_timetable_details__msg_no_connections), Style.INFO).show();
            else
                Crouton.makeText(getActivity(), activity.getString(R.string.fragment_timetable_details__msg_cannot_download_timetable), Style.ALERT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // By then the fragment may be detached, so getActivity is checked before
                    // finishing.
                    if (getActivity() != null) getActivity().finish();
                }
            }, 4000);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onSuccess(ConnectionResponse response) {
            // Inbound is tested first, so a connection flagged both ways lands only in the inbound
            // adapter; one flagged neither way is dropped.
            for (Connection c : response.getConnections()) {
                if (c.isInbound()) connectionAdapterInbound.add(c);
                else if (c.isOutbound()) connectionAdapterOutbound.add(c);
            }
            // These lines only switch the labels on; setupStuff below then sets both labels from
            // the filtered counts.
            if (connectionAdapterInbound.getCount() == 0)
                noFlightsDepartureTextView.setVisibility(View.VISIBLE);
            if (connectionAdapterOutbound.getCount() == 0)
                noFlightsReturnTextView.setVisibility(View.VISIBLE);

            // Must come before refreshConnections on phones, where it swaps the progress layout
            // for the content that the rows are added to.
            showProgress(false);
            refreshConnections();
            setupStuff();
        }
    }

}
