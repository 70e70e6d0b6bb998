/*
 * Base class for the Robolectric tests. Before each test it clears the static state of
 * LockGpsService and MainActivity that would otherwise carry over inside one process, grants
 * location permission and turns the GPS provider on. Its helpers drive the app the way a user and
 * the device would: launching MainActivity, running the service from the start request the app
 * queued, applying stop requests, installing launchable packages, and feeding satellites and
 * locations through DeviceLocationManager. Each helper idles the main looper, so work the app
 * posted has run before a test asserts.
 */
package com.pellavio.gpslockprime;

import static android.location.GnssStatus.CONSTELLATION_BEIDOU;
import static android.location.GnssStatus.CONSTELLATION_GLONASS;
import static android.location.GnssStatus.CONSTELLATION_GPS;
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
import android.widget.TextView;

import com.pellavio.gpslockprime.model.MyPrefs;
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
    /**
     * fix() reports the four USED rows as used and FREE_BEIDOU_21 as seen but unused, which the
     * tests read as In use: 4/5.
     */
    protected static final int[] USED_GPS_5 = {CONSTELLATION_GPS, 5, 40, 1};
    protected static final int[] USED_GLONASS_8 = {CONSTELLATION_GLONASS, 8, 30, 1};
    protected static final int[] USED_GPS_12 = {CONSTELLATION_GPS, 12, 35, 1};
    protected static final int[] USED_GPS_20 = {CONSTELLATION_GPS, 20, 25, 1};
    protected static final int[] FREE_BEIDOU_21 = {CONSTELLATION_BEIDOU, 21, 20, 0};

    protected Application app;
    protected DeviceLocationManager device;
    protected ServiceController<LockGpsService> service;

    @Before
    public void setUpDevice() {
        // Static fields outlive a test in the shared JVM, so they are set back by reflection;
        // otherwise a lock started in one test would still count as started in the next.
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
        // The cast holds only while DeviceLocationManager is the shadow in effect for
        // LocationManager.
        device = Shadow.extract(app.getSystemService(LocationManager.class));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopService() {
        // Destroying the service keeps it from running on into the next test.
        if (service != null) service.destroy();
    }

    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pellavio.gpslockprime", "com.pellavio.gpslockprime.MainActivity");
    }

    protected MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume; idle(0) then runs whatever
        // it posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    protected void idle(long ms) {
        // The main looper is paused, so posted and delayed work runs only when a test idles it;
        // this runs every task due within ms of the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the service from the start intent that the app sent, as Android would. */
    protected LockGpsService runService() {
        // Robolectric records startService without running it, so the test pops the queued intent
        // and builds the service itself. The assertion fails when the app asked for no start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service start was asked", intent);
        // Flags 0 and start id 1, as for a first start.
        service = Robolectric.buildService(LockGpsService.class, intent).create().startCommand(0, 1);
        idle(0);
        return service.get();
    }

    /** Destroys the service when the app asked to stop it; true if it did. */
    protected boolean applyStop() {
        // The stop request is taken from the queue before the null check, so it is consumed even
        // when no service runs.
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
        // A launcher activity named pkg.Main makes the package show up in ACTION_MAIN /
        // CATEGORY_LAUNCHER queries.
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
            // Every satellite gets elevation 45 and azimuth 90, ephemeris and almanac present, and
            // no carrier frequency or baseband signal.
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
        // Fresh wall-clock and elapsed-realtime stamps make each location look current.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(loc);
        idle(0);
    }

    protected MyPrefs prefs() {
        return new MyPrefs(app);
    }

    /** A later start (defaults stored), as a user opens the app again. */
    protected MainActivity open() {
        MyPrefs prefs = prefs();
        // Setting fisrtinit to 1 marks the defaults as stored; a plain launch(launcherIntent()) is
        // the first run instead.
        prefs.set("fisrtinit", 1);
        prefs.commit();
        return launch(launcherIntent());
    }

    protected MainActivity locked() {
        MainActivity activity = open();
        // The tap only queues a start request; runService turns it into a running service.
        activity.findViewById(R.id.fab_service).performClick();
        runService();
        return activity;
    }

    protected void fix() {
        satellites(USED_GPS_5, USED_GLONASS_8, USED_GPS_12, USED_GPS_20, FREE_BEIDOU_21);
        // Accuracy 8 m and speed 10 m/s, which the screen shows as 8 m and 36.0 km/h.
        location(55.7558261, 37.6173, 8, 10);
    }

    protected String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected int resId(android.graphics.drawable.Drawable drawable) {
        // Lets tests compare drawables by the resource they were created from.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
