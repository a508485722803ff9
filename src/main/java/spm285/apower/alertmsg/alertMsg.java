/*
 * Lists every EventLog entry, newest first, and shows the count in the title. Tapping an entry
 * opens alertMsgDetail with that entry's position. The detail screen runs the same query and
 * ordering, so the position points to the same entry there. The list is reloaded in onResume, so
 * read marks and deletions made in the detail screen show on return.
 */
package spm285.apower.alertmsg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import stt.spm285.apower.R;

public class alertMsg extends Activity {
	private List<alertmsgFld> mData; 
	ListView thislist;
	TextView thisTitle;
	Typeface font;

@Override
 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.alertmsg_main);
	  //view ID
	  thislist = (ListView) findViewById(R.id.alertLView);
	  thisTitle= (TextView)findViewById(R.id.title);
}
	
	 /**
	  * Only the position is passed; the detail screen looks the entry up again in its own copy of
	  * the list.
	  */
	 AdapterView.OnItemClickListener listOnclick = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
			 
				//get alertmsg data pass to detail page
				System.out.println("Get pos= "+pos);
				Intent intent = new Intent(); 
				intent.setClass(view.getContext(),alertMsgDetail.class); 
				intent.putExtra("pos",pos);
				startActivity(intent);
			
			}
	    };
	
	 
	  @Override
	  protected void onResume(){
		  super.onResume();
		 
		  //get alert msg
		   alertmsgDB mysqlite =new alertmsgDB();
		   // This sets the database path that the query opens, so it must run before
		   // getAllalertmsgbySQLStr.
		   mysqlite.LoadAlertmsgDB();

		   String SQLStrbyDateDESC="SELECT * FROM EventLog ORDER BY Datetime DESC"; 
		   
		   mData=mysqlite.getAllalertmsgbySQLStr(SQLStrbyDateDESC);
		   thisTitle.setText(getResources().getString(R.string.alertmsg_title)
				   	+ String.format("(%d)",mData.size()));
		   alertlistAdapter adapter = new alertlistAdapter(this,mData);
		   thislist.setAdapter(adapter);
		   thislist.setOnItemClickListener(listOnclick);
		   
		    font = Typeface.createFromAsset(this.getAssets(),"fonts/SanFranciscoText-Medium.otf");
		    thisTitle.setTypeface(font);
		   
	  }
	  
	 
  }
