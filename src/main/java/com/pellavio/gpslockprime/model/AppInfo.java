/*
 * Holds one app entry's display name, icon and package name, which sits in Class.
 */
package com.pellavio.gpslockprime.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public String Name;
	public Drawable Icon;
	public String Class;
}
