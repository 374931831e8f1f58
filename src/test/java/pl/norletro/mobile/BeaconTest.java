/*
 * Drives MainActivity's beacon ranging under Robolectric with a newly built AltBeacon manager on a
 * device that reports Bluetooth LE. The test counts the manager's ranging notifiers across pause
 * and resume to see when the screen binds and unbinds. It hands two ranged beacons straight to the
 * notifiers, then reads the Adobe library's lifecycle context data to check which beacon was
 * reported and with what proximity. The controller is kept so every lifecycle step acts on the
 * same MainActivity instance.
 */
package pl.norletro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.adobe.mobile.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.norletro.mobile.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    @Test
    public void resumeAfterPauseReportsFirstRangedBeaconThenUnbinds() throws Exception {
        AppHost.prepare();
        AppHost.configure("PL", "en");
        // a fresh process on a device with Bluetooth LE
        Field instance = BeaconManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clearing the singleton makes getInstanceForApplication below build a new manager after
        // the Bluetooth LE feature is set, instead of reusing one from an earlier test.
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AppHost.settle();
        MainActivity activity = controller.get();
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app);
        // scanning runs as scheduled jobs here: binding connects at once and adds the activity's notifier
        assertTrue(beaconManager.getRangingNotifiers().isEmpty());
        // With noTrack set, the first pause and resume adds no notifier and the one after it adds
        // one; the counts below pin down that sequence.
        activity.noTrack = true;
        controller.pause().resume();
        assertTrue(beaconManager.getRangingNotifiers().isEmpty());
        controller.pause().resume();
        assertEquals(1, beaconManager.getRangingNotifiers().size());

        Region region = beaconManager.getRangedRegions().iterator().next();
        // Only the first beacon carries signal strength and transmit power, and the test expects
        // immediate proximity for these values; its minor 9 marks it as the beacon that was
        // reported.
        Beacon first = new Beacon.Builder().setId1("a0a8c828-2b11-11e7-93ae-92361f002671").setId2("7").setId3("9")
                .setRssi(-60).setTxPower(-59).build();
        Beacon second = new Beacon.Builder().setId1("a0a8c828-2b11-11e7-93ae-92361f002671").setId2("8").setId3("1").build();
        for (RangeNotifier notifier : beaconManager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(first, second), region);
        }
        // getContextData is a non-public static method of the Adobe library, so it is reached by
        // reflection and invoked with a null target; the report is polled for because it need not
        // be there when the notifier call returns.
        final Method contextData = Class.forName("com.adobe.mobile.Lifecycle").getDeclaredMethod("getContextData");
        contextData.setAccessible(true);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "9".equals(((Map<?, ?>) contextData.invoke(null)).get("a.beacon.minor"));
            }
        });
        Map<?, ?> data = (Map<?, ?>) contextData.invoke(null);
        assertEquals("a0a8c828-2b11-11e7-93ae-92361f002671", data.get("a.beacon.uuid"));
        assertEquals("7", data.get("a.beacon.major"));
        assertEquals(Analytics.BEACON_PROXIMITY.PROXIMITY_IMMEDIATE.toString(), data.get("a.beacon.prox"));
        // unbound after the report, so the next resume binds and connects anew, with its own notifier only
        assertTrue(beaconManager.getRangingNotifiers().isEmpty());
        controller.pause().resume();
        assertEquals(1, beaconManager.getRangingNotifiers().size());
        // the manager lets the closed screen go
        controller.pause().stop().destroy();
        assertTrue(beaconManager.getRangingNotifiers().isEmpty());
    }
}
