/*
 * Checks both home-screen widgets and the broadcast receivers: widget images follow the lock state
 * and a tap on either widget toggles it, while boot, power, GPS and app broadcasts start or stop
 * the lock as the alock setting says. Each step runs the service after a start or checks
 * applyStop() after a stop, so the state shown by the widgets and the service always agree.
 */
package com.pellavio.gpslockprime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;

import com.pellavio.gpslockprime.model.MyPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class WidgetReceiverTest extends AppTest {

    /**
     * Compares each widget button's image by the drawable resource it was created from.
     */
    private void assertDrawn(ShadowAppWidgetManager widgets, int drawable, int... ids) {
        for (int id : ids) {
            ImageView btn = widgets.getViewFor(id).findViewById(R.id.widget_btn);
            assertEquals(drawable, shadowOf(btn.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void widgetsShowTheLockStateAndTheirTapTogglesIt() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Two providers share one layout; both show ic_lock while no lock is running.
        int small = widgets.createWidget(Widget.class, R.layout.widget);
        int big = widgets.createWidget(Widget2.class, R.layout.widget);
        assertDrawn(widgets, R.drawable.ic_lock, small, big);

        // A tap on the small widget starts the lock, and both widgets then show ic_unlock.
        widgets.getViewFor(small).performClick();
        idle(0);
        runService();
        assertDrawn(widgets, R.drawable.ic_unlock, small, big);
        // Robolectric hands an explicit broadcast to every receiver whose filter has its action, so
        // the redraw alone does not show that WUPDATE is addressed to each widget; a device would.
        for (Class<?> widget : new Class<?>[]{Widget.class, Widget2.class}) {
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                    new ComponentName(app, widget).equals(i.getComponent())));
        }

        // A tap on the other widget stops the lock again, so either widget can toggle it.
        widgets.getViewFor(big).performClick();
        idle(0);
        assertTrue(applyStop());
        assertDrawn(widgets, R.drawable.ic_lock, small, big);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    private void alock(boolean on) {
        MyPrefs prefs = prefs();
        prefs.set("alock", on);
        // alock and dcwath2 are written together in one commit, so both settings are in place
        // before the next broadcast.
        prefs.set("dcwath2", true);
        prefs.commit();
    }

    /** The device's settings send PROVIDERS_CHANGED themselves when GPS is switched. */
    private void gps(boolean on) {
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        idle(0);
    }

    @Test
    public void receiversStartAndStopTheLockAsTheSettingsSay() {
        // With alock unset a boot starts no service.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());
        alock(true);
        send(Intent.ACTION_BOOT_COMPLETED);
        runService();
        // With alock on, unplugging power stops the lock and plugging it in starts it again; GPS
        // switching and the "unlock" broadcast stop and start it in the same way.
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(applyStop());
        send(Intent.ACTION_POWER_CONNECTED);
        runService();
        gps(false);
        assertTrue(applyStop());
        gps(true);
        runService();
        send("unlock");
        assertTrue(applyStop());

        alock(false);
        // With alock off, "change" starts the lock by hand; once GPS is off it only shows the
        // nogps toast, and switching GPS back on starts nothing.
        send("change");
        runService();
        gps(false);
        assertTrue(applyStop());
        send("change");
        assertEquals(app.getString(R.string.nogps), ShadowToast.getTextOfLatestToast());
        gps(true);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
