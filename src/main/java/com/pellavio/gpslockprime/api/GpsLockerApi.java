package com.pellavio.gpslockprime.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/***
 * API methods to GPSLockerService
 * Example:
 * GpsLockerApi api = new GpsLockerApi(this, "com.pellavio.gpslock");
 * try {
 * 		api.startService();
 * 		api.updateAgps();
 * 		api.startWithApp("com.google.android.gm");
 * } catch (Exception e) {
 * 		Log.e("Test",e.getMessage());
 * }
 * 
 *
 */
public class GpsLockerApi {
	
	private static final String START 		= "START";
	private static final String STOP 		= "STOP";
	private static final String UPDATE  	= "UPDATE";
	private static final String APP 		= "APP";
	
	private static final String DEF_PACKAGE = "com.pellavio.gpslock";
	
	private Context mContext;
	private String mPackage;	
	
	/**
	 * Uses the default package when none is given.
	 */
	public GpsLockerApi(Context context) {
		this.mContext = context;
		this.mPackage = DEF_PACKAGE;
	}
	
	
	public GpsLockerApi(Context context, String GPSLO_Package) {
		this.mContext = context;
		this.mPackage = GPSLO_Package;
	}	 
	
	//******* support methods
	private void apiCall(String com) {
		// Targets the component "<package>.Api" with the command as the action. Any failure, such
		// as the target app not being installed, is only logged, so callers never get an
		// exception.
		try {
			Intent intent = new Intent(); 
			ComponentName comp = new ComponentName(mPackage, mPackage + ".Api");
			intent.setComponent(comp);
			intent.setAction(com);
			mContext.startActivity(intent);
		} catch (Exception e) {
			 Log.e("GpsLockerAPI", e.toString(), e);
		}
	}
	
	//******** public api methods
	
	/***
	 * Start GPSLockerService
	 */
	public void startService() {
		apiCall(START);
	}
	
	/***
	 * Stop GPSLockerService
	 */
	public void stopService() {
		apiCall(STOP);
	}
	
	/***
	 * Update AGPS DataBase
	 */
	public void updateAgps() {
		apiCall(UPDATE);
	}
	
	/***
	 * Start application with GPSLockerService
	 * @param packageName Application Name for Start 
	 */
	public void startWithApp(String packageName) {
		try {
			Intent intent = new Intent(); 
			ComponentName comp = new ComponentName(mPackage, mPackage + ".Api");
			intent.setComponent(comp);
			intent.setAction(APP);
			// The package to launch travels under the extra key "APP", the same string as the
			// action.
			intent.putExtra(APP, packageName);
			mContext.startActivity(intent);
		} catch (Exception e) {
			 Log.e("GpsLockerAPI", e.toString(), e);
		}
	}	
}
