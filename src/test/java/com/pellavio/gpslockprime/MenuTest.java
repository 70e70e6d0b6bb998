/*
 * Drives the main screen's toolbar menu, buttons and back key under Robolectric and checks what
 * each action visibly does: commands reaching the location shadow, toasts, clipboard text,
 * dialogs, started store intents, and whether the lock stops and the activity finishes. Three
 * helpers fire a toolbar item, read the newest dialog after the looper idles, and consume one
 * started store intent. Each test first builds its screen with AppTest's locked() or open() and
 * then acts on it.
 */
package com.pellavio.gpslockprime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MenuTest extends AppTest {

    /**
     * Fires the item through the toolbar's Menu so the item handler runs as for a tap, then idles
     * the main looper so toasts and dialogs posted by the handler exist before the caller asserts.
     */
    private void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    /**
     * Idles before reading so anything the last action posted has run; ShadowDialog only hands
     * back the most recent dialog, so call this right after the action that opens the wanted one.
     */
    private AlertDialog dialog() {
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes one intent off the shadow's started-activity queue, so each call must follow exactly
     * one action that opened the store; the data string ties the store page to this app's package.
     */
    private void assertOpensStore() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.pellavio.gpslockprime", intent.getDataString());
    }

    @Test
    public void agpsRestartFromMenuButtonFabAndSatelliteText() {
        MainActivity activity = locked();
        // Four separate entry points must each give the same outcome, so they are run in turn
        // against one locked screen.
        Runnable[] triggers = {
                () -> menu(activity, R.id.agpsrestm),
                () -> activity.findViewById(R.id.agpsup).performClick(),
                () -> activity.findViewById(R.id.fab_service).performLongClick(),
                () -> activity.findViewById(R.id.info_sat).performClick()};
        for (Runnable trigger : triggers) {
            // Cleared each pass so the assertion below sees only the commands sent by this
            // trigger.
            device.extraCommands.clear();
            trigger.run();
            // Every trigger must also stop the running lock, which applyStop() reports by
            // returning true; the three aiding-data commands must then appear in exactly this
            // order.
            assertTrue(applyStop());
            assertEquals(Arrays.asList("gps:delete_aiding_data", "gps:force_xtra_injection", "gps:force_time_injection"),
                    device.extraCommands);
            assertEquals(activity.getString(R.string.agpsr), ShadowToast.getTextOfLatestToast());
            // Advances the clock a second and runs the started service so the next trigger again
            // meets a running lock.
            idle(1000);
            runService();
        }
    }

    @Test
    public void copyCoordinatesNeedsFix() {
        MainActivity activity = locked();
        // With no fix yet the copy item only shows the copy_err toast and copies nothing.
        menu(activity, R.id.copy_coords);
        assertEquals(activity.getString(R.string.copy_err), ShadowToast.getTextOfLatestToast());
        fix();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        for (Runnable copy : new Runnable[]{() -> menu(activity, R.id.copy_coords),
                () -> activity.findViewById(R.id.info_loc).performClick()}) {
            // Reset before each path so text left by the previous pass cannot satisfy the check.
            clipboard.setText("");
            copy.run();
            // The copied text is "latitude, longitude" as fix() supplied them, and the toast wraps
            // that same text in quotes followed by -- copied.
            assertEquals("55.7558261, 37.6173", clipboard.getText().toString());
            assertEquals("\"55.7558261, 37.6173\" -- copied", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void helpPrivacyRateAndBuy() throws Exception {
        MainActivity activity = open();
        menu(activity, R.id.help);
        // The help dialog's title carries the app name and version; trim() drops the whitespace
        // around it.
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("GPS Lock Prime 1.0", title.getText().toString().trim());

        menu(activity, R.id.pp);
        // The privacy dialog's custom panel holds a WebView as its first child, loaded from the
        // bundled asset; the asset itself is then read to check that it mentions location.
        ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) custom.getChildAt(0)).getLastLoadedUrl());
        assertTrue(new String(app.getAssets().open("privacy_policy.html").readAllBytes()).contains("location"));

        activity.findViewById(R.id.rateus_btn).performClick();
        assertOpensStore();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Buy must sit at index 4 of the toolbar menu and be visible before it is fired.
        assertEquals(R.id.buy, toolbar.getMenu().getItem(4).getItemId());
        assertTrue(toolbar.getMenu().getItem(4).isVisible());
        menu(activity, R.id.buy);
        assertOpensStore();
    }

    @Test
    public void quitFromMenuAndSettings() {
        MainActivity activity = locked();
        menu(activity, R.id.quit);
        assertTrue(applyStop());
        assertTrue(activity.isFinishing());

        // A fresh locked screen is needed because the menu quit above already finished the first
        // activity.
        activity = locked();
        activity.findViewById(R.id.quit_btn).performClick();
        assertTrue(applyStop());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsToSatellitesThenAsksBeforeQuitting() {
        MainActivity activity = locked();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 1 is Settings and the toolbar title follows the current page.
        pager.setCurrentItem(1);
        assertEquals("Settings", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // On any page but the first, back returns to page 0 instead of asking to quit.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("GPS Lock Prime", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        // On page 0 back asks first: the negative button only moves the task to the back and stops
        // no service, while the positive button stops the lock and finishes.
        activity.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(shadowOf(app).getNextStoppedService());

        activity.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(applyStop());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipingTaskAwayStopsLock() {
        MainActivity activity = locked();
        // The service is given a null intent here, so its task-removed handling must stop the lock
        // and close the screen without reading the intent.
        service.get().onTaskRemoved(null);
        assertTrue(applyStop());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legacySamsungScreenWithOptionsMenu() {
        // An old release together with this manufacturer selects the legacy screen, which has no
        // toolbar; its title sits in stitle and its actions live in the options menu.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setVersionRelease("4.2.2");
        MainActivity activity = open();
        assertNull(activity.findViewById(R.id.toolbar));
        assertEquals("GPS Lock Prime", text(activity, R.id.stitle));
        activity.findViewById(R.id.ssettings).performClick();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.quit));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        assertEquals("Settings", text(activity, R.id.stitle));
        // On the settings page samslogo shows the back drawable, and clicking it returns to the
        // satellites title.
        assertEquals(R.drawable.back, resId(activity.findViewById(R.id.samslogo).getBackground()));
        activity.findViewById(R.id.samslogo).performClick();
        assertEquals("GPS Lock Prime", text(activity, R.id.stitle));

        // The options menu reaches the same AGPS restart and quit handlers as the toolbar does.
        shadowOf(activity).clickMenuItem(R.id.agpsrestm);
        assertEquals(activity.getString(R.string.agpsr), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.quit);
        assertTrue(activity.isFinishing());
    }
}
