package calculator.garrilor.applock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.AppListElement;
import com.daltenia.AppLock.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of ListApplicationActivity: a section title, Wi-Fi, Bluetooth and then every app that
 * has a launcher icon (this app left out), sorted by name. Wi-Fi and Bluetooth take their state
 * from the "wifiLock" and "btLock" settings, the apps from DBHelper.
 */
public class AppAdapter extends BaseAdapter
{
	/**
	 * Callbacks to the screen that shows this list.
	 */
	public interface OnEventListener
	{
		void onDirtyStateChanged(boolean dirty);

		void onLoadComplete();
	}

	/**
	 * View types for getItemViewType; ListView uses them as indexes into its recycled views, so
	 * they must stay below getViewTypeCount(), which is 2.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;

	private final LayoutInflater mInflater;
	private final ArrayList<AppListElement> mItems = new ArrayList<AppListElement>();
	private OnEventListener mListener;
	private boolean mLoaded;

	public AppAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// The list is built synchronously here, so it is already complete when setOnEventListener
		// runs.
		loadItems(context);
	}

	private void loadItems(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		PackageManager pm = context.getPackageManager();
		// A package that is not stored as locked shows as unlocked.
		ArrayList<String> lockedApps = new DBHelper(context).getApsHasStateTrue();

		// A title-only element is the section row; isApp() is false for it, so it gets
		// TYPE_SECTION.
		mItems.add(new AppListElement("Lock"));
		// Wi-Fi and Bluetooth stay above the apps and are left out of the sort.
		mItems.add(new AppListElement("Wi-Fi", "com.wifi", null, prefs.getBoolean("wifiLock", false)));
		mItems.add(new AppListElement("Bluetooth", "com.bt", null, prefs.getBoolean("btLock", false)));

		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);
		ArrayList<AppListElement> apps = new ArrayList<AppListElement>();
		// Packages already listed. A package with several launcher activities gets the label and
		// icon of the first one returned.
		ArrayList<String> added = new ArrayList<String>();
		for (ResolveInfo info : infos)
		{
			String pkg = info.activityInfo.packageName;
			// an app with several launcher icons is listed once
			if (pkg.equals(context.getPackageName()) || added.contains(pkg))
				continue;
			added.add(pkg);
			apps.add(new AppListElement(String.valueOf(info.loadLabel(pm)), pkg, info.loadIcon(pm),
					lockedApps.contains(pkg)));
		}
		// Sorted by label, ignoring case, so "camera" comes after "Calculator".
		Collections.sort(apps, new TitleComparator());
		mItems.addAll(apps);
		mLoaded = true;
	}

	/**
	 * The list is loaded when the adapter is made, so a listener set afterwards hears of it at
	 * once.
	 */
	public void setOnEventListener(OnEventListener listener)
	{
		mListener = listener;
		if (mLoaded && mListener != null)
			mListener.onLoadComplete();
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they hold only for this order of the list.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return mItems.get(position).isApp() ? TYPE_ITEM : TYPE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AppListElement item = mItems.get(position);
		if (!item.isApp())
		{
			// ListView only hands back a view of the same type, so a recycled view here is always
			// a section row.
			View v = convertView != null ? convertView
					: mInflater.inflate(R.layout.raw_item_app_section, parent, false);
			TextView tvSection = (TextView) v.findViewById(R.id.applist_section_title);
			tvSection.setText(item.title);
			tvSection.setTypeface(Utils.tf);
			return v;
		}
		View v = convertView != null ? convertView
				: mInflater.inflate(R.layout.raw_item_app, parent, false);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.applist_item_icon);
		TextView tvName = (TextView) v.findViewById(R.id.applist_item_name);
		ImageView ivLock = (ImageView) v.findViewById(R.id.applist_item_image);
		ivIcon.setImageDrawable(item.icon);
		tvName.setText(item.title);
		tvName.setTypeface(Utils.tf);
		ivLock.setImageResource(item.locked ? R.drawable.locked : R.drawable.unlock);
		return v;
	}

	static class TitleComparator implements Comparator<AppListElement>
	{
		@Override
		public int compare(AppListElement a, AppListElement b)
		{
			return a.title.compareToIgnoreCase(b.title);
		}
	}
}
