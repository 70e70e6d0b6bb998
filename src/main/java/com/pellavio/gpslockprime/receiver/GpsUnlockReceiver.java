/*
 * Handles the unlock and change actions for the lock service. Unlock stops it, while change
 * toggles it, starting it only if the GPS provider is enabled and otherwise showing the nogps
 * toast.
 */
package com.pellavio.gpslockprime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pellavio.gpslockprime.R;
import com.pellavio.gpslockprime.service.LockGpsService;
import com.pellavio.gpslockprime.util.Toast;

public class GpsUnlockReceiver extends BroadcastReceiver {
	
	/**
	 * The action strings are matched exactly with equals in onReceive, and any other action is
	 * ignored.
	 */
	public static String UNLOCK="unlock";
	public static String CHANGE="change";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null or empty action is ignored.
		if (intent.getAction()!=null && !intent.getAction().isEmpty()) {
	        if (intent.getAction().equals(UNLOCK)) 
	        	LockGpsService.stopService(context);
	        else 
	        	if (intent.getAction().equals(CHANGE)) {
	        		if(LockGpsService.isStarted(context))
	        			LockGpsService.stopService(context);
	        		else {
	        			LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);        	             	 
	        			// A missing LocationManager is treated the same as GPS being off, so the
	        			// start is refused and the toast is shown.
	        			if( mlocManager!=null && mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
	        				LockGpsService.startService(context);
	        			else
	        				Toast.makeText(context, context.getString(R.string.nogps), Toast.LENGTH_SHORT).show();	
	        		}
	        			
	        	} 
		}
		
	}

}
