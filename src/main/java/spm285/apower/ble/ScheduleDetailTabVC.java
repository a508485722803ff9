/*
 * Edits one schedule entry, taken from ScheduleVC.SchLists at the index in the "thisSchIndex"
 * extra (default 1). onCreate wires the views and then calls ShowUI, which loads the toggle,
 * pickers, label and weekday flags from the entry's numeric strings. The repeat dialog edits
 * checkedRows in place. Save requires the stop time to be later than the start time. It then
 * writes the values back into the entry and packs six bytes for the characteristic that matches
 * the entry's ID "0" to "6". It ends with RESULT_OK. The static fields thisSch, schset and
 * schedule_group are visible to other classes.
 */
package spm285.apower.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.TimeZone;

import spm285.apower.smardodetail.Schedule.Sch;

import stt.spm285.apower.R;

public class ScheduleDetailTabVC extends Activity {

	private Button rightbtn, backbtn;
	private TextView thisTilte;
	TextView schlab;
	
	ToggleButton alertSW;
	TimePicker startPicker;
	TimePicker stopPicker;
	EditText dTitle;
	Button repeatdaybtn;
	public static int schenable;
	/**
	 * Set to the saved entry's ID on every successful save.
	 */
	public static String schedule_group;
	/**
	 * Raised on save when stt_service.read_flag is set; in that case the value is only placed on
	 * the characteristic, and writeCharacteristic is not called here.
	 */
	public static boolean schset=false;
	/**
	 * The entry under edit; a save writes its fields in place on this object.
	 */
	public static Sch thisSch;
	// one flag per weekday, bit i of Repeat
	protected boolean[] checkedRows = new boolean[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blesch_schlistdetail);
		// Views must be found before listeners are attached and before ShowUI fills them.
		GetViewItemID();
		SetViewItemListener();
		
		//得知使用者選定的選項
		int pos = getIntent().getIntExtra("thisSchIndex", 1);
		//將使用者選定的選項取出儲存
        thisSch=ScheduleVC.SchLists.get(pos);
        schlab.setText(thisSch.Label);
		//初始化UI
        ShowUI();
	}
	
	/**
	 * Enable "49" checks the toggle and anything else unchecks it. A save writes back "49" or
	 * "48". Integer.valueOf throws on non-numeric text.
	 */
	void ShowUI(){
		//使用者選定的排程
		if(Integer.valueOf(thisSch.Enable)==49){
			alertSW.setChecked(true);
		}else{
			alertSW.setChecked(false);
		}
		startPicker.setCurrentHour(Integer.valueOf(thisSch.StartHr));
		startPicker.setCurrentMinute(Integer.valueOf(thisSch.StartMin));
		stopPicker.setCurrentHour(Integer.valueOf(thisSch.StopHr));
		stopPicker.setCurrentMinute(Integer.valueOf(thisSch.StopMin));
		dTitle.setText(thisSch.Label);
		//重複天
		updateRepbtn();
	}
	
	/**
	 * Repeat is a bit mask in which bit i stands for day i of the schday array. For example, r=5
	 * sets bits 0 and 2, marks checkedRows[0] and [2], and builds " Xxx Yyy" with a leading space
	 * from the three-letter prefixes. total adds up the masked bits, so it equals r&0x7f.
	 */
	void updateRepbtn(){
		String daysText = "";
        int total=0;
        
        int r = Integer.valueOf(thisSch.Repeat);
        for(int i=0;i<7;i++){
			total += (1<<i)&r;
			if (((1<<i)&r) !=0){
				daysText = String.format("%s %s", daysText,initday(i).substring(0, 3));
				checkedRows[i] = true;
			}else
				checkedRows[i] = false;
		}

        // 0x7f means all seven bits are set, so the everyday text replaces the day list; a mask of
        // 0 shows the one-time text instead.
        if(total==0x7f) {daysText=getResources().getString(R.string.schdetail_everyday);}
        if(total==0x00) {daysText=getResources().getString(R.string.schdetail_one);}
        
        repeatdaybtn.setText(daysText);
	}

	void GetViewItemID() {
		rightbtn = (Button) findViewById(R.id.Rightbtn);
		backbtn = (Button) findViewById(R.id.Backbtn);
		thisTilte = (TextView) findViewById(R.id.Title);
		thisTilte.setText(getResources().getString(R.string.schlistdetail_modify));
		// The alpha byte is zero, so the save button's background is fully transparent.
		rightbtn.setBackgroundColor(0x00f0f0f0);
		rightbtn.setText(getResources().getString(R.string.save));
		
		alertSW = (ToggleButton)findViewById(R.id.AlertEnSW);
		startPicker=(TimePicker)findViewById(R.id.startPicker);
		stopPicker=(TimePicker)findViewById(R.id.stopPicker);
		dTitle=(EditText)findViewById(R.id.dtitle);
		repeatdaybtn=(Button)findViewById(R.id.repeatDay);
		schlab = (TextView)findViewById(R.id.schlabel);
	}

	void SetViewItemListener() {
		backbtn.setOnClickListener(backbtnOnClick);
		rightbtn.setOnClickListener(SavebtnOnClick);
		repeatdaybtn.setOnClickListener(new ButtonClickHandler());;
	}
	
	/**
	 * showDialog(0) goes through onCreateDialog; the Activity builds the managed dialog once and
	 * reuses it on later calls.
	 */
	public class ButtonClickHandler implements View.OnClickListener {
		public void onClick(View view) {
			showDialog(0);
			

		}

	}
    
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The builder is given checkedRows itself, so ticking an item updates that array directly.
		return new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.schdetail_every))			
		.setMultiChoiceItems(initday2(),checkedRows,new DialogSelectionClickHandler())
		.setPositiveButton(getResources().getString(R.string.btn01),
				new DialogButtonClickHandler()).create();
	}
	
	

	/**
	 * Left empty because the dialog already writes each tick into checkedRows.
	 */
	public class DialogSelectionClickHandler implements
			DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int clicked,
				boolean selected) {

		}
	}

	public class DialogButtonClickHandler implements
			DialogInterface.OnClickListener {
		/**
		 * Only the positive button refreshes the text; any other button leaves it unchanged.
		 */
		public void onClick(DialogInterface dialog, int clicked) {
			switch (clicked) {
			case DialogInterface.BUTTON_POSITIVE:
				printSelectedPlanets();
				break;
			}
		}
	}
 
	/**
	 * Rebuilds the button text from checkedRows by counting days: 7 shows the everyday text and 0
	 * shows the one-time text. thisSch.Repeat is not changed until save.
	 */
	protected void printSelectedPlanets() {
		String daysText = "";

		int total=0;
		for(int i=0;i<7;i++){
			if (checkedRows[i] == true){
				daysText = String.format("%s %s", daysText,initday(i).substring(0, 3));
				total++;
			}
		}

		if(total==7) {daysText=getResources().getString(R.string.schdetail_everyday);}
		if(total==0) {daysText=getResources().getString(R.string.schdetail_one);}
        
        repeatdaybtn.setText(daysText);
	}

	/**
	 * Reloads the string array on each call; an index outside the array throws.
	 */
	public String initday(int i) {
		String[] repeatday = getResources().getStringArray(R.array.schday);
		String getday = repeatday[i];
		return getday;
	}
	
	public String[] initday2(){
		String[] repeatday = getResources().getStringArray(R.array.schday);
		return repeatday;
	}
	
	View.OnClickListener backbtnOnClick = new View.OnClickListener() {
		public void onClick(View v) {	
			finish();
		}
	};	
	
	
	
	View.OnClickListener SavebtnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Minutes since midnight. For example, 7:30 gives 450.
			int startMinuteOfDay=startPicker.getCurrentHour()*60+startPicker.getCurrentMinute();
			int stopMinuteOfDay=stopPicker.getCurrentHour()*60+stopPicker.getCurrentMinute();
			
				
			// Stop must be strictly later than start. Equal times or an overnight span such as
			// 23:00 to 01:00 go to the error dialog, and the screen stays open.
			if(stopMinuteOfDay>startMinuteOfDay){
				//取設定時區
				TimeZone tz = TimeZone.getDefault();
		        // Raw offset in milliseconds with DST excluded, reduced by integer division. For
		        // UTC+8, 28800000/60/60/100 gives 80; for UTC+5:30, 19800000 gives 55.
		        thisSch.UTC = tz.getRawOffset()/60/60/100;
			
				if (alertSW.isChecked()){
					thisSch.Enable=String.format("%d", 49);
				}else{
					thisSch.Enable=String.format("%d", 48);
				}
				thisSch.StartHr=startPicker.getCurrentHour().toString();
				thisSch.StartMin=startPicker.getCurrentMinute().toString();
				thisSch.StopHr=stopPicker.getCurrentHour().toString();
				thisSch.StopMin=stopPicker.getCurrentMinute().toString();
				thisSch.Label=dTitle.getText().toString();

        		// Packs the ticked days back into a mask, for example rows 0 and 6 give 1+64=65.
        		int conv=0;
        		for(int i=0;i<7;i++)
        			if(checkedRows[i]) {
        			  conv += 1<<i;
        			}
        		thisSch.Repeat = String.format("%d",conv);
        		
        		int schen = Integer.valueOf(thisSch.Enable);
        		int schhr = Integer.valueOf(thisSch.StartHr);
        		int schhm = Integer.valueOf(thisSch.StartMin);
        		int scher = Integer.valueOf(thisSch.StopHr);
        		int schem = Integer.valueOf(thisSch.StopMin);
        		int scherepeat = Integer.valueOf(thisSch.Repeat);
        		
    			// Payload order is enable, start hour, start minute, stop hour, stop minute,
    			// repeat mask. Each value fits in one byte: hours up to 23, minutes up to 59, a
    			// mask up to 127, and enable 48 or 49.
    			byte[] set_schdata={(byte) schen, (byte) schhr, (byte) schhm, (byte) scher, (byte) schem, (byte) scherepeat};
    			
    			schedule_group=thisSch.ID;
    			// IDs "0" to "6" each select their own tempdata slot and characteristic. Any other
    			// ID sends nothing, but the screen still closes with RESULT_OK.
    			if((thisSch.ID).equals("0")){
    				stt_service.sch1_tempdata = set_schdata; // what the list and the bell show
    				// When read_flag is false, the value is set and then written at once through
    				// gattDevice.
    				if(stt_service.read_flag){
    					schset=true;
    					stt_service.sch1_characteristic.setValue(set_schdata);
    				}else{
	    				stt_service.sch1_characteristic.setValue(set_schdata);
	    				stt_service.gattDevice.writeCharacteristic(stt_service.sch1_characteristic);
    				}
    			}
    			else if((thisSch.ID).equals("1")){
    				// Same staging-or-writing rule as ID "0", on the second slot.
    				stt_service.sch2_tempdata = set_schdata;
    				if(stt_service.read_flag){
    					schset=true;
    					stt_service.sch2_characteristic.setValue(set_schdata);
    				}else{
	    				stt_service.sch2_characteristic.setValue(set_schdata);
	    				stt_service.gattDevice.writeCharacteristic(stt_service.sch2_characteristic);
    				}
    			}
    			else if((thisSch.ID).equals("2")){
    				stt_service.sch3_tempdata = set_schdata;
    				if(stt_service.read_flag){
    					schset=true;
    					stt_service.sch3_characteristic.setValue(set_schdata);
    				}else{
	    				stt_service.sch3_characteristic.setValue(set_schdata);
	    				stt_service.gattDevice.writeCharacteristic(stt_service.sch3_characteristic);
    				}
    			}
    			else if((thisSch.ID).equals("3")){
    				stt_service.sch4_tempdata = set_schdata;
    				if(stt_service.read_flag){
    					schset=true;
    					stt_service.sch4_characteristic.setValue(set_schdata);
    				}else{
	    				stt_service.sch4_characteristic.setValue(set_schdata);
	    				stt_service.gattDevice.writeCharacteristic(stt_service.sch4_characteristic);
    				}
    			}
    			else if((thisSch.ID).equals("4")){
    				stt_service.sch5_tempdata = set_schdata;
    				if(stt_service.read_flag){
    					schset=true;
    					stt_service.sch5_characteristic.setValue(set_schdata);
    				}else{
	    				stt_service.sch5_characteristic.setValue(set_schdata);
	    				stt_service.gattDevice.writeCharacteristic(stt_service.sch5_characteristic);
    				}
    			}
    			else if((thisSch.ID).equals("5")){
    				stt_service.sch6_tempdata = set_schdata;
    				if(stt_service.read_flag){
    					schset=true;
    					stt_service.sch6_characteristic.setValue(set_schdata);
    				}else{
	    				stt_service.sch6_characteristic.setValue(set_schdata);
	    				stt_service.gattDevice.writeCharacteristic(stt_service.sch6_characteristic);
    				}
    			}
    			else if((thisSch.ID).equals("6")){
    				// Same rule for the last slot, ID "6".
    				stt_service.sch7_tempdata = set_schdata;
    				if(stt_service.read_flag){
    					schset=true;
    					stt_service.sch7_characteristic.setValue(set_schdata);
    				}else{
	    				stt_service.sch7_characteristic.setValue(set_schdata);
	    				stt_service.gattDevice.writeCharacteristic(stt_service.sch7_characteristic);
    				}
    			}
    			
        		// The result intent carries no extras; only RESULT_OK reaches ScheduleVC.
        		Intent intent = new Intent(ScheduleDetailTabVC.this,
                        ScheduleVC.class);
        		setResult(RESULT_OK, intent);
                finish();

			}else{
				//顯示時段設定錯誤
				new AlertDialog.Builder(v.getContext())
				.setInverseBackgroundForced(true)
				.setIcon(R.drawable.info32x32)
				.setTitle(getResources().getString(R.string.schlistdetail_timer))
				.setMessage(getResources().getString(R.string.schlistdetail_timermsg))
				.setPositiveButton(getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							// Empty, so the button only dismisses the alert and the user can
							// adjust the pickers.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}
								).create().show();
			}//End..顯示時段設定錯誤
		}
	};
	
}
