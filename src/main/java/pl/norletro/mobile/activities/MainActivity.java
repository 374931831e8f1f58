/*
 * Runs the app's main screen: a content frame whose fragment is swapped by screen code, with the
 * menu either in a navigation drawer or, on tablets in landscape where the menu is integrated,
 * inline beside the content. Screen changes arrive as SetScreenEvent posts on the shared bus, from
 * the menu, from intent extras, from back presses and from logins. setSelectedScreen maps the code
 * to a title, refresh-button visibility and a fragment, then commits the replacement on a Handler
 * after the event's delay. If that commit throws, the event is kept and re-posted on the next
 * resume. onCreate configures the analytics and push SDKs, the REST server, the first-run dialog,
 * the ad countdown and an offline warning before showing START. Login state read from
 * SharedUserData decides which login, profile and logout entries the options menu, the drawer menu
 * and the inline menu show.
 */
package pl.norletro.mobile.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.adobe.mobile.Config;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import pl.norletro.mobile.BuildConfig;
import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.dialogs.FirstRunFragment;
import pl.norletro.mobile.dialogs.ServerChangeFragment;
import pl.norletro.mobile.events.CloseDrawerEvent;
import pl.norletro.mobile.events.HideKeyboardEvent;
import pl.norletro.mobile.events.ServerChangeEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.fragments.BuyTicketFragment;
import pl.norletro.mobile.fragments.CheckReservationFragment;
import pl.norletro.mobile.fragments.CheckinFragment;
import pl.norletro.mobile.fragments.CheckinOnlineFragment;
import pl.norletro.mobile.fragments.ContactFragmentV2;
import pl.norletro.mobile.fragments.FlightStatusFragment;
import pl.norletro.mobile.fragments.LoginFragment;
import pl.norletro.mobile.fragments.LoungesFragment;
import pl.norletro.mobile.fragments.LuggageFragment;
import pl.norletro.mobile.fragments.MainFragment;
import pl.norletro.mobile.fragments.MenuFragment;
import pl.norletro.mobile.fragments.NewsletterFragment;
import pl.norletro.mobile.fragments.OnboardFragment;
import pl.norletro.mobile.fragments.PrepareToFlightFragment;
import pl.norletro.mobile.fragments.PromotionsFragment;
import pl.norletro.mobile.fragments.TabletCheckReservationFragment;
import pl.norletro.mobile.fragments.TabletCheckinOnlineFragment;
import pl.norletro.mobile.fragments.TabletFlightStatusFragment;
import pl.norletro.mobile.fragments.TabletNewsletterFragment;
import pl.norletro.mobile.fragments.TabletPromotionsFragment;
import pl.norletro.mobile.fragments.TimetableFragment;
import pl.norletro.mobile.model.BookerConfig;
import pl.norletro.mobile.model.responses.CreateCustomerResponse;
import pl.norletro.mobile.model.responses.PromotionListResponse;
import pl.norletro.mobile.requests.CreateCustomerRequest;
import pl.norletro.mobile.requests.GetBookerConfigRequest;
import pl.norletro.mobile.requests.GetPromotionsRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.rest.ServiceConst;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.ConnectionHelper;
import pl.norletro.mobile.utils.DateFormats;
import pl.norletro.mobile.utils.FirebaseMsgService;
import pl.norletro.mobile.utils.GaTrackers;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

public class MainActivity extends OrientationFragmentActivity {

    /**
     * Screen codes carried by SetScreenEvent and read by setSelectedScreen. The numbers are not in
     * declaration order (LOCALE is 17). The "startPage" intent extra dispatches only codes above
     * zero, so NONE (-1) and NEWS (0) cannot be requested that way.
     */
    public static final int NONE = -1;
    public static final int NEWS = 0;
    public static final int FLIGHT_STATUS = 1;
    public static final int ONLINE_CHECKIN = 2;
    public static final int BUY_TICKET = 3;
    public static final int CHECK_RESERVATION = 4;
    public static final int TIMETABLE = 5;
    public static final int PROMOTIONS = 6;
    public static final int LOCALE = 17;
    public static final int CONTACT = 7;
    public static final int FLIGHT_PREPARE = 8;
    public static final int CHECKIN = 9;
    public static final int NEWSLETTER = 10;
    public static final int EXECUTIVE = 11;
    public static final int LUGGAGE = 12;
    public static final int ONBOARD = 13;
    public static final int REMIND = 14;
    public static final int LOGIN = 15;
    public static final int START = 16;
    public static final int REGISTER = 18;
    public static final int PROFILE = 19;
    public static final int LOGOUT = 20;
    public static final int SERVER_CHANGE = 21;
    public static final String PUSH_TEST = "PushTest786";
    public static final int UPDATE_MENU = 100;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private FrameLayout mDrawerFrame;
    private LinearLayout menuTabletLayout;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Last code handled by setSelectedScreen; it is set even for codes that open an activity or
     * dialog instead of a fragment.
     */
    private int selectedScreen = NONE;
    /**
     * Options menu kept from onCreateOptionsMenu. It stays null until the menu is first built, and
     * setAllowedOptions checks for that.
     */
    private Menu menu = null;
    private FragmentManager fManager = null;
    private SharedUserData userData = null;
    private String currentTitle = null;
    /**
     * Created with the activity, so the delayed fragment changes run on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Event whose fragment commit threw. onResume re-posts it, and each run of a change runnable
     * clears it first.
     */
    private SetScreenEvent setScreenEvent = null;
    /**
     * Fragment chosen by the latest screen event, assigned before its commit runs; null for codes
     * without a fragment. onBackPressed and onConfigurationChanged branch on its type.
     */
    private Fragment selectedFragment = null;
    /**
     * Visibility for the refresh action, set per screen and applied when the options menu is
     * rebuilt.
     */
    private Boolean refreshVisible = false;
    private MenuItem menuItemRefresh;
    /**
     * Request manager bound to LotSpiceService. It is started in onCreate and stopped in
     * onDestroy, and every execute call here runs between the two.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    /**
     * Most recently posted fragment change, kept so onDestroy can cancel it.
     */
    private Runnable fragmentChangeRunnable;
    private MenuFragment menuFragment;
    /**
     * True while the inline tablet menu is visible; the home button then does not toggle the
     * drawer.
     */
    private boolean blockMenu;
    /**
     * The three inline login, profile and logout entries are looked up together in
     * handleMenuOrientationChange on landscape integrated-menu devices. Elsewhere they stay null.
     */
    private LinearLayout loginLayout;
    private LinearLayout profileLayout;
    private LinearLayout logoutLayout;
    boolean broadcastPush = true;

    /**
     * Reacts to a server change posted on the bus by logging out and relaunching the app. The
     * relaunched onCreate then reads the stored server again and configures the REST parameters
     * from it.
     */
    @Subscribe
    public void onServerChanged(ServerChangeEvent event) {
        // force logout
        userData.clearLoginData();

        // restart
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // Login data is cleared first, so the app relaunched from its own launch intent starts
        // logged out. Clearing the task recreates the singleTop activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Only the start screen lets back leave the activity. The four flow fragments may consume
        // back themselves and return to START when they don't. Any other screen, including a null
        // selectedFragment, also returns to START.
        if (selectedFragment instanceof MainFragment) {
            // Default handling finishes the activity when the start screen is showing.
            super.onBackPressed();
        } else if (selectedFragment instanceof CheckinFragment) {
            if (!((CheckinFragment) selectedFragment).onBackPressed()) {
                BusProvider.getInstance().post(new SetScreenEvent(START));
            }
        } else if (selectedFragment instanceof PrepareToFlightFragment) {
            if (!((PrepareToFlightFragment) selectedFragment).onBackPressed()) {
                BusProvider.getInstance().post(new SetScreenEvent(START));
            }
        } else if (selectedFragment instanceof LuggageFragment) {
            if (!((LuggageFragment) selectedFragment).onBackPressed()) {
                BusProvider.getInstance().post(new SetScreenEvent(START));
            }
        } else if (selectedFragment instanceof OnboardFragment) {
            if (!((OnboardFragment) selectedFragment).onBackPressed()) {
                BusProvider.getInstance().post(new SetScreenEvent(START));
            }
        } else if (!(selectedFragment instanceof PrepareToFlightFragment || selectedFragment instanceof CheckinFragment || selectedFragment instanceof LuggageFragment || selectedFragment instanceof OnboardFragment)) {
            BusProvider.getInstance().post(new SetScreenEvent(START));
        }
    }

    /**
     * Simple class name, also used as the log tag by the request listeners below.
     */
    private String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Adobe SDK needs the application context before the push identifier and notification
        // icons are set on it.
        Config.setContext(this.getApplicationContext());
        // The token can be null before Firebase has generated one. It is logged and passed on as
        // is.
        final String pushToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, String.format("Token: %s", pushToken));
        Config.setPushIdentifier(pushToken);

        // Verbose SDK logging is switched on in every build type.
        Config.setDebugLogging(true);

        // Icons the SDK uses for the notifications it shows.
        Config.setSmallIconResourceId(R.drawable.ic_stat_name);
        Config.setLargeIconResourceId(R.drawable.ic_launcher);

        initAppsFlyer();

        // Stored user settings, shared by every step below and by the listeners.
        userData = SharedUserData.getInstance(this);


        /*
         Check if server environment set. If set, change it and update config
        */
        if (BuildConfig.DEFAULT_ENVIRONMENT != null
                && userData.getServer() != BuildConfig.DEFAULT_ENVIRONMENT) {
            // A build-time default environment replaces the stored server. The REST parameters are
            // then configured from the stored value, which must happen before any request below is
            // executed.
            userData.saveServer(BuildConfig.DEFAULT_ENVIRONMENT);
        }
        ServiceConst.configureRestParams(userData.getServer());

        // Requests queued below run on this manager. It stays bound until shouldStop in onDestroy.
        contentManager.start(this);


        // API date-times are parsed and formatted in UTC. The zone is set once on the shared
        // format object.
        DateFormats.standardApiDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        startAnalytics();

        // A refresh runs only when a booker config is already stored. Without one, the first-run
        // check below opens the dialog instead.
        if (userData.getBookerConfig() != null) {
            // The result is cached under "bookerRequest" for one day. A cached result younger than
            // that is returned instead of a new request.
            contentManager.execute(new GetBookerConfigRequest(), "bookerRequest", DurationInMillis.ONE_DAY, new BookerConfigRequestListener());

        }
        if (userData.getPhoneLanguage() != null
                && !userData.getPhoneLanguage().equals(StringHelpers.getLanguage())) {
            // language changed - remove data for re-login
            userData.saveLanguage(null);
            userData.saveMarketOther(null);
        }
        // Stored on every launch so the next launch can compare against it.
        userData.savePhoneLanguage(StringHelpers.getLanguage());

        // check if language is set
        if (userData.getLanguage() == null
                || userData.getMarketOther() == null
                || userData.getDefaultDepartureAirportCode() == null || userData.getBookerConfig() == null) {
            // Missing language, market, departure airport or booker config opens the first-run
            // dialog, and the ad countdown is skipped on that launch.
            showFirstRunConfig();
        } else if (savedInstanceState == null) {
            // Each launch past the first run, not a recreation, counts the ad down; once it is
            // used up an advertised promotion is asked for.
            userData.decrementAdCounter();
            // Example: with a stored counter of 2, the second normal launch brings it to 0 and
            // asks for promotions. The check is <= 0 and this class never raises the counter, so
            // each later launch asks again.
            if (userData.getAdCounter() <= 0) {
                // Market and language are non-null here because the first-run branch took every
                // case where they were null.
                contentManager.execute(new GetPromotionsRequest(userData.getMarketOther().getMarketCode(),
                        userData.getLanguage().getLanguageCode(), userData.getCustomerId(),
                        userData.getProfileId(), true), new AdvertListener());
            }
        }

        // Registration must come before the "startPage" post below, or that event would reach no
        // subscriber. onDestroy unregisters.
        BusProvider.getInstance().register(this);

        setContentView(R.layout.activity_main);

        // Present only in layouts that carry the inline menu; otherwise null, which
        // handleMenuOrientationChange checks.
        menuTabletLayout = (LinearLayout) findViewById(R.id.content_menu);

        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerFrame = (FrameLayout) findViewById(R.id.left_drawer);


        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // set up the drawer's menu fragment
        menuFragment = new MenuFragment();
        // The drawer menu fragment is added under the tag "menuFragment". setAllowedItems and
        // checkMarketForLoyaltyProgram forward to this instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, menuFragment, "menuFragment").commit();

        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_lot);
        getSupportActionBar().setHomeAsUpIndicator(
                R.drawable.ic_navigation_drawer);
        // The logo is shown in place of the title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_navigation_drawer, R.string.drawer_open,
                R.string.drawer_close) {
            public void onDrawerClosed(View view) {

                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {

                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };
        // The toggle also receives the drawer's slide events, so the indicator follows the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        fManager = getSupportFragmentManager();
        // The inline menu or the drawer is set up for the current orientation before the first
        // screen is chosen.
        handleMenuOrientationChange(getResources().getConfiguration());
        // This is a direct call, not a bus post. START's fragment is still committed through the
        // Handler with the event's delay.
        setSelectedScreen(new SetScreenEvent(START));

        // Shown once per onCreate when no connection is found. It offers cancel or a jump to the
        // Wi-Fi settings.
        if (!ConnectionHelper.isOnline(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.no_internet_connection);
            builder.setMessage(R.string.no_internet_connection_message);

            String negativeText = getString(R.string.picker_cancel);
            builder.setNegativeButton(negativeText,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });

            String positiveText = getString(R.string.menu_settings);
            builder.setPositiveButton(positiveText,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            // open the Wi-Fi settings
                            dialog.dismiss();
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                    });

            // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons
            // must be chosen.
            builder.setCancelable(false);
            // display dialog
            builder.create().show();
        }

        AnalyticsHelper.trackLocation();
        // handle push open
        Intent data = getIntent();
        // A push opened with an "adb_deeplink" extra has all its extras copied into pushData.
        // Bundle.getString gives null for values that are not strings. The intent
        // FirebaseMsgService builds from the link and that data is started on top of this
        // activity.
        if (data != null) {
            if (data.getStringExtra("adb_deeplink") != null) {
                Map<String, String> pushData = new HashMap<String, String>();
                Bundle extras = data.getExtras();
                for (String key : extras.keySet()) {
                    pushData.put(key, extras.getString(key));
                }
                Intent launchIntent = FirebaseMsgService.handleDeeplink(data.getStringExtra("adb_deeplink"), pushData, this);
                startActivity(launchIntent);
            }

            // A "startPage" above zero is posted after START has been queued. For example, 5
            // queues a TIMETABLE change that replaces the start fragment. The default -1 and 0 are
            // ignored.
            int screen = data.getIntExtra("startPage", -1);
            if (screen > 0) {
                BusProvider.getInstance().post(new SetScreenEvent(screen));
            }
        }

        // WebView debugging is enabled only in debug builds on KitKat or later, where the API
        // exists.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        // Paired with collectLifecycleData in onResume, so the SDK counts only the time the
        // activity is in front.
        Config.pauseCollectingLifecycleData();
        super.onPause();
    }

    /**
     * Sends one open-app event per onCreate, recreations included.
     */
    private void startAnalytics() {
        // Just generic open app event
        GaTrackers.getTracker(this).send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category))
                .setAction(getString(R.string.ga_action_open_app))
                .build());
    }

    /**
     * Runs on every resume. An anonymous customer is created only when no id is stored yet (0) and
     * language and market are set, so it waits until the first-run dialog has saved them. The
     * listener stores the returned id; until then each resume tries again.
     */
    private void registerAnonymous() {
        if (userData.getAnonymousUserId() == 0 && userData.getLanguage() != null && userData.getMarketOther() != null) {
            CreateCustomerRequest customerRequest = new CreateCustomerRequest(userData.getMarketOther().getMarketCode(), userData.getLanguage().getLanguageCode());
            contentManager.execute(customerRequest, new RegisterAnonymousListener());
        }
    }


    /**
     * Runs at the start of each onCreate. It hands the device's Android ID and dev key to
     * AppsFlyer, starts tracking for the application, forwards deep link data from this activity
     * and sets the push project number.
     */
    private void initAppsFlyer() {
        AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(getContentResolver(), "android_id"));
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.apps_flyer_dev_key));

        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        AppsFlyerLib.getInstance().setGCMProjectNumber(getString(R.string.project_number));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        setAllowedOptions();
        menuItemRefresh = menu.findItem(R.id.menu_refresh);
        menuItemRefresh.setVisible(refreshVisible);
        return true;
    }

    /**
     * Opens the first-run settings dialog under the tag "firstRunFragment". It is used on first
     * launch, for LOCALE and from the locale menu item.
     */
    private void showFirstRunConfig() {
        FirstRunFragment firstRunFragment = new FirstRunFragment();
        firstRunFragment.show(getSupportFragmentManager(), "firstRunFragment");
    }

    /**
     * Opens the server selection dialog. A change made there comes back through onServerChanged.
     */
    private void showServerChange() {
        ServerChangeFragment serverChangeFragment = new ServerChangeFragment();
        serverChangeFragment.show(getSupportFragmentManager(), "serverChangeFragment");
    }

    /**
     * Lets other components close the drawer by posting on the bus.
     */
    @Subscribe
    public void closeDrawer(CloseDrawerEvent event) {
        closeDrawer();
    }

    /**
     * Central screen switch, reached by bus posts and by the direct call in onCreate. Codes with a
     * fragment get a title, fragment, tag and refresh flag. Other codes open an activity or
     * dialog, or log out, right away. The fragment replacement itself is deferred to a Handler
     * runnable.
     */
    @Subscribe
    public void setSelectedScreen(final SetScreenEvent event) {

        selectedScreen = event.getScreen();
        String fragmentName;
        String title = null;
        // Reset so that codes without a fragment leave it null.
        selectedFragment = null;
        Boolean showRefresh = false;
        fragmentName = null;
        switch (selectedScreen) {
            case FLIGHT_STATUS:
                title = getString(R.string.fragment_menu__flight_status);
                // Tablets get a separate fragment class for this screen, as they do for online
                // check-in, reservations and newsletter.
                if (TabletHelper.isTablet(getBaseContext())) {
                    selectedFragment = new TabletFlightStatusFragment();
                } else {
                    selectedFragment = new FlightStatusFragment();
                }
                fragmentName = "FLIGHT_STATUS";

                break;
            case ONLINE_CHECKIN:
                showRefresh = true;
                title = getString(R.string.fragment_menu__checkin_online);
                if (TabletHelper.isTablet(getBaseContext())) {
                    selectedFragment = new TabletCheckinOnlineFragment();
                } else {
                    selectedFragment = new CheckinOnlineFragment();
                }
                fragmentName = "ONLINE_CHECKIN";
                break;
            case BUY_TICKET:
                title = getString(R.string.fragment_menu__buy_ticket);
                selectedFragment = new BuyTicketFragment();
                fragmentName = "BUY_TICKET";
                break;
            case REMIND:
                openRemind();
                break;
            case LOGIN:
                title = getString(R.string.fragment_menu__login);
                LoginFragment fragment = new LoginFragment();
                Bundle bundle = new Bundle();
                // The "FirstRun" flag of this activity's launch intent is passed on to the login
                // fragment; it is false when absent.
                bundle.putBoolean("FirstRun", getIntent().getBooleanExtra("FirstRun", false));
                fragment.setArguments(bundle);
                selectedFragment = fragment;
                fragmentName = "LOGIN";
                break;
            case LOCALE:
                showFirstRunConfig();
            break;
		    case REGISTER:
                openRegister();
			break;
            case PROFILE:
                openProfile();
                break;
            case LOGOUT:
                // After logout the drawer menu, the options menu and the inline tablet menu are
                // refreshed to the logged-out state.
                userData.clearLoginData();
                // The first call updates the drawer menu and the options menu, the second the
                // inline tablet entries.
                setAllowedItems();
                setAllowedItems(userData);
                Crouton.showText(this, getString(R.string.logout_confirm), Style.CONFIRM);
                break;
            case SERVER_CHANGE:
                showServerChange();
                break;
            case CHECK_RESERVATION:
                title = getString(R.string.fragment_menu__check_reservations);

                if (TabletHelper.isTablet(getBaseContext())) {
                    selectedFragment = new TabletCheckReservationFragment();
                } else {
                    selectedFragment = new CheckReservationFragment();
                }

                fragmentName = "CHECK_RESERVATION";
                break;
            case START:
                title = getString(R.string.fragment_menu__start);
                fragmentName = "START";
                selectedFragment = new MainFragment();
                Bundle args = new Bundle();
                // The start fragment opens in its navigation mode.
                args.putInt("state", MainFragment.MODE_NAVIGATION);
                selectedFragment.setArguments(args);
                break;
            case TIMETABLE:
                title = getString(R.string.fragment_menu__timetable);
                selectedFragment = new TimetableFragment();
                fragmentName = "TIMETABLE";
                break;
            case PROMOTIONS:
                showRefresh = true;
                title = getString(R.string.fragment_menu__promotions);
                selectedFragment = TabletHelper.isTablet(getBaseContext()) ? new TabletPromotionsFragment() : new PromotionsFragment();
                fragmentName = "PROMOTIONS";
                break;
            case CONTACT:
                showRefresh = true;
                title = getString(R.string.fragment_menu__contact);
                selectedFragment = new ContactFragmentV2();
                fragmentName = "CONTACT";
                break;
            case FLIGHT_PREPARE:
                title = getString(R.string.fragment_menu__flight_prepare);
                selectedFragment = new PrepareToFlightFragment();
                fragmentName = "FLIGHT_PREPARE";
                break;
            case CHECKIN:
                title = getString(R.string.fragment_menu__checkin);
                selectedFragment = new CheckinFragment();
                fragmentName = "CHECKIN";
                break;
            case NEWSLETTER:
                title = getString(R.string.fragment_menu__newsletter);
                if (TabletHelper.isTablet(getBaseContext())) {
                    selectedFragment = new TabletNewsletterFragment();
                } else {
                    selectedFragment = new NewsletterFragment();
                }

                fragmentName = "NEWSLETTER";
                break;
            case EXECUTIVE:
                showRefresh = true;
                title = getString(R.string.fragment_menu__executive);

                selectedFragment = new LoungesFragment();
                fragmentName = "EXECUTIVE";
                break;
            case LUGGAGE:
                title = getString(R.string.fragment_menu__luggage);
                selectedFragment = new LuggageFragment();
                fragmentName = "LUGGAGE";
                break;
            case ONBOARD:
                title = getString(R.string.fragment_menu__onboard);
                selectedFragment = new OnboardFragment();
                fragmentName = "ONBOARD";
                break;
            case NONE:
                break;
            default:
                break;
        }

        currentTitle = title;

        // Final copies for the runnable, because a later event can change selectedFragment before
        // this change runs.
        final Fragment selectedFragmentFinal = selectedFragment;
        final String fragmentNameFinal = fragmentName;

        refreshVisible = showRefresh;
        // Rebuilt here too, as the drawer toggle rebuilds it only when the drawer closes.
        invalidateOptionsMenu();

        fragmentChangeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared on every run, so a commit that succeeds ends any retry.
                    setScreenEvent = null;
                    // Screens that open an activity or dialog (REMIND, REGISTER, PROFILE, LOCALE,
                    // SERVER_CHANGE, LOGOUT) leave selectedFragment and fragmentName null. No
                    // transaction is made for them and the current fragment stays on screen.
                    if (selectedFragmentFinal != null && fragmentNameFinal != null) {
                        BusProvider.getInstance().post(new HideKeyboardEvent());

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // A commit after the state has been saved throws IllegalStateException.
                        // The catch below then keeps the event for onResume.
                        fragmentManager.beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.content_frame, selectedFragmentFinal, fragmentNameFinal).commit();
                    }
                } catch (Exception ex) {
                    // retry on next resume
                    setScreenEvent = event;
                }
            }
        };
        // The event's time is used as the delay in milliseconds. The options menu and drawer react
        // at once; the fragment waits for the delay.
        mHandler.postDelayed(fragmentChangeRunnable, event.getTime());

        // The drawer closes right away, before the delayed fragment change runs.
        closeDrawer();
    }

    @Override
    public void onDestroy() {
        // The pending change is cancelled first so it cannot commit on a destroyed activity. Then
        // the bus is left and the request manager stopped.
        mHandler.removeCallbacks(fragmentChangeRunnable);
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the SDK's lifecycle collection stopped in onPause.
        Config.collectLifecycleData(this);
        registerAnonymous();

        // Login state stored in SharedUserData can change while another activity is in front, so
        // the menus are refreshed on every resume.
        setAllowedItems();
        if (setScreenEvent != null) {
            // The bus delivers this back to setSelectedScreen, which posts a new change runnable.
            BusProvider.getInstance().post(setScreenEvent);
        }
    }

    /**
     * Options menu entries follow login state. With no stored user, only login shows; with one,
     * profile and logout show instead.
     */
    private void setAllowedOptions() {
        if (menu != null) {
            if (userData.getUser() == null) {
                menu.findItem(R.id.menu_login).setVisible(true);
                menu.findItem(R.id.menu_profile).setVisible(false);
                menu.findItem(R.id.menu_logout).setVisible(false);
            } else {
                menu.findItem(R.id.menu_login).setVisible(false);
                menu.findItem(R.id.menu_profile).setVisible(true);
                menu.findItem(R.id.menu_logout).setVisible(true);
            }
        }
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerFrame);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                if (!blockMenu)
                    if (mDrawerLayout.isDrawerOpen(mDrawerFrame)) {
                        mDrawerLayout.closeDrawer(mDrawerFrame);
                    } else {
                        mDrawerLayout.openDrawer(mDrawerFrame);
                    }
                break;
            case R.id.menu_locale_settings:
                showFirstRunConfig();
                break;
            case R.id.menu_remind:
                openRemind();
                break;
            case R.id.menu_register:
                openRegister();
                break;
            case R.id.menu_login:
                openLogin();
                break;
            case R.id.menu_profile:
                openProfile();
                break;
            case R.id.menu_logout:
                // Same steps as the LOGOUT screen code: clear the login, refresh all three menus,
                // confirm with a Crouton.
                userData.clearLoginData();
                setAllowedItems();
                setAllowedItems(userData);
                Crouton.showText(this, getString(R.string.logout_confirm), Style.CONFIRM);
                break;
            case R.id.menu_server_change:
                showServerChange();
                break;
        }
        // The superclass is called for every item, and its result is returned even for items
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes through the bus, so login follows the same fragment path as a LOGIN screen event.
     */
    public void openLogin() {
        BusProvider.getInstance().post(new SetScreenEvent(MainActivity.LOGIN));

    }

    /**
     * Remind, register and profile run as separate activities. Any login change they make is
     * picked up by the menu refresh in onResume.
     */
    private void openRemind() {
        Intent intent = new Intent(this, RemindActivity.class);
        startActivity(intent);

    }

    private void openRegister() {

        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void openProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Refreshes the drawer menu fragment and the options menu from the stored user. The inline
     * tablet entries are handled by the overload below.
     */
    public void setAllowedItems() {
        menuFragment.setAllowedItems(userData);
        setAllowedOptions();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * The start fragment is rebuilt through recreate for the new configuration. Other fragments
     * stay, and only the menu placement and the toggle are updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (selectedFragment instanceof MainFragment) {
            // The rebuilt activity runs onCreate with saved state, so the ad countdown is skipped
            // and START is selected again.
            recreate();
        }
        handleMenuOrientationChange(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
        setAllowedItems();
    }

    /**
     * Acts only on devices with an integrated menu. Landscape shows the inline menu, locks the
     * drawer closed and blocks the home toggle. Portrait hides the inline menu and unlocks the
     * drawer. Other orientation values change nothing.
     */
    private void handleMenuOrientationChange(Configuration config) {
        if (TabletHelper.isMenuIntegrated(getBaseContext())) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // Looked up only in landscape. After a turn to portrait the references are kept,
                // though their container is hidden.
                loginLayout = (LinearLayout) findViewById(R.id.fragment_menu__item_login);
                profileLayout = (LinearLayout) findViewById(R.id.fragment_menu__item_profile);
                logoutLayout = (LinearLayout) findViewById(R.id.fragment_menu__item_logout);

                if (menuTabletLayout != null) {
                    // menu is shown inline, so the drawer stays closed
                    menuTabletLayout.setVisibility(View.VISIBLE);
                    blockMenu = true;
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    if (mDrawerLayout.isDrawerOpen(mDrawerFrame)) {
                        mDrawerLayout.closeDrawer(mDrawerFrame);
                    }
                }

                // Runs even without the inline layout; the null check on logoutLayout in the
                // overload covers that case.
                setAllowedItems(userData);

            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (menuTabletLayout != null) {
                    menuTabletLayout.setVisibility(View.GONE);
                    blockMenu = false;
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);


                }
            }
        }
    }

    /**
     * Forwards to the drawer menu fragment.
     */
    public void checkMarketForLoyaltyProgram() {
        menuFragment.checkMarketForLoyaltyProgram();
    }

    /**
     * Inline login, profile and logout entries follow login state as the options menu does. Only
     * logoutLayout is tested because the three views are looked up together.
     */
    public void setAllowedItems(SharedUserData userData) {
        if (logoutLayout != null) {
            if (userData.getUser() == null) {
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

    /**
     * A success stores the anonymous customer id, which stops registerAnonymous from sending
     * again. An error is only logged, so the id stays 0 and the next resume retries.
     */
    private class RegisterAnonymousListener extends GenericListener<CreateCustomerResponse> {

        @Override
        public void onSuccess(CreateCustomerResponse ccr) {
            userData.saveAnonymousUserId(ccr.getCustomerId());
        }

        @Override
        public void onError(SpiceException ex) {
            Log.e(MainActivity.this.TAG, RequestHelper.getMessage(ex));
        }
    }

    /**
     * Shows the first advertised promotion on the ad screen; none, or an error, shows nothing.
     */
    private class AdvertListener extends GenericListener<PromotionListResponse> {

        @Override
        public void onSuccess(PromotionListResponse response) {
            if (response.getPromotions() != null && response.getPromotions().size() > 0) {
                Intent intent = new Intent(MainActivity.this, AdActivity.class);
                intent.putExtra("promo", response.getPromotions().get(0));
                startActivity(intent);
            }
        }

        @Override
        public void onError(SpiceException ex) {
            Log.e(MainActivity.this.TAG, RequestHelper.getMessage(ex));
        }
    }

    /**
     * Receives the booker config refresh started in onCreate. Because of the one-day cache, a
     * success can carry a cached copy. Either way it replaces the stored config. A failure changes
     * nothing, so the config already stored stays in use.
     */
    private class BookerConfigRequestListener implements RequestListener<BookerConfig> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {


        }

        @Override
        public void onRequestSuccess(BookerConfig bookerConfig) {
            userData.saveBookerConfig(bookerConfig);
        }
    }
}
