/*
 * Lists ruleFld entries by name. getView reuses the offered row or inflates rule_listcell, then
 * sets its text to the RuleName of the rule at that position; counts and items come straight from
 * the kept list.
 */
package spm285.apower.smardodetail.rule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import stt.spm285.apower.R;

/**
 * Rows of the device's notification rules: each rule's name.
 */
public class rulelistVCAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ArrayList<ruleFld> mList;

	public rulelistVCAdapter(Context context, ArrayList<ruleFld> list) {
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept, not copied, so changes to it appear after the adapter is
		// notified.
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
			convertView = mInflater.inflate(R.layout.rule_listcell, parent, false);
		((TextView) convertView.findViewById(R.id.rulename)).setText(mList.get(position).RuleName);
		return convertView;
	}
}
