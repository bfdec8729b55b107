package com.daltenia.garrilor.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.daltenia.ImageModel;
import com.example.daltenia.Utils;
import com.garrilor.dalteNia.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Rows of a vault folder: folders, notes, images and videos with their names. In selection mode
 * (setVisible(View.VISIBLE)) each row shows a check box that adds it to or removes it from the
 * selection.
 */
public class LazyAdapter extends BaseAdapter {

	// Row layout, raw_item_list or raw_item_grid; set before the adapter is built.
	public static int layout = R.layout.raw_item_list;
	// False until the rows of a freshly loaded folder have all been shown once; until then each
	// new row fades in.
	public static boolean isFilledView;

	private final Activity activity;
	private final ArrayList<ImageModel> data;
	// The move screen lists files only to show what a folder holds: they are dimmed there.
	private final boolean isMoveList;
	private final LayoutInflater inflater;
	/**
	 * Selection is kept by model, not row position, so it follows the item as row views are
	 * reused.
	 */
	private final HashSet<ImageModel> selected = new HashSet<ImageModel>();
	private int checkVisibility = View.GONE;

	public LazyAdapter(Activity activity, ArrayList<ImageModel> data, boolean isMoveList) {
		this.activity = activity;
		this.data = data;
		this.isMoveList = isMoveList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.ivThumb);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.check = (CheckBox) convertView.findViewById(R.id.cbSelect);
			holder.check.setOnCheckedChangeListener(new CheckListener());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageModel model = data.get(position);

		holder.name.setText(model.fileName);
		holder.name.setTypeface(Utils.tf);

		// Reset at each bind, as a reused row keeps the colour of the item it showed before.
		holder.thumb.setBackgroundColor(0x00000000);
		if (!model.isFile) {
			// Clearing stops a Glide load started for the row's earlier item from landing over
			// this icon.
			Glide.clear(holder.thumb);
			holder.thumb.setImageResource(android.R.drawable.ic_menu_agenda);
			holder.thumb.setBackgroundColor(0xFFFFB300);
		} else if (model.needBorder) {
			int error = model.type == Utils.VIDEO_TYPE ? R.drawable.error_video : R.drawable.error_image;
			Glide.with(activity).load(model.path).centerCrop().placeholder(error).error(error).into(holder.thumb);
		} else if (model.type == Utils.TEXT_TYPE) {
			Glide.clear(holder.thumb);
			holder.thumb.setImageResource(android.R.drawable.ic_menu_edit);
			holder.thumb.setBackgroundColor(0xFF4FC3F7);
		} else {
			Glide.clear(holder.thumb);
			holder.thumb.setImageResource(android.R.drawable.ic_menu_help);
			holder.thumb.setBackgroundColor(0xFFBDBDBD);
		}
		convertView.setAlpha(isMoveList && model.isFile ? 0.5f : 1f);

		// The tag must be set before setChecked. The listener fires on setChecked of a reused box
		// and updates whichever model the tag holds.
		holder.check.setTag(model);
		holder.check.setVisibility(checkVisibility);
		holder.check.setChecked(selected.contains(model));

		// The flag is static: once the last row has been bound, fade-ins stop for every adapter
		// until it is reset.
		if (!isFilledView) {
			convertView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
			if (position == data.size() - 1)
				isFilledView = true;
		}
		return convertView;
	}

	/**
	 * Shows (View.VISIBLE) or hides (View.GONE) the check boxes; call notifyDataSetChanged after.
	 */
	public void setVisible(int visibility) {
		checkVisibility = visibility;
	}

	/**
	 * Does not redraw; call notifyDataSetChanged after.
	 */
	public void setItemSelected(int position) {
		selected.add(data.get(position));
	}

	public void clearSelection() {
		selected.clear();
	}

	/**
	 * The selected rows in list order.
	 */
	public ArrayList<ImageModel> getSelectedModel() {
		ArrayList<ImageModel> models = new ArrayList<ImageModel>();
		// Walking data keeps list order and leaves out selected models no longer in the list.
		for (ImageModel model : data) {
			if (selected.contains(model))
				models.add(model);
		}
		return models;
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageModel model : getSelectedModel()) {
			paths.add(model.path);
		}
		return paths;
	}

	class CheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			ImageModel model = (ImageModel) button.getTag();
			if (isChecked)
				selected.add(model);
			else
				selected.remove(model);
		}
	}

	static class ViewHolder {
		ImageView thumb;
		TextView name;
		CheckBox check;
	}
}
