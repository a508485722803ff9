/*
 * Edits one entry of ScheduleVC.SchLists in place. onCreate finds the views, hooks the listeners,
 * takes the list index from the intent and loads the entry into the toggle, the two time pickers,
 * the label and the repeat button. The repeat days live in checkedRows: updateRepbtn fills it from
 * the Repeat mask and the multi-choice dialog changes it, and the dialog's OK only relabels the
 * button. Saving copies every control back into the shared Sch object and returns RESULT_OK so
 * ScheduleVC sends the list; back closes with no result and writes nothing to the entry.
 */
package spm285.apower.smardodetail.Schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.TimeZone;

import stt.spm285.apower.R;

public class ScheduleDetailTabVC extends Activity {

	/**
	 * The very object held in ScheduleVC.SchLists, so the writes on save change the shared list
	 * directly.
	 */
	Sch thisSch;		// All
	Typeface font;
	TimePicker startPicker;
	TimePicker stopPicker;
	EditText dTitle;
	Button repeatdaybtn;
	ToggleButton alertSW;
	private Button rightbtn;
	private Button backbtn;
	private TextView thisTilte;
	/**
	 * One flag per repeat day, with index i matching bit i of Repeat; the multi-choice dialog
	 * reads and writes this array.
	 */
	protected boolean[] checkedRows=new boolean[ScheduleVC.repeatdayNum];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sch_schlistdetail);
		// Views must be found before the listeners are set and before ShowUI fills them.
		GetViewItemID();
		SetViewItemListener();
		// Index of the tapped row as sent by ScheduleVC; the fallback 1 needs at least two entries
		// in the list.
		int pos = getIntent().getIntExtra("thisSchIndex", 1);
		thisSch = ScheduleVC.SchLists.get(pos);
		ShowUI();
	}
		
	void ShowUI()
	{
		if (Integer.valueOf(thisSch.Enable) == '1')
		{
			alertSW.setChecked(true);
		}
		else
		{
			alertSW.setChecked(false);
		}
		
		// Integer.valueOf throws NumberFormatException unless each time field holds decimal text.
		startPicker.setCurrentHour(Integer.valueOf(thisSch.StartHr));
		startPicker.setCurrentMinute(Integer.valueOf(thisSch.StartMin));
		stopPicker.setCurrentHour(Integer.valueOf(thisSch.StopHr));
		stopPicker.setCurrentMinute(Integer.valueOf(thisSch.StopMin));
		
	
		dTitle.setText(thisSch.Label);
		updateRepbtn();
		
	}
			
	/**
	 * Decodes the Repeat mask into checkedRows and the button label. For Repeat "5", bits 0 and 2
	 * are set, tal is 1+4=5, and the label lists the first three letters of day names 0 and 2,
	 * each after a space.
	 */
	void updateRepbtn()
	{
		String str = "";
		int j;
		int tal = 0;
		j = Integer.valueOf(thisSch.Repeat);
		for (int i=0; i<ScheduleVC.repeatdayNum; i++)
		{
			int g = (1 << i) & j;
			tal = tal + g;
			if (g != 0){
				// substring(0, 3) needs each schday name to have at least three characters.
				str = String.format("%s %s", str, initday(i).substring(0, 3));
				checkedRows[i] = true;
			}
			else{
				checkedRows[i] = false;
			}				
		}
		
		// tal adds up the set bit values, so it is 127 only when all seven days are set and 0 when
		// none are; either case replaces the day list.
		if (tal == 127) str = getResources().getString(R.string.schdetail_everyday);
		if (tal == 0) str = getResources().getString(R.string.schdetail_one);
		
		repeatdaybtn.setText(str);	
	}
		
	void GetViewItemID()
	{
		font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
		rightbtn = ( Button ) findViewById( R.id.Rightbtn );
		backbtn = ( Button ) findViewById( R.id.Backbtn );
		thisTilte = ( TextView ) findViewById( R.id.Title );
		thisTilte.setText(getResources().getString(R.string.schlistdetail_modify));
		rightbtn.setBackgroundColor(0xf0f0f0);
		rightbtn.setText(getResources().getString(R.string.save));
		
		
		alertSW = (ToggleButton)findViewById(R.id.AlertEnSW);
		startPicker = (TimePicker)findViewById(R.id.startPicker);
		stopPicker = (TimePicker)findViewById(R.id.stopPicker);
		dTitle = (EditText)findViewById(R.id.dtitle);
		repeatdaybtn = (Button)findViewById(R.id.repeatDay);

		thisTilte.setTypeface(font);
		backbtn.setTypeface(font);
		rightbtn.setTypeface(font);
		dTitle.setTypeface(font);
		repeatdaybtn.setTypeface(font);
		
	}
	
	void SetViewItemListener()
	{	
		backbtn.setOnClickListener(backbtnOnClick);	
		rightbtn.setOnClickListener( SavebtnOnClick );
		
		repeatdaybtn.setOnClickListener( new ButtonClickHandler() );
		
	}
	 
	
	 
	 /**
	  * Builds the repeat-day dialog for any id. The activity creates it on the first showDialog
	  * and reuses it. Its list writes each toggle straight into checkedRows, so the selection
	  * handler needs no code.
	  */
	 protected Dialog onCreateDialog(int id)
	 {
		  return new AlertDialog.Builder(ScheduleDetailTabVC.this)
		   .setTitle(getResources().getString(R.string.schdetail_every))
		   .setMultiChoiceItems(initday2(), checkedRows, new DialogSelectionClickHandler())
		   .setPositiveButton(getResources().getString(R.string.btn01), new DialogButtonClickHandler())
		   .create();
	 }
	 
	 /**
	  * Relabels the button from checkedRows after OK, counting checked rows rather than bit
	  * values, so seven checked rows give the every-day text; Repeat itself is only written on
	  * save.
	  */
	 protected void printSelectedPlanets() {
		 String str="";
		 int tal = 0;
		 for (int i=0; i<checkedRows.length; i++) {
			 if (checkedRows[i]) {
				 str = String.format("%s %s", str, initday(i).substring(0, 3));
				 tal++;
				}
		 }
		 
		 if (tal == ScheduleVC.repeatdayNum) str = getResources().getString(R.string.schdetail_everyday);
		 if (tal == 0) str = getResources().getString(R.string.schdetail_one);
		
		 repeatdaybtn.setText(str);	
	 	}
	 
	 public String initday(int i)
     {
           String[] repeatday=getResources().getStringArray(R.array.schday);// get repeatday value
           String getday=repeatday[i];
           return getday;
     }
	 
	 public String[] initday2()
     {
           String[] repeatday=getResources().getStringArray(R.array.schday);// get repeatday array
           return repeatday;
     }
	 
	 
	 View.OnClickListener SavebtnOnClick = new Button.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	// Clearing focus lets the pickers take in any value still being typed before it is
	        	// read.
	        	startPicker.clearFocus();
	        	stopPicker.clearFocus();
	        	// Minutes since midnight despite the name: 08:30 gives 8*60+30 = 510.
	        	int StartSec = (startPicker.getCurrentHour() * 60) + startPicker.getCurrentMinute();
	        	int StopSec = (stopPicker.getCurrentHour() * 60) + stopPicker.getCurrentMinute();
	        	        	 
	        	// Saves only when stop is later than start on the same day; equal times or a stop
	        	// before the start show the warning dialog instead and keep the activity open.
	        	if (StopSec > StartSec)
	        	{
	        		TimeZone tz = TimeZone.getDefault();
	        		// Raw offset in ms divided by 360000, which is tenths of an hour, truncated:
	        		// an offset of +8 h (28800000 ms) stores 80, with daylight saving not counted.
	        		thisSch.UTC = (tz.getRawOffset() / 60 / 60 / 100);
	        		
	        		if (alertSW.isChecked()) {
	       	        	 // 0x31 formats as "49", the value ShowUI and the list compare with '1';
	       	        	 // 0x30 gives "48".
	       	        	 thisSch.Enable = String.format("%d", 0x31);
	        	    }
	        	 	else
	       	 		{
	       	        	 thisSch.Enable = String.format("%d", 0x30);
	        	    }
	         		        		
	        		thisSch.StartHr = startPicker.getCurrentHour().toString();
	        		thisSch.StartMin = startPicker.getCurrentMinute().toString();
	        		thisSch.StopHr = stopPicker.getCurrentHour().toString();
	        		thisSch.StopMin = stopPicker.getCurrentMinute().toString();
	        		thisSch.Label = dTitle.getText().toString();
	        		int r = 0;
	        		// Rebuilds the mask from checkedRows: rows 0 and 2 checked give 1+4 = 5,
	        		// stored as "5".
	        		for (int i=0; i<ScheduleVC.repeatdayNum; i++)
	        		{
	        			if (checkedRows[i]) r += (1 << i);
	        		}
	        		thisSch.Repeat = String.format("%d", r);
		        	
	        		Intent intent = new Intent(ScheduleDetailTabVC.this,ScheduleVC.class);
	        		// RESULT_OK makes ScheduleVC.onActivityResult send the edited list.
	        		ScheduleDetailTabVC.this.setResult(RESULT_OK, intent);
		            ScheduleDetailTabVC.this.finish();
	        	}
	        	else
	        	{
	        		new AlertDialog.Builder(v.getContext())
    				.setInverseBackgroundForced(true)
    				.setIcon(R.drawable.info32x32)
    				.setTitle(getResources().getString(R.string.schlistdetail_timer))
    				.setMessage(getResources().getString(R.string.schlistdetail_timermsg))
    				.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {

    						}
    				}).create().show();
	        		 return;
	        	}
	        }	
	    };
	    
	    View.OnClickListener backbtnOnClick = new Button.OnClickListener() {
	        public void onClick(View v) {
	            ScheduleDetailTabVC.this.finish();
	        }
	    };
	    
	    public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	    {
	           public void onClick(DialogInterface dialog, int clicked,boolean selected)
	           {
	           }
	    }
	    
	    public class DialogButtonClickHandler implements DialogInterface.OnClickListener 
	    {
	           public void onClick(DialogInterface dialog, int clicked)
	           {
	        	   // Only the OK button is handled.
	        	   switch(clicked)
	        	   {
	        	   case DialogInterface.BUTTON_POSITIVE:
	        		   printSelectedPlanets();
	        		   break;
	        	   }
	           }
	    }
	    
	    public class ButtonClickHandler implements View.OnClickListener 
	    {
	           public void onClick(View view) 
	           {
	        	   // Opens the dialog that onCreateDialog builds, with id 0.
	        	   showDialog(0);
	           }
	    }
}
