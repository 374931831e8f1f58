// Stand-in for the AppsFlyer SDK entry point (ad attribution). It reports nothing anywhere; it
// only keeps the deep-link attribution that AppsFlyerLib$1 saves, and the tracked events, in the
// app's preferences.
// No anonymous classes here: javac would name the first one AppsFlyerLib$1.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    static AppsFlyerConversionListener ˏॱ;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAndroidIdData(String androidId) {
    }

    public void startTracking(Application application, String devKey) {
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void setGCMProjectNumber(String projectNumber) {
    }

    // Keeps the values of each tracked event in the SDK's preferences, under "event:" + its name.
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString("event:" + eventName, String.valueOf(eventValues)).apply();
    }

    // Attribution data would go to the conversion listener; nobody registers one here.
    static void access$8500(Map map) {
    }

    static void access$6800(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
