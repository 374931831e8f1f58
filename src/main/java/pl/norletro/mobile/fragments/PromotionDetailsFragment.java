/*
 * Shows one promotion's details together with a booking form, and opens the booking web view with
 * the search the user builds there. The promotion id arrives in the fragment arguments or in a bus
 * event. loadData fetches the details, first fetching the promotion list for the push origin to
 * find the promotion's routes. GetPromotionDetailsListener then stores promoDetails and calls
 * setupData, which picks default airports, class, passenger counts, direction and dates from the
 * promotion conditions. Airport and class choices go out to FilterActivity and return over the bus
 * as FilterableSelectedEvent, with requestState recording which field asked. The buy button first
 * expands the form, then validates it and starts either a normal or a multicity search.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doomonafireball.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.squareup.otto.Subscribe;
import com.tooltip.Tooltip;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.BuyTicketWebviewActivity;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.adapters.MulticityAdapter;
import pl.norletro.mobile.adapters.RouteAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.TravelClassList;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.events.SetPromotionIdEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.fragments.base.BaseFragmentNoTrack;
import pl.norletro.mobile.interfaces.MulticityPicker;
import pl.norletro.mobile.model.Airport;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.MulticityData;
import pl.norletro.mobile.model.MulticityRequestModel;
import pl.norletro.mobile.model.Promotion;
import pl.norletro.mobile.model.PromotionConditions;
import pl.norletro.mobile.model.PromotionDetails;
import pl.norletro.mobile.model.PromotionPurchasePeriod;
import pl.norletro.mobile.model.PromotionRoute;
import pl.norletro.mobile.model.PromotionTravelPeriod;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.model.TravelClass;
import pl.norletro.mobile.model.requests.BookingRequestModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.model.responses.PromotionDetailsResponse;
import pl.norletro.mobile.model.responses.PromotionListResponse;
import pl.norletro.mobile.requests.CheckKdrRequest;
import pl.norletro.mobile.requests.GetPromotionDetailsRequest;
import pl.norletro.mobile.requests.GetPromotionsRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.rest.ServiceConst;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.EmptyViewConfig;
import pl.norletro.mobile.utils.GaTrackers;
import pl.norletro.mobile.utils.ImageLoaderHelper;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

public class PromotionDetailsFragment extends BaseFragmentNoTrack implements DatePickerDialog.OnDateSetListener,
        NumberPickerDialogFragment.NumberPickerDialogHandler, MulticityPicker {

    /**
     * Values of the state field: TWOWAYS is a round trip, ONEWAY a single flight; the radio group,
     * setupData and setRoute all write it and the search and date checks read it.
     */
    public static final int TWOWAYS = 0;
    public static final int ONEWAY = 1;
    /**
     * Codes stored in requestState to say which picker opened FilterActivity; DEPARTURE_AIRPORT
     * and ARRIVAL_AIRPORT also serve as the field types that getFilters matches for a multicity
     * leg.
     */
    private static final int DEPARTURE_AIRPORT = 0;
    private static final int ARRIVAL_AIRPORT = 1;
    private static final int MULTICITY_AIRPORT = 2;

    private View view;
    /**
     * The request most recently started by loadData; for the push origin its being null is what
     * makes loadData fetch the promotion list first, and any earlier request is cancelled before a
     * new details request replaces it.
     */
    private SpringAndroidSpiceRequest lastRequest;
    /**
     * Inflated only on tablets and null on phones, so getContentView and the details listener
     * check it before use.
     */
    private View emptyView;
    private View errorView;
    private TextView dateFromTextView;
    private TextView dateToTextView;
    private TextView passengersCount;
    /**
     * Runs every network request of the screen and delivers results to the listeners; it is
     * started in onCreate before the first loadData and stopped in onDestroy.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private SharedUserData userData = null;
    private RelativeLayout datePurchaseContainer;
    private TextView datePurchaseTextView;
    private TextView titleTextView = null;
    private TextView subtitleTextView = null;
    private ImageView photoImageView;
    private FrameLayout promoDescriptionContainer = null;
    private TextView destinationAirportTextView;
    private TextView departureAirportTextView;
    private ImageLoader imageLoader;
    private LinearLayout buyTicketButtonLayout;
    private Activity activity = null;
    private PromotionDetailsFragment fragment;
    /**
     * Departure and return dates in UTC, kept at midnight by resetDateHours so that day
     * comparisons against promotion periods line up; dateTo starts one week after dateFrom.
     */
    private Calendar dateFrom = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar dateTo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private Calendar yearFromNow = Calendar.getInstance();
    /**
     * View id of the date field whose picker is open; onDateSet switches on it to decide whether
     * the departure or the return calendar receives the picked day.
     */
    private int datePickerInput = 0;
    private FrameLayout frameLayout;
    private NestedScrollView contentLayout = null;
    private View progressLayout = null;
    private FrameLayout buyTicketContainer;
    private LinearLayout collapseBookerLayout;
    private LinearLayout searchHistoryContainer;
    private FrameLayout searchHistoryContent;
    private LinearLayout airportPickersContainer;
    private LinearLayout datePickersContainer;
    private LinearLayout promocodeContainer;
    private LinearLayout kdrContainer;
    private RadioButton multicityRadioButton;
    private RecyclerView multicityRecyclerView;
    private MulticityAdapter multicityAdapter;
    /**
     * The same list object is handed to MulticityAdapter, so edits made in its rows and in
     * getFilters both land here, and handleMulticitySearch saves this list back to SharedUserData.
     */
    private List<MulticityData> multicityData;
    /**
     * Holds a single entry, leg index to field type, replaced on every openPickerForField call;
     * getFilters reads its first entry to know which leg field the chosen airport fills.
     */
    private SparseIntArray multicityPickerData;

    private RadioGroup radioGroup;
    private LinearLayout searchButton;

    LinearLayout addPassengersDialog;
    private ImageView closePassengerDialog;
    private TextView passengersErrorText;

    private LinearLayout arrivalDate;

    private RelativeLayout travelClassPicker;
    private EditText promotionCode;
    private RelativeLayout showPromotionCode;

    private RelativeLayout showKdr;
    private EditText kdrNumber;

    private TextView travelClassTextView;

    private ArrayList<TravelClass> travelClassList;
    /**
     * Sent to FilterActivity as the target; getFilters ignores any selection event whose target
     * differs, so other screens' picks never change this form.
     */
    private int CURRENT_FRAGMENT = FilterFragment.PROMOTION_DETAILS;

    private int state = TWOWAYS; //0 - round trip; 1 - one way
    private TextView searchHistoryLabel;
    private TextView passengersLabel;
    private TextView passengersInfant;
    private TextView passengersChild;
    private TextView passengersStandard;
    private TextView passengersYouth;
    private ImageView passengerStandardTooltipImage;
    private ImageView passengerYouthTooltipImage;
    private ImageView passengerChildTooltipImage;
    private ImageView passengerInfantTooltipImage;
    private Tooltip passengersStandardTooltip;
    private Tooltip passengersYouthTooltip;
    private Tooltip passengersChildTooltip;
    private Tooltip passengersInfantTooltip;

    private TextView passengerAdultLabel;
    private TextView passengerChildLabel;
    private TextView passengerInfantLabel;
    private TextView passengerYouthLabel;
    /**
     * Stays null until the arguments or a SetPromotionIdEvent supply it; setupViews adds the
     * tablet empty view only while it is null.
     */
    private Long promotionId;
    private String promoCode = null;
    private Promotion promotion;
    /**
     * Set just before FilterActivity is started, so the event that comes back can be routed to the
     * departure, arrival or multicity branch in getFilters.
     */
    private Integer requestState = null; //0 - departure airport action; 1 - arrival airport action; 2 - multicity airport action
    private Airport departureAirport;
    private Airport arrivalAirport;
    private String origin;
    private RecyclerView routesRecyclerView;
    /**
     * Null until the details response arrives; the picker click handlers, the passenger and date
     * checks and setupData all read it, so they depend on the load having finished.
     */
    private PromotionDetails promoDetails = null;
    private TextView remarksTextView;
    private String marketCode = null;
    private boolean tabletLayout = false;

    /**
     * Passenger counts start at one adult and nothing else; the stepper buttons move each between
     * 0 and 9, and setupData may replace them with the promotion's minimums.
     */
    private int passengersStandardCount = 1;
    private int passengersInfantCount = 0;
    private int passengersChildrenCount = 0;
    private int passengersYouthCount = 0;

    private TravelClass travelClass = null;
    /**
     * True while the promotion code field is open; handleNormalSearch sends the code only then,
     * and the KDR toggle forces it back to false.
     */
    private boolean checked = false;

    /**
     * Mirrors the last showProgress call; onCreateView keeps the spinner while a load is pending,
     * and the KDR check ignores taps while a request is running.
     */
    private boolean progressState = false;

    /**
     * Becomes false while the typed promotion code matches the rejected pattern in the pl market
     * text watcher; isButtonActive then greys out the buy button.
     */
    private boolean isPromoCodeCorrect = true;

    /**
     * Lower bound for the departure date picker, set only when the promotion's first travel period
     * starts later than the current departure date.
     */
    private Date minDate;

    /**
     * Sends a screen view to the Google Analytics tracker and a state hit through AnalyticsHelper,
     * whose page id is the promotion details screen name, a space and the promotion id, so an id
     * of 42 gives that name followed by " 42".
     */
    protected void trackScreen(Screen screen) {
        Log.d("TrackScreen", screen.getName());

        Tracker t = GaTrackers.getTracker(activity);
        t.setScreenName(screen.getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());

        AnalyticsData data = AnalyticsHelper.getInstance(getContext()).map.get(screen);
        data.setPageId(String.format("%s %d", Screen.PROMOTION_DETAILS.getName(), promotionId));
        AnalyticsHelper.trackState(data);
    }

    /**
     * Called through the MulticityPicker handler set on MulticityAdapter when a leg's airport
     * field is tapped; it records which leg and which field asked, then opens FilterActivity with
     * state 2 and no airport list.
     */
    @Override
    public void openPickerForField(int field, int fieldType) {
        multicityPickerData = new SparseIntArray();
        multicityPickerData.put(field, fieldType);
        requestState = MULTICITY_AIRPORT;
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        Bundle b = new Bundle();
        b.putInt("state", 2);
        b.putInt("target", CURRENT_FRAGMENT);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Switches the screen to another promotion: the spinner is shown first, and loadData cancels
     * any earlier details request before fetching the new one.
     */
    @Subscribe
    public void setPromotionIdEvent(SetPromotionIdEvent event) {
        promotionId = event.getPromotionId();
        showProgress(true);
        loadData();
    }

    /**
     * Receives a selection returned from FilterActivity. noTrack on the host activity is set
     * before the target check, so it is set for every selection event, including those for other
     * screens. requestState picks which field an airport fills; a travel class is accepted
     * whatever requestState holds. After any accepted pick the button colour is refreshed and the
     * form scrolled into view.
     */
    @Subscribe
    public void getFilters(FilterableSelectedEvent event) {
        ((OrientationFragmentActivity) getActivity()).noTrack = true;
        if (event.getTarget() == CURRENT_FRAGMENT) {
//========== departure airport
            if (event.getFilterable() instanceof Airport && requestState == DEPARTURE_AIRPORT) { //departure airport
                departureAirport = (Airport) event.getFilterable();
                if (promoDetails != null && promoDetails.getPromotionConditions() != null && promoDetails.getPromotionConditions().getPromotionRoutes() != null) {
                    promoDetails.getPromotionConditions().getPromotionRoutes();
                    // When the promotion offers every destination for this departure, the current
                    // arrival stays; otherwise it is kept only if the conditions list the
                    // departure and arrival pair as a route.
                    if (!promoDetails.displayAll(departureAirport)) {
                        if (!promoDetails.getPromotionConditions().isValidRoute(departureAirport, arrivalAirport)) {
                            // Clearing the arrival makes setupTitles show the default prompt and
                            // isButtonActive return false until a new destination is picked.
                            arrivalAirport = null;
                        }
                    }
                }
                setupTitles();
            } else
//========== arrival airport
            if (event.getFilterable() instanceof Airport && requestState == ARRIVAL_AIRPORT) { //arrival airport
                arrivalAirport = (Airport) event.getFilterable();
                setupTitles();
            } else

//========== multicity airports
            if (event.getFilterable() instanceof Airport && requestState == MULTICITY_AIRPORT) {
                Airport airport = (Airport) event.getFilterable();

                // keyAt(0) is the leg index stored by openPickerForField, as the array holds only
                // that one entry.
                MulticityData multicityLeg = multicityData.get(multicityPickerData.keyAt(0)); //first position
                // A field type other than the two airport constants leaves the leg unchanged,
                // though the list is still refreshed.
                switch (multicityPickerData.valueAt(0)) {
                    case DEPARTURE_AIRPORT:
                        multicityLeg.setDepartureAirport(airport);
                        break;
                    case ARRIVAL_AIRPORT:
                        multicityLeg.setDestinationAirport(airport);
                        break;
                }
                multicityRecyclerView.getAdapter().notifyDataSetChanged();
            } else if (event.getFilterable() instanceof TravelClass) {
                travelClass = (TravelClass) event.getFilterable();
                setupTitles();
            }

            setupButton();
            // Asking the scroll view to focus the collapse control scrolls the booking form back
            // into view after returning from the picker.
            contentLayout.requestChildFocus(collapseBookerLayout, collapseBookerLayout);
        }
    }

    /**
     * Writes airport names into the two airport fields, or the default select prompt when an
     * airport is null; the class text is left as it was when no class is chosen.
     */
    private void setupTitles() {
        if (departureAirport != null) {
            departureAirportTextView.setText(departureAirport.getName());
        } else {
            departureAirportTextView.setText(getString(R.string.default_select_field));
        }
        if (arrivalAirport != null) {
            destinationAirportTextView.setText(arrivalAirport.getName());
        } else {
            destinationAirportTextView.setText(getString(R.string.default_select_field));
        }
        if (travelClass != null) {
            travelClassTextView.setText(travelClass.getName());
        }
    }

    /**
     * Reads the arguments, registers on the bus and prepares dates before anything loads.
     * contentManager must be started before loadData, because every request runs through it.
     * progressState is set to true when a load starts, so onCreateView keeps the spinner up. Saved
     * multicity legs are then restored from SharedUserData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_promotion_details__title;

        // With a creation time on the 10th of a month, dateTo becomes the 17th; resetDateHours
        // below then moves both dates to midnight.
        dateTo.add(Calendar.DATE,7);
        yearFromNow.add(Calendar.YEAR, 1);

        // Bundle.getLong yields 0 for a missing key, so once arguments exist promotionId is set
        // even without a promoId entry.
        if (this.getArguments() != null) {
            promotionId = this.getArguments().getLong("promoId");
            promoCode = this.getArguments().getString("promoCode");
            // Any origin other than "push" goes straight to the details request in loadData.
            origin = this.getArguments().getString("origin", "n/a");
            promotion = (Promotion) this.getArguments().getSerializable("promo");
        }
        BusProvider.getInstance().register(this);
        resetDateHours();
        activity = getActivity();
        fragment = this;
        userData = SharedUserData.getInstance(getActivity());
        marketCode = userData.getMarketOther().getMarketCode();

        imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity());
        // Started before loadData runs, since the request is executed through this manager.
        contentManager.start(getActivity());

        if (promotionId != null) {
            progressState = true;
            loadData();
        }

        multicityData = SharedUserData.getInstance(getContext()).getMulticity();
        if(multicityData == null) {
            multicityData = new ArrayList<>();
        } else {
            // if any date has already passed, set today's date
            Calendar todayUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            for (MulticityData multicityDataItem : multicityData) {
                // todayUtc is the current instant, not midnight, so a leg dated today at 00:00 is
                // also before it and is replaced with a clone of now, time of day included.
                if (multicityDataItem.getDepartureDate().before(todayUtc)) {
                    multicityDataItem.setDepartureDate((Calendar) todayUtc.clone());
                }
            }
        }

    }

    /**
     * For the push origin the first call fetches the promotion list; its listener calls loadData
     * again, and because lastRequest is now set the second call fetches the details. Every other
     * call hides the error view, cancels the pending request and fetches the details for the
     * current promotionId.
     */
    private void loadData() {
        if ("push".equals(origin) && lastRequest == null) {
            lastRequest = new GetPromotionsRequest(userData.getMarketOther().getMarketCode(), userData.getLanguage().getLanguageCode(),
                    userData.getCustomerId(), userData.getProfileId(), false);
            contentManager.execute(lastRequest, new GetPromotionsListener());
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            // Cancelling leaves only the newest details request running, so a reply for a previous
            // promotion id does not arrive alongside the new one.
            if (lastRequest != null) {
                lastRequest.cancel();
            }
            lastRequest = new GetPromotionDetailsRequest(userData.getMarketOther().getMarketCode(), userData.getLanguage().getLanguageCode(), promotionId);
            contentManager.execute(lastRequest, new GetPromotionDetailsListener());
        }
    }

    /**
     * Used only for the push origin, where no promotion object came with the arguments, to find
     * that promotion and its routes in the full list.
     */
    private class GetPromotionsListener extends GenericListener<PromotionListResponse> {
        @Override
        public void onSuccess(PromotionListResponse promotionListResponse) {
            // Only the promotion whose id matches is kept. The details load starts either way; with
            // no match the promotion stays unknown, as when the screen is opened by its id alone.
            for (Promotion promotion : promotionListResponse.getPromotions()) {
                if (promotion.getPromotionId().equals(promotionId)) {
                    PromotionDetailsFragment.this.promotion = promotion;
                    // The route list was built with an empty list while the promotion was unknown,
                    // so a new adapter with the found promotion's routes replaces it.
                    routesRecyclerView.setAdapter(new RouteAdapter(promotion.getPromotionRoutes(), userData.getMarketOther().getDefaultCurrencyCode(), PromotionDetailsFragment.this));
                    break;
                }
            }
            // lastRequest is set by now, so this call takes the details branch of loadData.
            loadData();
        }

        @Override
        public void onError(SpiceException ex) {
            // Handled as a failed details load: the screen goes back.
            new GetPromotionDetailsListener().onError(ex);
        }
    }

    /**
     * Undoes onCreate: unregistering stops bus events reaching a destroyed fragment, and the
     * request manager is told to stop.
     */
    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    /**
     * Keeps progressState in step with the spinner shown by the base class, so other code can tell
     * whether a load is still pending.
     */
    @Override
    public void showProgress(boolean show) {
        progressState = show;
        super.showProgress(show);
    }


    /**
     * Inflates the layout and wires it in order: setupViews finds the containers that setupButton
     * reads, setupBooker finds the date fields that setDatesText fills, and setupButton then
     * colours the buy button. The tablet empty view shows the screen title with a dash as its
     * text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (TabletHelper.isTablet(this.getActivity())) {
            emptyView = inflater.inflate(R.layout.standard_empty_view, null);
            EmptyViewConfig.configureView(emptyView, getString(R.string.fragment_promotion_details__title), "-", R.drawable.ic_menu_news);
        }
        errorView = inflater.inflate(R.layout.error_view, null);
        view = inflater.inflate(R.layout.fragment_promotion_details, null);

        setupViews();
        setupBooker();
        setDatesText();
        setupButton();

        // With no load pending the spinner is hidden at once; otherwise it stays until
        // GetPromotionDetailsListener calls showProgress(false).
        if (!progressState) {
            showProgress(progressState);
        }

        return view;
    }

    @Override
    protected View getEmptyView() {
        return emptyView;
    }

    /**
     * On tablets the empty view stands in as content while it is visible; otherwise the scroll
     * view is the content the base class shows or hides.
     */
    @Override
    protected View getContentView() {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE ? emptyView : contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }


    /**
     * Finds the main views and starts with the spinner shown and content and error hidden. On
     * tablets the error view, and the empty view while no promotion id exists, go into the frame.
     * The booking form starts collapsed. It also builds the route list and wires the collapse
     * control and the buy button.
     */
    private void setupViews() {
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_promotion_details__frame);
        progressLayout = view.findViewById(R.id.fragment_promotion_details__progress);
        contentLayout = (NestedScrollView) view.findViewById(R.id.fragment_promotion_details__content);

        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        if (TabletHelper.isTablet(activity)) {
            if (promotionId == null) {
                frameLayout.addView(emptyView);
            }
            frameLayout.addView(errorView);
        }

        buyTicketContainer = (FrameLayout) view.findViewById(R.id.fragment_promotion_details__buy_ticket_container);
        buyTicketContainer.setVisibility(View.GONE);

        //routes
        routesRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_promotion_details__routes_recycler_view);
        ArrayList<PromotionRoute> promotionRouteList = new ArrayList<>();
        // Routes come from the promotion passed in the arguments; with the push origin the list
        // starts empty and GetPromotionsListener replaces the adapter later.
        if (promotion != null && promotion.getPromotionRoutes() != null) {
            promotionRouteList = promotion.getPromotionRoutes();
        }
        RouteAdapter routeAdapter = new RouteAdapter(promotionRouteList, SharedUserData.getInstance(getContext()).getMarketOther().getDefaultCurrencyCode(), this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        routesRecyclerView.setLayoutManager(layoutManager);
        routesRecyclerView.setAdapter(routeAdapter);
        // Nested scrolling is off so the routes scroll with the surrounding NestedScrollView
        // instead of inside it.
        routesRecyclerView.setNestedScrollingEnabled(false);


        datePurchaseContainer = (RelativeLayout) view.findViewById(R.id.fragment_promotion_details__date_purchase_container);
        datePurchaseTextView = (TextView) view.findViewById(R.id.fragment_promotion_details__date_purchase);
        photoImageView = (ImageView) view.findViewById(R.id.fragment_promotion_details__promo_image);
        titleTextView = (TextView) view.findViewById(R.id.fragment_promotion_details__promo_title);
        subtitleTextView = (TextView) view.findViewById(R.id.fragment_promotion_details__subtitle);
        promoDescriptionContainer = (FrameLayout) view.findViewById(R.id.fragment_promotion_details__textcontent_container);
        remarksTextView = (TextView) view.findViewById(R.id.fragment_promotion_details__remarks_textview);
        collapseBookerLayout = (LinearLayout) view.findViewById(R.id.fragment_promotion_details__collapse_booker);
        collapseBookerLayout.setVisibility(View.GONE);
        // Collapsing hides the form; with the container gone isButtonActive returns true, so
        // setupButton paints the buy button active again, ready to reopen the form.
        collapseBookerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyTicketContainer.setVisibility(View.GONE);
                collapseBookerLayout.setVisibility(View.GONE);
                setupButton();
                setupTitles();
            }
        });
        buyTicketButtonLayout = (LinearLayout) view.findViewById(R.id.fragment_promotion_details__check_button);
        // The first tap only expands the form; later taps validate and search. The checks run in
        // order with short-circuit evaluation, so only the first failing one shows its message.
        buyTicketButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyTicketContainer.getVisibility() == View.VISIBLE) {
                    if (multicityRadioButton.isChecked()) {
                        handleMulticitySearch();
                    } else {
                        if (isButtonActive() && checkDates() && checkPromoPassengers() && checkPassengers() && checkPromoDates(false)) {
                            // In the pl market with the KDR field open, the number is checked on
                            // the server first; success runs handleNormalSearch, which repeats the
                            // same validation, and failure shows an alert.
                            if (userData.getMarketOther().isMarketWithCode("pl") && kdrNumber.getVisibility() == View.VISIBLE) {
                                // While a request is running, progressState is true and further
                                // taps start no second check.
                                if (!progressState) {
                                    showProgress(true);
                                    contentManager.execute(new CheckKdrRequest(kdrNumber.getText().toString()), new GenericListener<EmptyResponse>() {
                                        @Override
                                        public void onSuccess(EmptyResponse response) {
                                            showProgress(false);
                                            handleNormalSearch();
                                        }

                                        @Override
                                        public void onError(SpiceException ex) {
                                            showProgress(false);
                                            Crouton.showText(getActivity(), R.string.kdr_number_is_not_valid, Style.ALERT);
                                        }
                                    });
                                }
                            } else {
                                handleNormalSearch();
                            }
                        }
                    }
                } else {
                    buyTicketContainer.setVisibility(View.VISIBLE);
                    collapseBookerLayout.setVisibility(View.VISIBLE);
                    setupButton();
                    setupTitles();
                }

            }
        });
    }

    /**
     * Wires the booking form: the multicity list, airport pickers, trip type radios, date pickers,
     * the passenger panel with its steppers and tooltips, the class picker, the promotion code and
     * KDR fields. Initial texts come from the current field values, so this runs after onCreate
     * has set them.
     */
    private void setupBooker() {
        searchHistoryContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_container);
        airportPickersContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__airports_pickers_container);
        datePickersContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__date_pickers_container);
        promocodeContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__promocode_container);
        kdrContainer = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__kdr_container);

        //multicity
        multicityRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_buy_ticket__multicity_recyclerview);
        // The adapter receives the shared multicityData list and this fragment as its picker
        // handler, so leg airport taps arrive in openPickerForField.
        multicityAdapter = new MulticityAdapter();
        multicityAdapter.setMulticityList(multicityData);
        multicityAdapter.setPickerHandler(this);
        multicityAdapter.setMarketCode(marketCode);
        multicityAdapter.setFragmentManager(getFragmentManager());
        multicityAdapter.setActivity(getActivity());
        LinearLayoutManager multicityLayoutManager = new LinearLayoutManager(getContext());
        multicityRecyclerView.setLayoutManager(multicityLayoutManager);
        multicityRecyclerView.setAdapter(multicityAdapter);
        multicityRecyclerView.setNestedScrollingEnabled(false);
        multicityRecyclerView.setVisibility(View.GONE);

        searchHistoryLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__search_history_label);
        searchHistoryContent = (FrameLayout) view.findViewById(R.id.fragment_buy_ticket__search_history_content);
        searchHistoryLabel.setVisibility(View.GONE);
        searchHistoryContent.setVisibility(View.GONE);

        departureAirportTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__from);
        RelativeLayout departureAirportPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__departure_airport_picker_open);
        // When the promotion offers every departure airport, FilterActivity opens with state 2 and
        // no list; otherwise it gets state 1 and the promotion's departure airports under
        // "object". Both branches read promoDetails, which is set once the details response
        // arrives.
        departureAirportPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoDetails.displayAll()) {
                    requestState = DEPARTURE_AIRPORT;
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("state", 2);
                    b.putInt("target", CURRENT_FRAGMENT);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    //filter
                    requestState = DEPARTURE_AIRPORT;
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("state", 1);
                    b.putInt("target", CURRENT_FRAGMENT);
                    b.putSerializable("object", promoDetails.getPromotionConditions().getDepartureAirports());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });

        destinationAirportTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__to);
        RelativeLayout destinationAirportPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__destination_airport_picker_open);
        // A destination can only be chosen after a departure, because the offered list depends on
        // it: any airport when displayAll(departureAirport) holds, otherwise the destinations the
        // conditions allow from that departure.
        destinationAirportPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (departureAirport != null) {

                    if (promoDetails.displayAll(departureAirport)) {
                        requestState = ARRIVAL_AIRPORT;
                        Intent intent = new Intent(getActivity(), FilterActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("target", CURRENT_FRAGMENT);
                        b.putInt("state", 2);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        requestState = ARRIVAL_AIRPORT;
                        Intent intent = new Intent(getActivity(), FilterActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("target", CURRENT_FRAGMENT);
                        b.putInt("state", 1);
                        b.putSerializable("object", promoDetails.getPromotionConditions().getDestinationAirports(departureAirport));
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                } else {
                    Crouton.makeText(getActivity(),activity.getString(R.string.fragment_promotion_details__please_choose_departure_airport), Style.ALERT).show();
                }
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_buy_ticket_container__radiogroup);
        multicityRadioButton = (RadioButton) view.findViewById(R.id.fragment_buy_ticket_container__radio_multicity);
        // Any change in the group leaves multicity mode, records the direction and hides or shows
        // the return date; a cleared check (id -1) changes neither direction. The multicity button
        // sits outside the group, so it is unchecked here by hand.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchModeToMulticity(false);
                switch (checkedId) {
                    case R.id.fragment_buy_ticket_container__radio1: {
                        state = TWOWAYS;
                        break;
                    }
                    case R.id.fragment_buy_ticket_container__radio2: {
                        state = ONEWAY;
                        break;
                    }
                }
                setupState();
                multicityRadioButton.setChecked(false);
            }
        });
        // Starts the form as a round trip; the check runs the listener above, which also sets the
        // non-multicity layout.
        radioGroup.check(R.id.fragment_buy_ticket_container__radio1);
        multicityRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // radioGroup.clearCheck runs the group listener, which unchecks this button and
                // switches out of multicity mode, so the check is restored and multicity mode
                // switched on again afterwards.
                if (isChecked) {
                    radioGroup.clearCheck();
                    multicityRadioButton.setChecked(true);
                    switchModeToMulticity(true);
                    setupButton();
                }
            }
        });

        dateFromTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__date_start);
        RelativeLayout dateFromPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__departure_date_picker_open);
        // The departure picker opens on the current departure date and cannot go before minDate
        // once setupData has set it from the promotion period.
        dateFromPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerInput = R.id.fragment_buy_ticket__date_start;
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setOnDateSetListener(PromotionDetailsFragment.this);
                newFragment.setTime(dateFrom);
                if (minDate != null) {
                    newFragment.setMinDate(minDate);
                }
                newFragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });

        dateToTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__date_end);
        RelativeLayout dateToPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__return_date_picker_open);
        // The return picker cannot go before the current departure date.
        dateToPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerInput = R.id.fragment_buy_ticket__date_end;
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setOnDateSetListener(PromotionDetailsFragment.this);
                newFragment.setTime(dateTo);
                newFragment.setMinDate(dateFrom.getTime());
                newFragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });

        passengersLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__add_passenger);
        passengersCount = (TextView) view.findViewById(R.id.fragment_buy_ticket__passengers_count);

        addPassengersDialog = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__add_passengers_dialog);
        passengersErrorText = (TextView) addPassengersDialog.findViewById(R.id.fragment_buy_ticket__passengers_error_text);
        closePassengerDialog = (ImageView) view.findViewById(R.id.fragment_buy_ticket__close_passengers_dialog);


        RelativeLayout passengersPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__passengers_picker_open);
        // Opens the passenger panel unless it is already showing, with a fade on tablets and a
        // slide elsewhere; an old error message is hidden on opening.
        passengersPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addPassengersDialog.getVisibility() != View.VISIBLE) {
                    passengersErrorText.setVisibility(View.GONE);
                    addPassengersDialog.setVisibility(View.VISIBLE);
                    addPassengersDialog.startAnimation(AnimationUtils.loadAnimation(getContext(),
                            TabletHelper.isTablet(getContext()) ? android.R.anim.fade_in : R.anim.slide_up_on));
                    closePassengerDialog.setVisibility(View.VISIBLE);
                }
            }
        });
        // The panel is hidden only when the closing animation ends, so the animation is seen; the
        // close icon disappears immediately.
        closePassengerDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        TabletHelper.isTablet(getContext()) ? android.R.anim.fade_out : R.anim.slide_up_off);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                addPassengersDialog.startAnimation(animation);
                closePassengerDialog.setVisibility(View.GONE);

            }
        });

        passengersStandard = (TextView) view.findViewById(R.id.fragment_buy_ticket__adult);
        passengersStandard.setText(String.valueOf(passengersStandardCount));
        passengerAdultLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__adult_label);
        // The singular label is used only for exactly one; zero and two or more use the plural
        // text.
        passengerAdultLabel.setText(passengersStandardCount == 1 ? R.string.passenger_type_Adult : R.string.adults_count);
        ImageView increaseAdultCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__adult_increase);
        increaseAdultCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each type is limited to 0 to 9 here; the total limits are enforced later by
                // checkPassengers, so 9 adults plus 1 youth is accepted here but rejected there.
                if (passengersStandardCount != 9) {
                    passengersStandard.setText(String.valueOf(++passengersStandardCount));
                    passengerAdultLabel.setText(passengersStandardCount == 1 ? R.string.passenger_type_Adult : R.string.adults_count);
                }
            }
        });
        ImageView decreaseAdultCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__adult_decrease);
        decreaseAdultCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersStandardCount != 0) {
                    passengersStandard.setText(String.valueOf(--passengersStandardCount));
                    passengerAdultLabel.setText(passengersStandardCount == 1 ? R.string.passenger_type_Adult : R.string.adults_count);
                }
            }
        });
        passengerStandardTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_tooltip);
        passengerStandardTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip is built and shown on the first tap; later taps toggle it. The adult
                // and infant tooltips sit above their icons, the youth and child ones use the
                // library's default placement.
                if (passengersStandardTooltip == null) {
                    passengersStandardTooltip = new Tooltip.Builder(passengerStandardTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_adult)
                            .setDismissOnClick(true).setCancelable(true)
                            .setGravity(Gravity.TOP)
                            .show();
                } else {
                    if (passengersStandardTooltip.isShowing()) {
                        passengersStandardTooltip.dismiss();
                    } else {
                        passengersStandardTooltip.show();
                    }
                }
            }
        });

        passengersYouth = (TextView) view.findViewById(R.id.fragment_buy_ticket__youth);
        passengersYouth.setText(String.valueOf(passengersYouthCount));
        passengerYouthLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__youth_label);
        passengerYouthLabel.setText(passengersYouthCount == 1 ? R.string.teenager : R.string.teenagers_count);
        ImageView increaseYouthCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__youth_increase);
        increaseYouthCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersYouthCount != 9) {
                    passengersYouth.setText(String.valueOf(++passengersYouthCount));
                    passengerYouthLabel.setText(passengersYouthCount == 1 ? R.string.teenager : R.string.teenagers_count);
                }
            }
        });
        ImageView decreaseYouthCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__youth_decrease);
        decreaseYouthCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersYouthCount != 0) {
                    passengersYouth.setText(String.valueOf(--passengersYouthCount));
                    passengerYouthLabel.setText(passengersYouthCount == 1 ? R.string.teenager : R.string.teenagers_count);
                }
            }
        });
        passengerYouthTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_youth_tooltip);
        passengerYouthTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersYouthTooltip == null) {
                    passengersYouthTooltip = new Tooltip.Builder(passengerYouthTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_young)
                            .setDismissOnClick(true).setCancelable(true)
                            .show();
                } else {
                    if (passengersYouthTooltip.isShowing()) {
                        passengersYouthTooltip.dismiss();
                    } else {
                        passengersYouthTooltip.show();
                    }
                }
            }
        });

        passengersChild = (TextView) view.findViewById(R.id.fragment_buy_ticket__child);
        passengersChild.setText(String.valueOf(passengersChildrenCount));
        passengerChildLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__child_label);
        passengerChildLabel.setText(passengersChildrenCount == 1 ? R.string.passenger_type_Child : R.string.children);
        ImageView increaseChildCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__child_increase);
        increaseChildCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersChildrenCount != 9) {
                    passengersChild.setText(String.valueOf(++passengersChildrenCount));
                    passengerChildLabel.setText(passengersChildrenCount == 1 ? R.string.passenger_type_Child : R.string.children);
                }
            }
        });
        ImageView decreaseChildCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__child_decrease);
        decreaseChildCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersChildrenCount != 0) {
                    passengersChild.setText(String.valueOf(--passengersChildrenCount));
                    passengerChildLabel.setText(passengersChildrenCount == 1 ? R.string.passenger_type_Child : R.string.children);
                }
            }
        });
        passengerChildTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_child_tooltip);
        passengerChildTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersChildTooltip == null) {
                    passengersChildTooltip = new Tooltip.Builder(passengerChildTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_child)
                            .setDismissOnClick(true).setCancelable(true)
                            .show();
                } else {
                    if (passengersChildTooltip.isShowing()) {
                        passengersChildTooltip.dismiss();
                    } else {
                        passengersChildTooltip.show();
                    }
                }
            }
        });

        passengersInfant = (TextView) view.findViewById(R.id.fragment_buy_ticket__infant);
        passengersInfant.setText(String.valueOf(passengersInfantCount));
        passengerInfantLabel = (TextView) view.findViewById(R.id.fragment_buy_ticket__infant_label);
        passengerInfantLabel.setText(passengersInfantCount == 1 ? R.string.passenger_type_Infant : R.string.infants_count);
        ImageView increaseInfantCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__infant_increase);
        increaseInfantCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersInfantCount != 9) {
                    passengersInfant.setText(String.valueOf(++passengersInfantCount));
                    passengerInfantLabel.setText(passengersInfantCount == 1 ? R.string.passenger_type_Infant : R.string.infants_count);
                }
            }
        });
        ImageView decreaseInfantCount = (ImageView) view.findViewById(R.id.fragment_buy_ticket__infant_decrease);
        decreaseInfantCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersInfantCount != 0) {
                    passengersInfant.setText(String.valueOf(--passengersInfantCount));
                    passengerInfantLabel.setText(passengersInfantCount == 1 ? R.string.passenger_type_Infant : R.string.infants_count);
                }
            }
        });
        passengerInfantTooltipImage = (ImageView) view.findViewById(R.id.fragment_buy_ticket__passenger_infant_tooltip);
        passengerInfantTooltipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengersInfantTooltip == null) {
                    passengersInfantTooltip = new Tooltip.Builder(passengerInfantTooltipImage, R.style.Tooltip)
                            .setText(R.string.tooltip_infant)
                            .setDismissOnClick(true).setCancelable(true)
                            .setGravity(Gravity.TOP)
                            .show();
                } else {
                    if (passengersInfantTooltip.isShowing()) {
                        passengersInfantTooltip.dismiss();
                    } else {
                        passengersInfantTooltip.show();
                    }
                }
            }
        });
        LinearLayout savePassengers = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__save_passengers);
        // The panel closes only when the counts pass checkPassengers; closing reuses the close
        // icon's click so the same animation runs.
        savePassengers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPassengers()) {
                    closePassengerDialog.callOnClick();
                }
            }
        });
        // Run once at setup so the passenger count and label show the initial counts.
        checkPassengers();

        travelClassTextView = (TextView) view.findViewById(R.id.fragment_buy_ticket__class);
        travelClassPicker = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__travel_class_picker_open);
        // When the promotion lists classes, FilterActivity gets state 1 with those classes under
        // "object"; otherwise it opens with state 3 and no list.
        travelClassPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoDetails.getPromotionConditions() != null && promoDetails.getPromotionConditions().getClassList() != null && promoDetails.getPromotionConditions().getClassList().size() > 0) {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("state", 1);
                    b.putSerializable("object", TravelClassList.getTravelClassList(getActivity(), promoDetails.getPromotionConditions().getClassList()));
                    b.putInt("target", CURRENT_FRAGMENT);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("state", 3);
                    b.putInt("target", CURRENT_FRAGMENT);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });

        arrivalDate = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__date_end_container);

        showPromotionCode = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__promo_checkbox);
        promotionCode = (EditText) view.findViewById(R.id.fragment_buy_ticket__promo_edittext);

        // Only in the pl market, every text change rechecks the code. Exactly 17 digits, or "KDR"
        // in any letter case, shows an alert and blocks the search; for example "kdr" is rejected
        // while a 16 digit code passes.
        if (userData.getMarketOther().getMarketCode().toLowerCase().equals("pl")) {
            promotionCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().matches("\\d{17}") || s.toString().toUpperCase().equals("KDR")) {
                        Crouton.showText(getActivity(), R.string.incorrectCode, Style.ALERT);
                        isPromoCodeCorrect = false;
                    } else {
                        isPromoCodeCorrect = true;
                    }
                    setupButton();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The code field starts hidden unless checked is already true.
        if (!checked) {
            promotionCode.setVisibility(View.GONE);
        }

        final ImageView promotionCodeArrowIndicator = (ImageView) showPromotionCode.findViewById(R.id.fragment_buy_ticket__promotion_code_indicator);
        // Toggles the code field and its arrow; checked also decides whether handleNormalSearch
        // sends the typed code.
        showPromotionCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                promotionCode.setVisibility(checked ? View.VISIBLE : View.GONE);
                promotionCodeArrowIndicator.setImageResource(checked ? R.drawable.arrow_up : R.drawable.arrow_down_blue);
            }
        });

        showKdr = (RelativeLayout) view.findViewById(R.id.fragment_buy_ticket__kdr_checkbox);
        // The KDR toggle appears only in the pl market.
        showKdr.setVisibility(userData.getMarketOther().getMarketCode().toLowerCase().equals("pl") ? View.VISIBLE : View.GONE);
        kdrNumber = (EditText) view.findViewById(R.id.fragment_buy_ticket__kdr_edittext);
        kdrNumber.setVisibility(View.GONE);
        final ImageView kdrArrowIndicator = (ImageView) showKdr.findViewById(R.id.fragment_buy_ticket__kdr_indicator);
        showKdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the KDR field hides the promotion code header and closes the code field;
                // closing it brings the header back only when the promotion allows a code.
                boolean kdrWasVisible = kdrNumber.getVisibility() == View.VISIBLE;
                kdrNumber.setVisibility(kdrWasVisible ? View.GONE : View.VISIBLE);
                kdrArrowIndicator.setImageResource(kdrWasVisible ? R.drawable.arrow_down_blue : R.drawable.arrow_up);
                showPromotionCode.setVisibility(kdrWasVisible && promoDetails.getCodeVisibility() ? View.VISIBLE : View.GONE);
                if (!kdrWasVisible) {
                    checked = true;
                    showPromotionCode.callOnClick(); // toggles "checked" back and hides the promotion code field
                }
                setupButton();
            }
        });

        // Returning false leaves the editor action to the default handling.
        kdrNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        searchButton = (LinearLayout) view.findViewById(R.id.fragment_buy_ticket__search_button);
        // The form's own search button stays hidden, because on this screen the buy button starts
        // the search.
        searchButton.setVisibility(View.GONE);
    }

    /**
     * Shows either the single trip pickers or the multicity leg list; the KDR container appears
     * only outside multicity mode and only for the pl market.
     */
    void switchModeToMulticity(boolean multicity) {
        searchHistoryContainer.setVisibility(multicity ? View.GONE : View.VISIBLE);
        airportPickersContainer.setVisibility(multicity ? View.GONE : View.VISIBLE);
        datePickersContainer.setVisibility(multicity ? View.GONE : View.VISIBLE);
        promocodeContainer.setVisibility(multicity ? View.GONE : View.VISIBLE);
        multicityRecyclerView.setVisibility(multicity ? View.VISIBLE : View.GONE);
        kdrContainer.setVisibility(!multicity && userData.getMarketOther().getMarketCode().toLowerCase().equals("pl") ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs the same checks as the buy button again, since the KDR path reaches here after an
     * asynchronous request. The form is visible here, so isButtonActive has already ensured that
     * both airports and the class are set before their codes are read.
     */
    private void handleNormalSearch() {
        if (isButtonActive() && checkDates() && checkPromoPassengers() && checkPassengers() && checkPromoDates(false)) {
            BookingRequestModel bookingRequestModel = new BookingRequestModel();
            // The code is sent only when its field is open and holds non-blank text.
            if (checked && StringUtils.isNotBlank(promotionCode.getText().toString())) {
                bookingRequestModel.setPromotionCode(promotionCode.getText().toString());
            }
            bookingRequestModel.setCustomerId(userData.getCustomerId());
            bookingRequestModel.setProfileId(userData.getProfileId());

            bookingRequestModel.setDateRange(3);
            bookingRequestModel.setDepartureAirport(departureAirport.getAirportCode());
            bookingRequestModel.setTravelClass(travelClass.getSymbol());
            bookingRequestModel.setDestinationAirport(arrivalAirport.getAirportCode());
            // Both dates are formatted with the standard API format; the return date is left out
            // for a one-way trip.
            bookingRequestModel.setDepartureDate(DateFormats.standardApiDateTimeFormat.format(dateFrom.getTime()));
            if (state == TWOWAYS) {
                bookingRequestModel.setReturnDate(DateFormats.standardApiDateTimeFormat.format(dateTo.getTime()));
            }
            bookingRequestModel.setIgnoreTime(true);
            bookingRequestModel.setLanguageCode(userData.getLanguage().getLanguageCode());
            bookingRequestModel.setMarketCode(userData.getMarketOther().getMarketCode());

            bookingRequestModel.setPaxAdult(passengersStandardCount);
            bookingRequestModel.setPaxChild(passengersChildrenCount);
            bookingRequestModel.setPaxInfant(passengersInfantCount);
            bookingRequestModel.setPaxYouth(passengersYouthCount);
            // The number is sent only while its field is open, as only then is it checked.
            if (kdrNumber.getVisibility() == View.VISIBLE) {
                bookingRequestModel.setKdrNumber(kdrNumber.getText().toString());
            }

            // The round trip flag follows state, so it is false for a one-way trip.
            if(state == TWOWAYS) {
                bookingRequestModel.setRoundTrip(true);
            } else {
                bookingRequestModel.setRoundTrip(false);
            }

            Bundle extras = new Bundle();
            extras.putSerializable("booking", bookingRequestModel);

            // The search is tracked in the promotions section with "N/A" as the code, today as the
            // sale date and no return date for a one-way trip.
            AnalyticsData data = AnalyticsHelper.getInstance(getContext()).map.get(Screen.SEARCH);

            data.setPromotionCode("N/A");
            data.setSiteSection("PROMOTIONS");

            data.setSaleDate(new LocalDate());
            data.setDepartureDate(new LocalDate(dateFrom.getTime()));
            data.setReturnDate(state == TWOWAYS ? new LocalDate(dateTo.getTime()) : null);

            AnalyticsHelper.trackAction(data);

            Intent intent = new Intent(getActivity(), BuyTicketWebviewActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Validates only the multicity form, the class and the passenger counts; the promotion date
     * and passenger rules are not applied in this mode. The legs are saved first, so onCreate
     * restores them the next time the screen opens.
     */
    private void handleMulticitySearch() {
        if (isButtonActive() && checkPassengers()) {
            SharedUserData.getInstance(getContext()).saveMulticity(multicityData);

            MulticityRequestModel multicityRequestModel = new MulticityRequestModel();

            multicityRequestModel.setLanguageCode(userData.getLanguage().getLanguageCode());
            multicityRequestModel.setMarketCode(userData.getMarketOther().getMarketCode());

            // The customer id is always turned into text, while a missing profile id is passed on
            // as null.
            multicityRequestModel.setUserData(new MulticityRequestModel.MulticityUserData(userData.getCustomerId().toString(),
                    userData.getProfileId() != null ? userData.getProfileId().toString() : null));

            List<MulticityRequestModel.MulticityFlight> multicityFlights = new ArrayList<>();
            // Flights are built in list order, one for each leg, from its airport codes and its
            // departure date in the standard API format.
            for (MulticityData multicityLeg : multicityData) {
                MulticityRequestModel.MulticityFlight multicityFlight = new MulticityRequestModel.MulticityFlight(
                        multicityLeg.getDepartureAirport().getAirportCode(), multicityLeg.getDestinationAirport().getAirportCode(),
                        DateFormats.standardApiDateTimeFormat.format(multicityLeg.getDepartureDate().getTime()));
                multicityFlights.add(multicityFlight);
            }

            // Passenger counts go as text in the order adult, youth, child, infant.
            multicityRequestModel.setParameters(new MulticityRequestModel.Parameters(
                        new MulticityRequestModel.MulticityFlightsData(multicityFlights),
                        travelClass.getSymbol(),
                        new MulticityRequestModel.MulticityPax(String.valueOf(passengersStandardCount), String.valueOf(passengersYouthCount),
                                String.valueOf(passengersChildrenCount), String.valueOf(passengersInfantCount))));

            Bundle extras = new Bundle();
            extras.putSerializable("multicityRequestModel", multicityRequestModel);

            Intent intent = new Intent(getActivity(), BuyTicketWebviewActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * For a one-way trip the return date is made INVISIBLE, so it keeps its space in the layout;
     * the null checks cover calls before setupBooker has found the view.
     */
    private void setupState() {
        if (state == ONEWAY) {
            if (arrivalDate != null) {
                arrivalDate.setVisibility(View.INVISIBLE);
            }
        } else {
            if (arrivalDate != null) {
                arrivalDate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the promotion's total limits to adults, youths and children; infants are not
     * counted. With a maximum of 4, three adults and two children make 5 and fail with the maximum
     * appended to the message.
     */
    private boolean checkPromoPassengers() {
        PromotionConditions promoCond = promoDetails.getPromotionConditions();
        if (promoCond != null) {
            if (promoCond.getPaxMax() != null && ((passengersStandardCount + passengersYouthCount + passengersChildrenCount) > promoCond.getPaxMax())) {
                Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_many_passengers) + " " + promoCond.getPaxMax(), Style.INFO).show();
                return false;
            }
            if (promoCond.getPaxMin() != null && (passengersStandardCount + passengersYouthCount + passengersChildrenCount) < promoCond.getPaxMin()) {
                Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_not_enough), Style.INFO).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Passes when the promotion lists no travel periods. Otherwise some period must contain the
     * departure, bounds included, and for a round trip that same period's return window must
     * contain the return date. For a period with departures 1 to 10 June and returns 5 to 20 June,
     * leaving 3 June and returning 25 June fails that period.
     */
    private boolean checkPromoDates(boolean silent) {
        if (promoDetails.getPromotionConditions().getTravelPeriods() != null) {
            ArrayList<PromotionTravelPeriod> promoPeriods = promoDetails.getPromotionConditions().getTravelPeriods();
            for (PromotionTravelPeriod promoPeriod : promoPeriods) {
                if (dateFrom.getTimeInMillis() >= promoPeriod.getDepartureDateFrom().getMillis()
                        && dateFrom.getTimeInMillis() <= promoPeriod.getDepartureDateTo().getMillis()) {

                    //if add return date
                    if (state != ONEWAY) {
                        if (dateTo.getTimeInMillis() >= promoPeriod.getReturnDateFrom().getMillis()
                                && dateTo.getTimeInMillis() <= promoPeriod.getReturnDateTo().getMillis()) {
                            return true; //normal case
                        }
                    } else {
                        return true;
                    }
                }
            }
            // silent is true while setting default dates in setupData.
            if (!silent) { // message only when not checking silently
                Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_date_out_of_promotion_range), Style.INFO).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Rules are checked in order and the first failure shows its message in the passenger panel:
     * neither adult nor youth; children without an adult; more than 9 passengers without infants;
     * more infants than adults. On success the total, infants included, goes into the summary
     * field.
     */
    private boolean checkPassengers() {
        if (passengersStandardCount == 0 && passengersYouthCount == 0) {
            passengersErrorText.setText(R.string.miss_passengers);
            passengersErrorText.setVisibility(View.VISIBLE);
            return false;
        } else if (passengersChildrenCount > 0 && passengersStandardCount == 0) {
            passengersErrorText.setText(R.string.miss_passengers);
            passengersErrorText.setVisibility(View.VISIBLE);
            return false;
        } else if (passengersStandardCount + passengersChildrenCount + passengersYouthCount > 9) {
            passengersErrorText.setText(R.string.manyPassengers);
            passengersErrorText.setVisibility(View.VISIBLE);
            return false;
        } else if (passengersStandardCount < passengersInfantCount) {
            passengersErrorText.setText(R.string.manyInfants);
            passengersErrorText.setVisibility(View.VISIBLE);
            return false;
        } else {
            int passengerCount = passengersInfantCount + passengersChildrenCount + passengersYouthCount + passengersStandardCount;
            int passengerText = passengerCount > 1 ? R.string.passengers_count : R.string.fragment_buy_ticket__passenger;
            // For Russian the label follows the plural rule: 1 takes the singular, 2 to 4 the
            // special form, and 0 or 5 and more the general plural; for example 2 adults and 2
            // infants give 4 and the 2 to 4 form.
            if ("ru".equals(StringHelpers.getLanguage()) && (passengerCount == 0 || passengerCount >= 5)) {
                passengerText = R.string.passengers_count;
            } else if ("ru".equals(StringHelpers.getLanguage()) && passengerCount < 5) {
                if (passengerCount == 1) {
                    passengerText = R.string.passenger;
                } else {
                    passengerText = R.string.passengers_count_1_4;
                }
            }
            passengersCount.setText(String.valueOf(passengerCount));
            passengersLabel.setText(passengerText);
            return true;
        }
    }

    /**
     * The departure must be later than this moment one day ago. At 10:00 on 15 June, a departure
     * on 14 June at midnight fails and one on 15 June passes. For a round trip the return may
     * equal the departure but not come before it.
     */
    private boolean checkDates() {
        boolean status = false;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        if (dateFrom.compareTo(cal) <= 0) {
            Crouton.makeText(getActivity(), activity.getString(R.string.fragment_buy_ticket__msg_departure_date_cannot_be_earlier_than_today), Style.INFO).show();
        } else if (state != ONEWAY) {
            cal.setTime(dateFrom.getTime());
            if ((cal.compareTo(dateTo) > 0)) {
                Crouton.makeText(getActivity(), activity.getString(R.string.fragment_buy_ticket__msg_return_date_cannot_be_earlier_than_departure_date), Style.INFO).show();
            } else {
                status = true;
            }
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Fills the form from promoDetails once the details arrive. Promotion conditions decide
     * defaults: the first departure airport and its first destination, the first allowed class,
     * minimum passenger counts, the trip direction and the dates. The image, titles, remarks and
     * purchase periods follow.
     */
    private synchronized void setupData() {
        promotionCode.setText(promoCode);
        showPromotionCode.setVisibility(promoDetails.getCodeVisibility() ? View.VISIBLE : View.GONE);

        if (promoDetails.getPromotionConditions() != null) {
            // Defaults are the first departure airport and that airport's first destination.
            if (promoDetails.getPromotionConditions().getPromotionRoutes() != null && promoDetails.getPromotionConditions().getDepartureAirports() != null && promoDetails.getPromotionConditions().getDepartureAirports().size() > 0 && promoDetails.getPromotionConditions().getDestinationAirports(promoDetails.getPromotionConditions().getDepartureAirports().get(0)) != null && promoDetails.getPromotionConditions().getDestinationAirports(promoDetails.getPromotionConditions().getDepartureAirports().get(0)).size() > 0) {
                departureAirport = promoDetails.getPromotionConditions().getDepartureAirports().get(0);
                arrivalAirport = promoDetails.getPromotionConditions().getDestinationAirports(departureAirport).get(0);
            }
            if (promoDetails.getPromotionConditions().getClassList() != null && promoDetails.getPromotionConditions().getClassList().size() > 0) {
                // The first class of the promotion's list becomes the default; the joined names
                // serve only to decide whether the class picker is shown.
                travelClass = TravelClassList.getTravelClassList(getActivity(), promoDetails.getPromotionConditions().getClassList()).get(0);
                String classNames = "";
                int i = 0;
                for (TravelClass tmpTravelClass : TravelClassList.getTravelClassList(getActivity(), promoDetails.getPromotionConditions().getClassList())) {
                    if (i > 0)
                        classNames += ", ";
                    i++;
                    classNames += tmpTravelClass.getName();
                }
                if (StringHelpers.isNotEmpty(classNames))
                    travelClassPicker.setVisibility(View.VISIBLE);
                else
                    travelClassPicker.setVisibility(View.GONE);
            } else {
                travelClass = TravelClassList.getDefaultClass(getActivity());
            }
            if (promoDetails.getPromotionConditions().getPaxInfantMin() != null) {
                passengersInfant.setText(String.valueOf(promoDetails.getPromotionConditions().getPaxInfantMin()));
                passengersInfantCount = promoDetails.getPromotionConditions().getPaxInfantMin();
            }
            // The adult minimum becomes the starting count, but a minimum of 0 is raised to one
            // adult.
            if (promoDetails.getPromotionConditions().getPaxAdultMin() != null) {
                passengersStandard.setText(String.valueOf(promoDetails.getPromotionConditions().getPaxAdultMin()));
                passengersStandardCount = promoDetails.getPromotionConditions().getPaxAdultMin();
                if (passengersStandardCount == 0) {
                    passengersStandardCount = 1;
                    passengersStandard.setText("1");
                }
            }
            if (promoDetails.getPromotionConditions().getPaxChildMin() != null) {
                passengersChild.setText(String.valueOf(promoDetails.getPromotionConditions().getPaxChildMin()));
                passengersChildrenCount = promoDetails.getPromotionConditions().getPaxChildMin();
            }
            if (promoDetails.getPromotionConditions().getPaxYouthMin() != null) {
                passengersYouth.setText(String.valueOf(promoDetails.getPromotionConditions().getPaxYouthMin()));
                passengersYouthCount = promoDetails.getPromotionConditions().getPaxYouthMin();
            }
            // Any direction other than "ROUND-TRIP" starts as one way, and a missing direction as
            // round trip. The trip type choice is shown only for "ANY", which therefore starts as
            // one way.
            if (promoDetails.getPromotionConditions().getDirection() != null && !promoDetails.getPromotionConditions().getDirection().equals("ROUND-TRIP")) {
                state = ONEWAY;
            } else {
                state = TWOWAYS;
            }
            if(promoDetails.getPromotionConditions().getDirection() != null && promoDetails.getPromotionConditions().getDirection().equals("ANY")) {
                radioGroup.setVisibility(View.VISIBLE);
            } else {
                radioGroup.setVisibility(View.GONE);
            }
        }

        if (state == ONEWAY) {
            arrivalDate.setVisibility(View.INVISIBLE);
            // Checking the one-way radio runs the group listener, which sets state and the return
            // date visibility to match.
            radioGroup.check(R.id.fragment_buy_ticket_container__radio2);
        } else {
            arrivalDate.setVisibility(View.VISIBLE);
        }

        // Built from the promotions base URL, the resource path, the lower case market and
        // language codes and "app-phone.jpg", so market PL and language EN end in
        // "/pl/en/app-phone.jpg".
        String url = ServiceConst.PROMOTIONS_URL + promoDetails.getResourcePath() + "/" + userData.getMarketOther().getMarketCode().toLowerCase() + "/" + userData.getLanguage().getLanguageCode().toLowerCase() + "/app-phone.jpg"; //JPG only
        imageLoader.displayImage(url, photoImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed image load hides the image view, so no empty frame is left.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        if (promoDetails.getPromotionBasicDescription() != null) {
            titleTextView.setText(promoDetails.getPromotionBasicDescription().getTitle());
            subtitleTextView.setText(promoDetails.getPromotionBasicDescription().getSubtitle());
        }
        if (promoDetails.getPromotionFullDescription() != null && promoDetails.getPromotionFullDescription().getRemarks() != null) {
            // Remarks arrive as HTML and are shown as formatted text.
            remarksTextView.setText(Html.fromHtml(promoDetails.getPromotionFullDescription().getRemarks()));
        }

        if (promoDetails.getPromotionConditions() != null && promoDetails.getPromotionConditions().getTravelPeriods() != null) {
                // only the first travel period is used for the default dates
                if (promoDetails.getPromotionConditions().getTravelPeriods().size()>0)
                {
                    // Only the first travel period sets the defaults. The departure moves forward
                    // to the period start only when that start is later than the current one, and
                    // only then does minDate limit the departure picker.
                    if (promoDetails.getPromotionConditions().getTravelPeriods().get(0).getDepartureDateFrom().getMillis() > dateFrom.getTimeInMillis()) {
                        dateFrom.setTimeInMillis(promoDetails.getPromotionConditions().getTravelPeriods().get(0).getDepartureDateFrom().getMillis());
                        minDate = new Date(promoDetails.getPromotionConditions().getTravelPeriods().get(0).getDepartureDateFrom().getMillis());
                    }
                    // When the first period's return window starts on or after the departure, the
                    // return becomes that start plus 7 days; otherwise departure plus 7. A
                    // departure of 1 July and a return start of 5 July give 12 July; if
                    // checkPromoDates then fails, for example because returns end on 10 July, the
                    // return falls back to 1 July.
                    if (promoDetails.getPromotionConditions().getTravelPeriods().get(0).getReturnDateFrom() != null && promoDetails.getPromotionConditions().getTravelPeriods().get(0).getReturnDateFrom().getMillis() >= dateFrom.getTimeInMillis()) {
                        dateTo.setTimeInMillis(promoDetails.getPromotionConditions().getTravelPeriods().get(0).getReturnDateFrom().getMillis());
                        dateTo.add(Calendar.DATE, 7);
                        if (!checkPromoDates(true))
                            dateTo.setTime(dateFrom.getTime());

                    } else {
                        dateTo.setTime(dateFrom.getTime());
                        dateTo.add(Calendar.DATE, 7);
                        if (!checkPromoDates(true))
                            dateTo.setTime(dateFrom.getTime());
                    }
                    // Period boundaries may carry a time of day, so both dates go back to
                    // midnight.
                    resetDateHours();
                }
            setDatesText();
        }



        // Each purchase period is shown as "from - to" in the market's slash date format on its
        // own line; without any periods the whole container is hidden.
        if (promoDetails.getPromotionPurchasePeriod() != null) {
            datePurchaseTextView.setText("");
            int i = 0;
            ArrayList<PromotionPurchasePeriod> promotionPurchasePeriods = promoDetails.getPromotionPurchasePeriod();
            for (PromotionPurchasePeriod promotionPurchasePeriod : promotionPurchasePeriods) {
                if (i > 0) {
                    datePurchaseTextView.setText(datePurchaseTextView.getText().toString() + "\n");
                }
                datePurchaseTextView.setText(datePurchaseTextView.getText().toString() + DateFormats.getSlashDateFormat(marketCode).format(promotionPurchasePeriod.getFrom()) + " - " + DateFormats.getSlashDateFormat(marketCode).format(promotionPurchasePeriod.getTo()));
                i++;
            }
        } else {
            datePurchaseContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Formats both dates with the market's standard date format.
     */
    public void setDatesText() {
        dateFromTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateFrom.getTime()));
        dateToTextView.setText(DateFormats.getStandardDateFormat(marketCode).format(dateTo.getTime()));
    }

    /**
     * Applies a picked date the same way as onDateSet, for callers that have no DatePicker at
     * hand.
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
     * Sets only year, month and day, so the time stays at midnight. If the new departure falls
     * after the return, the return moves to it, and the reverse for a new return: with 10 and 12
     * June, picking a departure of 15 June makes both 15 June.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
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
     * Keeps the date but sets hour, minute, second and millisecond to zero in each calendar's own
     * UTC zone.
     */
    private void resetDateHours() {
        dateFrom.set(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        dateFrom.set(Calendar.MILLISECOND, 0);
        dateTo.set(dateTo.get(Calendar.YEAR), dateTo.get(Calendar.MONTH), dateTo.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        dateTo.set(Calendar.MILLISECOND, 0);
    }

    /**
     * A collapsed form always counts as ready, so the first tap can expand it. Opened in multicity
     * mode it needs a valid leg form and a class; otherwise an accepted code, both airports and a
     * class.
     */
    private boolean isButtonActive() {
        boolean result = true;
        if (buyTicketContainer.getVisibility() != View.GONE) {
            if (multicityRadioButton.isChecked()) {
                if (!multicityAdapter.validateForm(true) || travelClass == null) {
                    result = false;
                }
            } else {
                if (!isPromoCodeCorrect || departureAirport == null || arrivalAirport == null || travelClass == null) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public void setupButton() {
        // Active shows the dark red background, anything else gray; only the colour changes, not
        // whether the button takes taps.
        if (isButtonActive() && buyTicketButtonLayout != null) {
            buyTicketButtonLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        } else {
            buyTicketButtonLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
        }
    }

    /**
     * Fills the form from one promotion route: its airports, its first class code or the default
     * class, and its direction. "EACH-WAY" keeps the current trip type, and an unknown direction
     * is logged and also keeps it.
     */
    public void setRoute(PromotionRoute promotionRoute) {

        departureAirport = promotionRoute.getDepartureAirport();
        arrivalAirport = promotionRoute.getDestinationAirport();
        if (promotionRoute.getRouteClass() == null || promotionRoute.getRouteClass().size() == 0) {
            travelClass = TravelClassList.getDefaultClass(getContext());
        } else {
            travelClass = TravelClassList.findClassByCode(getContext(), promotionRoute.getRouteClass().get(0));
        }
        switch (promotionRoute.getDirection()) {
            case "ONE-WAY":
                state = ONEWAY;
                break;
            case "ROUND-TRIP":
                state = TWOWAYS;
                break;
            case "EACH-WAY":
                break;
            default:
                Log.e(this.getClass().getSimpleName(), "ERROR: Unexpected travel direction");
        }
        // Checking a radio that is not yet checked runs the group listener, which also leaves
        // multicity mode.
        if (state == ONEWAY) {
            arrivalDate.setVisibility(View.INVISIBLE);
            radioGroup.check(R.id.fragment_buy_ticket_container__radio2);
        } else {
            arrivalDate.setVisibility(View.VISIBLE);
            radioGroup.check(R.id.fragment_buy_ticket_container__radio1);
        }
        setupTitles();
        setupButton();


        // Clicking the buy button while the form is collapsed only expands it, so no search starts
        // here.
        if (buyTicketContainer.getVisibility() != View.VISIBLE) {
            buyTicketButtonLayout.callOnClick();
        }

        contentLayout.requestChildFocus(collapseBookerLayout, collapseBookerLayout);

    }

    /**
     * Clamps a number picked for one passenger type to that type's promotion minimum and maximum,
     * by default 0 to 9, and shows a message when it had to clamp. With an adult maximum of 4,
     * picking 6 stores 4. The type label is not changed.
     */
    @Override
    public void onDialogNumberSet(int reference, int number, double decimal, boolean isNegative, double fullNumber) {
        int limitUp = 9;
        int limitDown = 0;
        PromotionConditions promoCond = promoDetails.getPromotionConditions();
        switch (reference) {
            case R.id.fragment_buy_ticket__passenger_standard:
                if (promoCond != null && promoCond.getPaxAdultMax() != null) {
                    limitUp = promoCond.getPaxAdultMax();
                }
                if (promoCond != null && promoCond.getPaxAdultMin() != null) {
                    limitDown = promoCond.getPaxAdultMin();
                }
                if (number > limitUp) {
                    number = limitUp;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                if (number < limitDown) {
                    number = limitDown;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_not_enough), Style.INFO).show();
                }
                passengersStandardCount = number;
                passengersStandard.setText(String.valueOf(number));
                break;
            case R.id.fragment_buy_ticket__passenger_young_adults:

                if (promoCond != null && promoCond.getPaxYouthMax() != null) {
                    limitUp = promoCond.getPaxYouthMax();
                }
                if (promoCond != null && promoCond.getPaxYouthMin() != null) {
                    limitDown = promoCond.getPaxYouthMin();
                }
                if (number > limitUp) {
                    number = limitUp;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                if (number < limitDown) {
                    number = limitDown;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_not_enough), Style.INFO).show();
                }
                passengersYouthCount = number;
                passengersYouth.setText(String.valueOf(number));
                break;
            case R.id.fragment_buy_ticket__passenger_kid:
                if (promoCond != null && promoCond.getPaxChildMax() != null) {
                    limitUp = promoCond.getPaxChildMax();
                }
                if (promoCond != null && promoCond.getPaxChildMin() != null) {
                    limitDown = promoCond.getPaxChildMin();
                }
                if (number > limitUp) {
                    number = limitUp;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                if (number < limitDown) {
                    number = limitDown;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_not_enough), Style.INFO).show();
                }
                passengersChildrenCount = number;
                passengersChild.setText(String.valueOf(number));
                break;
            case R.id.fragment_buy_ticket__passenger_infant:
                if (promoCond != null && promoCond.getPaxInfantMax() != null) {
                    limitUp = promoCond.getPaxInfantMax();
                }
                if (promoCond != null && promoCond.getPaxInfantMin() != null) {
                    limitDown = promoCond.getPaxInfantMin();
                }
                if (number > limitUp) {
                    number = limitUp;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_exceeded), Style.INFO).show();
                }
                if (number < limitDown) {
                    number = limitDown;
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_promotion_details__msg_passenger_limit_not_enough), Style.INFO).show();
                }
                passengersInfantCount = number;
                passengersInfant.setText(String.valueOf(number));
                break;
        }
    }


    public void setTabletLayout(boolean tabletLayout) {
        this.tabletLayout = tabletLayout;
    }

    /**
     * Opens the booking web view with the model given at construction when the check succeeds, and
     * maps server error codes to alert messages when it fails. Both paths act only while the
     * fragment is still attached.
     */
    private class ValidatePromotionListener extends GenericListener<EmptyResponse> {
        BookingRequestModel bookingRequestModel;

        public ValidatePromotionListener(BookingRequestModel bookingRequestModel) {
            this.bookingRequestModel = bookingRequestModel;
        }

        @Override
        public void onSuccess(EmptyResponse response) {
            if (getActivity() != null) {
                showProgress(false);
                Bundle extras = new Bundle();
                extras.putSerializable("booking", bookingRequestModel);
                Intent intent = new Intent(getActivity(), BuyTicketWebviewActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }

        @Override
        public void onError(SpiceException ex) {
            if (getActivity() != null) {
                showProgress(false);
                // Each listed code group selects a message; a code that no branch lists falls back
                // to the general booking error.
                if (RequestHelper.getError(ex).checkError(2001) || RequestHelper.getError(ex).checkError(2011)
                        || RequestHelper.getError(ex).checkError(2015) || RequestHelper.getError(ex).checkError(2017)
                        || RequestHelper.getError(ex).checkError(2018) || RequestHelper.getError(ex).checkError(2014)
                        || RequestHelper.getError(ex).checkError(2016)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.bookingError), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2010)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.promotionNoSale), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2013)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.promotionIncorrectMarket), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2020)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.expiredCode), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2021)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.usedCode), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2019)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.incorrectCodePromotion), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2023)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.incorrectCustomerPromotion), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2088)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.incorrectCode), Style.ALERT).show();
                } else if (RequestHelper.getError(ex).checkError(2024) || RequestHelper.getError(ex).checkError(2025)
                        || RequestHelper.getError(ex).checkError(2026) || RequestHelper.getError(ex).checkError(2027)
                        || RequestHelper.getError(ex).checkError(2028) || RequestHelper.getError(ex).checkError(2029)
                        || RequestHelper.getError(ex).checkError(2030) || RequestHelper.getError(ex).checkError(2031)
                        || RequestHelper.getError(ex).checkError(2032) || RequestHelper.getError(ex).checkError(2033)
                        || RequestHelper.getError(ex).checkError(2034) || RequestHelper.getError(ex).checkError(2035)) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.incorrectPromotionConditions), Style.ALERT).show();
                } else {
                    Crouton.makeText(getActivity(), activity.getString(R.string.bookingError), Style.ALERT).show();
                }
            }
        }
    }

/**
 * Receives the promotion details: success fills the screen and tracks it, failure leaves the
 * screen after a delay.
 */
private class GetPromotionDetailsListener extends GenericListener<PromotionDetailsResponse> {
    @Override
    public void onSuccess(PromotionDetailsResponse promotionDetailsResponse) {
        // The details response carries no routes of its own, so the routes of the list-level
        // promotion are copied in when it is known: from the "promo" argument or, for the push
        // origin, from GetPromotionsListener. A screen opened by the id alone has none.
        promoDetails = promotionDetailsResponse.getPromotionDetails();
        if (promotion != null) promoDetails.setPromotionRoutes(promotion.getPromotionRoutes());

        // setupData runs first because it picks the default airports and class that setupTitles
        // then shows.
        setupData();
        setupTitles();


        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        showProgress(false);
        // The screen is tracked only after the details have loaded, so the page id uses the loaded
        // promotion's id.
        trackScreen(BaseFragment.getScreenForClass(PromotionDetailsFragment.this.getClass(), BaseFragment.getScreenNames()));
    }

    @Override
    public void onError(SpiceException ex) {

        // For the push origin the main screen is switched to the promotions list before this one
        // is left.
        if ("push".equals(origin)) {
            BusProvider.getInstance().post(new SetScreenEvent(MainActivity.PROMOTIONS));
        }

        // The Handler posts to the looper of the thread delivering the result, and the back press
        // follows 7000 milliseconds later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is left to go back from once the fragment is detached.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        }, 7000);
    }
}

}
