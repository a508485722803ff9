/*
 * Fills list cells with alert entries, recycling each cell's views through a ViewHolder kept in
 * the view's tag. Each cell shows an unread icon when Read is 0, a level icon for levels 1 and 2,
 * the device name, rule name and description. It also shows the time, converted from stored UTC
 * text to "HH:mm MM/dd/yyyy" in the device's zone. Read and Level are parsed as integers, so
 * stored text that is not a number throws while a cell is drawn. getItem and getItemId return no
 * real data, so callers work by position.
 */
package spm285.apower.alertmsg;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stt.spm285.apower.R;

public class alertlistAdapter extends BaseAdapter {
	 private LayoutInflater mInflater;
	 private List<alertmsgFld> mData;
	 Typeface font,font2;

 public alertlistAdapter(Context context,List<alertmsgFld> inData) {
   mInflater = LayoutInflater.from(context);
   mData=inData;
   // Both fonts are loaded once per adapter instead of once per cell.
   font = Typeface.createFromAsset(context.getAssets(),"fonts/SanFranciscoText-Medium.otf");
   font2 = Typeface.createFromAsset(context.getAssets(),"fonts/SanFranciscoText-Semibold.otf");
   
  }
 
 
 @Override
 public int getCount() {
  return mData.size();
 }
 
 @Override
 public Object getItem(int position) {
  return null;
 }
 
 @Override
 public long getItemId(int position) {
  return 0;
 }
 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder = null;
     
	// A new cell is inflated only when there is no view to recycle. Passing false gives it the
	// parent's layout params without adding it to the parent, which the ListView does itself.
	if (convertView == null) {
		holder = new ViewHolder(); 
		convertView = mInflater.inflate(R.layout.alertmsg_mainlistcell, parent,false);
		//each cell of view 
	    holder.Unreadimg = (ImageView) convertView.findViewById(R.id.UnreadImg);
	    holder.Levelimg = (ImageView) convertView.findViewById(R.id.LevelImg);
	    holder.title = (TextView) convertView.findViewById(R.id.title);
	    holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
	    holder.rulename = (TextView) convertView.findViewById(R.id.rulename);
	    holder.descript = (TextView) convertView.findViewById(R.id.descript);
	    holder.title.setTypeface(font);
	    holder.datetime.setTypeface(font);
	    holder.rulename.setTypeface(font2);
	    holder.descript.setTypeface(font);

	    
	    // Storing the holder in the tag lets recycled cells skip the findViewById lookups.
	    convertView.setTag(holder);

		} 
		else {
			holder = (ViewHolder)convertView.getTag();
		} 
		//update data to each cell  
		
		alertmsgFld thisMsg = mData.get(position);
	    // The icon is cleared for read entries because a recycled cell may still show the icon
	    // from an unread one.
	    if ( Integer.valueOf( thisMsg.Read )==0)
	    	holder.Unreadimg.setBackgroundResource(R.drawable.ic_message);
	    else
	    	holder.Unreadimg.setBackgroundResource(0);
    	
		showLevelImage(Integer.valueOf( thisMsg.Level ),holder);
		showDateTime(thisMsg.Datetime,holder);
		holder.title.setText(thisMsg.DevName);
		holder.rulename.setText(thisMsg.RuleName);																					
		holder.descript.setText(thisMsg.Descrp);
		
    	
     return convertView;
 }
 
	//public view Holder to hold each cell
	public final class ViewHolder { 
		public ImageView Unreadimg;
	    public ImageView Levelimg;
	    public TextView title;
	    public TextView datetime; 
	    public TextView rulename; 
	    public TextView descript;
	   
	}
	
	 /**
	  * The stored value is parsed as UTC. On a parse error the recycled cell keeps the time text
	  * from the entry it showed before.
	  */
	 void showDateTime(String thisdate,ViewHolder holder){
		  //show Date/Time format
		  SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	      try {
	    	  df.setTimeZone(TimeZone.getTimeZone("UTC"));
	    	  Date dt = df.parse(thisdate);
	    	  SimpleDateFormat df1 = new SimpleDateFormat("HH:mm MM/dd/yyyy");
	    	  String dateStr = df1.format(dt);
	    	  holder.datetime.setText(dateStr);
	      } 
	      catch (ParseException e) {
				e.printStackTrace();
	       }
	  }

	 
	 /**
	  * Picks the icon by level; any other level clears the icon a recycled cell had.
	  */
	 void showLevelImage(int Lev,ViewHolder holder){
		  //show infor image by Level
		  switch( Lev ){
			  case alertmsgFld.ELLevr_important:// show level 1(important).2(danger)
				  holder.Levelimg.setBackgroundResource(R.drawable.elimportant);
			  	  break;
			  case alertmsgFld.ELLevr_UrageAlert:
				  holder.Levelimg.setBackgroundResource(R.drawable.eldanger);
				  break;
			  default:
				  holder.Levelimg.setBackgroundResource(0);
				  break;
		  }
	 }
	 
	 
	 
}
