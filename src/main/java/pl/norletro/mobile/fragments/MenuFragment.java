/*
 * Builds the navigation drawer menu and keeps one highlighted entry in step with the screen shown.
 * onCreateView inflates the layout, and setupViews wires each entry either to post a
 * SetScreenEvent with a screen code or to open an external link and post CloseDrawerEvent. The
 * fragment is registered on the Otto bus from onCreate to onDestroy, so every SetScreenEvent,
 * including those its own clicks post, reaches setSelectedScreen, which clears all fifteen
 * highlightable entries and paints one. The last code received is kept in selectedScreen, saved in
 * the instance state bundle and replayed when the view is rebuilt. Market data from SharedUserData
 * decides which loyalty-program entries are visible, and setAllowedItems switches the login,
 * profile and logout entries once the views exist.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.Map;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.enums.MarketCodeEnum;
import pl.norletro.mobile.events.CloseDrawerEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.ExternalLinks;

/**
 * Most view fields stay null until setupViews runs inside onCreateView, so every method that
 * touches them (setSelectedScreen, setAllowedItems, checkMarketForLoyaltyProgram) depends on
 * onCreateView having run first.
 */
public class MenuFragment extends Fragment {

    /**
     * Root of the inflated menu layout. It is null until onCreateView, and setSelectedScreen and
     * resetSelectedView test it to tell whether the entry views have been looked up yet.
     */
    private View view;

    /**
     * Applied with the BOLD style to every menu label, both at setup and again by
     * resetSelectedView whenever the highlight moves.
     */
    private Typeface robotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
    /**
     * Host activity captured in onCreate.
     */
    private Activity activity = null;
    // menu selectable items
    private LinearLayout startLayout = null;
    /**
     * Each highlightable entry is kept as four views: its layout (background), its icon (swapped
     * between normal and white drawables), its selected arrow (visible only on the highlighted
     * entry) and its label (text color).
     */
    private TextView startTextView = null;
    private ImageView startImageView = null;
    private ImageView startSelectedArrow = null;
    private LinearLayout buyTicketLayout = null;
    private TextView buyTicketTextView = null;
    private ImageView buyTicketImageView = null;
    private ImageView buyTicketSelectedArrow = null;
    private LinearLayout checkinOnlineLayout = null;
    private TextView checkinOnlineTextView = null;
    private ImageView checkinOnlineImageView = null;
    private ImageView checkinOnlineSelectedArrow = null;
    private LinearLayout timetableLayout = null;
    private TextView timetableTextView = null;
    private ImageView timetableImageView = null;
    private ImageView timetableSelectedArrow = null;
    private LinearLayout flightstatusLayout = null;
    private TextView flightstatusTextView = null;
    private ImageView flightstatusImageView = null;
    private ImageView flightStatusSelectedArrow = null;
    private LinearLayout checkreservationLayout = null;
    private TextView checkreservationTextView = null;
    private ImageView checkreservationImageView = null;
    private ImageView checkReservationSelectedArrow = null;
    private LinearLayout contactLayout = null;
    private TextView contactTextView = null;
    private ImageView contactImageView = null;
    private ImageView contactSelectedArrow = null;
    private LinearLayout newsletterLayout = null;
    private TextView newsletterTextView = null;
    private ImageView newsletterImageView = null;
    private ImageView newsletterSelectedArrow = null;
    private LinearLayout executiveLayout = null;
    private TextView executiveTextView = null;
    private ImageView executiveImageView = null;
    private ImageView executiveSelectedArrow = null;
    private LinearLayout promotionsLayout = null;
    private TextView promotionsTextView = null;
    private ImageView promotionsImageView = null;
    private ImageView promotionsSelectedArrow = null;
    private LinearLayout checkinLayout = null;
    private TextView checkinTextView = null;
    private ImageView checkinImageView = null;
    private ImageView checkinSelectedArrow = null;
    private LinearLayout prepareToFlyLayout = null;
    private TextView prepareToFlyTextview = null;
    private ImageView prepareToFlyImageView = null;
    private ImageView prepareToFlySelectedArrow = null;

    /**
     * Code of the highlighted screen. It starts as START, so a fresh fragment with no saved state
     * highlights start.
     */
    private int selectedScreen = MainActivity.START;

    /**
     * The luggage and onboard entries follow the same four-view pattern and take part in the
     * highlight like the entries above.
     */
    private TextView luggageTextView = null;
    private LinearLayout luggageLayout = null;
    private ImageView luggageImageView = null;
    private ImageView luggageSelectedArrow = null;
    private LinearLayout onboardLayout = null;
    private TextView onboardTextView = null;
    private ImageView onboardImageView = null;
    private ImageView onboardSelectedArrow = null;

    /**
     * Hotels and cars are external-link entries. They keep no icon swap or arrow and are never
     * highlighted.
     */
    private TextView carsTextView = null;
    private LinearLayout carsLayout = null;
    private ImageView carsImageView = null;
    private TextView hotelsTextView = null;
    private LinearLayout hotelsLayout = null;
    private ImageView hotelsImageView = null;

    /**
     * Collapsible useful-information section: clicking the header toggles the container and flips
     * the arrow drawable.
     */
    private View usefulInformationHeader = null;
    private ImageView usefulInformationImageView = null;
    private ImageView usefulInformationArrow = null;
    private View usefulInformationContainer = null;
    private LinearLayout inspirationsLayout = null;
    private LinearLayout localeLayout = null;
    private LinearLayout remindLayout = null;

    /**
     * Account entries. Only login is highlightable; register, profile and logout post screen codes
     * that have no highlight case.
     */
    private LinearLayout registerLayout = null;
    private LinearLayout loginLayout = null;
    private TextView loginTextView = null;
    private ImageView loginImageView = null;
    private ImageView loginSelectedArrow = null;
    private LinearLayout profileLayout = null;
    private TextView profileTextView = null;
    private LinearLayout logoutLayout = null;

    /**
     * Visible only in debuggable builds, as decided in setupViews.
     */
    private LinearLayout serverChangeLayout = null;

    /**
     * Collapsible loyalty-program section. loyalityProgramContent and milesAndMoreLayoutMainItem
     * are shown or hidden by market in checkMarketForLoyaltyProgram, and lotForCompaniesLayout by
     * updateLoyaltyProgramLayout.
     */
    private View loyaltyProgramHeader = null;
    private View loyaltyProgramContainer = null;
    private ImageView loyalityProgramArrow = null;
    private LinearLayout milesAndMoreLayout = null;
    private RelativeLayout milesAndMoreLayoutMainItem = null;
    private LinearLayout lotForCompaniesLayout = null;
    private LinearLayout loyalityProgramContent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // Registering here rather than in onCreateView means screen events can arrive before the
        // view exists; setSelectedScreen then only stores the code for onCreateView to replay.
        BusProvider.getInstance().register(this);
        if(savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState. With no saved state the
            // field keeps its START default.
            selectedScreen = savedInstanceState.getInt("selectedScreen");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists only the integer screen code; the highlight itself is rebuilt from it in
        // onCreateView.
        outState.putInt("selectedScreen", selectedScreen);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate so the bus holds no reference to a destroyed
        // fragment.
        BusProvider.getInstance().unregister(this);
    }

    //region FRAGMENT_COMMUNICATION

    @Subscribe
    public void setSelectedScreen(SetScreenEvent event) {
        // The code is stored before the view check, so whatever arrives last, including codes
        // without a highlight case, is what gets saved and replayed.
        selectedScreen = event.getScreen();
        // Before onCreateView has built the items only the code is kept; onCreateView replays it.
        if (view == null) {
            return;
        }
        // Each highlight case first clears all entries, then paints one, so exactly one entry is
        // highlighted after any handled code. For example, BUY_TICKET resets all fifteen entries
        // and then gives the buy-ticket layout the highlight color, the white ticket icon, a
        // visible arrow and white text.
        switch (selectedScreen) {
            case MainActivity.START:
                resetSelectedView();
                setViewAsSelected(startLayout, startImageView, startSelectedArrow, startTextView, R.drawable.ic_menu_start_white);
                break;

            case MainActivity.FLIGHT_STATUS:
                resetSelectedView();
                setViewAsSelected(flightstatusLayout, flightstatusImageView, flightStatusSelectedArrow, flightstatusTextView, R.drawable.ic_menu_flight_status_white);
                break;

            case MainActivity.BUY_TICKET:
                resetSelectedView();
                setViewAsSelected(buyTicketLayout, buyTicketImageView, buyTicketSelectedArrow, buyTicketTextView, R.drawable.ic_menu_buy_ticket_white);
                break;

            case MainActivity.ONLINE_CHECKIN:
                resetSelectedView();
                setViewAsSelected(checkinOnlineLayout, checkinOnlineImageView, checkinOnlineSelectedArrow, checkinOnlineTextView, R.drawable.ic_menu_online_checkin_white);
                break;

            case MainActivity.TIMETABLE:
                resetSelectedView();
                setViewAsSelected(timetableLayout, timetableImageView, timetableSelectedArrow, timetableTextView, R.drawable.ic_menu_timetable_white);
                break;

            case MainActivity.CHECK_RESERVATION:
                resetSelectedView();
                setViewAsSelected(checkreservationLayout, checkreservationImageView, checkReservationSelectedArrow, checkreservationTextView, R.drawable.ic_menu_reservation_white);
                break;

            case MainActivity.NEWSLETTER:
                resetSelectedView();
                setViewAsSelected(newsletterLayout, newsletterImageView, newsletterSelectedArrow, newsletterTextView, R.drawable.ic_menu_newsletter_white);
                break;

            case MainActivity.EXECUTIVE:
                resetSelectedView();
                setViewAsSelected(executiveLayout, executiveImageView, executiveSelectedArrow, executiveTextView, R.drawable.ic_menu_exclusive_saloons_white);
                break;

            case MainActivity.PROMOTIONS:
                resetSelectedView();
                setViewAsSelected(promotionsLayout, promotionsImageView, promotionsSelectedArrow, promotionsTextView, R.drawable.ic_menu_news_white);
                break;

            case MainActivity.CONTACT:
                resetSelectedView();
                setViewAsSelected(contactLayout, contactImageView, contactSelectedArrow, contactTextView, R.drawable.ic_menu_contact_white);
                break;

            case MainActivity.LUGGAGE:
                resetSelectedView();
                setViewAsSelected(luggageLayout, luggageImageView, luggageSelectedArrow, luggageTextView, R.drawable.ic_menu_baggage_white);
                break;

            case MainActivity.ONBOARD:
                resetSelectedView();
                setViewAsSelected(onboardLayout, onboardImageView, onboardSelectedArrow, onboardTextView, R.drawable.ic_menu_board_service_white);
                break;

            case MainActivity.LOGIN:
                resetSelectedView();
                setViewAsSelected(loginLayout, loginImageView, loginSelectedArrow, loginTextView, R.drawable.ic_menu_profile_white);
                break;

            // UPDATE_MENU only re-evaluates the LOT for Companies entry and does not touch the highlight.
            // It is still stored in selectedScreen, so it is what gets replayed after recreation.
            case MainActivity.UPDATE_MENU:
                updateLoyaltyProgramLayout();
                break;

            case MainActivity.CHECKIN:
                resetSelectedView();
                setViewAsSelected(checkinLayout, checkinImageView, checkinSelectedArrow, checkinTextView, R.drawable.ic_menu_checkin_white);
                break;

            case MainActivity.FLIGHT_PREPARE:
                resetSelectedView();
                setViewAsSelected(prepareToFlyLayout, prepareToFlyImageView, prepareToFlySelectedArrow, prepareToFlyTextview, R.drawable.ic_menu_flight_prepare_white);
                break;
            // Codes such as LOCALE, REMIND, REGISTER, PROFILE, LOGOUT and SERVER_CHANGE land here
            // and leave the current highlight untouched. On a replay after recreation they leave
            // the freshly inflated entries unhighlighted.
            default:
                break;
        }
    }

    //endregion

    //region FRAGMENT_LIFECYCLE_OVERRIDE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before setupViews, which looks every entry up through it.
        view = inflater.inflate(R.layout.fragment_menu, null);
        // setupViews fills the entry fields that the replay on the next line dereferences, so the
        // two calls cannot be swapped.
        setupViews();
        // Calls the subscriber method directly instead of posting, so the stored code is
        // re-applied to this fragment only and no other bus subscriber sees a new screen event.
        setSelectedScreen(new SetScreenEvent(selectedScreen));
        return view;
    }

    /**
     * Builds the version label from the app name resource and the package's versionName, looked up
     * through the PackageManager for this app's own package.
     */
    private String getVersionName() {
        Activity activity = getActivity();
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            // For example, an app name of "Menu" and versionName "2.1" give "Menu v. 2.1".
            return activity.getString(R.string.app_name) + " v. " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MenuFragment", "Could not get package info");
            // The lookup is for the running app's own package, and on failure the label is left
            // without text rather than the exception being thrown on.
            return "";
        }
    }

    //endregion

    private void updateLoyaltyProgramLayout(){
        // Reached only through the UPDATE_MENU case. It only ever hides LOT for Companies; no
        // branch sets it visible again, so once hidden it stays hidden until the view is rebuilt.
        try {
            final String marketCode = SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode();
            // Requires an exact match with the string form of MarketCodeEnum.PL, unlike
            // checkMarketForLoyaltyProgram, which tests with contains.
            if (!MarketCodeEnum.PL.toString().equals(marketCode)) {
                lotForCompaniesLayout.setVisibility(View.GONE);
            }
        } catch (NullPointerException ex) {
            // A missing market or missing SharedUserData value surfaces here as a
            // NullPointerException somewhere in the call chain. It is logged and treated like a
            // non-PL market by hiding the entry.
            Log.e("Menu fragment", "Problem while get market code", ex);
            lotForCompaniesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every entry once, sets the bold light typeface on labels that resetSelectedView
     * does not cover, and attaches all click listeners. The listeners read SharedUserData on each
     * click, so market changes after setup are seen at click time, while the analytics map is
     * fetched once here and captured by every listener.
     */
    private void setupViews() {
        TextView versionTv = (TextView)view.findViewById(R.id.menu_version);
        versionTv.setText(getVersionName());
        // The map is captured by the anonymous listeners below, so they all track through this one
        // instance.
        Map<Screen,AnalyticsData> map = AnalyticsHelper.getInstance(getContext()).map;
        //region LOYALITY_PROGRAM
        loyaltyProgramHeader = view.findViewById(R.id.fragment_menu__loyalty_program_header);
        TextView loyaltytv = (TextView)view.findViewById(R.id.menu_loyality_textview);
        loyaltytv.setTypeface(robotoLight,Typeface.BOLD);
        loyalityProgramArrow = (ImageView)loyaltyProgramHeader.findViewById(R.id.loyality_expand_arrow);
        loyaltyProgramContainer = view.findViewById(R.id.fragment_menu__loyalty_program_container);
        // Toggles by current visibility, so the section starts in whatever state the layout
        // declares. Only expanding is tracked; collapsing sends no analytics.
        loyaltyProgramHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loyaltyProgramContainer.getVisibility() == View.VISIBLE) {
                    loyaltyProgramContainer.setVisibility(View.GONE);
                    loyalityProgramArrow.setImageResource(R.drawable.arrow_down_black);
                } else{
                    loyaltyProgramContainer.setVisibility(View.VISIBLE);
                    loyalityProgramArrow.setImageResource(R.drawable.arrow_up);
                    AnalyticsHelper.trackAction(map.get(Screen.LOYALITY_PROGRAM_LIST));
                }
            }
        });
        loyalityProgramContent = (LinearLayout) view.findViewById(R.id.fragment_menu__loyality_content);
        milesAndMoreLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__subitem_miles_and_more);
        final TextView milesAndMore = (TextView)view.findViewById(R.id.miles_and_more);
        milesAndMore.setTypeface(robotoLight, Typeface.BOLD);
        // Nested Miles and More entry, visible only when checkMarketForLoyaltyProgram shows the
        // loyalty content.
        milesAndMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market code is read on each click, so a market changed after setup is used.
                // The link opens first (none while no market is stored), then the drawer closes,
                // then the action is tracked.
                if (SharedUserData.getInstance(getActivity()).getMarketOther() != null) {
                    ExternalLinks.openMilesAndMore(getActivity(), SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode());
                }
                BusProvider.getInstance().post(new CloseDrawerEvent());
                AnalyticsHelper.trackAction(map.get(Screen.LOYALITY_PROGRAM_M_AND_M));
            }
        });
        // Top-level Miles and More entry, shown instead of the nested one for markets without a PL
        // code. Its listener is attached to a child view looked up by a separate id.
        milesAndMoreLayoutMainItem = (RelativeLayout)view.findViewById(R.id.fragment_menu__item_miles_and_more);
        final TextView milesAndMoreMain = (TextView)view.findViewById(R.id.miles_and_more_main);
        milesAndMoreMain.setTypeface(robotoLight, Typeface.BOLD);
        // Opens the link with the current market code, closes the drawer and tracks the same
        // analytics key as the nested Miles and More entry.
        view.findViewById(R.id.fragment_menu__main_item_miles_and_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalLinks.openMilesAndMore(getActivity(), SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode());
                BusProvider.getInstance().post(new CloseDrawerEvent());
                AnalyticsHelper.trackAction(map.get(Screen.LOYALITY_PROGRAM_M_AND_M));
            }
        });
        // Must come after loyalityProgramContent and milesAndMoreLayoutMainItem are looked up
        // above, since it sets their visibility.
        checkMarketForLoyaltyProgram();
        lotForCompaniesLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__subitem_lot_for_companies);
        final TextView lotForCompanies = (TextView)view.findViewById(R.id.lot_for_companies);
        lotForCompanies.setTypeface(robotoLight, Typeface.BOLD);
        // Same link-then-close-then-track order as the nested Miles and More entry, with its own
        // analytics key.
        lotForCompaniesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUserData.getInstance(getActivity()).getMarketOther() != null) {
                    ExternalLinks.openLotForCompanies(getActivity(), SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode());
                }
                BusProvider.getInstance().post(new CloseDrawerEvent());
                AnalyticsHelper.trackAction(map.get(Screen.LOYALITY_PROGRAM_LDF));
            }
        });
        //endregion

        usefulInformationHeader = view.findViewById(R.id.fragment_menu__useful_information_header);
        TextView usefulInfotv = (TextView)view.findViewById(R.id.menu_useful_info_textview);
        usefulInfotv.setTypeface(robotoLight,Typeface.BOLD);
        usefulInformationArrow = (ImageView)usefulInformationHeader.findViewById(R.id.useful_info_expand_arrow);
        usefulInformationContainer = view.findViewById(R.id.fragment_menu__useful_information_container);
        // Same toggle pattern as the loyalty header, but no analytics are tracked on either
        // transition.
        usefulInformationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(usefulInformationContainer.getVisibility() == View.VISIBLE) {
                    usefulInformationContainer.setVisibility(View.GONE);
                    usefulInformationArrow.setImageResource(R.drawable.arrow_down_black);
                } else{
                    usefulInformationContainer.setVisibility(View.VISIBLE);
                    usefulInformationArrow.setImageResource(R.drawable.arrow_up);
                }
            }
        });


        startTextView = (TextView)view.findViewById(R.id.fragment_menu__item_start_textview);
        startLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_start);
        startImageView = ((ImageView)startLayout.findViewById(R.id.ic_menu_start));
        startSelectedArrow = (ImageView)view.findViewById(R.id.start_selected_arrow);
        // Internal entries only post a screen code. The highlight moves when this fragment's own
        // subscriber receives that event, not in the click handler.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.START));
            }
        });

        buyTicketTextView = (TextView)view.findViewById(R.id.fragment_menu__item_buy_ticket_textview);
        buyTicketLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_buy_ticket);
        buyTicketImageView = ((ImageView)buyTicketLayout.findViewById(R.id.ic_menu_buy_ticket));
        buyTicketSelectedArrow = (ImageView)view.findViewById(R.id.buy_ticket_selected_arrow);
        buyTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.BUY_TICKET));
            }
        });

        checkinOnlineTextView = (TextView)view.findViewById(R.id.fragment_menu__item_checkin_online_textview);
        checkinOnlineLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_checkin_online);
        checkinOnlineImageView = ((ImageView)checkinOnlineLayout.findViewById(R.id.ic_menu_online_checkin));
        checkinOnlineSelectedArrow = (ImageView)view.findViewById(R.id.checkin_online_selected_arrow);
        checkinOnlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.ONLINE_CHECKIN));
            }
        });

        timetableTextView = (TextView)view.findViewById(R.id.fragment_menu__item_timetable_textview);
        timetableLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_timetable);
        timetableImageView = ((ImageView)timetableLayout.findViewById(R.id.ic_menu_timetable));
        timetableSelectedArrow = (ImageView)view.findViewById(R.id.timetable_selected_arrow);
        timetableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.TIMETABLE));
            }
        });

        flightstatusTextView = (TextView)view.findViewById(R.id.fragment_menu__item_flight_status_textview);
        flightstatusLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_flight_status);
        flightstatusImageView = ((ImageView)flightstatusLayout.findViewById(R.id.ic_menu_flight_status));
        flightStatusSelectedArrow = (ImageView)view.findViewById(R.id.flight_status_selected_arrow);
        flightstatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.FLIGHT_STATUS));
            }
        });

        checkreservationTextView = (TextView)view.findViewById(R.id.fragment_menu__item_check_reservations_textview);
        checkreservationLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_check_reservations);
        checkreservationImageView = ((ImageView)checkreservationLayout.findViewById(R.id.ic_menu_reservation));
        checkReservationSelectedArrow = (ImageView)view.findViewById(R.id.check_reservation_selected_arrow);
        checkreservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.CHECK_RESERVATION));
            }
        });

        contactTextView = (TextView)view.findViewById(R.id.fragment_menu__item_contact_textview);
        contactLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_contact);
        contactImageView = ((ImageView)contactLayout.findViewById(R.id.ic_menu_contact));
        contactSelectedArrow = (ImageView)view.findViewById(R.id.contact_selected_arrow);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.CONTACT));
            }
        });

        newsletterTextView = (TextView)view.findViewById(R.id.fragment_menu__item_newsletter_textview);
        newsletterLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_newsletter);
        newsletterImageView = ((ImageView)newsletterLayout.findViewById(R.id.ic_menu_newsletter));
        newsletterSelectedArrow = (ImageView)view.findViewById(R.id.newsletter_selected_arrow);
        newsletterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.NEWSLETTER));
            }
        });

        executiveTextView = (TextView)view.findViewById(R.id.fragment_menu__item_executive_textview);
        executiveLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_executive);
        executiveImageView = ((ImageView)executiveLayout.findViewById(R.id.ic_menu_exclusive_saloons));
        executiveSelectedArrow = (ImageView)view.findViewById(R.id.executive_selected_arrow);
        executiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.EXECUTIVE));
            }
        });

        promotionsTextView = (TextView)view.findViewById(R.id.fragment_menu__promotions_textview);
        promotionsLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_promotions);
        promotionsImageView = ((ImageView)promotionsLayout.findViewById(R.id.ic_menu_promotions));
        promotionsSelectedArrow = (ImageView)view.findViewById(R.id.promotions_selected_arrow);
        promotionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.PROMOTIONS));
            }
        });

        checkinTextView = (TextView)view.findViewById(R.id.fragment_menu__item_checkin_textview);
        checkinLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_checkin);
        checkinImageView = ((ImageView)checkinLayout.findViewById(R.id.ic_menu_checkin));
        checkinSelectedArrow = (ImageView)view.findViewById(R.id.checkin_selected_arrow);
        checkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.CHECKIN));
            }
        });

        prepareToFlyTextview = (TextView)view.findViewById(R.id.fragment_menu__item_flight_prepare_textview);
        prepareToFlyLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_flight_prepare);
        prepareToFlyImageView = ((ImageView)prepareToFlyLayout.findViewById(R.id.ic_menu_flight_prepare));
        prepareToFlySelectedArrow = (ImageView)view.findViewById(R.id.prepare_to_fly_selected_arrow);
        prepareToFlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.FLIGHT_PREPARE));
            }
        });

        luggageTextView = (TextView)view.findViewById(R.id.fragment_menu__item_luggage_textview);
        luggageLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_luggage);
        luggageImageView = ((ImageView)luggageLayout.findViewById(R.id.ic_menu_baggage));
        luggageSelectedArrow = (ImageView)view.findViewById(R.id.luggage_selected_arrow);
        luggageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.LUGGAGE));
            }
        });

        onboardTextView = (TextView)view.findViewById(R.id.fragment_menu__item_onboard_textview);
        onboardLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_onboard);
        onboardImageView = ((ImageView)onboardLayout.findViewById(R.id.ic_menu_board_service));
        onboardSelectedArrow = (ImageView)view.findViewById(R.id.onboard_selected_arrow);
        onboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.ONBOARD));
            }
        });


        hotelsTextView = (TextView)view.findViewById(R.id.fragment_menu__item_hotels_textview);
        hotelsTextView.setTypeface(robotoLight, Typeface.BOLD);
        hotelsLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_hotels);
        // External items open a link (while a market is stored) and close the drawer instead of
        // posting a screen code. They have no highlight state, so resetSelectedView does not
        // include them.
        hotelsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUserData.getInstance(getActivity()).getMarketOther() != null) {
                    ExternalLinks.openHotels(getActivity(), SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode());
                }
                BusProvider.getInstance().post(new CloseDrawerEvent());
                AnalyticsHelper.trackAction(map.get(Screen.BOOK_A_HOTEL));
            }
        });

        carsTextView = (TextView)view.findViewById(R.id.fragment_menu__item_cars_textview);
        carsTextView.setTypeface(robotoLight,Typeface.BOLD);
        carsLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_cars);
        carsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUserData.getInstance(getActivity()).getMarketOther() != null) {
                    ExternalLinks.openCars(getActivity(), SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode());
                }
                BusProvider.getInstance().post(new CloseDrawerEvent());
                AnalyticsHelper.trackAction(map.get(Screen.RENT_A_CAR));
            }
        });

        inspirationsLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_inspirations);
        TextView inspirations = (TextView)view.findViewById(R.id.fragment_menu__item_hotels_inspirations);
        inspirations.setTypeface(robotoLight,Typeface.BOLD);
        inspirationsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SharedUserData.getInstance(getActivity()).getMarketOther() != null) {
                    ExternalLinks.openInspirations(getActivity(), SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode());
                }
                BusProvider.getInstance().post(new CloseDrawerEvent());
                AnalyticsHelper.trackAction(map.get(Screen.INSPIRATIONS));
            }
        });
        localeLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_locale);
        TextView locale = (TextView)view.findViewById(R.id.fragment_menu__item_locale_textview);
        locale.setTypeface(robotoLight,Typeface.BOLD);
        localeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locale item posts LOCALE, which has no highlight case, and tracks a state
                // rather than an action.
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.LOCALE));
                AnalyticsHelper.trackState(map.get(Screen.COUNTRY_SETTINGS));
            }
        });
        // Posts REMIND, which has no highlight case, so the current highlight stays.
        remindLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_remind);
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.REMIND));
            }
        });

        // REGISTER has no highlight case, so the current highlight stays.
        registerLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_register);
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.REGISTER));
            }
        });

        loginTextView = (TextView)view.findViewById(R.id.fragment_menu__item_login_textview);
        loginLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_login);
        loginImageView = ((ImageView)loginLayout.findViewById(R.id.ic_menu_login));
        loginSelectedArrow = (ImageView)view.findViewById(R.id.login_selected_arrow);
        // LOGIN is one of the highlighted codes, so tapping this entry moves the highlight to it.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.LOGIN));
            }
        });

        // Profile and logout post PROFILE and LOGOUT, which have no highlight case. setAllowedItems
        // controls whether they are visible.
        profileLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_profile);
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.PROFILE));
            }
        });
        profileTextView = (TextView)view.findViewById(R.id.fragment_menu__item_profile_textview);
        profileTextView.setTypeface(robotoLight, Typeface.BOLD);
        TextView logoutTextView = (TextView)view.findViewById(R.id.fragment_menu__item_logout_textview);
        logoutTextView.setTypeface(robotoLight, Typeface.BOLD);
        logoutLayout = (LinearLayout)view.findViewById(R.id.fragment_menu__item_logout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.LOGOUT));
            }
        });

        serverChangeLayout = (LinearLayout) view.findViewById(R.id.fragment_menu__item_server_change);
        // server change entry is only shown in debuggable builds
        int isDebugMode = getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        // The flag bit is set only when the application is built debuggable. Release builds hide
        // the entry, so SERVER_CHANGE cannot be posted from the menu.
        boolean debug = isDebugMode != 0;
        serverChangeLayout.setVisibility(debug ? View.VISIBLE : View.GONE);
        // The listener is attached even when the entry is hidden; a GONE view receives no clicks.
        serverChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.SERVER_CHANGE));
            }
        });

    }

    /**
     * Public, but it dereferences views looked up in setupViews, so it can only run after
     * onCreateView. Three cases: no stored market hides the top-level Miles and More entry and
     * leaves the loyalty content as the layout declares it; a null code or one without "PL" shows
     * only the top-level entry; any code containing "PL" shows the loyalty content and hides the
     * top-level entry.
     */
    public void checkMarketForLoyaltyProgram(){
        if(SharedUserData.getInstance(getActivity()).getMarketOther() == null){
            milesAndMoreLayoutMainItem.setVisibility(View.GONE);
        }else if(SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode() == null
                || !SharedUserData.getInstance(getActivity()).getMarketOther().getMarketCode().contains("PL")){
            // Non-PL markets, and a market with no code, see only the top-level Miles and More
            // item, and the loyalty content is hidden.
            loyalityProgramContent.setVisibility(View.GONE);
            milesAndMoreLayoutMainItem.setVisibility(View.VISIBLE);
        }else{
            // For a code such as "PL" the nested entries inside the loyalty content replace the
            // top-level item, so the two are never visible together in this branch.
            milesAndMoreLayoutMainItem.setVisibility(View.GONE);
            loyalityProgramContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not clear any other entry, so callers must run resetSelectedView first or two entries
     * end up highlighted. The drawable passed in is the white icon variant for the selected state.
     */
    private void setViewAsSelected(View viewToSelect, ImageView imageViewToChange, ImageView selectedImageView, TextView textview, int drawable) {
        // Sets a plain color background, replacing the selectable background drawable that
        // resetSelectedView restores.
        viewToSelect.setBackgroundColor(Color.parseColor("#083377"));
        imageViewToChange.setImageResource(drawable);
        selectedImageView.setVisibility(View.VISIBLE);
        textview.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Returns all fifteen highlightable entries to their normal state in five passes: text color,
     * typeface, background, icon and arrow. A new highlightable entry has to be added to every
     * pass here and given a case in setSelectedScreen, or its highlight will never be cleared.
     */
    private void resetSelectedView(){

        // Guards the field dereferences below, which are only valid after setupViews has filled
        // them.
        if(this.view != null) {
            startTextView.setTextColor(Color.parseColor("#161616"));
            buyTicketTextView.setTextColor(Color.parseColor("#161616"));
            checkinOnlineTextView.setTextColor(Color.parseColor("#161616"));
            timetableTextView.setTextColor(Color.parseColor("#161616"));
            flightstatusTextView.setTextColor(Color.parseColor("#161616"));
            contactTextView.setTextColor(Color.parseColor("#161616"));
            checkreservationTextView.setTextColor(Color.parseColor("#161616"));
            newsletterTextView.setTextColor(Color.parseColor("#161616"));
            executiveTextView.setTextColor(Color.parseColor("#161616"));
            promotionsTextView.setTextColor(Color.parseColor("#161616"));
            checkinTextView.setTextColor(Color.parseColor("#161616"));
            prepareToFlyTextview.setTextColor(Color.parseColor("#161616"));
            luggageTextView.setTextColor(Color.parseColor("#161616"));
            onboardTextView.setTextColor(Color.parseColor("#161616"));
            loginTextView.setTextColor(Color.parseColor("#161616"));

            // setViewAsSelected never changes the typeface, so this pass keeps the labels in the
            // same face whether or not they were highlighted.
            startTextView.setTypeface(robotoLight, Typeface.BOLD);
            buyTicketTextView.setTypeface(robotoLight, Typeface.BOLD);
            checkinOnlineTextView.setTypeface(robotoLight, Typeface.BOLD);
            timetableTextView.setTypeface(robotoLight, Typeface.BOLD);
            flightstatusTextView.setTypeface(robotoLight, Typeface.BOLD);
            contactTextView.setTypeface(robotoLight, Typeface.BOLD);
            checkreservationTextView.setTypeface(robotoLight, Typeface.BOLD);
            newsletterTextView.setTypeface(robotoLight, Typeface.BOLD);
            executiveTextView.setTypeface(robotoLight, Typeface.BOLD);
            promotionsTextView.setTypeface(robotoLight, Typeface.BOLD);
            checkinTextView.setTypeface(robotoLight, Typeface.BOLD);
            prepareToFlyTextview.setTypeface(robotoLight, Typeface.BOLD);
            luggageTextView.setTypeface(robotoLight, Typeface.BOLD);
            onboardTextView.setTypeface(robotoLight, Typeface.BOLD);
            loginTextView.setTypeface(robotoLight, Typeface.BOLD);



            // Restoring the drawable resource also replaces the plain color background that
            // setViewAsSelected sets.
            startLayout.setBackgroundResource(R.drawable.selectable_background_list);
            buyTicketLayout.setBackgroundResource(R.drawable.selectable_background_list);
            checkinOnlineLayout.setBackgroundResource(R.drawable.selectable_background_list);
            timetableLayout.setBackgroundResource(R.drawable.selectable_background_list);
            flightstatusLayout.setBackgroundResource(R.drawable.selectable_background_list);
            contactLayout.setBackgroundResource(R.drawable.selectable_background_list);
            checkreservationLayout.setBackgroundResource(R.drawable.selectable_background_list);
            newsletterLayout.setBackgroundResource(R.drawable.selectable_background_list);
            executiveLayout.setBackgroundResource(R.drawable.selectable_background_list);
            promotionsLayout.setBackgroundResource(R.drawable.selectable_background_list);
            checkinLayout.setBackgroundResource(R.drawable.selectable_background_list);
            prepareToFlyLayout.setBackgroundResource(R.drawable.selectable_background_list);
            luggageLayout.setBackgroundResource(R.drawable.selectable_background_list);
            onboardLayout.setBackgroundResource(R.drawable.selectable_background_list);
            loginLayout.setBackgroundResource(R.drawable.selectable_background_list);

            startImageView.setImageResource(R.drawable.ic_menu_start);
            buyTicketImageView.setImageResource(R.drawable.ic_menu_buy_ticket);
            checkinOnlineImageView.setImageResource(R.drawable.ic_menu_online_checkin);
            timetableImageView.setImageResource(R.drawable.ic_menu_timetable);
            flightstatusImageView.setImageResource(R.drawable.ic_menu_flight_status);
            contactImageView.setImageResource(R.drawable.ic_menu_contact);
            checkreservationImageView.setImageResource(R.drawable.ic_menu_reservation);
            newsletterImageView.setImageResource(R.drawable.ic_menu_newsletter);
            executiveImageView.setImageResource(R.drawable.ic_menu_exclusive_saloons);
            promotionsImageView.setImageResource(R.drawable.ic_menu_news);
            checkinImageView.setImageResource(R.drawable.ic_menu_checkin);
            prepareToFlyImageView.setImageResource(R.drawable.ic_menu_flight_prepare);
            luggageImageView.setImageResource(R.drawable.ic_menu_baggage);
            onboardImageView.setImageResource(R.drawable.ic_menu_board_service);
            loginImageView.setImageResource(R.drawable.ic_menu_profile);

            // Hiding every arrow here is what keeps at most one arrow visible, since
            // setViewAsSelected only shows the one for its entry.
            startSelectedArrow.setVisibility(View.GONE);
            buyTicketSelectedArrow.setVisibility(View.GONE);
            checkinOnlineSelectedArrow.setVisibility(View.GONE);
            timetableSelectedArrow.setVisibility(View.GONE);
            flightStatusSelectedArrow.setVisibility(View.GONE);
            contactSelectedArrow.setVisibility(View.GONE);
            checkReservationSelectedArrow.setVisibility(View.GONE);
            newsletterSelectedArrow.setVisibility(View.GONE);
            executiveSelectedArrow.setVisibility(View.GONE);
            promotionsSelectedArrow.setVisibility(View.GONE);
            checkinSelectedArrow.setVisibility(View.GONE);
            prepareToFlySelectedArrow.setVisibility(View.GONE);
            luggageSelectedArrow.setVisibility(View.GONE);
            onboardSelectedArrow.setVisibility(View.GONE);
            loginSelectedArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the login, profile and logout layouts from setupViews, so it must be called after
     * onCreateView. A user being present is the only thing it checks.
     */
    public void setAllowedItems(SharedUserData userData) {
        // With no user only login is offered; with a user, login is hidden and profile and logout
        // are shown, so login and logout are never visible together.
        if(userData.getUser() == null) {
            loginLayout.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }
}
