/*
 * Checks the rules the lock service keeps, through LockGpsService's static state and the main
 * screen: when a position counts as a fix, how the fixed toast is limited per start, and how
 * satellite rows are coloured and scaled. Satellites are given to AppTest's satellites() as rows
 * of constellation, satellite number, signal and a used flag; positions go through location(),
 * after which isFix() is read.
 */
package com.pellavio.gpslockprime;

import static android.location.GnssStatus.CONSTELLATION_GPS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.pellavio.gpslockprime.service.LockGpsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules that the satellite, fix and notification jobs rest on. */
public class RulesTest extends AppTest {
    /**
     * Three distinct GPS satellites, each with the used flag set to 1, which is the least that
     * lets a fix count.
     */
    private static final int[] USED_GPS_1 = {CONSTELLATION_GPS, 1, 30, 1};
    private static final int[] USED_GPS_2 = {CONSTELLATION_GPS, 2, 30, 1};
    private static final int[] USED_GPS_3 = {CONSTELLATION_GPS, 3, 30, 1};

    @Test
    public void fixNeedsThreeUsedSatellitesGoodAccuracyAndPositionAndIsLostWithoutLocations() throws Exception {
        locked();
        // The third satellite's used flag is 0, so only two are in use and even a 5 m location
        // gives no fix.
        satellites(USED_GPS_1, USED_GPS_2, new int[]{CONSTELLATION_GPS, 3, 30, 0});
        location(10, 20, 5, 0);
        assertFalse("two in use", LockGpsService.isFix());
        satellites(USED_GPS_1, USED_GPS_2, USED_GPS_3);
        location(10, 20, 999, 0);
        assertFalse("999 m", LockGpsService.isFix());
        // A latitude of exactly 0 counts as no position, even with 12 m accuracy and three used
        // satellites.
        location(0, 20, 12, 0);
        assertFalse("latitude 0", LockGpsService.isFix());
        location(10, 20, 12, 0);
        assertTrue(LockGpsService.isFix());

        Thread.sleep(3100); // no location for over LAST_FIX_DELAY
        // A fresh status with three used satellites but no recent location is enough to drop the
        // fix.
        satellites(USED_GPS_1, USED_GPS_2, USED_GPS_3);
        assertFalse(LockGpsService.isFix());
    }

    @Test
    public void firstFixIsAnnouncedOncePerStart() {
        MainActivity activity = locked();
        fix();
        // A second fix in the same start must not add a toast; stopping and starting again resets
        // that, so the fix after the restart gives toast number 2.
        fix();
        assertEquals(1, ShadowToast.shownToastCount());
        activity.findViewById(R.id.fab_service).performClick();
        applyStop();
        activity.findViewById(R.id.fab_service).performClick();
        runService();
        fix();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.fixed)));
    }

    @Test
    public void bandsBySatelliteNumberAndBarScaleOnlyGrows() {
        MainActivity activity = locked();
        // Numbers 64, 65, 99 and 100 give bar_1, bar_2, bar_2 and bar_3, so the band edges lie
        // between 64 and 65 and between 99 and 100.
        satellites(new int[]{CONSTELLATION_GPS, 64, 57, 0}, new int[]{CONSTELLATION_GPS, 65, 20, 0},
                new int[]{CONSTELLATION_GPS, 99, 20, 0}, new int[]{CONSTELLATION_GPS, 100, 20, 0});
        LinearLayout graphs = activity.findViewById(R.id.graphs);
        int[] bands = {R.color.bar_1, R.color.bar_2, R.color.bar_2, R.color.bar_3};
        for (int i = 0; i < bands.length; i++) {
            assertEquals(ContextCompat.getColor(activity, bands[i]),
                    ((ColorDrawable) graphs.getChildAt(i).findViewById(R.id.settextbg).getBackground()).getColor());
        }
        ProgressBar bar = graphs.getChildAt(0).findViewById(R.id.satpwr);
        // The bar's maximum is 62 after the strongest signal of 57, grows to 100 after a signal of
        // 120, and stays 100 when a weaker signal of 10 follows.
        assertEquals(62, bar.getMax());
        satellites(new int[]{CONSTELLATION_GPS, 64, 120, 0});
        assertEquals(100, bar.getMax());
        satellites(new int[]{CONSTELLATION_GPS, 64, 10, 0});
        assertEquals(100, bar.getMax());
        // Satellite 65 is missing from the last status, so its row is hidden.
        assertEquals(View.GONE, graphs.getChildAt(1).findViewById(R.id.sat).getVisibility());
    }
}
