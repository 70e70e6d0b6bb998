/*
 * Checks the first launch from the launcher: the satellites page shows under the app's title,
 * default settings are stored, and the lock service starts. A second test shows that launching
 * with the GPS provider switched off only shows the nogps toast.
 */
package com.pellavio.gpslockprime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.service.LockGpsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsSatellitesStoresDefaultsAndLocks() {
        installApp("com.waze", "Waze");
        MainActivity activity = launch(launcherIntent());

        assertEquals(activity.getString(R.string.app_name),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Page 0 is the satellites page, and its info_sat view must be on screen.
        assertTrue(activity.findViewById(R.id.info_sat).isShown());
        MyPrefs prefs = new MyPrefs(activity);
        assertTrue(prefs.getBool("sound"));
        assertTrue(prefs.getBool("vibro"));
        // With no stored choice the installed app is picked as the default; "none_app" is only the
        // fallback for a missing key, and fisrtinit is then stored as 1.
        assertEquals("com.waze", prefs.get("appclass", "none_app"));
        assertEquals(1, prefs.get("fisrtinit", 0));

        runService();
        assertTrue(LockGpsService.isStarted(activity));
    }

    @Test
    public void startWithGpsOffToasts() {
        // The provider is switched off before launch so the activity finds GPS disabled on its
        // first check.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch(launcherIntent());
        assertEquals(activity.getString(R.string.nogps), ShadowToast.getTextOfLatestToast());
    }
}
