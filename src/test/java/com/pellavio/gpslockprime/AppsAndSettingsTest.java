/*
 * Tests the chosen-app features and the settings switches. It covers starting the chosen package
 * at the first fix, cancelling that start by tapping the blinking icon, and picking an app from
 * the short and full lists. It also covers the app and launcher buttons that appear once there is
 * a fix, switches that store their keys and survive a relaunch, and display switches that reach
 * the running service. One launchable test package is installed before each test.
 */
package com.pellavio.gpslockprime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.pellavio.gpslockprime.model.AppInfo;
import com.pellavio.gpslockprime.model.MyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

public class AppsAndSettingsTest extends AppTest {

    @Before
    public void setUpApps() {
        installApp("com.waze", "Waze");
        // AsyncTasks run inline on the calling thread, so app lists are loaded by the time a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void choose(String app, boolean appstart, boolean forceclose) {
        MyPrefs prefs = prefs();
        // Writes the preference keys directly, skipping the settings screen.
        prefs.set("appclass", app);
        prefs.set("appstart", appstart);
        prefs.set("forceclose", forceclose);
        prefs.commit();
    }

    private String startedPackage() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Each call pops one started activity, so a second call returns null unless another start
        // happened.
        return intent == null ? null : intent.getComponent().getPackageName();
    }

    private ListView dialogList() {
        // Idles first so that a dialog the app posted is showing before the latest one is read.
        idle(0);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private String name(ListView list, int position) {
        return ((AppInfo) list.getAdapter().getItem(position)).Name;
    }

    @Test
    public void chosenAppStartsOnceAtFixThenLockStops() {
        choose("com.waze", true, true);
        MainActivity activity = open();
        idle(1000); // a later start locks by itself
        runService();
        View icon = activity.findViewById(R.id.ledicon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The visible, animating ledicon marks the pending app start; the next test taps this icon
        // to cancel it.
        assertNotNull(icon.getAnimation());

        fix();
        assertEquals("com.waze", startedPackage());
        // A second location after the fix starts nothing, because the chosen app is started once
        // per lock.
        location(55.7558261, 37.6173, 8, 10);
        assertNull(startedPackage());
        // With forceclose on, the stop request comes once WAIT_BEFORE_UNLOCK has passed after the
        // start.
        idle(MainActivity.WAIT_BEFORE_UNLOCK);
        assertTrue(applyStop());
    }

    @Test
    public void tapOnBlinkingIconCancelsAppStart() {
        choose("com.waze", true, false);
        MainActivity activity = open();
        idle(1000);
        runService();
        activity.findViewById(R.id.ledicon).performClick();
        assertEquals(activity.getString(R.string.startappcancel), ShadowToast.getTextOfLatestToast());
        // The start was cancelled before the fix, so the fix starts no activity.
        fix();
        assertNull(startedPackage());
    }

    @Test
    public void chooseAppFromFavouritesAndMore() {
        MainActivity activity = open();
        activity.findViewById(R.id.appchoosetxt).performClick();
        ListView list = dialogList();
        // Three rows: None, the installed package, and a last row that opens the full list.
        assertEquals(3, list.getCount());
        assertEquals("None", name(list, 0));
        assertEquals("Waze", name(list, 1));
        list.performItemClick(null, 1, 1);
        idle(0);
        assertEquals("com.waze", prefs().get("appclass", ""));
        assertEquals("Waze", prefs().get("appname", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.asview).getVisibility());

        activity.findViewById(R.id.appchoose).performClick();
        list = dialogList();
        list.performItemClick(null, 2, 2); // more: every installed app
        list = dialogList();
        assertEquals("None", name(list, 0));
        // Robolectric installs this app too, so the full list shows its own name between None and
        // the test package.
        assertEquals(app.getString(R.string.app_name), name(list, 1));
        assertEquals("Waze", name(list, 2));
        list.performItemClick(null, 0, 0);
        idle(0);
        // Choosing None stores none_app and hides the app-start row.
        assertEquals("none_app", prefs().get("appclass", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.asview).getVisibility());
    }

    @Test
    public void appAndLauncherButtonsStartAppsWithFix() {
        choose("com.waze", false, false);
        MainActivity activity = locked();
        View appButton = activity.findViewById(R.id.fab_appbtn);
        View launcher = activity.findViewById(R.id.fab_applauncher);
        // With appstart off, both buttons stay hidden until a fix.
        assertEquals(View.GONE, appButton.getVisibility());
        assertEquals(View.GONE, launcher.getVisibility());
        fix();
        assertEquals(View.VISIBLE, appButton.getVisibility());
        appButton.performClick();
        assertEquals("com.waze", startedPackage());

        launcher.performClick();
        ListView list = dialogList();
        // The launcher list has one row, the test package.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        idle(0);
        assertEquals("com.waze", startedPackage());
    }

    @Test
    public void switchesPersistAndAct() {
        AtomicInteger sounds = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
        MainActivity activity = open();
        int[] ids = {R.id.alock, R.id.dcwatch, R.id.restart, R.id.appstart, R.id.infm, R.id.old_btn_sw,
                R.id.disp_lock, R.id.disp_off, R.id.forceclose, R.id.vibro, R.id.sound};
        // keys[i] is the preference behind ids[i], in the same order.
        String[] keys = {"alock", "dcwath2", "restart", "appstart", "infm", "fab", "disp_lock", "disp_off",
                "forceclose", "vibro", "sound"};
        SwitchCompat dcwatch = activity.findViewById(R.id.dcwatch);
        assertFalse(dcwatch.isEnabled());
        for (int id : ids) activity.findViewById(id).performClick();
        // Every key ends true except fab: switching old_btn_sw on stores false and shows old_btn
        // in place of new_btn.
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], !keys[i].equals("fab"), prefs().getBool(keys[i]));
        assertTrue(dcwatch.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.old_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.new_btn).getVisibility());
        // Turning vibration and sound on gives one 300 ms vibration and creates one media player.
        assertEquals(300, ((ShadowVibrator) shadowOf(activity.getSystemService(android.os.Vibrator.class))).getMilliseconds());
        assertEquals(1, sounds.get());

        MainActivity again = launch(launcherIntent());
        // After a relaunch every switch is checked, old_btn_sw included, even though its stored
        // fab value is false.
        for (int id : ids) assertTrue(((SwitchCompat) again.findViewById(id)).isChecked());
    }

    @Test
    public void displaySwitchesReachRunningService() {
        MainActivity activity = locked();
        activity.findViewById(R.id.disp_lock).performClick();
        idle(0);
        assertTrue(prefs().getBool("disp_lock"));
        // mFlags is read by reflection from the newest wake lock; with disp_lock on, a locked
        // service asks for a dim screen lock.
        int level = ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags");
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, level);

        activity.findViewById(R.id.disp_off).performClick();
        idle(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // With disp_off on, a screen-off broadcast removes the GPS status listener and a screen-on
        // broadcast adds exactly one back.
        assertTrue(device.getGpsStatusListeners().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertEquals(1, device.getGpsStatusListeners().size());
    }
}
