/*
 * Runs a flight-search form: it loads the market's airport list, fills in default airports, dates
 * and class, and lets the user change them through FilterActivity, a date-picker dialog and an
 * in-place passenger panel. It then opens BuyTicketWebviewActivity with a single-route or
 * multicity request model. Picker results come back as FilterableSelectedEvent on the event bus,
 * and requestState records which field the open picker serves, so it must be set before each
 * picker starts. When the airports load, a second request fetches up to three recent searches,
 * shown as tappable slots that refill the form or can be deleted. Each change to airports, class,
 * dates, promo code or mode recomputes the search button's colour in setupButton, and multicity
 * mode hands its legs to MulticityAdapter through the MulticityPicker methods this class
 * implements.
 */
package pl.norletro.mobile.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;
import com.tooltip.Tooltip;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.BuyTicketWebviewActivity;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.PromotionDetailsActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.adapters.MulticityAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.TravelClassList;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.interfaces.MulticityPicker;
import pl.norletro.mobile.model.Airport;
import pl.norletro.mobile.model.LastSearchModel;
import pl.norletro.mobile.model.MulticityData;
import pl.norletro.mobile.model.MulticityRequestModel;
import pl.norletro.mobile.model.TravelClass;
import pl.norletro.mobile.model.TravelData;
import pl.norletro.mobile.model.requests.BookingRequestModel;
import pl.norletro.mobile.model.requests.LastSearchDeleteModel;
import pl.norletro.mobile.model.responses.AirportListResponse;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.model.responses.LastBookerSearchResponse;
import pl.norletro.mobile.model.responses.PromotionCodeResponse;
import pl.norletro.mobile.requests.CheckKdrRequest;
import pl.norletro.mobile.requests.DeleteLastSearchRequest;
import pl.norletro.mobile.requests.GetAirportsRequest;
import pl.norletro.mobile.requests.LastBookerSearchesRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.ConnectionHelper;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

/**
 * Fragment with booking widget for flights
 */
public class BuyTicketFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,MulticityPicker {

    /**
     * Values of the state field; getState and setState expose them, and handleNormalSearch sends a
     * return date only for TWOWAYS.
     */
    public final static int TWOWAYS = 0;
    public final static int ONEWAY = 1;

    /**
     * Values of requestState, telling getFilters which field a returned Airport belongs to.
     */
    private static final int DEPARTURE_AIRPORT = 0;
    private static final int ARRIVAL_AIRPORT = 1;
    private static final int MULTICITY_AIRPORT = 2;

    /**
     * Sent as "target" with every picker launch; getFilters drops any event whose target differs,
     * so picks made for other screens are not applied here.
     */
    private final int CURRENT_FRAGMENT = 11;
    private Activity activity;
    private int state = TWOWAYS;

    /**
     * Starts at -1, which matches no case, so an Airport event that arrives before any picker was
     * opened changes nothing.
     */
    private int requestState = -1;
    /**
     * Whether the promo-code field is expanded; handleNormalSearch sends the code only while this
     * is true. Being a field, it outlives view recreation, and setupViews reads it to restore the
     * field's visibility.
     */
    private boolean checked = false;
    /**
     * Set to false by the Polish-market text watcher when the promo text is rejected; while false,
     * isButtonActive returns false for the single-route search.
     */
    private boolean isPromoCodeCorrect = true;
    private LinearLayout progressLayout;
    /**
     * Sorted airport list from GetAirportsListener; null until that request succeeds. History
     * slots look codes up in it, and a tap on a slot does nothing while it is null.
     */
    private List<Airport> airports;
    private LinearLayout contentLayout;
    /**
     * Both dates are UTC calendars. resetDateHours zeroes their time, and onCreate then moves
     * dateTo 7 days ahead, so a form opened on the 10th starts with the 10th and the 17th at
     * midnight.
     */
    private Calendar dateFrom = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar dateTo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Upper bound for both date pickers, set one year ahead in onCreate; it keeps the current time
     * of day and the local zone.
     */
    private Calendar yearFromNow = Calendar.getInstance();
    /**
     * View id of the date field that the open dialog edits; setDate switches on it, so it must be
     * set before the dialog is shown or before setDate is called directly.
     */
    private int datePickerInput = 0;
    private int numberPickerInput = 0;
    /**
     * Passenger counts. The stepper buttons keep each count between 0 and 9, and checkPassengers
     * enforces the combined rules. The form starts with one adult.
     */
    private int passengersStandardCount = 1;
    private int passengersInfantCount = 0;
    private int passengersChildrenCount = 0;
    private int passengersYouthCount = 0;
    private View view;
    private TextView searchHistoryLabel;
    private NestedScrollView bookerScrollView;
    private LinearLayout searchHistoryContainer;
    private FrameLayout searchHistoryContent;
    private HorizontalScrollView lastSearchesScrollView;
    private LinearLayout leftScrollArrow;
    private LinearLayout rightScrollArrow;
    private LinearLayout searchHistory1st, searchHistory2nd, searchHistory3rd;
    /**
     * Runs every network request of this screen; it is started in onCreate and stopped in
     * onDestroy, so listeners only get callbacks in between.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private TextView dateFromTextView;
    private TextView dateToTextView;
    private Airport arrivalAirport;
    private Airport departureAirport;
    private TravelClass travelClass;
    private RadioGroup radioGroup;
    private RadioButton multicityRadioButton;
    private LinearLayout airportPickersContainer, datePickersContainer, promocodeContainer, kdrContainer;
    private String marketCode;
    private TextView departureAirportTextView;
    private TextView destinationAirportTextView;
    private TextView travelClassTextView;
    private TextView passengersLabel;
    private TextView passengersCount;
    private TextView passengersStandard;
    private TextView passengersYouth;
    private TextView passengersChild;
    private TextView passengersInfant;
    private ImageView passengerStandardTooltipImage, passengerYouthTooltipImage, passengerChildTooltipImage, passengerInfantTooltipImage;
    private LinearLayout arrivalDate;
    private EditText promotionCode;
    private EditText kdrNumber;
    private RelativeLayout showPromotionCode;
    private SharedUserData userData;
    /**
     * Starts as true, so a view created before the airports arrive shows the progress layout.
     * showProgress keeps it in step, and the search button skips a new KDR check while it is true.
     */
    private Boolean progressState = true;
    private FrameLayout offlineMessage;
    private TextView passengersErrorText;
    private ImageView closePassengerDialog;
    private LinearLayout searchButton;
    private RelativeLayout showKdr;
    /**
     * Multicity legs restored from SharedUserData; the same list is passed to MulticityAdapter and
     * saved back when a multicity search starts.
     */
    private List<MulticityData> multicityData;
    private RecyclerView multicityRecyclerView;
    private MulticityAdapter multicityAdapter;
    /**
     * Holds one entry, mapping a leg position to field 0 (departure) or 1 (destination).
     * openPickerForField writes it and getFilters reads index 0.
     */
    private SparseIntArray multicityPickerData;

    private Tooltip passengersStandardTooltip, passengersYouthTooltip, passengersChildTooltip, passengersInfantTooltip;
    /**
     * Airport codes remembered from earlier picks. They are read once in onCreate and matched
     * against the loaded list in GetAirportsListener.
     */
    private String defaultAirportCode;
    private String defaultArrivalAirportCode;
    private TextView passengerAdultLabel;
    private TextView passengerYouthLabel;
    private TextView passengerChildLabel;
    private TextView passengerInfantLabel;
    /**
     * Lets onResume refresh the history only after a real pause; on the first resume the history
     * load is chained from the airport request instead.
     */
    private boolean wasPaused = false;


    /**
     * Classes allowed for the current airport pair, filled by checkClassesForAirports; it stays
     * null until both airports are set, and the class picker refuses to open while it is null.
     */
    private ArrayList<TravelClass> travelClassList;

    /**
     * Bus subscriber that applies a picker result; fillSearchHistory also calls it directly to
     * refill the form. It assumes the host is an OrientationFragmentActivity, because the cast
     * throws for any other host.
     */
    @Subscribe
    public void getFilters(FilterableSelectedEvent event) {

        trackEnabled = false;
        ((OrientationFragmentActivity) getActivity()).noTrack = true;

        // A history tap builds events with CURRENT_FRAGMENT, so those pass this check as well.
        if (event.getTarget() == CURRENT_FRAGMENT) {

            // Each airport pick is saved as the new default and then re-checks the class list, so
            // the chosen class stays within the classes offered for the new pair.
            if (event.getFilterable() instanceof Airport && requestState == DEPARTURE_AIRPORT) {
                departureAirport = (Airport)event.getFilterable();
                userData.saveDefaultDepartureAirportCode(departureAirport.getAirportCode());
                setupTitles();
                checkClassesForAirports();
            } else if (event.getFilterable() instanceof Airport && requestState == ARRIVAL_AIRPORT) {
                arrivalAirport = (Airport)event.getFilterable();
                userData.saveDefaultArrivalAirportCode(arrivalAirport.getAirportCode());
                setupTitles();
                checkClassesForAirports();
            }

            else if (event.getFilterable() instanceof Airport && requestState == MULTICITY_AIRPORT) {
                Airport mcAirport = (Airport)event.getFilterable();
                // keyAt(0) and valueAt(0) read the single entry stored by openPickerForField: the
                // leg index and which of its two airports to set.
                MulticityData data = multicityData.get(multicityPickerData.keyAt(0));
                // value 0 marks the departure field, 1 the destination field
                switch (multicityPickerData.valueAt(0)) {
                    case 0:
                        data.setDepartureAirport(mcAirport);
                        break;
                    case 1:
                        data.setDestinationAirport(mcAirport);
                        break;
                }
                // The whole list is refreshed rather than only the changed leg.
                multicityRecyclerView.getAdapter().notifyDataSetChanged();
            }

            else if (event.getFilterable() instanceof TravelClass) {
                // Class results are taken whatever requestState holds, because the class picker
                // sends a TravelClass and not an Airport.
                travelClass = (TravelClass)event.getFilterable();
                setupTitles();
            }
            // Runs after every event aimed at this fragment, so the button colour follows each
            // change.
            setupButton();
        }
    }

    /**
     * Called for a multicity leg's airport field. A new map replaces the old one, so only the
     * latest request is remembered when the result comes back.
     */
    @Override
    public void openPickerForField(int position, int field) {
        multicityPickerData = new SparseIntArray();
        multicityPickerData.put(position, field);
        // Every airport picker in this class sends "state" 2, and the class picker sends 1
        // together with the class list.
        requestState = MULTICITY_AIRPORT;
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        Bundle bund = new Bundle();
        bund.putInt("state", 2);
        bund.putInt("target", CURRENT_FRAGMENT);
        intent.putExtras(bund);
        startActivity(intent);
    }

    /**
     * Runs only when both airports are set. If the current class is not in the new list, it falls
     * back to the list's first entry; a null class stays null.
     */
    private void checkClassesForAirports(){
        if (arrivalAirport != null && departureAirport != null) {
            travelClassList = TravelClassList.getClassesList(getActivity(), arrivalAirport, departureAirport);
            if (travelClass != null) {
                if (!travelClassList.contains(travelClass)){
                    travelClass = travelClassList.get(0);
                    setupTitles();
                }
            }
        }
    }
    /**
     * Each label is updated only for a non-null value, so a label keeps its earlier text until
     * that value exists.
     */
    private void setupTitles() {
        if (departureAirport != null) {
            departureAirportTextView.setText(departureAirport.getName());
        }
        if (arrivalAirport!=null){
            destinationAirportTextView.setText(arrivalAirport.getName());
        }
        if (travelClass != null){
            travelClassTextView.setText(travelClass.getName());
        }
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
     * Records the flag before delegating so that onCreateView, the KDR check and the history
     * listener can read the current progress state.
     */
    @Override
    public void showProgress(boolean show) {
        progressState = show;
        super.showProgress(show);
    }

    /**
     * The order matters: resetDateHours runs before dateTo gains 7 days, so both dates stay at
     * midnight. The bus registration here is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentTitle = R.string.fragment_buy_ticket__title;

        resetDateHours();
        yearFromNow.add(Calendar.YEAR, 1);
        contentManager.start(getActivity());
        travelClass = TravelClassList.getDefaultClass(getActivity());
        dateTo.add(Calendar.DATE, 7);
        userData = SharedUserData.getInstance(getActivity());
        marketCode = userData.getMarketOther().getMarketCode();
        activity = getActivity();
        BusProvider.getInstance().register(this);
        defaultAirportCode = userData.getDefaultDepartureAirportCode();
        defaultArrivalAirportCode = userData.getDefaultArrivalAirportCode();
        // The airport list is cached per market and language for one day; for market "pl" and
        // language "en" the key is "airports_Listplen". Its listener then chains the history
        // request.
        contentManager.execute(new GetAirportsRequest(userData.getMarketOther().getMarketCode().toUpperCase(),
            userData.getLanguage().getLanguageCode().toUpperCase()),
            "airports_List" + userData.getMarketOther().getMarketCode() + userData.getLanguage().getLanguageCode(),
            DateUtils.DAY_IN_MILLIS, new GetAirportsListener());

        // Restored legs with a departure date before now are moved to the current moment; each leg
        // gets its own clone, so legs never share one Calendar.
        multicityData = SharedUserData.getInstance(getContext()).getMulticity();
        if(multicityData == null){
            multicityData = new ArrayList<>();
        } else {
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            for (MulticityData multicityDataElement : multicityData) {
                if (multicityDataElement.getDepartureDate().before(today)) {
                    multicityDataElement.setDepartureDate((Calendar) today.clone());
                }
            }
        }
    }

    /**
     * Builds the view from cached state each time it is created: the button colour, titles, dates
     * and round-trip mode. Progress is shown again if loading has not finished, and the offline
     * banner is decided once, at creation.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buy_ticket_v2, null);
        setupViews();
        setupButton();
        setupTitles();
        setDatesText();
        setState(TWOWAYS);

        if (progressState) {
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        if (!ConnectionHelper.isOnline(activity)){
            offlineMessage.setVisibility(View.VISIBLE);
        } else {
            offlineMessage.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Reloads the recent searches when returning from a pause, for example after a search page
     * opened by this screen has closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(wasPaused) {
            contentManager.execute(new LastBookerSearchesRequest(userData), new LastBookerSearchesListener());
        }
        wasPaused = false;
    }

    /**
     * Unregisters from the bus before stopping requests, so no picker event or request callback
     * reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        wasPaused = true;
        super.onPause();
    }

    /**
     * Shows at most one message and returns whether the dates may be searched. The tester is now
     * minus one day in local time, so a departure at or before that instant is rejected: on
     * Tuesday at 14:00 in a UTC zone, Monday 00:00 fails and Tuesday 00:00 passes.
     */
    private boolean checkDates() {
        boolean areDatesChecked = false;
        Calendar dateTester = Calendar.getInstance();
        dateTester.add(Calendar.DATE,-1);
        if (dateFrom.compareTo(dateTester) <= 0) {
            Crouton.makeText(getActivity(), activity.getString(R.string.fragment_buy_ticket__msg_departure_date_cannot_be_earlier_than_today),
                    Style.INFO).show();
        } else {
            if (state == ONEWAY) {
                areDatesChecked = true;
            } else {
                // The tester is reused as a copy of the departure date; a return on the same day
                // as departure compares equal and passes.
                dateTester.setTime(dateFrom.getTime());
                if (dateTester.compareTo(dateTo) > 0) {
                    Crouton.makeText(getActivity(),
                            activity.getString(R.string.fragment_buy_ticket__msg_return_date_cannot_be_earlier_than_departure_date),
                            Style.INFO).show();
                } else {
                    areDatesChecked = true;
                }
            }
        }
        return areDatesChecked;
    }

    /**
     * Binds every view and listener of the form. It reads userData, marketCode and multicityData,
     * so it must run after onCreate has set them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        // Returning false leaves each touch unconsumed, so normal touch handling still takes
        // place.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        searchHistoryContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_container);
        airportPickersContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__airports_pickers_container);
        datePickersContainer = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__date_pickers_container);
        promocodeContainer = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__promocode_container);
        kdrContainer = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__kdr_container);
        multicityRecyclerView = (RecyclerView)view.findViewById(R.id.fragment_buy_ticket__multicity_recyclerview);


        // The adapter gets this fragment as its picker handler, so its airport fields come back
        // through openPickerForField and getFilters.
        multicityAdapter = new MulticityAdapter();
        multicityAdapter.setMulticityList(multicityData);
        multicityAdapter.setPickerHandler(this);
        multicityAdapter.setMarketCode(marketCode);
        multicityAdapter.setFragmentManager(getFragmentManager());
        multicityAdapter.setActivity(getActivity());

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        multicityRecyclerView.setLayoutManager(manager);
        multicityRecyclerView.setAdapter(multicityAdapter);
        // Disabling nested scrolling makes the leg list scroll together with the outer
        // NestedScrollView instead of on its own.
        multicityRecyclerView.setNestedScrollingEnabled(false);
        multicityRecyclerView.setVisibility(View.GONE);

        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__progress);
        contentLayout = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__content);
        bookerScrollView = (NestedScrollView) view.findViewById(R.id.fragment_buy_ticket__main_booker);

        searchHistoryLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__search_history_label);
        searchHistoryContent = (FrameLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_content);
        lastSearchesScrollView = (HorizontalScrollView) view.findViewById(R.id.fragment_buy_ticket__search_history);
        leftScrollArrow = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__history_left_arrow);
        rightScrollArrow = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__history_right_arrow);
        searchHistoryLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__search_history_label);
        searchHistoryContent = (FrameLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_content);
        lastSearchesScrollView = (HorizontalScrollView) view.findViewById(R.id.fragment_buy_ticket__search_history);
        leftScrollArrow = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__history_left_arrow);
        rightScrollArrow = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__history_right_arrow);

        // The arrows exist only in some layouts; when they are missing, no scroll-arrow wiring is
        // done at all.
        if (null != leftScrollArrow) {
            leftScrollArrow.setVisibility(View.GONE);

            lastSearchesScrollView.setOnTouchListener(new View.OnTouchListener() {
                Rect rect = new Rect();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Arrow visibility is recomputed on each touch. The left arrow hides at scroll
                    // offset 0, and the right arrow hides when the child's right edge equals width
                    // plus offset: a 900 px child in a 600 px view scrolled by 300 counts as at
                    // the end.
                    if (lastSearchesScrollView.getScrollX() == 0){
                        leftScrollArrow.setVisibility(View.GONE);
                    }else {
                        leftScrollArrow.setVisibility(View.VISIBLE);
                    }
                    lastSearchesScrollView.getDrawingRect( rect );
                    if(lastSearchesScrollView.getChildAt(0).getRight() ==
                        lastSearchesScrollView.getWidth() + lastSearchesScrollView.getScrollX())
                        rightScrollArrow.setVisibility(View.GONE);
                    else
                        rightScrollArrow.setVisibility(View.VISIBLE);
                    // Returning false lets the scroll view handle the touch and keep scrolling.
                    return false;
                }
            });

            leftScrollArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting defers the scroll until after pending layout; the arrows are then
                    // set to match the edge just reached.
                    lastSearchesScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            lastSearchesScrollView.fullScroll(View.FOCUS_LEFT);
                            leftScrollArrow.setVisibility(View.GONE);
                            rightScrollArrow.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            rightScrollArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastSearchesScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            lastSearchesScrollView.fullScroll(View.FOCUS_RIGHT);
                            rightScrollArrow.setVisibility(View.GONE);
                            leftScrollArrow.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
        searchHistory1st = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_1st);
        searchHistory2nd = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_2nd);
        searchHistory3rd = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_3rd);


        departureAirportTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__from);
        RelativeLayout departureAirportPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__departure_airport_picker_open);
        departureAirportPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requestState is set before launching, so the airport that returns is stored as
                // departure.
                requestState = DEPARTURE_AIRPORT;
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle bund = new Bundle();
                bund.putInt("state", 2);
                bund.putInt("target", CURRENT_FRAGMENT);
                intent.putExtras(bund);
                startActivity(intent);
            }
        });

        destinationAirportTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__to);
        RelativeLayout destinationAirportPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__destination_airport_picker_open);
        destinationAirportPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same launch as the departure picker; only requestState differs, and that decides
                // where getFilters stores the result.
                requestState = ARRIVAL_AIRPORT;
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                Bundle bund = new Bundle();
                bund.putInt("state", 2);
                bund.putInt("target", CURRENT_FRAGMENT);
                intent.putExtras(bund);
                startActivity(intent);
            }
        });

        radioGroup = (RadioGroup)view.findViewById(R.id.fragment_buy_ticket_container__radiogroup);
        multicityRadioButton = (RadioButton)view.findViewById(R.id.fragment_buy_ticket_container__radio_multicity);
        // The multicity button sits outside this group, so choosing a round-trip or one-way option
        // leaves multicity mode and unchecks that button here. A clearCheck call also fires this
        // listener with id -1, which matches no case.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switchModeToMulticity(false);
               switch (checkedId){
                   case R.id.fragment_buy_ticket_container__radio1:
                       setState(TWOWAYS);
                       break;
                   case R.id.fragment_buy_ticket_container__radio2:
                       setState(ONEWAY);
                       break;
               }
                multicityRadioButton.setChecked(false);
            }
        });
        // Checking the round-trip option fires the listener above, so the form starts in TWOWAYS.
        radioGroup.check(R.id.fragment_buy_ticket_container__radio1);

        multicityRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // clearCheck fires the group listener, which unchecks this button and switches the
                // mode back. The setChecked(true) and switchModeToMulticity(true) that follow undo
                // that, so they must stay after clearCheck.
                if(isChecked){
                    radioGroup.clearCheck();
                    multicityRadioButton.setChecked(true);
                    switchModeToMulticity(true);
                    setupButton();

                }
            }
        });

        dateFromTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__date_start);

        RelativeLayout dateFromPicker = (RelativeLayout)view.findViewById(R.id.fragment_buy_ticket__departure_date_picker_open);
        dateFromPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The departure dialog has no lower limit here; a past date is caught later by
                // checkDates when search is pressed.
                datePickerInput = R.id.fragment_buy_ticket__date_start;
                DatePickerFragment fragment = new DatePickerFragment();
                fragment.setOnDateSetListener(BuyTicketFragment.this);
                fragment.setTime(dateFrom);
                fragment.setMaxDate(yearFromNow.getTime());
                fragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });
        dateToTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__date_end);

        RelativeLayout dateToPicker = (RelativeLayout)view.findViewById(R.id.fragment_buy_ticket__return_date_picker_open);
        dateToPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The return dialog starts no earlier than the departure date, and setDate still
                // moves the dates if they cross.
                datePickerInput = R.id.fragment_buy_ticket__date_end;
                DatePickerFragment fragment = new DatePickerFragment();
                fragment.setOnDateSetListener(BuyTicketFragment.this);
                fragment.setTime(dateTo);
                fragment.setMinDate(dateFrom.getTime());
                fragment.setMaxDate(yearFromNow.getTime());
                fragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });

        passengersLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__add_passenger);
        passengersCount = (TextView) view.findViewById(R.id.fragment_buy_ticket__passengers_count);

        final LinearLayout addPassengersDialog = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__add_passengers_dialog);
        passengersErrorText = (TextView) addPassengersDialog.findViewById(R.id.fragment_buy_ticket__passengers_error_text);

        closePassengerDialog = (ImageView)view.findViewById(R.id.fragment_buy_ticket__close_passengers_dialog);

        RelativeLayout passengersPicker = (RelativeLayout)view.findViewById(R.id.fragment_buy_ticket__passengers_picker_open);
        passengersPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only while hidden, clearing any earlier error. Tablets fade the panel in
                // and phones slide it up.
                if (addPassengersDialog.getVisibility()!= View.VISIBLE) {
                    passengersErrorText.setVisibility(View.GONE);
                    addPassengersDialog.setVisibility(View.VISIBLE);
                    addPassengersDialog
                            .startAnimation(
                                    AnimationUtils.loadAnimation(getContext(),
                                            TabletHelper.isTablet(getContext()) ? android.R.anim.fade_in : R.anim.slide_up_on));
                    closePassengerDialog.setVisibility(View.VISIBLE);
                }
            }
        });


        // The panel is hidden in onAnimationEnd, after the exit animation; hiding it at once would
        // cut the animation off. The close icon disappears immediately.
        closePassengerDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim =
                        AnimationUtils.loadAnimation(getContext(), TabletHelper.isTablet(getContext()) ? android.R.anim.fade_out : R.anim.slide_up_off);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        addPassengersDialog.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                addPassengersDialog.startAnimation(anim);

                closePassengerDialog.setVisibility(View.GONE);
            }
        });

        passengersStandard = (TextView)view.findViewById(R.id.fragment_buy_ticket__adult);
        // The four passenger rows follow one pattern: show the count, switch the label between
        // singular (exactly one) and plural, and step the count within 0 to 9.
        passengersStandard.setText(String.valueOf(passengersStandardCount));

        passengerAdultLabel = (TextView)view.findViewById(R.id.fragment_buy_ticket__adult_label);
        passengerAdultLabel.setText(passengersStandardCount == 1? R.string.passenger_type_Adult : R.string.adults_count);

        ImageView increaseAdultCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__adult_increase);
        increaseAdultCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 9 ceiling applies to this row alone; limits on the total are left to
                // checkPassengers on save or search.
                if (passengersStandardCount != 9) {
                    passengersStandard.setText(String.valueOf(++passengersStandardCount));
                    passengerAdultLabel.setText(passengersStandardCount == 1? R.string.passenger_type_Adult : R.string.adults_count);
                }
            }
        });
        ImageView decreaseAdultCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__adult_decrease);
        decreaseAdultCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersStandardCount != 0) {
                    passengersStandard.setText(String.valueOf(--passengersStandardCount));
                    passengerAdultLabel.setText(passengersStandardCount == 1? R.string.passenger_type_Adult : R.string.adults_count);
                }
            }
        });

        passengerStandardTooltipImage = (ImageView)view.findViewById(R.id.fragment_buy_ticket__passenger_tooltip);
        passengerStandardTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tooltip is built and shown on the first tap; later taps toggle the same
                // instance.
                if (passengersStandardTooltip == null){
                    passengersStandardTooltip = new Tooltip.Builder(passengerStandardTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_adult)
                            .setDismissOnClick(true)
                            .setCancelable(true)
                            .show();
                } else if (passengersStandardTooltip.isShowing()){
                    passengersStandardTooltip.dismiss();
                } else {
                    passengersStandardTooltip.show();
                }
            }
        });

        passengersYouth = (TextView)view.findViewById(R.id.fragment_buy_ticket__youth);
        passengersYouth.setText(String.valueOf(passengersYouthCount));

        passengerYouthLabel = (TextView)view.findViewById(R.id.fragment_buy_ticket__youth_label);
        passengerYouthLabel.setText(passengersYouthCount == 1? R.string.teenager : R.string.teenagers_count);

        ImageView increaseYouthCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__youth_increase);
        increaseYouthCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersYouthCount != 9) {
                    passengersYouth.setText(String.valueOf(++passengersYouthCount));
                    passengerYouthLabel.setText(passengersYouthCount == 1? R.string.teenager : R.string.teenagers_count);
                }
            }
        });
        ImageView decreaseYouthCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__youth_decrease);
        decreaseYouthCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersYouthCount != 0) {
                    passengersYouth.setText(String.valueOf(--passengersYouthCount));
                    passengerYouthLabel.setText(passengersYouthCount == 1? R.string.teenager : R.string.teenagers_count);
                }
            }
        });
        passengerYouthTooltipImage = (ImageView)view.findViewById(R.id.fragment_buy_ticket__passenger_youth_tooltip);
        passengerYouthTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passengersYouthTooltip == null){
                    passengersYouthTooltip = new Tooltip.Builder(passengerYouthTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_young)
                            .setDismissOnClick(true)
                            .setCancelable(true)
                            .show();
                } else if (passengersYouthTooltip.isShowing()){
                    passengersYouthTooltip.dismiss();
                } else {
                    passengersYouthTooltip.show();
                }
            }
        });

        passengersChild = (TextView)view.findViewById(R.id.fragment_buy_ticket__child);
        passengersChild.setText(String.valueOf(passengersChildrenCount));

        passengerChildLabel = (TextView)view.findViewById(R.id.fragment_buy_ticket__child_label);
        passengerChildLabel.setText(passengersChildrenCount == 1? R.string.passenger_type_Child : R.string.children);

        ImageView increaseChildCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__child_increase);
        increaseChildCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersChildrenCount != 9) {
                    passengersChild.setText(String.valueOf(++passengersChildrenCount));
                    passengerChildLabel.setText(passengersChildrenCount == 1? R.string.passenger_type_Child : R.string.children);
                }
            }
        });
        ImageView decreaseChildCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__child_decrease);
        decreaseChildCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersChildrenCount != 0) {
                    passengersChild.setText(String.valueOf(--passengersChildrenCount));
                    passengerChildLabel.setText(passengersChildrenCount == 1? R.string.passenger_type_Child : R.string.children);
                }
            }
        });
        passengerChildTooltipImage = (ImageView)view.findViewById(R.id.fragment_buy_ticket__passenger_child_tooltip);
        passengerChildTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passengersChildTooltip == null){
                    passengersChildTooltip = new Tooltip.Builder(passengerChildTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_child)
                            .setDismissOnClick(true)
                            .setCancelable(true)
                            .show();
                } else if (passengersChildTooltip.isShowing()){
                    passengersChildTooltip.dismiss();
                } else {
                    passengersChildTooltip.show();
                }
            }
        });

        passengersInfant = (TextView)view.findViewById(R.id.fragment_buy_ticket__infant);
        passengersInfant.setText(String.valueOf(passengersInfantCount));

        passengerInfantLabel = (TextView)view.findViewById(R.id.fragment_buy_ticket__infant_label);
        passengerInfantLabel.setText(passengersInfantCount == 1? R.string.passenger_type_Infant : R.string.infants_count);

        ImageView increaseInfantCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__infant_increase);
        increaseInfantCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersInfantCount != 9) {
                    passengersInfant.setText(String.valueOf(++passengersInfantCount));
                    passengerInfantLabel.setText(passengersInfantCount == 1? R.string.passenger_type_Infant : R.string.infants_count);
                }
            }
        });
        ImageView decreaseInfantCount = (ImageView)view.findViewById(R.id.fragment_buy_ticket__infant_decrease);
        decreaseInfantCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersInfantCount != 0) {
                    passengersInfant.setText(String.valueOf(--passengersInfantCount));
                    passengerInfantLabel.setText(passengersInfantCount == 1? R.string.passenger_type_Infant : R.string.infants_count);
                }
            }
        });
        passengerInfantTooltipImage = (ImageView)view.findViewById(R.id.fragment_buy_ticket__passenger_infant_tooltip);
        passengerInfantTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passengersInfantTooltip == null){
                    // Unlike the other three tooltips, this one is placed above its icon.
                    passengersInfantTooltip =  new Tooltip.Builder(passengerInfantTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_infant)
                            .setDismissOnClick(true)
                            .setCancelable(true)
                            .setGravity(Gravity.TOP)
                            .show();
                } else if (passengersInfantTooltip.isShowing()){
                    passengersInfantTooltip.dismiss();
                } else {
                    passengersInfantTooltip.show();
                }
            }
        });


        // The panel closes, by triggering the close button, only when checkPassengers accepts the
        // counts; otherwise it stays open with the error text shown.
        LinearLayout savePassengers = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__save_passengers);
        savePassengers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPassengers()){
                    closePassengerDialog.callOnClick();
                }
            }
        });

        // Fills the passenger summary for the starting counts (one adult) before the user opens
        // the panel.
        checkPassengers();

        travelClassTextView = (TextView)view.findViewById(R.id.fragment_buy_ticket__class);

        RelativeLayout travelClassPicker = (RelativeLayout)view.findViewById(R.id.fragment_buy_ticket__travel_class_picker_open);

        travelClassPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The class list exists only after both airports are set, so until then a message
                // is shown instead of the picker.
                if (travelClassList == null){
                    Crouton.makeText(getActivity(), activity.getString(R.string.selectAirportsFirst), Style.INFO).show();
                }else {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    Bundle bund = new Bundle();
                    bund.putInt("state", 1);
                    bund.putInt("target", CURRENT_FRAGMENT);
                    // The picker receives only the classes allowed for the current airport pair.
                    bund.putSerializable("object", travelClassList);
                    intent.putExtras(bund);
                    startActivity(intent);
                }
            }
        });

        arrivalDate = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__date_end_container);
        offlineMessage = (FrameLayout)view.findViewById(R.id.fragment_buy_ticket__offline_message);
        showPromotionCode = (RelativeLayout)view.findViewById(R.id.fragment_buy_ticket__promo_checkbox);
        promotionCode = (EditText)view.findViewById(R.id.fragment_buy_ticket__promo_edittext);

        // The promo-code check is attached only in the "pl" market; elsewhere isPromoCodeCorrect
        // stays true.
        if(userData.getMarketOther().getMarketCode().toLowerCase().equals("pl")){
            promotionCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Exactly 17 digits, such as "12345678901234567", or the text "kdr" in any
                    // case is rejected; 16 digits or any other text is accepted. Each keystroke
                    // re-evaluates it and refreshes the button.
                    if (charSequence.toString().matches("\\d{17}") || charSequence.toString().toUpperCase().equals("KDR")){
                        Crouton.showText(getActivity(),
                                R.string.incorrectCode, Style.ALERT);
                        isPromoCodeCorrect = false;

                    } else {
                        isPromoCodeCorrect = true;
                    }
                    setupButton();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        // Keeps the field collapsed unless it was expanded before this view was created.
        if (!checked){
            promotionCode.setVisibility(View.GONE);
        }

        final ImageView promotionCodeArrowIndicator = (ImageView)showPromotionCode.findViewById(R.id.fragment_buy_ticket__promotion_code_indicator);
        showPromotionCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the field and its arrow together, keeping checked in step with what is
                // on screen.
                checked = !checked;
                promotionCode.setVisibility(checked?View.VISIBLE:View.GONE);
                promotionCodeArrowIndicator.setImageResource(checked?R.drawable.arrow_up:R.drawable.arrow_down_blue);
            }
        });

        searchButton = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__search_button);

        showKdr = (RelativeLayout)view.findViewById(R.id.fragment_buy_ticket__kdr_checkbox);
        // The KDR row is shown only in the "pl" market, and its field starts closed.
        showKdr.setVisibility(((userData.getMarketOther().getMarketCode().toLowerCase().equals("pl"))?View.VISIBLE:View.GONE));
        kdrNumber = (EditText)view.findViewById(R.id.fragment_buy_ticket__kdr_edittext);
        kdrNumber.setVisibility(View.GONE);

        final ImageView kdrArrowIndicator = (ImageView)showKdr.findViewById(R.id.fragment_buy_ticket__kdr_indicator);
        showKdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local flag shadows the field and means "the KDR field was open". Opening it
                // hides the promo row and collapses the promo field: the field is forced true and
                // the click toggles it back to false. Closing it shows the promo row again, still
                // collapsed.
                boolean checked = kdrNumber.getVisibility() == View.VISIBLE;
                kdrNumber.setVisibility(checked?View.GONE:View.VISIBLE);
                kdrArrowIndicator.setImageResource(checked?R.drawable.arrow_down_blue:R.drawable.arrow_up);
                showPromotionCode.setVisibility(checked?View.VISIBLE:View.GONE);
                if (!checked){
                    BuyTicketFragment.this.checked = true;
                    showPromotionCode.callOnClick();
                }
                setupButton();
            }
        });

        // Returning false leaves editor actions to the default handling.
        kdrNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                return false;
            }
        });

        searchButton = (LinearLayout)view.findViewById(R.id.fragment_buy_ticket__search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Multicity uses its own validation and request path.
                if (multicityRadioButton.isChecked()){
                    handleMulticitySearch();
                } else {


                // The checks run left to right and stop at the first failure, so at most one
                // message appears; isButtonActive fails without any message.
                if (isButtonActive() && validateAirports() && checkDates() && checkPassengers()){
                    // While the KDR field is open in the "pl" market, the number is checked by the
                    // server before searching. The progressState test ignores taps while a request
                    // is in flight, and a failed check shows an alert without searching.
                    if (userData.getMarketOther().isMarketWithCode("pl") &&
                            kdrNumber.getVisibility() == View.VISIBLE) {
                        if (!progressState) {
                            showProgress(true);
                            contentManager.execute(new CheckKdrRequest(kdrNumber.getText().toString()),
                                    new GenericListener<EmptyResponse>() {
                                        @Override
                                        public void onError(SpiceException ex) {
                                            showProgress(false);
                                            Crouton.showText(getActivity(),
                                                    R.string.kdr_number_is_not_valid, Style.ALERT);
                                        }

                                        @Override
                                        public void onSuccess(EmptyResponse response) {
                                            showProgress(false);
                                            handleNormalSearch();
                                        }
                                    });
                        }
                    } else {
                        handleNormalSearch();
                    }
                }
                }
            }
        });
    }

    /**
     * Assumes departureAirport, arrivalAirport and travelClass are non-null, which the
     * isButtonActive check before every call ensures. The model is passed serialized to the
     * web-view activity.
     */
    private void handleNormalSearch() {
        BookingRequestModel model = new BookingRequestModel();
        if (checked) {
            // A blank code is left out even when the promo field is open.
            if (StringUtils.isNotBlank(promotionCode.getText().toString())) {
                model.setPromotionCode(promotionCode.getText().toString());
            }
        }
        model.setCustomerId(userData.getCustomerId());
        model.setProfileId(userData.getProfileId());
        model.setDateRange(3);
        model.setDepartureAirport(departureAirport.getAirportCode());
        model.setTravelClass(travelClass.getSymbol());
        model.setDestinationAirport(arrivalAirport.getAirportCode());
        // Dates are formatted at midnight UTC as set by resetDateHours and setDate.
        model.setDepartureDate(DateFormats.standardApiDateTimeFormat.format(dateFrom.getTime()));
        if (this.state == TWOWAYS) {
            model.setReturnDate(DateFormats.standardApiDateTimeFormat.format(dateTo.getTime()));
        }
        model.setIgnoreTime(true);
        model.setLanguageCode(userData.getLanguage().getLanguageCode());
        model.setMarketCode(userData.getMarketOther().getMarketCode());
        model.setPaxAdult(passengersStandardCount);
        model.setPaxChild(passengersChildrenCount);
        model.setPaxInfant(passengersInfantCount);
        model.setPaxYouth(passengersYouthCount);
        // Sent only while the KDR field is open, as only then is the number checked.
        if (kdrNumber.getVisibility() == View.VISIBLE) {
            model.setKdrNumber(kdrNumber.getText().toString());
        }
        if (this.state == TWOWAYS) {
            model.setRoundTrip(true);
        } else {
            model.setRoundTrip(false);
        }
        // The model travels under the key "booking"; the multicity path uses
        // "multicityRequestModel", so the web-view activity can tell the two apart.
        Bundle bund = new Bundle();
        bund.putSerializable("booking", model);
        Intent intent = new Intent(getActivity(), BuyTicketWebviewActivity.class);
        intent.putExtras(bund);
        startActivity(intent);
    }

    /**
     * Saves the legs first so they are restored on the next visit even if the search is abandoned.
     * Every leg's two airports are dereferenced, so each must be set.
     */
    private void handleMulticitySearch() {
        if (isButtonActive() && checkPassengers()) {
            SharedUserData.getInstance(getContext()).saveMulticity(multicityData);
            MulticityRequestModel model = new MulticityRequestModel();

            model.setLanguageCode(userData.getLanguage().getLanguageCode());
            model.setMarketCode(userData.getMarketOther().getMarketCode());
            // The profile id may be null and is then sent as null; the customer id is converted
            // with toString and must be present.
            model.setUserData(new MulticityRequestModel.MulticityUserData(
                    userData.getCustomerId().toString(),
                    userData.getProfileId() != null ? userData.getProfileId().toString() : null
            ));

            List<MulticityRequestModel.MulticityFlight> multicityFlights = new ArrayList<>();
            for (MulticityData multicityRequestElement : multicityData) {
                multicityFlights.add(new MulticityRequestModel.MulticityFlight(
                        multicityRequestElement.getDepartureAirport().getAirportCode(),
                        multicityRequestElement.getDestinationAirport().getAirportCode(),
                        DateFormats.standardApiDateTimeFormat.format(multicityRequestElement.getDepartureDate().getTime()
                ))
            );
            }

            // The counts are sent as strings in the order adult, youth, child, infant, together
            // with the single class chosen for all legs.
            model.setParameters(new MulticityRequestModel.Parameters(
                    new MulticityRequestModel.MulticityFlightsData(
                            multicityFlights
                    ),
                    travelClass.getSymbol(),
                    new MulticityRequestModel.MulticityPax(
                            String.valueOf(passengersStandardCount),
                            String.valueOf(passengersYouthCount),
                            String.valueOf(passengersChildrenCount),
                            String.valueOf(passengersInfantCount)
                    )
            ));

            Bundle bund = new Bundle();
            bund.putSerializable("multicityRequestModel",model);
            Intent intent = new Intent(getActivity(), BuyTicketWebviewActivity.class);
            intent.putExtras(bund);
            startActivity(intent);
        }
    }

    /**
     * Swaps the single-route controls for the leg list; leaving multicity shows the KDR container
     * again only in the "pl" market.
     */
    void switchModeToMulticity(boolean multicity) {
        searchHistoryContainer.setVisibility(multicity?View.GONE:View.VISIBLE);
        airportPickersContainer.setVisibility(multicity?View.GONE:View.VISIBLE);
        datePickersContainer.setVisibility(multicity?View.GONE:View.VISIBLE);
        promocodeContainer.setVisibility(multicity?View.GONE:View.VISIBLE);
        multicityRecyclerView.setVisibility(multicity?View.VISIBLE:View.GONE);
        kdrContainer.setVisibility(multicity?View.GONE:(userData.getMarketOther().getMarketCode().toLowerCase().equals("pl")?View.VISIBLE:View.GONE));
    }

    /**
     * INVISIBLE rather than GONE keeps the return-date slot's space, so the layout does not shift
     * between modes.
     */
    private void setupState() {
        if (state == ONEWAY) {
            if (null != arrivalDate) {
                arrivalDate.setVisibility(View.INVISIBLE);
            }
        } else if (null != arrivalDate){
            arrivalDate.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only identical codes are rejected, with a message; null airports pass here because
     * isButtonActive has already failed on them.
     */
    private boolean validateAirports() {
        boolean areAirportsOK = true;
        if (departureAirport != null && arrivalAirport != null &&
                departureAirport.getAirportCode().equals(arrivalAirport.getAirportCode())){
            Crouton.makeText(getActivity(),
                    activity.getString(R.string.fragment_buy_ticket__msg_departure_and_arrival_airport_must_be_different),
                    Style.INFO).show();
            areAirportsOK = false;
        }
        return areAirportsOK;
    }

    /**
     * Zeroes hour, minute, second and millisecond of both dates so comparisons and formatting
     * depend only on the day.
     */
    private void resetDateHours(){
        dateFrom.set(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DATE), 0, 0, 0);
        dateFrom.set(Calendar.MILLISECOND, 0);
        dateTo.set(dateTo.get(Calendar.YEAR), dateTo.get(Calendar.MONTH), dateTo.get(Calendar.DATE), 0, 0, 0);
        dateTo.set(Calendar.MILLISECOND,0);
    }

    /**
     * Shows the first failing rule in the panel and returns false, or updates the summary and
     * returns true. It needs an adult or a youth, and an adult when children travel. Adults,
     * children and youths together may not exceed 9, with infants not counted, and infants may not
     * outnumber adults: 2 adults with 3 infants fail, 4 adults, 5 youths and 1 child fail.
     */
    private boolean checkPassengers(){
        boolean arePaxCorrect = false;

        if ((passengersStandardCount == 0 && passengersYouthCount == 0) ||
                ((passengersChildrenCount > 0) && (passengersStandardCount == 0))) {
            passengersErrorText.setText(R.string.miss_passengers);
            passengersErrorText.setVisibility(View.VISIBLE);
        } else if ((passengersStandardCount + passengersChildrenCount + passengersYouthCount) > 9) {
            passengersErrorText.setText(R.string.manyPassengers);
            passengersErrorText.setVisibility(View.VISIBLE);
        } else {
            if (passengersStandardCount < passengersInfantCount) {
                passengersErrorText.setText(R.string.manyInfants);
                passengersErrorText.setVisibility(View.VISIBLE);
            } else {
                int allPassengersCount =
                        passengersInfantCount + passengersChildrenCount + passengersYouthCount + passengersStandardCount;
                // A total above one uses the plural label; Russian has its own forms below: 1 uses
                // passenger, 2 to 4 use passengers_count_1_4, and 0 or 5 and more use
                // passengers_count.
                int stringResource = allPassengersCount > 1?
                        R.string.passengers_count:R.string.fragment_buy_ticket__passenger;

                if ("ru".equals(StringHelpers.getLanguage())) {
                    if(allPassengersCount == 0 || allPassengersCount >= 5){
                        stringResource = R.string.passengers_count;
                    } else if(allPassengersCount == 1){
                        stringResource = R.string.passenger;
                    } else {
                        stringResource = R.string.passengers_count_1_4;
                    }
                }

                passengersCount.setText(String.valueOf(allPassengersCount));
                passengersLabel.setText(stringResource);
                arePaxCorrect = true;
            }
        }
        return arePaxCorrect;
    }

    public int getState() {
        return state;
    }

    /**
     * Keeps the return-date slot's visibility in step with the new state.
     */
    public void setState(int state) {
        this.state = state;
        setupState();
    }

    /**
     * Both dates are formatted with the market's date format.
     */
    public void setDatesText() {
        dateFromTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateFrom.getTime()));
        dateToTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateTo.getTime()));
    }

    /**
     * Keeps departure no later than return by moving the other date along: with the 10th and 17th
     * set, picking departure on the 20th moves return to the 20th too. The time of day stays at
     * midnight because only the date fields are set.
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        switch (datePickerInput) {
            case R.id.fragment_buy_ticket__date_start:
                dateFrom.set(year, monthOfYear, dayOfMonth);
                if (dateFrom.compareTo(dateTo) > 0) {
                    dateTo.set(year, monthOfYear, dayOfMonth);
                }
                setDatesText();
                break;
            case R.id.fragment_buy_ticket__date_end:
                dateTo.set(year, monthOfYear, dayOfMonth);
                if (dateFrom.compareTo(dateTo) > 0) {
                    dateFrom.set(year, monthOfYear, dayOfMonth);
                }
                setDatesText();
                break;
        }
        setupButton();
    }

    /**
     * Dialog callback; the field it applies to comes from datePickerInput, set when the dialog was
     * opened.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Decides readiness without showing messages: in multicity mode the adapter's form and a class
     * are needed; otherwise both airports, a class and an accepted promo code.
     */
    private boolean isButtonActive(){
        if(multicityRadioButton.isChecked()){
            if(multicityAdapter.validateForm(true) && travelClass != null){
                return true;
            }
        } else {
            if ((isPromoCodeCorrect) &&
                    departureAirport != null &&
                    arrivalAirport != null &&
                    travelClass != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the colour changes; the button stays clickable, and a tap re-runs the same checks
     * before searching.
     */
    @Override
    public void setupButton(){
        if (isButtonActive() && searchButton != null) {
            searchButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_darkred));
        } else {
            searchButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_gray));
        }
    }

    /**
     * On failure only the progress view is hidden. On success it stores the airports, applies
     * defaults and starts the history load.
     */
    private class GetAirportsListener extends GenericListener<AirportListResponse> {
        @Override
        public void onError(SpiceException ex) {
            showProgress(false);
        }
        @Override
        public void onSuccess(AirportListResponse response) {
            // Sorts the response list in place, so the stored list and the loop below share one
            // order.
            Collections.sort(response.getAirports());
            airports = response.getAirports();
            Log.d("TrackableFragment", "Airport request finished");
            // Defaults fill only fields still null, so a pick made before the list arrived is
            // kept. The arrival default is matched only when a departure default exists.
            if (defaultAirportCode != null){
                for (Airport airportOption: response.getAirports()) {
                    if (airportOption.getAirportCode().equals(defaultAirportCode)) {
                        if (departureAirport == null) {
                            departureAirport = airportOption;
                        }
                    }
                    if (airportOption.getAirportCode().equals(defaultArrivalAirportCode)) {
                        if (arrivalAirport == null) {
                            arrivalAirport = airportOption;
                        }
                    }
                }
            }

          // Without a saved arrival, the first airport in sorted order is preselected as
          // destination; departure has no such fallback and stays empty.
          if (arrivalAirport == null && response.getAirports().size()>0) {
              arrivalAirport = response.getAirports().get(0);
          }
            checkClassesForAirports();
            setupTitles();
            setupButton();
            // The history request starts only after the airports are stored, because history slots
            // resolve city names from that list.
            contentManager.execute(new LastBookerSearchesRequest(userData), new LastBookerSearchesListener());
        }
    }

    /**
     * A new instance is made for each history request, so viewsHidden and the slot array start
     * fresh on every load.
     */
    private class LastBookerSearchesListener extends GenericListener<LastBookerSearchResponse> {
        /**
         * Dates are shown as day.month.year in the device's default zone.
         */
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String cityFormat = "%s (%s)";
        /**
         * Captures the three slot layouts as they are when the listener is created.
         */
        LinearLayout[] layouts = {searchHistory1st, searchHistory2nd, searchHistory3rd};
        /**
         * Counts slots hidden out of three; when it reaches 3, hideLayouts hides the whole history
         * section.
         */
        private int viewsHidden = 0;

        @Override
        public void onError(SpiceException ex) {
            searchHistoryContent.setVisibility(View.GONE);
            searchHistoryLabel.setVisibility(View.GONE);
            showProgress(false);
        }
        @Override
        public void onSuccess(LastBookerSearchResponse response) {
            // A missing list is handled as an error: the section and the progress view are hidden.
            if (response.getLastSearchList() == null) {
                onError(new SpiceException("No history"));
            } else {
                if (progressState) {
                    showProgress(false);
                }
                searchHistoryContent.setVisibility(View.VISIBLE);
                searchHistoryLabel.setVisibility(View.VISIBLE);
                // One to three entries fill slots in order and hide the rest; zero or more than
                // three hide the whole section.
                switch (response.getLastSearchList().size()) {
                    case 1:
                        fillSearchHistory(response.getLastSearchList().get(0), layouts[0]);
                        hideLayouts(layouts[1], layouts[2]);
                        break;
                    case 2:
                        for (int i = 0; i < response.getLastSearchList().size(); i++) {
                            fillSearchHistory(response.getLastSearchList().get(i), layouts[i]);
                        }
                        hideLayouts(layouts[2]);
                        break;
                    case 3:
                        for (int i = 0; i < response.getLastSearchList().size(); i++) {
                            fillSearchHistory(response.getLastSearchList().get(i), layouts[i]);
                        }
                        break;
                    default:
                        Log.e("TrackableFragment", "Unexpected size of history");
                        searchHistoryContent.setVisibility(View.GONE);
                        searchHistoryLabel.setVisibility(View.GONE);
                        break;
                }
                // Overwrites the count from hideLayouts with the true number of empty slots: one
                // entry gives 2, so deleting that entry later reaches 3 and hides the section.
                viewsHidden = 3 - response.getLastSearchList().size();
            }
        }

        /**
         * Linear search by code; returns null when the list is not loaded or the code is missing.
         */
        private Airport findAirportByCode(String airportCode){
            if (airports!= null){
                for (Airport airport : airports){
                    if (airport.getAirportCode().equals(airportCode)){
                        return airport;
                    }
                }
            }
            return null;
        }

        /**
         * Fills one slot and wires its tap and delete actions; the listeners capture the model,
         * its travel data and the resolved airports.
         */
        private void fillSearchHistory(final LastSearchModel model, final LinearLayout layout) {
            layout.setVisibility(View.VISIBLE);
            final TravelData data = model.getTravelData();

            final Airport departureAirport = findAirportByCode(model.getTravelData().getDepartureAirport());
            final Airport destinationAirport = findAirportByCode(model.getTravelData().getDestinationAirport());
            TextView departureAirportName = (TextView) layout.findViewById(R.id.fragment_buy_ticket__departure_airport_name);
            TextView departureAirportCode = (TextView) layout.findViewById(R.id.fragment_buy_ticket__departure_airport_code);
            TextView destinationAirportName = (TextView) layout.findViewById(R.id.fragment_buy_ticket__destination_airport_name);
            TextView destinationAirportCode = (TextView) layout.findViewById(R.id.fragment_buy_ticket__destination_airport_code);
            TextView departureDate = (TextView) layout.findViewById(R.id.fragment_buy_ticket__departure_date);
            TextView dashSeparator = (TextView) layout.findViewById(R.id.fragment_buy_ticket__dash_separator);
            TextView returnDate = (TextView) layout.findViewById(R.id.fragment_buy_ticket__return_date);

            // There are two slot layouts: one with name views, showing "City (CODE)", and one
            // showing only the codes. An airport missing from the loaded list shows its code alone.
            if (departureAirportName != null && destinationAirportName != null) {
                departureAirportName.setText(departureAirport == null ? data.getDepartureAirport() : String.format(cityFormat, departureAirport.getCityName(), data.getDepartureAirport()));
                destinationAirportName.setText(destinationAirport == null ? data.getDestinationAirport() : String.format(cityFormat, destinationAirport.getCityName(), data.getDestinationAirport()));
            } else {
                departureAirportCode.setText(data.getDepartureAirport());
                destinationAirportCode.setText(data.getDestinationAirport());
            }
            departureDate.setText(format.format(data.getDepartureDate()));
            // A one-way entry hides the dash and return date.
            if (null != data.getReturnDate()) {
                returnDate.setText(format.format(data.getReturnDate()));
                dashSeparator.setVisibility(View.VISIBLE);
                returnDate.setVisibility(View.VISIBLE);
            } else {
                dashSeparator.setVisibility(View.GONE);
                returnDate.setVisibility(View.GONE);
            }
            //handling tap to fill search fields
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored until the airport list has loaded. requestState is set
                    // before each getFilters call so each airport reaches its field; an airport
                    // missing from the list is null, fails the instanceof checks and leaves that
                    // field unchanged.
                    if (airports != null) {
                        requestState = DEPARTURE_AIRPORT;
                        getFilters(new FilterableSelectedEvent(departureAirport, CURRENT_FRAGMENT));

                        requestState = ARRIVAL_AIRPORT;
                        getFilters(new FilterableSelectedEvent(destinationAirport, CURRENT_FRAGMENT));

                        // Checking a radio button fires the group listener, which sets the trip
                        // state and leaves multicity mode.
                        if (!data.isRoundTrip()) {
                            radioGroup.check(R.id.fragment_buy_ticket_container__radio2);
                        } else {
                            radioGroup.check(R.id.fragment_buy_ticket_container__radio1);
                        }

                        Calendar departureDateCal = Calendar.getInstance();
                        Calendar returnDateCal = Calendar.getInstance();
                        departureDateCal.setTime(data.getDepartureDate());
                        // The ids of the date text views are the same values setDate switches on.
                        // Departure is set before return, so setDate's ordering fix compares the
                        // new return date against the new departure date.
                        datePickerInput = dateFromTextView.getId();
                        setDate(departureDateCal.get(Calendar.YEAR), departureDateCal.get(Calendar.MONTH), departureDateCal.get(Calendar.DATE));

                        if (null != data.getReturnDate()){
                            returnDateCal.setTime(data.getReturnDate());
                            datePickerInput = dateToTextView.getId();
                            setDate(returnDateCal.get(Calendar.YEAR), returnDateCal.get(Calendar.MONTH), returnDateCal.get(Calendar.DATE));
                        }
                        // The saved counts are copied without the stepper limits; checkPassengers
                        // then refreshes the summary or shows the error.
                        passengersStandardCount = data.getPaxAdult();
                        passengersChildrenCount = data.getPaxChild();
                        passengersInfantCount = data.getPaxInfant();
                        passengersYouthCount = data.getPaxYouth();
                        passengersStandard.setText(String.valueOf(passengersStandardCount));
                        passengerAdultLabel.setText(passengersStandardCount == 1? R.string.passenger_type_Adult : R.string.adults_count);
                        passengersChild.setText(String.valueOf(passengersChildrenCount));
                        passengerChildLabel.setText(passengersChildrenCount == 1? R.string.passenger_type_Child : R.string.children);
                        passengersInfant.setText(String.valueOf(passengersInfantCount));
                        passengerInfantLabel.setText(passengersInfantCount == 1? R.string.passenger_type_Infant : R.string.infants_count);
                        passengersYouth.setText(String.valueOf(passengersYouthCount));
                        passengerYouthLabel.setText(passengersYouthCount == 1? R.string.teenager : R.string.teenagers_count);
                        checkPassengers();

                        // The class is matched by symbol against the full class list rather than
                        // the route's list, then applied through getFilters.
                        TravelClass[] classes = TravelClassList.getTravelClassList(getContext());
                        for (TravelClass travelClassModel:classes){
                            if (travelClassModel.getSymbol().equals(data.getTravelClass())){
                                getFilters(new FilterableSelectedEvent(travelClassModel, CURRENT_FRAGMENT));
                            }
                        }

                        // Posted so the scroll to the bottom runs after the refilled form has been
                        // laid out.
                        bookerScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                bookerScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                            }
                        });


                    }

                }
            });
            layout.findViewById(R.id.fragment_buy_ticket__delete_history_item)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Progress is shown for the delete request and hidden in both
                            // callbacks.
                            showProgress(true);
                            LastSearchDeleteModel modelToDelete = new LastSearchDeleteModel();
                            modelToDelete.setSearchId(model.getId());
                            modelToDelete.setCustomerId(userData.getCustomerId());
                            modelToDelete.setProfileId(userData.getProfileId());
                            contentManager.execute(new DeleteLastSearchRequest(modelToDelete), new GenericListener<EmptyResponse>() {
                                @Override
                                public void onError(SpiceException ex) {
                                    // the search is already gone on the server side
                                    if (RequestHelper.getError(ex).checkError(2155)) {
                                        hideLayouts(layout);
                                    }
                                    showProgress(false);
                                }

                                @Override
                                public void onSuccess(EmptyResponse response) {
                                    hideLayouts(layout);
                                    showProgress(false);
                                }
                            });
                        }
                    });
        }

        /**
         * Adds one to viewsHidden per call, not per layout passed; deleting the last visible slot
         * brings the count to 3 and hides the whole section. The scroll arrows hide on every call.
         */
        private void hideLayouts(LinearLayout... layouts) {
            for (LinearLayout layout : layouts) {
                layout.setVisibility(View.GONE);
            }
            if  (null!=leftScrollArrow){
                leftScrollArrow.setVisibility(View.GONE);
                rightScrollArrow.setVisibility(View.GONE);
            }
                viewsHidden += 1;
                if (viewsHidden == 3) {
                    searchHistoryContent.setVisibility(View.GONE);
                    searchHistoryLabel.setVisibility(View.GONE);
                }

        }
    }

    /**
     * On success opens PromotionDetailsActivity with the returned promotion id and the typed code;
     * on error shows an alert. Both callbacks do nothing once the fragment has no activity.
     */
    private class GetPromotionForCodeListener extends GenericListener<PromotionCodeResponse> {
        @Override
        public void onError(SpiceException ex) {
            if (getActivity() != null) {
                showProgress(false);
                Crouton.makeText(getActivity(),
                        activity.getString(R.string.incorrectCode), Style.ALERT).show();
            }
        }
        @Override
        public void onSuccess(PromotionCodeResponse response) {
            if (getActivity() != null) {
                showProgress(false);
                Bundle bund = new Bundle();
                bund.putLong("promoId", response.getPromotionId());
                bund.putString("promoCode",promotionCode.getText().toString());
                Intent intent = new Intent(getActivity(), PromotionDetailsActivity.class);
                intent.putExtras(bund);
                startActivity(intent);
            }
        }
    }
}
