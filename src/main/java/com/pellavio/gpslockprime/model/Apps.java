package com.pellavio.gpslockprime.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.pellavio.gpslockprime.R;
import com.pellavio.gpslockprime.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the app lists shown for picking an app, using the package manager. Each scan clears and
 * refills the same list field and returns that instance, so a later scan changes a list returned
 * earlier. Scan(true) lists every installed app, sorted by label, with a "not chosen" entry first.
 * Scan(false) lists only installed apps from the fav_apps resource array, between a "not chosen"
 * entry and a "more" entry. The sentinel package values NONE_APP and MORE_APP mark those two
 * entries.
 */
public class Apps {
	public static final String NONE_APP = "none_app";
	public static final String MORE_APP = "more_app";

	/**
	 * Single apps from getApp are cut to MAX_CHAR; list entries are cut to the longer MAX_CHAR_LS.
	 */
	private static final int MAX_CHAR_LS = 32;
	private static final int MAX_CHAR = 16;
	
	private ArrayList<AppInfo> list;
	private Context ctx;

	public static AppInfo getApp(Context ctx, String pak) {
		AppInfo app = null;
		String name;
		PackageInfo packageinfo = null;
		Drawable icon;
		try {
			packageinfo = ctx.getPackageManager().getPackageInfo(pak, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Returns null if the package is not installed, or if its label equals the package name,
		// which is taken to mean it has no real label.
		if (packageinfo != null){
			name = packageinfo.applicationInfo.loadLabel(ctx.getPackageManager())
					.toString();
			if (!name.equals(pak)) {	
		
				icon = packageinfo.applicationInfo.loadIcon(ctx
						.getPackageManager());
				app = new AppInfo();
				app.Name = Utils.truncate(name, MAX_CHAR);
				app.Class = pak;
				app.Icon = icon;
			}
		}
		return app;		
	}
	
	public Apps(Context ctx) {
		this.ctx = ctx;
		list = new ArrayList<AppInfo>();
	}

	private void add(String name, String pak, Drawable icon) {
		AppInfo apk = new AppInfo();
		apk.Name = Utils.truncate(name, MAX_CHAR_LS);
		apk.Class = pak;
		apk.Icon = icon;
		list.add(apk);
	}

	private void addDef() {
		AppInfo apk = new AppInfo();
		apk.Class = NONE_APP;
		apk.Name = ctx.getString(R.string.notchoosen);
		apk.Icon = ResourcesCompat.getDrawable(ctx.getResources(),
				R.drawable.delete, null);
		// Inserted at index 0, so it comes first even when added after the list has been sorted.
		list.add(0, apk);
	}

	private void addMore() {
		AppInfo apk = new AppInfo();
		apk.Class = MORE_APP;
		apk.Name = ctx.getString(R.string.moreapp);
		apk.Icon = ResourcesCompat.getDrawable(ctx.getResources(),
				R.drawable.more, null);
		list.add(apk);
	}
	
	public ArrayList<AppInfo> Scan(boolean all) {
		if (all) {
			return ScanAll();
		} else {
			return ScanFav(true);
		}
	}	

	
	/**
	 * Returns the first fav_apps entry that is installed and has a label of its own, with the name
	 * left untruncated, or null if none qualifies.
	 */
	public static AppInfo getFrstApp(Context ctx)
	{
		PackageInfo packageinfo;
		String[] fv = ctx.getResources().getStringArray(R.array.fav_apps);
		for (int i = 0; i < fv.length; i++) {
			String pak = fv[i];
            packageinfo = null ;
            try {
                packageinfo = ctx.getPackageManager().getPackageInfo(pak, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageinfo == null) {
                continue;
            }

			String name = packageinfo.applicationInfo
					.loadLabel(ctx.getPackageManager()).toString();
			if (!name.equals(pak)) {
				AppInfo app = new AppInfo();
				app.Class = pak;
				app.Name = name;
				app.Icon = packageinfo.applicationInfo
						.loadIcon(ctx.getPackageManager());
				return app;
			}


		}
		return null;		
	}
	
	public ArrayList<AppInfo> ScanFav(boolean ap) {
		list.clear();
		if (ap) {
			addDef(); //add default app (none)
		}
		String[] fv = ctx.getResources().getStringArray(R.array.fav_apps);
		for (int i = 0; i < fv.length; i++) {
			String pak = fv[i];
			PackageInfo packageinfo = null;
			try {
                packageinfo = ctx.getPackageManager().getPackageInfo(pak, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
			if (packageinfo == null) {
                continue;
            }
			String name = packageinfo.applicationInfo
					.loadLabel(ctx.getPackageManager()).toString();
			if (!name.equals(pak)) {
				add(name, pak,packageinfo.applicationInfo
						.loadIcon(ctx.getPackageManager()));
			}
		}
		if (ap) {
			addMore(); // add more app
		}
		return list;
	}	

	private ArrayList<AppInfo> ScanAll() {
		list.clear();

		List<PackageInfo> packages = ctx.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageinfo = packages.get(i);
			// Packages with no versionName are skipped, as are those whose label is just the
			// package name, and one fixed package.
			if (packageinfo.versionName == null)
				continue;
			String name = packageinfo.applicationInfo
					.loadLabel(ctx.getPackageManager()).toString();
			String pak = packageinfo.packageName;
			if (name.equals(pak) || pak.equals("com.pellavio.gpslock")) {
                continue;
            }
			add(name, pak, packageinfo.applicationInfo
					.loadIcon(ctx.getPackageManager()));
		}
		// Sorted before addDef runs, so the "not chosen" entry stays at the top.
		Collections.sort(list, new AppCompare());
		addDef();
		return list;
	}

	/**
	 * Orders two entries by String natural order of their names, which is case sensitive, so
	 * capitals sort first. For "Maps" against "Gmail", the sorted pair is ["Gmail","Maps"], its
	 * first item is not "Maps", and 1 is returned.
	 */
	private class AppCompare implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo appInfo, AppInfo appInfo2) {
			if (appInfo.Name.equals(appInfo2.Name)) {
                return 0;
            }

			ArrayList<String> list = new ArrayList<String>();
			list.add(appInfo.Name);
			list.add(appInfo2.Name);

			Collections.sort(list);
			if (list.get(0).equals(appInfo.Name)) {
                return -1;
            } else {
                return 1;
            }
		}

	}

}
