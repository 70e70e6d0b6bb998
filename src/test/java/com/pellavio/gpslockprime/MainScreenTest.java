/*
 * Tests the main screen around the lock. It covers starting and stopping from the button, the lock
 * and unlock views and the led, and the permission and GPS checks before a start. It also covers
 * the satellite bars and counts, the location text in metric and imperial units, the one-time
 * first-fix alert and the notification text. Each test feeds satellites and locations through the
 * shared helpers, then reads the screen, the service's listeners and the posted notification.
 */
package com.pellavio.gpslockprime;

import static android.location.GnssStatus.CONSTELLATION_GPS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.service.LockGpsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.atomic.AtomicInteger;

public class MainScreenTest extends AppTest {
    private Notification notification() {
        // Returns null when nothing is posted under NOTY_ID, which the unlock test relies on.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(LockGpsService.NOTY_ID);
    }

    @Test
    public void lockFromFabButtonAndLed() {
        MainActivity activity = open();
        for (int id : new int[]{R.id.lock, R.id.led}) {
            activity.findViewById(id).performClick();
            // Each getNextStartedService call pops one request, so after the lock and led taps the
            // queue is empty and runService uses the fab's own start.
            assertNotNull(shadowOf(app).getNextStartedService());
        }
        activity.findViewById(R.id.fab_service).performClick();
        LockGpsService service = runService();

        assertTrue(LockGpsService.isStarted(activity));
        assertNotNull(notification());
        // One GPS location listener, plus the service itself as GPS status listener, shows that
        // the lock is listening.
        assertEquals(1, device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertTrue(device.getGpsStatusListeners().contains(service));
        FloatingActionButton fab = activity.findViewById(R.id.fab_service);
        assertEquals(ContextCompat.getColor(activity, R.color.fab_on), fab.getBackgroundTintList().getDefaultColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lock).getVisibility());
    }

    @Test
    public void lockAsksPermissionAndNeedsGps() {
        // Only fine location is denied; coarse location stays granted from setup.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = open();
        activity.findViewById(R.id.fab_service).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the explanation dialog triggers the system permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(113, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result shows accgpserr and starts nothing; a granted result starts the lock
        // without another tap.
        assertEquals(activity.getString(R.string.accgpserr), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(113, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(app).getNextStartedService());

        // With GPS off, the start is refused with nogps even though permission is granted.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.lock).performClick();
        assertEquals(activity.getString(R.string.nogps), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unlockFromFabButtonAndLed() {
        MainActivity activity = locked();
        for (int id : new int[]{R.id.unlock, R.id.led}) {
            activity.findViewById(id).performClick();
            // As with the start, each stop request is popped, so applyStop sees only the fab's.
            assertNotNull(shadowOf(app).getNextStoppedService());
        }
        activity.findViewById(R.id.fab_service).performClick();
        assertTrue(applyStop());

        assertFalse(LockGpsService.isStarted(activity));
        assertNull(notification());
        assertTrue(device.getGpsStatusListeners().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock).getVisibility());
        // After unlock the led shows the static red drawable again.
        assertEquals(R.drawable.ledred, resId(activity.findViewById(R.id.led).getBackground()));
    }

    @Test
    public void satellitesShowBarsBandsCountsAndLed() throws InterruptedException {
        MainActivity activity = open();
        View led = activity.findViewById(R.id.led);
        assertEquals(R.drawable.ledred, resId(led.getBackground()));
        activity.findViewById(R.id.fab_service).performClick();
        runService();
        // Once the lock starts, the led's background is a running AnimationDrawable, before any
        // satellite is reported.
        assertTrue(((AnimationDrawable) led.getBackground()).isRunning());

        satellites(USED_GPS_5, USED_GLONASS_8, FREE_BEIDOU_21, new int[]{CONSTELLATION_GPS, 30, 0, 0});
        LinearLayout graphs = activity.findViewById(R.id.graphs);
        // Each row holds the number shown, the bar colour, and 1 when the fixpwr bar shows.
        // Android's GpsStatus turns GLONASS svid 8 into 72 (plus 64) and BeiDou 21 into 221 (plus
        // 200), and the rows come sorted by that number. GPS 30 with signal 0 still gets a row;
        // GPS uses bar_1, GLONASS bar_2 and BeiDou bar_3.
        int[][] expected = {{5, R.color.bar_1, 1}, {30, R.color.bar_1, 0}, {72, R.color.bar_2, 1}, {221, R.color.bar_3, 0}};
        for (int i = 0; i < graphs.getChildCount(); i++) {
            View row = graphs.getChildAt(i);
            // Rows past the fourth are hidden, because only four satellites were reported.
            assertEquals(i < 4 ? View.VISIBLE : View.GONE, row.findViewById(R.id.sat).getVisibility());
            if (i >= 4) continue;
            assertEquals(String.valueOf(expected[i][0]), ((TextView) row.findViewById(R.id.sattext)).getText().toString());
            assertEquals(ContextCompat.getColor(activity, expected[i][1]),
                    ((ColorDrawable) row.findViewById(R.id.settextbg).getBackground()).getColor());
            ProgressBar shown = row.findViewById(expected[i][2] == 1 ? R.id.fixpwr : R.id.satpwr);
            ProgressBar hidden = row.findViewById(expected[i][2] == 1 ? R.id.satpwr : R.id.fixpwr);
            assertEquals(View.VISIBLE, shown.getVisibility());
            assertEquals(View.GONE, hidden.getVisibility());
        }
        // The used GPS 5 row's fixpwr bar shows its signal of 40.
        assertEquals(40, ((ProgressBar) graphs.getChildAt(0).findViewById(R.id.fixpwr)).getProgress());
        // Two satellites are used and four seen; with no fix yet, the time reads --.
        assertTrue(text(activity, R.id.info_sat).startsWith("In use: 2\nIn view: 4\nTime to fix: --"));

        Thread.sleep(1100); // the service times the fix by the wall clock
        fix();
        satellites(USED_GPS_5, USED_GLONASS_8, USED_GPS_12, USED_GPS_20); // the next status shows the time
        // The 1.1 s sleep yields 1 sec, and the led turns green.
        assertTrue(text(activity, R.id.info_sat).endsWith("Time to fix: 1 sec"));
        assertEquals(R.drawable.ledgreen, resId(led.getBackground()));
    }

    @Test
    public void locationTextMetricAndImperial() {
        MainActivity activity = locked();
        fix();
        // 10 m/s × 3.6 = 36.0 km/h; 55.7558261 rounded to 5 places is 55.75583.
        assertEquals("Accuracy: 8 m\nSpeed: 36.0 km/h\n55.75583 37.6173", text(activity, R.id.info_loc));

        MyPrefs prefs = prefs();
        prefs.set("infm", true);
        prefs.commit();
        location(55.7558261, 37.6173, 8, 10);
        // Imperial: 8 m × 3.28084 = 26.25 ft, cut to 26; 36 km/h / 1.609344 = 22.369, rounded to
        // 22.37 mph.
        assertEquals("Accuracy: 26 ft\nSpeed: 22.37 mph\n55.75583 37.6173", text(activity, R.id.info_loc));
    }

    @Test
    public void firstFixToastsVibratesAndSoundsOncePerStart() throws InterruptedException {
        AtomicInteger sounds = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
        MainActivity activity = launch(launcherIntent()); // first run: sound and vibration on, lock started
        runService();
        Thread.sleep(1100);
        fix();
        // The toast, the 300 ms vibration and one sound all come at the first fix.
        assertEquals("GPS fixed: Time to fix: 1 sec", ShadowToast.getTextOfLatestToast());
        assertEquals(300, ((ShadowVibrator) shadowOf(activity.getSystemService(android.os.Vibrator.class))).getMilliseconds());
        assertEquals(1, sounds.get());

        location(55.7558261, 37.6173, 8, 10);
        // The next location adds no toast or sound, because the alert fires once per start.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, sounds.get());
    }

    @Test
    public void notificationFollowsCountsAndFix() {
        locked();
        // The small icon animates while searching and switches to note_f after the fix.
        assertEquals(R.drawable.note_anim, notification().getSmallIcon().getResId());
        satellites(USED_GPS_5, FREE_BEIDOU_21);
        // In use counts used satellites over seen ones: 1 of 2.
        assertEquals("In use: 1/2", notification().extras.getString(Notification.EXTRA_TEXT));

        fix();
        location(55.7558261, 37.6173, 8, 10);
        Notification fixed = notification();
        assertEquals(R.drawable.note_f, fixed.getSmallIcon().getResId());
        // The notification keeps raw values, 8.0 m and full coordinates, unlike the rounded screen
        // text; 4/5 is fix()'s four used satellites out of five.
        assertEquals("In use: 4/5\nAccuracy: 8.0 m\nSpeed: 36.0 km/h\n55.7558261  37.6173",
                fixed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
