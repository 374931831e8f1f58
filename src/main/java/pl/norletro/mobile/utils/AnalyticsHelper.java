/*
 * Keeps one AnalyticsHelper whose map is built from the stored user data, and turns an
 * AnalyticsData into the key-value map that Adobe Analytics receives. getInstance(Context) stores
 * the application context and rebuilds every map entry, while getInstance() fills the map only
 * when it first creates the instance. The context is shared static state: until some caller passes
 * one, refresh leaves market, language and currency null with "not logged in", and trackLocation
 * does nothing. trackState and trackAction are static and do not need the instance.
 */
package pl.norletro.mobile.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.adobe.mobile.Analytics;

import java.util.HashMap;
import java.util.Map;

import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.Screen;

/**
 * Sends states and actions to Adobe Analytics. map holds one AnalyticsData per screen; it is the
 * same map object for the whole app and getInstance(Context) refills it with the stored market,
 * language, currency and login state.
 */
public class AnalyticsHelper {

    /**
     * Last URL loaded by WebViewRequest, reported when a later load fails.
     */
    public static String lastUrl;

    private static AnalyticsHelper instance;
    /**
     * Stores the application context, not the caller's, so no Activity is kept alive by this
     * static field.
     */
    private static Context context;

    public final Map<Screen, AnalyticsData> map = new HashMap<Screen, AnalyticsData>();

    /**
     * Refreshes only on first creation; later calls return the map as it stands, so login or
     * market changes show only after a getInstance(Context) call.
     */
    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
            instance.refresh();
        }
        return instance;
    }

    /**
     * Refreshes on every call, replacing each map entry with a new AnalyticsData object, so
     * references to older entries no longer match the map.
     */
    public static synchronized AnalyticsHelper getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        instance.refresh();
        return instance;
    }

    private void refresh() {
        String marketLanguage = null;
        String currency = null;
        String loginStatus = "not logged in";
        if (context != null) {
            SharedUserData userData = SharedUserData.getInstance(context);
            MarketOther market = userData.getMarketOther();
            Language language = userData.getLanguage();
            // Currency needs only a market, while marketLanguage needs both: with a market but no
            // language, currency is set and marketLanguage stays null.
            if (market != null) {
                currency = market.getDefaultCurrencyCode();
                if (language != null) {
                    // Example: market code "PL" and language code "EN" give "pl-en".
                    marketLanguage = market.getMarketCode().toLowerCase() + "-" + language.getLanguageCode().toLowerCase();
                }
            }
            if (userData.getUser() != null) {
                loginStatus = "logged in";
            }
        }
        for (Screen screen : Screen.values()) {
            // The site section is the label up to its colon: "promotions: list" gives PROMOTIONS.
            String name = screen.getName();
            String section = name.indexOf(':') < 0 ? name : name.substring(0, name.indexOf(':'));
            map.put(screen, new AnalyticsData(section.toUpperCase(), marketLanguage, name, currency, loginStatus));
        }
    }

    /**
     * The page id is the state name, and the same context data goes with it as in trackAction.
     */
    public static void trackState(AnalyticsData data) {
        Analytics.trackState(data.getPageId(), contextData(data));
    }

    public static void trackAction(AnalyticsData data) {
        Analytics.trackAction(data.getPageId(), contextData(data));
    }

    /**
     * Sends the last known position, when there is one and the app may read it.
     */
    public static void trackLocation() {
        if (context == null) return;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // With enabledOnly true, a null provider means none is enabled, and then nothing is
            // sent.
            String provider = lm.getBestProvider(new Criteria(), true);
            Location location = provider != null ? lm.getLastKnownLocation(provider) : null;
            if (location != null) {
                Analytics.trackLocation(location, null);
            }
        } catch (SecurityException e) {
            // no location permission
        }
    }

    public static void trackBeacon(String uuid, String major, String minor, Analytics.BEACON_PROXIMITY proximity) {
        Analytics.trackBeacon(uuid, major, minor, proximity, null);
    }

    /**
     * Every key from siteSection to os is always present, even when its value is null, while the
     * three dates are added only when set. The timestamp is sent as its decimal string.
     */
    private static Map<String, Object> contextData(AnalyticsData data) {
        Map<String, Object> cd = new HashMap<String, Object>();
        cd.put("siteSection", data.getSiteSection());
        cd.put("marketLanguage", data.getMarketLanguage());
        cd.put("promotionCode", data.getPromotionCode());
        cd.put("pageId", data.getPageId());
        cd.put("currency", data.getCurrency());
        cd.put("loginStatus", data.getLoginStatus());
        cd.put("timestamp", String.valueOf(data.getTimestamp()));
        cd.put("platform", AnalyticsData.getPlatform());
        cd.put("os", data.getOs());
        if (data.getSaleDate() != null) cd.put("saleDate", data.getSaleDate().toString());
        if (data.getDepartureDate() != null) cd.put("departureDate", data.getDepartureDate().toString());
        if (data.getReturnDate() != null) cd.put("returnDate", data.getReturnDate().toString());
        return cd;
    }
}
