/*
 * Shows one EventLog entry at a time from the newest-first list and pages through it with
 * wrap-around previous and next buttons. Each entry shown has Read set to "1" and is written back,
 * so viewing an entry marks it read. Deleting removes the row by its Datetime key, then reloads
 * the list and returns to the first entry, or closes the screen when it was the only one. currPos
 * is a 0-based index into mData, and Totalcnt is the size of mData.
 */
package spm285.apower.alertmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stt.spm285.apower.R;

public class alertMsgDetail extends Activity implements View.OnClickListener{
    int currPos=0,Totalcnt=0;
    private Button backbtn,rightbtn;
    private TextView thisTilte;
    ImageView Levelimg;
    TextView devname,rulename,datetime,descript;
    ImageButton previous,next,del;

    alertmsgDB alertDBProc;
    alertmsgFld thisMsg;   
    List<alertmsgFld> mData; 
   
@Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.alertmsg_detail);
  Intent intent = getIntent();
  // The position comes from alertMsg's list, which uses the same ordering. Without the extra it
  // defaults to 1, the second entry.
  currPos = intent.getIntExtra("pos",1);
  GetViewItemID();
  SetViewItemListener();
  alertDBProc =new alertmsgDB();
  alertDBProc.LoadAlertmsgDB();
   
  // The list must be loaded before UIupdate, which reads mData and Totalcnt.
  GetAllData();
  UIupdate();//update view
}
 
 
 
 void  GetAllData(){
		  String SQLStrbyDateDESC="SELECT * FROM EventLog ORDER BY Datetime DESC"; 			   
		  mData=alertDBProc.getAllalertmsgbySQLStr(SQLStrbyDateDESC);
		  Totalcnt=mData.size();
	    
 }
 
 
 void UIupdate() {
	  // The counter is 1-based: currPos 0 of 5 entries shows "(1/5)".
	  String showStr=getResources().getString(R.string.msgdetail_title)+String.format("(%d/%d)",currPos+1,Totalcnt);
	  thisTilte.setText(showStr);
	  thisMsg = mData.get(currPos);//set destp data
	  
	  devname.setText(thisMsg.DevName);
	  rulename.setText(thisMsg.RuleName);
	  descript.setText(thisMsg.Descrp);
	  showDateTime(thisMsg.Datetime);
	  //MarkThisReadOut		  
	  thisMsg.Read="1";
	  
      //infor icon show
	  switch( Integer.valueOf(thisMsg.Level) ){
		  // Level is parsed as an int, so text that is not a number throws here. Levels 1 and 2
		  // set an image; any other level clears the previous entry's.
		  case alertmsgFld.ELLevr_important:// show level 1(important).2(danger)
			  Levelimg.setBackgroundResource(R.drawable.elimportant);
		  	  break;
		  case alertmsgFld.ELLevr_UrageAlert:
			  Levelimg.setBackgroundResource(R.drawable.eldanger);
			  break;
		  default:
			  Levelimg.setBackgroundResource(0);
			  break;
	  }
	  //update to DB
	  alertDBProc.updatealertmsgToDB(thisMsg);
 }
 
 /**
  * The stored 14-digit text is read as UTC and shown in the device's default time zone, without
  * seconds. If parsing fails, the field keeps whatever text it showed before.
  */
 void showDateTime(String thisdate){
	  //show Date/Time format
	  SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
      
      try {
    	  df.setTimeZone(TimeZone.getTimeZone("UTC"));
    	  Date dt = df.parse(thisdate); 
    	  SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm ");
    	  String dateStr = df1.format(dt);
    	  datetime.setText(dateStr);
      } catch (ParseException e) {
			e.printStackTrace();
       }
  }


 void GetViewItemID(){
		rightbtn = (Button) this.findViewById(R.id.Rightbtn);	
		backbtn = (Button) this.findViewById(R.id.Backbtn);	
		thisTilte =(TextView) this.findViewById(R.id.Title);
		// Alpha 0x00 makes the background fully transparent.
		rightbtn.setBackgroundColor(0x00f0f0f0);
		rightbtn.setText("");
		
		Levelimg=(ImageView)findViewById(R.id.Levelimg);
		devname=(TextView)findViewById(R.id.devname);
		rulename=(TextView)findViewById(R.id.rulename);
		datetime=(TextView)findViewById(R.id.datetime);
		descript=(TextView)findViewById(R.id.descript);
		previous=(ImageButton) findViewById(R.id.previous);
		next=(ImageButton)findViewById(R.id.next);
		del=(ImageButton)findViewById(R.id.del);
		backbtn.setBackgroundResource(R.drawable.btn_back);
		backbtn.setText("");
		
		

 }
 
void SetViewItemListener(){
	previous.setOnClickListener(this);
	next.setOnClickListener(this);
	del.setOnClickListener(this);
	backbtn.setOnClickListener(this);

}


@Override
public void onClick(View v) {
	switch(v.getId()){
		case R.id.previous://MoveLeft(-1）,and chage View image
			// Wraps around: with 5 entries, going back from position 0 lands on 4.
			if (currPos==0)
				currPos=Totalcnt-1;
			else
				currPos--;
			UIupdate();
			break;
		case R.id.next://MoveRight(+1)
			// Wraps around: with 5 entries, going forward from position 4 lands on 0.
			if (currPos>=Totalcnt-1)
				currPos=0;
			else
				currPos++;
			UIupdate();
			break;
		case R.id.del://Delete Message(from DB and list)
			//del DB
			alertDBProc.DelAalertmsgToDB(thisMsg);
			// With one entry left the screen closes. Otherwise the list is reloaded without the
			// deleted row and the newest entry is shown.
			if (Totalcnt==1) {//Totalcnt=1 ->0;
		    	finish();
			}
			else{
				GetAllData();
				currPos=0;
		    }
		
			  UIupdate();
			break;
			
		case R.id.Backbtn:
			finish();
			break;
	}
}	

}
