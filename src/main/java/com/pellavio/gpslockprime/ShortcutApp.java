/*
 * Builds the intent that runs MainActivity for a chosen app. On its create action it pins a
 * home-screen shortcut carrying that intent, together with the force-quit, display and restart
 * settings read from MyPrefs.
 */
package com.pellavio.gpslockprime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.pellavio.gpslockprime.model.AppInfo;
import com.pellavio.gpslockprime.model.Apps;
import com.pellavio.gpslockprime.model.MyPrefs;

/**
 * Pins a home-screen shortcut built from the current settings, then finishes; it has no screen.
 */
public class ShortcutApp extends Activity {

    /**
     * The intent that opens MainActivity in shortcut mode for the given app.
     */
    public static Intent runIntent(Context context, String app) {
        Intent intent = new Intent(context, MainActivity.class);
        // Api's APP action and the pinned shortcut both go through this builder, so both reach
        // MainActivity with the same action and extra.
        intent.setAction("ShurtcutAppRunAction");
        intent.putExtra("ShortcutAppClass", app);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other action goes straight to finish, so a plain launch pins nothing.
        if ("CreateShurtcutFromSettingsAction".equals(getIntent().getAction())) {
            MyPrefs prefs = new MyPrefs(this);
            String app = prefs.get(MyPrefs.APPSTARTCLASS, Apps.NONE_APP);
            Intent intent = runIntent(this, app);
            // The three switch values are read once, when the shortcut is built; changing them
            // later leaves an already pinned shortcut's intent as it was.
            intent.putExtra("ShortcutAppForceQuit", prefs.getBool(MyPrefs.FORCECLOSE));
            intent.putExtra("ShortcutAppDisplayOn", prefs.getBool(MyPrefs.DISP_LOCK));
            intent.putExtra("ShortcutAppAGPSRestart", prefs.getBool(MyPrefs.RESTART));
            AppInfo info = Apps.getApp(this, app);
            // Falls back to this app's own name when no AppInfo is found for the stored package.
            String label = info != null ? info.Name : getString(R.string.app_name);
            ShortcutManagerCompat.requestPinShortcut(this, new ShortcutInfoCompat.Builder(this, "gpslock_" + app)
                    .setShortLabel(label)
                    .setIcon(IconCompat.createWithResource(this, R.mipmap.icon_t))
                    .setIntent(intent)
                    .build(), null);
        }
        finish();
    }
}
