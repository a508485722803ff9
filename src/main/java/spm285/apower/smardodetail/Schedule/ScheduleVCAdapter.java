/*
 * Draws each Sch of a shared list as a row: an on/off image from Enable, the label as title, and a
 * subtitle of start and stop times followed by the repeat days. Rows are recycled through a
 * ViewHolder kept in the view's tag. The list is the caller's own, so each call to getView shows
 * its current contents.
 */
package spm285.apower.smardodetail.Schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import stt.spm285.apower.R;

public class ScheduleVCAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself; ScheduleVC passes its static SchLists.
	 */
	private List<Sch> mData = null;
	Context getcon;
	Typeface font,font2;
	
	public ScheduleVCAdapter( Context context, List<Sch> inData) {
		mInflater = LayoutInflater.from( context );
		mData = inData;
		getcon = context;
		font = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Medium.otf");
		font2 = Typeface.createFromAsset(context.getAssets(), "fonts/SanFranciscoText-Semibold.otf");
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder holder = null;
		
		// Inflates and looks up the child views only for a new row; a recycled row brings its
		// holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sch_schlistcell, parent, false);
			holder.img = (ImageView)convertView.findViewById(R.id.imageView);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.title.setTypeface(font2);
			holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
			holder.subtitle.setTypeface(font);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Sch thisSch = mData.get( position );
		// Enable holds "49" for on, hence the compare with '1'.
		if (Integer.valueOf(thisSch.Enable) == '1')
		{
			holder.img.setImageResource(R.drawable.btn_schedule_h);
		}
		else
		{
			holder.img.setImageResource(R.drawable.btn_schedule_n);
		}
		
		holder.title.setText(thisSch.Label);
		
		String str = "";
		int j;
		int tal = 0;
		j = Integer.valueOf(thisSch.Repeat);
		for (int i=0; i<ScheduleVC.repeatdayNum; i++)
		{
			int g = (1 << i) & j;
			tal = tal + g;
			if (g != 0){
				// No leading space before the first day: Repeat "3" gives the first three letters
				// of days 0 and 1, joined by one space.
				if (str.equals("")) str = initday(i).substring(0, 3);
				else str = String.format("%s %s", str, initday(i).substring(0, 3));
			}				
		}
		
		// tal is the sum of the set bit values, so 127 means all seven days and 0 means none.
		if (tal == 127) str = getcon.getResources().getString(R.string.schdetail_everyday);
		if (tal == 0) str = getcon.getResources().getString(R.string.schdetail_one);
		
		// Hours and minutes are zero-padded: 8, 5, 17, 0 give "08:05-17:00", followed by the day
		// text in brackets.
		String ShowSubtitle = String.format("%02d:%02d-%02d:%02d (%s)",Integer.valueOf(thisSch.StartHr), Integer.valueOf(thisSch.StartMin), Integer.valueOf(thisSch.StopHr), Integer.valueOf(thisSch.StopMin), str);
		holder.subtitle.setText(ShowSubtitle);
		return convertView;
	}

	
	 public String initday(int i)
     {
           String[] repeatday=getcon.getResources().getStringArray(R.array.schday);// get repeatday value
           String getday=repeatday[i];
           return getday;
     }
	
	public final class ViewHolder
	{
		public ImageView img;
		public TextView title;
		public TextView subtitle;
	}
}
