// Stand-in for the AppsFlyer SDK's conversion listener (ad attribution callbacks).
package com.appsflyer;

public interface AppsFlyerConversionListener {
    void onAttributionFailure(String error);
}
