package com.daltenia.garrilor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the restore-destination chooser: the option's name with its folder path below.
 */
public class DialogUnhideListAdapter extends BaseAdapter {

	/**
	 * options and paths are matched by index and must be the same length; the count comes from
	 * options.
	 */
	private final ArrayList<String> options;
	private final ArrayList<String> paths;
	private final LayoutInflater inflater;

	public DialogUnhideListAdapter(ArrayList<String> options, ArrayList<String> paths, Context context) {
		this.options = options;
		this.paths = paths;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	/**
	 * A row's item is its path, not its option name.
	 */
	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			convertView.setBackgroundColor(0xFFFFFFFF);
		}
		TextView option = (TextView) convertView.findViewById(android.R.id.text1);
		TextView path = (TextView) convertView.findViewById(android.R.id.text2);
		// Colours are set at every bind so both lines stay dark on the white row.
		option.setTextColor(0xFF212121);
		path.setTextColor(0xFF616161);
		option.setText(options.get(position));
		path.setText(paths.get(position));
		return convertView;
	}
}
