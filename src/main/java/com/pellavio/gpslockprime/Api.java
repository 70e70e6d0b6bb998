/*
 * Handles one request per launch and shows nothing. The intent's action either starts, stops or
 * refreshes the lock service, or opens MainActivity in shortcut mode, and then the activity
 * finishes.
 */
package com.pellavio.gpslockprime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pellavio.gpslockprime.service.LockGpsService;

/**
 * What other apps (GpsLockerApi) and the notification's Unlock action reach: acts on the intent's
 * action, START, STOP, UPDATE or APP (extra APP = the package to start at the fix), and finishes.
 */
public class Api extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if ("START".equals(action)) {
            LockGpsService.startService(this);
        } else if ("STOP".equals(action)) {
            LockGpsService.stopService(this);
        } else if ("UPDATE".equals(action)) {
            LockGpsService.agpsUpdate(this);
        } else if ("APP".equals(action)) {
            startActivity(ShortcutApp.runIntent(this, getIntent().getStringExtra("APP"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Reached for every action, including a missing or unknown one, which does nothing.
        finish();
    }
}
