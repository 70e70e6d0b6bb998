/*
 * Ties the lock service to external power while both the ALOCK and DCWATCH preferences are true.
 * Connecting power starts the service and disconnecting it stops it; other actions, or either
 * preference off, change nothing.
 */
package com.pellavio.gpslockprime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.service.LockGpsService;
import com.pellavio.gpslockprime.util.Utils;

public class ChargerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Utils.Log("Power", "Receive");
		
		MyPrefs settings = new MyPrefs(context);
		if(settings.get(MyPrefs.ALOCK, false) && settings.get(MyPrefs.DCWATCH, false)) {
			String action=intent.getAction();
			Utils.Log("Power", action);
			if (action!=null && action.equals(Intent.ACTION_POWER_CONNECTED)) {
				 // The isStarted checks mean that a repeated connect or disconnect broadcast does
				 // not start or stop the service a second time.
				 if (!LockGpsService.isStarted(context)) {
		        	 LockGpsService.startService(context, true);
		         }
		    } else if (action!=null && action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
		    	 if (LockGpsService.isStarted(context)) {
		        	 LockGpsService.stopService(context);
		        }
		    }
			   
		}

	}

}
