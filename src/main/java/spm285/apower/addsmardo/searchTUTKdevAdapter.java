/*
 * Binds each SmardoTypeField in the given list to a reused or newly inflated row, showing its
 * DevName and its UUID field; the row index doubles as the item id.
 */
package spm285.apower.addsmardo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import spm285.apower.apower.SmardoTypeField;
import stt.spm285.apower.R;

/**
 * Rows of a device list: the device's name over its UID (or MAC address).
 */
public class searchTUTKdevAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * The wildcard accepts lists of any SmardoTypeField subtype, which is how the sensor package's
	 * subclass passes its own list; the adapter only reads from it.
	 */
	private final List<? extends SmardoTypeField> mDevices;

	public searchTUTKdevAdapter(Context context, List<? extends SmardoTypeField> devices) {
		mInflater = LayoutInflater.from(context);
		mDevices = devices;
	}

	public int getCount() {
		return mDevices.size();
	}

	public Object getItem(int position) {
		return mDevices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.searchtutkdev_listcell, parent, false);
		((TextView) convertView.findViewById(R.id.devname)).setText(mDevices.get(position).DevName);
		((TextView) convertView.findViewById(R.id.devuid)).setText(mDevices.get(position).UUID);
		return convertView;
	}
}
