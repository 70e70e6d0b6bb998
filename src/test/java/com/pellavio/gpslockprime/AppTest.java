package com.pellavio.gpslockprime;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pellavio.gpslockprime.service.LockGpsService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * What the tests share: the device (location permission, GPS on, satellites, locations, installed
 * apps), the app's process state set back between tests, and the service run from the intent
 * that the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected DeviceLocationManager device;
    protected ServiceController<LockGpsService> service;

    @Before
    public void setUpDevice() {
        for (String flag : new String[]{"isStarted", "isFix", "shortcutappdisplock", "agpsrestart"}) {
            ReflectionHelpers.setStaticField(LockGpsService.class, flag, false);
        }
        ReflectionHelpers.<ArrayList<?>>getStaticField(LockGpsService.class, "lockStates").clear();
        for (String flag : new String[]{"mRunned", "autostartcancel", "appStarted"}) {
            ReflectionHelpers.setStaticField(MainActivity.class, flag, false);
        }
        ReflectionHelpers.setStaticField(MainActivity.class, "currentTab", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "MAX_SIGNAL", 50f);
        MainActivity.activities.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        device = Shadow.extract(app.getSystemService(LocationManager.class));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pellavio.gpslockprime", "com.pellavio.gpslockprime.MainActivity");
    }

    protected MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the service from the start intent that the app sent, as Android would. */
    protected LockGpsService runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service start was asked", intent);
        service = Robolectric.buildService(LockGpsService.class, intent).create().startCommand(0, 1);
        idle(0);
        return service.get();
    }

    /** Destroys the service when the app asked to stop it; true if it did. */
    protected boolean applyStop() {
        if (shadowOf(app).getNextStoppedService() == null || service == null) return false;
        service.destroy();
        service = null;
        idle(0);
        return true;
    }

    protected void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Satellites as {constellation, svid, cn0, usedInFix 0/1} rows. */
    protected void satellites(int[]... rows) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int[] r : rows) {
            builder.addSatellite(r[0], r[1], r[2], 45, 90, true, true, r[3] == 1, false, 0, false, 0);
        }
        device.setSatellites(builder.build());
        idle(0);
    }

    protected void location(double lat, double lon, float accuracy, float speed) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(accuracy);
        loc.setSpeed(speed);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(loc);
        idle(0);
    }
}
