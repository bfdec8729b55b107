package com.daltenia.garrilor.Adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.dalteNia.R;

import java.util.List;

/**
 * Rows of the face-down app picker: each launchable app's icon and name.
 */
public class AppChooserAdapter extends BaseAdapter {

	/**
	 * The list is held, not copied, and its order is the row order.
	 */
	private final List<ApplicationInfo> apps;
	private final PackageManager pm;
	private final LayoutInflater inflater;

	public AppChooserAdapter(Context context, List<ApplicationInfo> apps, PackageManager pm) {
		this.apps = apps;
		this.pm = pm;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused but nothing is cached: label and icon are loaded from the PackageManager
		// at every bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.raw_item_app_chooser, parent, false);
		ApplicationInfo info = apps.get(position);
		((TextView) convertView.findViewById(R.id.tvAppName)).setText(info.loadLabel(pm));
		((ImageView) convertView.findViewById(R.id.ivAppIcon)).setImageDrawable(info.loadIcon(pm));
		return convertView;
	}
}
