/*
 * Checks the ways outside callers reach the lock: pinned shortcuts built from the stored settings,
 * shortcut launches that set the service's app and flags, GpsLockerApi calls routed through the
 * Api activity, and the notification's unlock action. Each test reads intents off the shadow
 * application's started-activity queue in the order they were started, then runs the target
 * activity by hand, because Robolectric does not launch them.
 */
package com.pellavio.gpslockprime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.appcompat.widget.Toolbar;

import com.pellavio.gpslockprime.api.GpsLockerApi;
import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.service.LockGpsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ShortcutApiTest extends AppTest {

    /**
     * Action and extra keys must match the app's spelling exactly, since MainActivity recognises a
     * shortcut launch by them.
     */
    private void assertShortcutRun(Intent run) {
        assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
        assertEquals("ShurtcutAppRunAction", run.getAction());
        assertEquals("com.waze", run.getStringExtra("ShortcutAppClass"));
    }

    @Test
    public void settingsButtonAndMenuPinAShortcutWithTheSettings() {
        installApp("com.waze", "Waze");
        MyPrefs prefs = prefs();
        // The stored settings become the shortcut's extras: forceclose gives ShortcutAppForceQuit,
        // disp_lock gives ShortcutAppDisplayOn and restart gives ShortcutAppAGPSRestart, which the
        // checks below confirm.
        prefs.set("fisrtinit", 1);
        prefs.set("appclass", "com.waze");
        prefs.set("forceclose", true);
        prefs.set("disp_lock", false);
        prefs.set("restart", true);
        prefs.commit();
        MainActivity activity = launch(launcherIntent());

        activity.findViewById(R.id.addshortcutbtn).performClick();
        // The button's intent is taken off the queue before the menu fires, so the loop below
        // checks both in order, and only the button's intent is run.
        Intent button = shadowOf(app).getNextStartedActivity();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.addshortcut, 0);
        for (Intent create : new Intent[]{button, shadowOf(app).getNextStartedActivity()}) {
            assertEquals(ShortcutApp.class.getName(), create.getComponent().getClassName());
            assertEquals("CreateShurtcutFromSettingsAction", create.getAction());
        }
        // Running ShortcutApp with that intent pins exactly one shortcut, labelled with the chosen
        // app's label.
        Robolectric.buildActivity(ShortcutApp.class, button).setup();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Waze", pinned.get(0).getShortLabel().toString());
        Intent run = pinned.get(0).getIntent();
        assertShortcutRun(run);
        assertTrue(run.getBooleanExtra("ShortcutAppForceQuit", false));
        assertFalse(run.getBooleanExtra("ShortcutAppDisplayOn", true));
        assertTrue(run.getBooleanExtra("ShortcutAppAGPSRestart", false));
    }

    @Test
    public void shortcutLocksWithItsFlagsAndStartsItsAppAtTheFix() {
        installApp("com.waze", "Waze");
        MyPrefs prefs = prefs();
        prefs.set("fisrtinit", 1);
        prefs.commit();
        // Starting MainActivity as a pinned shortcut would, with its extras, sets the service's
        // app, display lock and AGPS restart flags.
        launch(new Intent("ShurtcutAppRunAction").setClassName(app, MainActivity.class.getName())
                .putExtra("ShortcutAppClass", "com.waze").putExtra("ShortcutAppForceQuit", true)
                .putExtra("ShortcutAppDisplayOn", true).putExtra("ShortcutAppAGPSRestart", false));
        idle(1000);
        runService();
        assertEquals("com.waze", LockGpsService.getApp());
        assertTrue(LockGpsService.getDisplayLock());
        assertFalse(LockGpsService.getAgpsRestart());

        fix();
        // At the fix the service opens the chosen app through its launch intent; after
        // WAIT_BEFORE_UNLOCK the force-quit flag stops the lock.
        assertTrue(app.getPackageManager().getLaunchIntentForPackage("com.waze")
                .filterEquals(shadowOf(app).getNextStartedActivity()));
        idle(MainActivity.WAIT_BEFORE_UNLOCK);
        assertTrue("force quit did not stop the lock", applyStop());
    }

    /** Calls the API, checks that it reached Api with that action, and runs Api. */
    private void api(Runnable call, String action) {
        // Each API call must start exactly one activity, Api with the given action; Api is then
        // run and the looper idled so its work is done.
        call.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Api.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        Robolectric.buildActivity(Api.class, intent).setup();
        idle(0);
    }

    @Test
    public void externalApiStartsUpdatesOpensWithAppAndStops() {
        // The caller is another app's screen, as in GpsLockerApi's own example.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The package name tells GpsLockerApi which app to send its intents to.
        GpsLockerApi api = new GpsLockerApi(caller, "com.pellavio.gpslockprime");
        api(api::startService, "START");
        runService();
        api(api::updateAgps, "UPDATE");
        assertEquals(app.getString(R.string.agpsr), ShadowToast.getTextOfLatestToast());
        // The APP action is passed on to MainActivity as the same run intent that a pinned
        // shortcut uses.
        api(() -> api.startWithApp("com.waze"), "APP");
        assertShortcutRun(shadowOf(app).getNextStartedActivity());
        api(api::stopService, "STOP");
        assertTrue(applyStop());
    }

    @Test
    public void notificationUnlockOpensApiStopAndUnlocks() throws Exception {
        LockGpsService.startService(app);
        runService();
        Notification.Action unlock = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(LockGpsService.NOTY_ID).actions[0];
        assertEquals(app.getString(R.string.unlock), unlock.title.toString());
        unlock.actionIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Api.class.getName(), intent.getComponent().getClassName());
        assertEquals("STOP", intent.getAction());
        Robolectric.buildActivity(Api.class, intent).setup();
        assertTrue(applyStop());
        assertFalse(LockGpsService.isStarted(app));
    }
}
