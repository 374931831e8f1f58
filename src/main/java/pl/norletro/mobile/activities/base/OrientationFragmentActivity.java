/*
 * Base activity that locks non-tablets to portrait and, each time it returns from a pause, tracks
 * location and starts one beacon scan. The isResumed flag is cleared in onCreate and set in
 * onPause, so the first resume after creation never tracks. noTrack suppresses a single tracking
 * pass. trackBeacon binds to the application-wide BeaconManager. When its service connects,
 * onBeaconServiceConnect registers a notifier and starts ranging one fixed region. The notifier
 * reports the first beacon it sees, or gives up after repeated empty results, and then unbinds.
 */
package pl.norletro.mobile.activities.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.adobe.mobile.Analytics;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.TabletHelper;

public class OrientationFragmentActivity extends AppCompatActivity implements BeaconConsumer{

    private BeaconManager beaconManager;
    /**
     * The notifier of the current binding; it is removed from the manager whenever the activity
     * unbinds, so the process-wide manager keeps neither old notifiers nor this activity.
     */
    private RangeNotifier rangeNotifier;

    /**
     * onCreate sets this to false and the first onPause sets it to true. It then stays true until
     * onDestroy, so every resume after the first pause tracks.
     */
    public boolean isResumed = true;
    /**
     * Callers set this to skip the next tracking pass. onResume clears it every time, so it
     * affects one resume only.
     */
    public boolean noTrack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isResumed = false;
        if(!TabletHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        beaconManager = BeaconManager.getInstanceForApplication(this);

    }

    @Override
    protected void onPause() {
        isResumed = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isResumed && !noTrack) {
            AnalyticsHelper.trackLocation();
            trackBeacon();
        }
        noTrack = false;
    }

    /**
     * This calls AppCompatActivity.onResume directly, which bypasses the tracking in this class's
     * onResume.
     */
    protected void onResumeNoTrack() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isResumed = false;
        noTrack = false;
        beaconManager.unbind(this);
        beaconManager.removeRangeNotifier(rangeNotifier);
        super.onDestroy();
    }

    public void trackBeacon() {
        if(beaconManager == null)
            beaconManager = BeaconManager.getInstanceForApplication(this);
        // Binding makes the library call onBeaconServiceConnect once its scanning service is
        // connected.
        beaconManager.bind(this);
    }

    @Override
    public void onBeaconServiceConnect() {

        // Each connection gets a fresh notifier, so its empty-result counter starts again at 0.
        rangeNotifier = new RangeNotifier() {
            private int triesCount = 0;
            private final int MAX_TRIES_COUNT = 20;

            @Override
            public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> rangedBeacons, Region region) {
                org.altbeacon.beacon.Beacon[] beacons;
                // Beacon data left from an earlier callback is cleared before each new ranging
                // result is handled.
                Analytics.clearBeacon();

                // The check runs before the counter is incremented. After 20 empty callbacks
                // triesCount is 20, so the 21st callback unbinds and removes this notifier.
                if (MAX_TRIES_COUNT <= triesCount) {
                    beaconManager.unbind(OrientationFragmentActivity.this);
                    beaconManager.removeRangeNotifier(this);
                }
                if (rangedBeacons.size() == 0) {
                    triesCount++;
                } else {
                    beacons = rangedBeacons.toArray(new Beacon[0]);
                    // Only the first beacon in the collection is reported, even when several are
                    // ranged.
                    Beacon beacon = beacons[0];

                    String uuid = beacon.getId1().toString();
                    String major = beacon.getId2().toString();
                    String minor = beacon.getId3().toString();
                    double distance = beacon.getDistance();
                    Analytics.BEACON_PROXIMITY proximity;
                    // Bands are in the library's distance units. For example, 10 maps to IMMEDIATE,
                    // 20 to NEAR and 40 to FAR.
                    if (distance < 17) {
                        proximity = Analytics.BEACON_PROXIMITY.PROXIMITY_IMMEDIATE;
                    } else if (distance >= 17 && distance < 34) {
                        proximity = Analytics.BEACON_PROXIMITY.PROXIMITY_NEAR;
                    } else if (distance >= 34) {
                        proximity = Analytics.BEACON_PROXIMITY.PROXIMITY_FAR;
                    } else {
                        proximity = Analytics.BEACON_PROXIMITY.PROXIMITY_UNKNOWN;
                    }

                    AnalyticsHelper.trackBeacon(uuid, major, minor, proximity);

                    // After one report, ranging stops for this binding. Another report needs a new
                    // trackBeacon call.
                    beaconManager.unbind(OrientationFragmentActivity.this);
                    beaconManager.removeRangeNotifier(this);
                }
            }
        };
        beaconManager.addRangeNotifier(rangeNotifier);

        try {
            // The region is matched on its first identifier only. The null major and minor accept
            // any values.
            beaconManager.startRangingBeaconsInRegion(new Region("a0a8c828-2b11-11e7-93ae-92361f002671", null, null, null));
        } catch (RemoteException e) {
            // If starting the scan fails, the error is only logged and this binding reports
            // nothing.
            Log.i("BeaconManager", "Something gone wrong: ", e.fillInStackTrace());
        }
    }
}
