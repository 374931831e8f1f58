/*
 * Drives a timetable search form: the user picks departure and arrival airports, a one-way or
 * two-way mode, and start and end dates, then the form opens TimetableDetailsActivity with those
 * choices. onCreate starts a SpiceManager request for the airport list, cached for one day per
 * market and language pair. Its GetAirportsListener fills in the airports saved from earlier
 * choices and then hides the progress view. Airport picks go out to FilterActivity and come back
 * as FilterableSelectedEvent on the Otto bus; requestState records which field asked, so the event
 * lands in the right one. Date picks come back through onDateSet, and datePickerInput records
 * which date view opened the picker.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.Collections;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.TimetableDetailsActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.events.SetTimetableDetailsDataEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Airport;
import pl.norletro.mobile.model.responses.AirportListResponse;
import pl.norletro.mobile.requests.GetAirportsRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.DateFormats;

public class TimetableFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Values for requestState, telling getFilters which airport field the next
     * FilterableSelectedEvent should fill.
     */
    private static final int DEPARTURE_AIRPORT = 0;
    private static final int ARRIVAL_AIRPORT = 1;

    /**
     * Values for state; ONEWAY hides the end date container, and checkDates then skips its date
     * order check.
     */
    public static final int TWOWAYS = 0;
    public static final int ONEWAY = 1;

    /**
     * Target id sent to FilterActivity and compared in getFilters, so selection events meant for
     * other screens are ignored.
     */
    private final int CURRENT_FRAGMENT = FilterFragment.TIMETABLE;

    private LinearLayout checkButton = null;

    /**
     * dateFrom starts as today and dateTo as three days later, both cut to midnight in onCreate;
     * yearFromNow, one year ahead, is the latest date either picker allows.
     */
    private Calendar dateFrom = Calendar.getInstance();
    private Calendar dateTo = Calendar.getInstance();
    private Calendar yearFromNow = Calendar.getInstance();
    private TextView dateFromTextView = null;
    private TextView dateToTextView = null;
    /**
     * Reference to this fragment for the anonymous click listeners, where this would mean the
     * listener, so the date picker reports back to onDateSet here.
     */
    private TimetableFragment fragment = null;
    private TextView departureAirportTextView = null;
    private TextView arrivalAirportTextView = null;
    private LinearLayout dateEndContainer = null;
    /**
     * View id of the date text view last clicked; onDateSet switches on it to decide which
     * calendar to change.
     */
    private int datePickerInput = 0;
    private Airport departureAirport = null;
    private Airport arrivalAirport = null;
    /**
     * Stays -1 until an airport field is clicked, so an airport event arriving before that changes
     * neither airport.
     */
    private int requestState = -1;
    private int state = TWOWAYS;
    private String marketCode = null;
    /**
     * Started in onCreate and told to stop in onDestroy.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private String defaultAirportCode = null;
    private SharedUserData userData = null;
    private String defaultArrivalAirportCode = null;
    private RadioGroup radioGroup;
    /**
     * True while the airport list loads; it outlives the view, so a view rebuilt mid-load still
     * shows the progress layout.
     */
    private Boolean progressState = false;
    private View view;
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    private Activity activity = null;

    public TimetableFragment() {
    }

    /**
     * Clearing trackEnabled makes TrackableFragment.onResume skip the next screen hit, which
     * happens for every FilterableSelectedEvent, before the target check.
     */
    @Subscribe
    public void getFilters(FilterableSelectedEvent event) {
        trackEnabled = false;
        ((OrientationFragmentActivity) getActivity()).noTrack = true;
        if (event.getTarget() == CURRENT_FRAGMENT) {
            if (event.getFilterable() instanceof Airport) {
                if (requestState == DEPARTURE_AIRPORT) {
                    departureAirport = (Airport) event.getFilterable();
                    // The picked code is saved as the default, which onCreate reads back the next
                    // time the fragment is created.
                    userData.saveDefaultDepartureAirportCode(departureAirport.getAirportCode());
                    setupTitles();
                }
            }

            if (event.getFilterable() instanceof Airport) {
                if (requestState == ARRIVAL_AIRPORT) {
                    arrivalAirport = (Airport) event.getFilterable();
                    userData.saveDefaultArrivalAirportCode(arrivalAirport.getAirportCode());
                    setupTitles();
                }
            }
            // Runs for every event aimed at this fragment, so the button colour follows the
            // airport pair.
            setupButton();
        }
    }

    /**
     * Called from the radio group listener; it can run before dateEndContainer is found, hence the
     * null checks in setupState.
     */
    public void setState(int state) {
        this.state = state;
        setupState();
    }

    private void setupState() {
        if (state == ONEWAY) {
            if (dateEndContainer != null) {
                dateEndContainer.setVisibility(View.GONE);
            }
        } else {
            if (dateEndContainer != null) {
                dateEndContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the text views without null checks, so it only works after setupViews has run; dates
     * are formatted with the market's standard date format.
     */
    private void setupTitles() {
        if (departureAirport != null) {
            departureAirportTextView.setText(departureAirport.getName());
        }

        if (arrivalAirport != null) {
            arrivalAirportTextView.setText(arrivalAirport.getName());
        }

        if (dateTo != null) {
            dateToTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateTo.getTime()));
        }
        if (dateFrom != null) {
            dateFromTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateFrom.getTime()));
        }
    }

    /**
     * The SpiceManager must be started before execute below. dateTo gets its three days added
     * before both calendars are cut to 00:00:00, e.g. created at 14:30 on the 10th gives dateFrom
     * 10th 00:00:00 and dateTo 13th 00:00:00.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_timetable__title;
        yearFromNow.add(Calendar.YEAR, 1);
        contentManager.start(getActivity());
        userData = SharedUserData.getInstance(getActivity());
        marketCode = SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode();
        BusProvider.getInstance().register(this);
        activity = getActivity();
        fragment = this;
        dateTo.add(Calendar.DAY_OF_MONTH, 3);
        dateFrom.set(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DATE),
                0, 0, 0);
        dateTo.set(dateTo.get(Calendar.YEAR), dateTo.get(Calendar.MONTH), dateTo.get(Calendar.DATE),
                0, 0, 0);

        // Codes saved by getFilters on an earlier visit; they are matched against the airport list
        // in GetAirportsListener.onSuccess.
        defaultAirportCode = userData.getDefaultDepartureAirportCode();
        defaultArrivalAirportCode = userData.getDefaultArrivalAirportCode();

        // The cache key joins market and language, so each pair is cached separately for one day.
        // The request itself sends both codes upper-cased. Progress shows until it is answered.
        progressState = true;
        contentManager.execute(
                new GetAirportsRequest(userData.getMarketOther().getMarketCode().toUpperCase(), userData.getLanguage().getLanguageCode().toUpperCase()),
                "airports_List" + userData.getMarketOther().getMarketCode() + userData.getLanguage().getLanguageCode(),
                DurationInMillis.ONE_DAY, new GetAirportsListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_timetable, null);

        setupViews();
        setupTitles();
        setupButton();
        if (progressState) {
            getContentView().setVisibility(View.GONE);
            getProgressView().setVisibility(View.VISIBLE);
        }
        return view;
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
     * Records the flag as well, so onCreateView and setupViews can restore the same visibility on
     * a new view.
     */
    @Override
    public void showProgress(boolean show) {
        progressState = show;
        super.showProgress(show);
    }

    /**
     * Unregisters from the bus so selection events no longer reach a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    /**
     * Finds every view and wires its listener; the fields it sets are what setupTitles,
     * setupButton and setupState rely on.
     */
    private void setupViews() {

        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_timetable__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_timetable__content);

        // The form stays hidden while the airport list loads, until GetAirportsListener calls
        // showProgress(false), on success or error; a view rebuilt after that shows it at once.
        getContentView().setVisibility(progressState ? View.GONE : View.VISIBLE);
        getProgressView().setVisibility(progressState ? View.VISIBLE : View.GONE);

        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_timetable_container__radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                switch (checkedId) {
                    case R.id.fragment_timetable_container__radio1: {
                        setState(TWOWAYS);
                        break;
                    }
                    case R.id.fragment_timetable_container__radio2: {
                        setState(ONEWAY);
                        break;
                    }
                }
            }
        });
        // Selects the two-way button; when that changes the checked id, the listener above sets
        // state to TWOWAYS.
        radioGroup.check(R.id.fragment_timetable_container__radio1);

        dateEndContainer = (LinearLayout) view.findViewById(R.id.fragment_timetable__date_end_container);
        departureAirportTextView = (TextView) view.findViewById(R.id.fragment_timetable__from);
        arrivalAirportTextView = (TextView) view.findViewById(R.id.fragment_timetable__to);

        departureAirportTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records which field asked before FilterActivity opens; its pick comes back
                // through getFilters.
                requestState = DEPARTURE_AIRPORT;
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                bundle.putInt("target", CURRENT_FRAGMENT);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        arrivalAirportTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestState = ARRIVAL_AIRPORT;
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                bundle.putInt("target", CURRENT_FRAGMENT);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        dateToTextView = (TextView) view.findViewById(R.id.fragment_timetable__date_end);
        dateToTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is fragment_timetable__date_end, matching that case in onDateSet.
                datePickerInput = v.getId();
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setOnDateSetListener(fragment);
                newFragment.setTime(dateTo);
                // The start date is the minimum, so the end picker cannot go before it; the start
                // picker below has only a maximum.
                newFragment.setMinDate(dateFrom.getTime());
                newFragment.setMaxDate(yearFromNow.getTime());
                newFragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });

        dateFromTextView = (TextView) view.findViewById(R.id.fragment_timetable__date_start);
        dateFromTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePickerInput = v.getId();
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setOnDateSetListener(fragment);
                newFragment.setTime(dateFrom);
                newFragment.setMaxDate(yearFromNow.getTime());
                newFragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });

        checkButton = (LinearLayout) view.findViewById(R.id.fragment_timetable__search_button);
        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A search needs both airports, two different airport codes and, in two-way mode,
                // a start date no later than the end date; in one-way mode dateTo is still sent.
                if (isButtonActive()) {
                    if (validateAirports()) {
                        if (checkDates()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("timetableDetailsData", new SetTimetableDetailsDataEvent(state,
                                    dateFrom.getTimeInMillis(), dateTo.getTimeInMillis(), arrivalAirport,
                                    departureAirport));
                            Intent intent = new Intent(getActivity(), TimetableDetailsActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            ((MainActivity) getActivity()).noTrack = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true when either airport is missing; only when both are set does it compare codes
     * and show the INFO crouton on a match.
     */
    private boolean validateAirports() {
        boolean result = true;
        if (departureAirport != null && arrivalAirport != null) {
            if (departureAirport.getAirportCode().equals(arrivalAirport.getAirportCode())) {
                result = false;
                Crouton.makeText(
                        getActivity(),
                        activity.getString(R.string.fragment_buy_ticket__msg_departure_and_arrival_airport_must_be_different),
                        de.keyboardsurfer.android.widget.crouton.Style.INFO).show();
            }
        }
        return result;
    }

    private boolean isButtonActive() {
        if (arrivalAirport != null && departureAirport != null) {
            return true;
        }
        return false;
    }

    /**
     * Compares exact instants from a copy of dateFrom, so equal dates pass; in one-way mode it
     * always returns true.
     */
    private boolean checkDates() {
        boolean result = true;
        if (state != ONEWAY) {
            Calendar testCalendar = Calendar.getInstance();
            testCalendar.setTime(dateFrom.getTime());

            if (testCalendar.compareTo(dateTo) > 0) {
                Crouton.makeText(getActivity(),
                        activity.getString(R
                                .string.fragment_timetable__msg_return_date_cannot_be_earilier_than_departure_date),
                        de.keyboardsurfer.android.widget.crouton.Style.INFO).show();
                result = false;
            }
        }
        return result;
    }

    /**
     * Dark red when both airports are set, gray otherwise; it only signals, since the click
     * handler checks isButtonActive again itself.
     */
    private void setupButton() {
        if (isButtonActive() && checkButton != null) {
            checkButton.setBackgroundDrawable(getActivity().getResources().getDrawable(
                    R.drawable.button_darkred));
        } else {
            checkButton.setBackgroundDrawable(getActivity().getResources().getDrawable(
                    R.drawable.button_gray));
        }
    }

    /**
     * A new start date after the end date drags the end date to the same day, and the reverse for
     * a new end date. For example, with dateTo on the 13th, picking the 15th as start moves dateTo
     * to the 15th. The three-argument set keeps the midnight time already stored.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        switch (datePickerInput) {
            case R.id.fragment_timetable__date_start: {
                dateFrom.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                if (dateFrom.compareTo(dateTo) > 0) {
                    dateTo.set(year, monthOfYear, dayOfMonth);
                }
                break;
            }
            case R.id.fragment_timetable__date_end: {
                dateTo.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                if (dateFrom.compareTo(dateTo) > 0) {
                    dateFrom.set(year, monthOfYear, dayOfMonth);
                }
                break;
            }
        }

        setupTitles();
        setupButton();
    }

    private class GetAirportsListener extends GenericListener<AirportListResponse> {

        @Override
        public void onError(SpiceException ex) {
            showProgress(false);
        }

        @Override
        public void onSuccess(final AirportListResponse result) {
            // Sorts by the natural ordering of Airport, so the fallback below takes the first
            // airport in that order.
            Collections.sort(result.getAirports());
            // Saved codes are applied only when a saved departure code exists, and only to fields
            // still null, so picks made during loading are kept; a null arrival code matches
            // nothing.
            if (defaultAirportCode != null) {
                for(Airport airport : result.getAirports()) {
                    if (airport.getAirportCode().equals(defaultAirportCode) && departureAirport == null) {
                        departureAirport = airport;
                    }
                    if (airport.getAirportCode().equals(defaultArrivalAirportCode) && arrivalAirport == null) {
                        arrivalAirport = airport;
                    }
                }
            }
            // The arrival falls back to the first airport; the departure has no fallback, so
            // without a saved code the button stays gray.
            if (arrivalAirport == null && result.getAirports().size() > 0) {
                arrivalAirport = result.getAirports().get(0);
            }
            setupTitles();
            setupButton();
            // Hides progress only after titles and button are updated, so the form appears filled.
            showProgress(false);
        }
    }
}
