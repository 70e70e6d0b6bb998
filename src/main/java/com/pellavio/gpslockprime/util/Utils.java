/*
 * Static helpers for debug logging, toggling the launcher icon, the unit conversions and rounding
 * behind the displayed values, and opening the store page.
 */
package com.pellavio.gpslockprime.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pellavio.gpslockprime.MainActivity;

public final class Utils {

    private static final String TAG = "GpsLocker";

    public static void Log(String msg) {
        Log(TAG, msg);
    }

    public static void Log(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log.d never receives null.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void Log(Context context, String msg) {
        Log(context.getClass().getSimpleName(), msg);
    }

    /**
     * Disables (hide = true) or enables the launcher entry, MainActivity.
     */
    public static void setHideLauncherIcon(Context context, boolean hide) {
        // DONT_KILL_APP keeps the running process alive while the launcher entry changes state.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MainActivity.class),
                hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * True while the app still has an open activity.
     */
    public static boolean isAlive() {
        return !MainActivity.activities.isEmpty();
    }

    public static String truncate(String text, int max) {
        // Cuts the text to its first max characters; a shorter text comes back unchanged.
        return text.length() > max ? text.substring(0, max) : text;
    }

    /** m/s to km/h. */
    public static double convertSpeed(double metersPerSecond) {
        return metersPerSecond * 3.6;
    }

    public static double kmhToMph(double kmh) {
        // Example: 36 km/h / 1.609344 gives about 22.369 mph.
        return kmh / 1.609344;
    }

    public static double meterToFeet(double meters) {
        return meters * 3.28084;
    }

    public static double roundDecimal(double value, int places) {
        double scale = Math.pow(10, places);
        // Example: roundDecimal(22.369, 2) scales to 2236.9, rounds to 2237 and divides back to
        // 22.37.
        return Math.round(value * scale) / scale;
    }

    public static String intToStr(double number) {
        // The int cast drops the fraction, so 26.25 feet shows as 26.
        return Integer.toString((int) number);
    }

    /**
     * Opens the store page of the Prime app, as MainActivity.rateUs() does.
     */
    public static void buyLicense(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pellavio.gpslockprime")));
    }
}
