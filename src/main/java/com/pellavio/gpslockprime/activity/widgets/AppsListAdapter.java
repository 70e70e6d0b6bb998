/*
 * Builds one list row per AppInfo, showing its name and, when it has one, its icon. Android
 * recycles row views, so a ViewHolder stored in each row's tag caches the looked-up child views
 * and saves a new lookup on every bind.
 */
package com.pellavio.gpslockprime.activity.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavio.gpslockprime.R;
import com.pellavio.gpslockprime.model.AppInfo;

import java.util.List;

public class AppsListAdapter extends ArrayAdapter<AppInfo> {

	static class ViewHolder {
		protected ImageView icon;
		protected TextView text;
	}

	private final Activity context;
	private final List<AppInfo> list;

	public AppsListAdapter(Activity context, List<AppInfo> list) {
		super(context, R.layout.appslist, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		// Only a new row needs inflating and a holder; a recycled row already carries its holder
		// in the tag.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.appslist, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = rowView.findViewById(R.id.name);
			viewHolder.icon = rowView.findViewById(R.id.icon);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.text.setText(list.get(position).Name);
		if (list.get(position).Icon != null) {
			// A recycled row may have had its icon hidden by an earlier bind, so visibility must
			// be set again each time.
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(list.get(position).Icon);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		return rowView;
	}
}
