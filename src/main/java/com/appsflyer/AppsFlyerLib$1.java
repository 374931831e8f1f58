/*
 * Callback that merges incoming key/value results into one shared map, saves that map as JSON
 * under "deeplinkAttribution" while the weakly held context is still reachable, and passes it on.
 * ˊ copies every entry into attributionMap, with later values replacing earlier ones for duplicate
 * keys, and then saves it and hands it to AppsFlyerLib.access$8500. ˎ saves and reports only when
 * AppsFlyerLib.ˏॱ is non-null.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.c {
    private AppsFlyerLib appsFlyerLib;
    /**
     * The map passed to the constructor is changed in place, so whoever else holds it sees every
     * merged entry.
     */
    private Map attributionMap;
    private WeakReference contextReference;

    AppsFlyerLib$1(final AppsFlyerLib lib, final Map map, final WeakReference reference) {
        this.appsFlyerLib = lib;
        this.attributionMap = map;
        this.contextReference = reference;
    }

    // Attribution data received: merge it, persist it and forward it
    @Override
    public final void ˊ(final Map<String, String> map) {
        for (final String key : map.keySet()) {
            this.attributionMap.put(key, map.get(key));
        }
        this.saveDeepLinkAttribution(this.attributionMap);
        AppsFlyerLib.access$8500(this.attributionMap);
    }

    // Attribution failed: persist what is known and report the error
    @Override
    public final void ˎ(final String error) {
        if (AppsFlyerLib.ˏॱ != null) {
            this.saveDeepLinkAttribution(this.attributionMap);
            AppsFlyerLib.ˏॱ.onAttributionFailure(error);
        }
    }

    private void saveDeepLinkAttribution(final Map<String, String> map) {
        if (this.contextReference.get() != null) {
            AppsFlyerLib.access$6800((Context)this.contextReference.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
