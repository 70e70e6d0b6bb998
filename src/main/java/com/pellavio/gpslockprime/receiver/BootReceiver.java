/*
 * Starts the lock service on any broadcast it receives, but only when the ALOCK preference is
 * true; a missing preference defaults to false, so the service stays stopped.
 */
package com.pellavio.gpslockprime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.service.LockGpsService;
import com.pellavio.gpslockprime.util.Utils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		MyPrefs settings = new MyPrefs(context);
		if(settings.get(MyPrefs.ALOCK, false)){
			Utils.Log("BootReceiver", "Try to start service");
			LockGpsService.startService(context, true);
		}

	}

}
