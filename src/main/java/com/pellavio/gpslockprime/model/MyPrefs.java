/*
 * Wraps one private SharedPreferences file and defines the key names stored in it. Typed set calls
 * only stage values on the one shared editor, and nothing is saved until commit() is called. The
 * get methods read from the saved preferences, so staged values stay invisible until committed.
 */
package com.pellavio.gpslockprime.model;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {
	
	public static final int VER = 1;
	public static final int VER_HLP = 1;
	
	public static final String APPNAME = "GPS_Locker";
	
	public final static String FIRSTINIT   	= "fisrtinit";
	public final static String FIRSTHELP   	= "fisrthlp";
	
	public final static String ALOCK       	= "alock";
	
	public final static String PP   		= "pp1";
	public final static String DCWATCH   	= "dcwath2";
	public final static String FORCECLOSE 	= "forceclose";
	public final static String DISP_LOCK    = "disp_lock";
	public final static String DISP_OFF    	= "disp_off";
	
	public final static String APPSTART   	= "appstart";	
	public final static String APPSTARTNAME = "appname";	
	public final static String APPSTARTICON = "appicon"; 	
	public final static String APPSTARTCLASS= "appclass";	
	
	public final static String VIBRATE   	= "vibro";
	public final static String SOUND   		= "sound";
	public final static String THX   		= "thanks";
	public final static String NPA   		= "npa";
	public final static String FAB   		= "fab";
	
	public final static String MILES   		= "infm";
	
	public final static String RESTART   	= "restart";
	public final static String WUPDATE   	= "WUPDATE";	

    public final static String WU_TAG   	= "gpslocker:wakeuptag";
	
	private static final boolean BOOL 		= false;
	private static final int INT 			= 0;
	private static final String STRING 		= null;
	
	private static final String PREFS_STRING = "gpslocker"; 
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	/**
	 * Returns a fixed value; nothing stored in the preferences changes it.
	 */
	public long getTimeOut()
	{
		return 600000;
	}
	
	public long getGpsTime()
	{
	    return 0;
	}
	
	public MyPrefs(Context ctx)
	{
		// One editor is kept for the object's lifetime, so every set and clear is staged there.
		prefs  = ctx.getSharedPreferences(PREFS_STRING, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public void clear()
	{
		// The Android editor applies a clear before any puts in the same commit, whatever order
		// they were called in.
		editor.clear();
	}
	
	public void commit()
	{
		// Writes synchronously and blocks until the file is saved.
		editor.commit();
	}
	
	public void set(String PREF, int val)
	{
		editor.putInt(PREF, val);
	}
	
	public void set(String PREF, String val)
	{
		editor.putString(PREF, val);
	}
	
	public void set(String PREF, boolean val)
	{
		editor.putBoolean(PREF, val);
	}
	
	/**
	 * Looks only at saved preferences, so a key that has only been set and not committed reports
	 * false.
	 */
	public boolean check(String PREF)
	{
		return prefs.contains(PREF);
	}
	
	
	public String get(String PREF,String def)
	{
		return prefs.getString(PREF, def);
	}
	
	public int get(String PREF,int def)
	{
		return prefs.getInt(PREF, def);	
	}
	
	public boolean get(String PREF,boolean def)
	{
		return prefs.getBoolean(PREF, def);
	}
	
	/**
	 * Reads that give no default get null for strings, 0 for ints and false for booleans.
	 */
	public String getString(String PREF)
	{
		return get(PREF, STRING);
	}
	
	public int getInt(String PREF)
	{
		return get(PREF, INT);
	}
	
	public boolean getBool(String PREF)
	{
		return get(PREF, BOOL);
	}

}
