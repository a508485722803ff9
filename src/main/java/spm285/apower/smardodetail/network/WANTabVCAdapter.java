/*
 * Fills each Wi-Fi row from the WiFi_apcli at its position. The row layout is inflated only when
 * no recycled view is given and reused otherwise, and the position itself serves as the item id.
 */
package spm285.apower.smardodetail.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import stt.spm285.apower.R;

/**
 * Rows of the device's Wi-Fi list: SSID, security, signal and channel.
 */
public class WANTabVCAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ArrayList<WiFi_apcli> mList;

	public WANTabVCAdapter(Context context, ArrayList<WiFi_apcli> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.wan_listcell, parent, false);
		// The entry is read once and all four of its fields go to the matching text views, so a
		// recycled row is fully overwritten and keeps no stale values.
		WiFi_apcli ap = mList.get(position);
		((TextView) convertView.findViewById(R.id.ssid)).setText(ap.ssid);
		((TextView) convertView.findViewById(R.id.security)).setText(ap.security);
		((TextView) convertView.findViewById(R.id.signal)).setText(ap.signal);
		((TextView) convertView.findViewById(R.id.channel)).setText(ap.channel);
		return convertView;
	}
}
