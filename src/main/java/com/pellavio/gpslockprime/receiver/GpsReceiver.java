/*
 * Keeps the lock service in step with the GPS provider when the location providers change. With
 * ALOCK on, GPS enabled starts the service and GPS disabled stops it. With ALOCK off, disabling
 * GPS only stops a running service, and enabling it starts nothing.
 */
package com.pellavio.gpslockprime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pellavio.gpslockprime.model.MyPrefs;
import com.pellavio.gpslockprime.service.LockGpsService;
import com.pellavio.gpslockprime.util.Utils;

public class GpsReceiver extends BroadcastReceiver {

    public static final String GPS_ENABLED_ACTION = "android.location.GPS_ENABLED_CHANGE";
    public static final String PROVIDERS_CHANGED_ACTION = "android.location.PROVIDERS_CHANGED";
    
	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.Log("GpsReciver", intent.getAction());
		
		MyPrefs settings = new MyPrefs(context);
		
		LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);         
		// A missing LocationManager, a null action or any other action ends handling without
		// touching the service.
		if (mlocManager!=null && intent.getAction()!=null && intent.getAction().equals(PROVIDERS_CHANGED_ACTION)) {
			
			if(settings.getBool(MyPrefs.ALOCK)) {
		        if(mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		        	 LockGpsService.startService(context, true);
		         } else {
		        	 LockGpsService.stopService(context);
		         }
			} else {
				// Stopping is guarded by isStarted here, so turning GPS off while the lock is idle
				// has no effect.
				if(!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && LockGpsService.isStarted(context)) {
		        	 LockGpsService.stopService(context);
		         }
			}
		}
	}
}
