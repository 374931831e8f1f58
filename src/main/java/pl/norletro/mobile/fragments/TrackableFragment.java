/*
 * Base fragment that records a screen view each time a fragment resumes. onResume starts Adobe
 * lifecycle collection and, unless trackEnabled was cleared, looks up the Screen for the concrete
 * class in the map from getScreenNames and passes it to trackScreen. trackScreen sends a Google
 * Analytics screen view and, when AnalyticsHelper holds data for that Screen, a trackState call.
 * trackEnabled is set back to true after every resume, so clearing it suppresses only one hit.
 * onPause pauses lifecycle collection again.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.adobe.mobile.Config;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import pl.norletro.mobile.dialogs.FirstRunFragment;
import pl.norletro.mobile.fragments.base.TitlesFragment;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.GaTrackers;

public class TrackableFragment extends TitlesFragment {

    protected static final String TAG = "TrackableFragment";
    Activity activity;

    /**
     * Subclasses clear this to skip the screen hit on the next onResume only.
     */
    protected boolean trackEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.collectLifecycleData(getActivity());
        if (trackEnabled) {
            // The lookup uses the exact runtime class, so a subclass of a mapped fragment finds no
            // entry of its own.
            trackScreen(getScreenForClass(this.getClass(), getScreenNames()));
        }
        trackEnabled = true;
    }

    @Override
    public void onPause() {
        // Paired with the collectLifecycleData call in onResume.
        Config.pauseCollectingLifecycleData();
        super.onPause();
    }

    /**
     * The tracker comes from the activity kept in onCreate, while the AnalyticsHelper lookup uses
     * getContext(); the second report is sent only for screens the helper maps.
     */
    protected void trackScreen(Screen screen) {
        Log.d("TrackScreen", screen.getName());
        Tracker tracker = GaTrackers.getTracker(activity);
        tracker.setScreenName(screen.getName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());

        AnalyticsData data = AnalyticsHelper.getInstance(getContext()).map.get(screen);
        if (data != null) {
            AnalyticsHelper.trackState(data);
        }
    }

    /**
     * Builds a new map on every call; some phone and tablet fragments share a Screen, so a Screen
     * does not identify a single class.
     */
    public static HashMap<Class<?>, Screen> getScreenNames() {
        HashMap<Class<?>, Screen> map = new HashMap<>();
        map.put(MainFragment.class, Screen.HOME);
        map.put(BuyTicketFragment.class, Screen.SEARCH);
        map.put(FlightStatusFragment.class, Screen.FLIGHT_STATUS_SEARCH);
        map.put(FlightStatusDetailsFragment.class, Screen.FLIGHT_STATUS_DETAILS);
        map.put(ContactFragmentV2.class, Screen.CONTACT);
        map.put(CheckReservationFragment.class, Screen.MY_BOOKING_SEARCH);
        map.put(CheckinOnlineFragment.class, Screen.CHECKIN_SEARCH);
        map.put(CheckinOnlineDetailsFragment.class, Screen.CHECKIN_DETAILS);
        map.put(PromotionsFragment.class, Screen.PROMOTIONS_LIST);
        map.put(PromotionDetailsFragment.class, Screen.PROMOTION_DETAILS);
        map.put(NewsletterFragment.class, Screen.NEWSLETTER_SIGN_UP);
        map.put(NewsletterConfirmedFragment.class, Screen.NEWSLETTER_CONFIRMATION);
        map.put(TimetableFragment.class, Screen.TIMETABLE_SEARCH);

        map.put(TabletCheckinOnlineFragment.class, Screen.CHECKIN_SEARCH);
        map.put(TabletCheckReservationFragment.class, Screen.MY_BOOKING_SEARCH);
        map.put(TabletFlightStatusFragment.class, Screen.FLIGHT_STATUS_SEARCH);
        map.put(TabletNewsletterFragment.class, Screen.NEWSLETTER_SIGN_UP);
        map.put(TabletRegisterFragment.class, Screen.REGISTRATION_FORM);
        map.put(TabletRemindFragment.class, Screen.PASSWORD_RECOVERY_FORM);
        map.put(TabletPromotionsFragment.class, Screen.PROMOTIONS_LIST);
        map.put(TabletTimetableDetailsFragment.class, Screen.TIMETABLE_LIST);
        map.put(TimetableDetailsFragment.class, Screen.TIMETABLE_LIST);

        map.put(LoginFragment.class, Screen.LOGIN);
        map.put(RegisterFragment.class, Screen.REGISTRATION_FORM);
        map.put(RegisterConfirmedFragment.class, Screen.REGISTRATION_CONFIRMATION);
        map.put(ProfileFragment.class, Screen.MY_PROFILE);
        map.put(FirstRunFragment.class, Screen.COUNTRY_SETTINGS);
        map.put(RemindFragment.class, Screen.PASSWORD_RECOVERY_FORM);
        map.put(RemindRemindedFragment.class, Screen.PASSWORD_RECOVERY_CONFIRMATION);
        map.put(ChangePasswordFragment.class, Screen.PASSWORD_CHANGE);

        return map;
    }

    /**
     * Plain map lookup; a class with no entry gives null.
     */
    public static Screen getScreenForClass(Class<?> clazz, HashMap<Class<?>, Screen> map) {
        return map.get(clazz);
    }
}
