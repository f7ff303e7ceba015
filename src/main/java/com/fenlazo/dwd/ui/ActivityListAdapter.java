/*
 * Fills list rows with the icon and label of each activity in a list of ComponentName values,
 * looking each one up through the PackageManager when its row is bound. getView reuses a recycled
 * row through a ViewHolder kept in the row's tag, so the two child views are found only when a row
 * is first inflated. Every bound title view carries its row's ComponentName as a tag, whether or
 * not the lookup succeeds.
 */
package com.fenlazo.dwd.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.util.debug.Log;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends ArrayAdapter<ComponentName> {

	int layoutResId;
	Context context;
	ArrayList<ComponentName> components;

	public ActivityListAdapter(Context context, int layoutResourceId,
			List<ComponentName> components) {
		super(context, layoutResourceId, components);
		this.layoutResId = layoutResourceId;
		this.context = context;
		// The cast requires the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException here. getView reads rows by position from this field.
		this.components = (ArrayList<ComponentName>) components;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because the inflater is taken from it; any other
			// Context fails this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.ivIcon);
			holder.title = (TextView) row.findViewById(R.id.tvTitle);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		PackageManager packageManager = context.getPackageManager();
		Drawable appIcon = null;

		// If the activity cannot be found, the error is logged and the row shows no icon and the
		// component's package name.
		try {
			appIcon = packageManager.getActivityInfo(components.get(position),
					PackageManager.GET_META_DATA).loadIcon(packageManager);
			holder.icon.setImageDrawable(appIcon);
			holder.title.setText(packageManager
					.getActivityInfo(components.get(position),
							PackageManager.GET_META_DATA)
					.loadLabel(packageManager));
			// Stores the component on the title view so that code holding only the view can read
			// back which activity the row stands for.
			holder.title.setTag(components.get(position));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getMessage());
			holder.icon.setImageDrawable(null);
			holder.title.setText(components.get(position).getPackageName());
			holder.title.setTag(components.get(position));
		}

		return row;
	}

	/**
	 * Holds the two child views of an inflated row so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
	}

}
