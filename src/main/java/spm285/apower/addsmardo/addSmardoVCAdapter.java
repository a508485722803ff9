/*
 * Feeds a ListView from a caller's list of maps. A row layout is inflated only when no recycled
 * view is offered, and each row's title and icon are filled from the map at that position; the
 * position doubles as the item id.
 */
package spm285.apower.addsmardo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import stt.spm285.apower.R;

/**
 * Rows of the add-device menu: each map holds its "title" and its "img" drawable id.
 */
public class addSmardoVCAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<Map<String, Object>> mData;

	public addSmardoVCAdapter(Context context, List<Map<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		// The list is kept by reference, not copied, so later changes to it show once the adapter
		// is told its data changed.
		mData = data;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each map's "title" must be a String and its "img" an Integer resource id, or the casts
		// below fail.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.addsmardo_listcell, parent, false);
		((TextView) convertView.findViewById(R.id.title)).setText((String) mData.get(position).get("title"));
		((ImageView) convertView.findViewById(R.id.img)).setImageResource((Integer) mData.get(position).get("img"));
		return convertView;
	}
}
