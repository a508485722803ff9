/*
 * Shows a list of the devices flagged for the control board, each row carrying that device's meter
 * records and totals for a chosen period: day, week, month or year. onCreate binds the list view
 * and inflater. Each onResume reloads the device list, shows placeholder rows at once, wires the
 * segment buttons, then starts a day load. onCheckedChanged works out the time range, shows one
 * progress dialog and runs getAllData on a worker thread. A main-thread Handler then dismisses the
 * dialog and hands the new rows to the adapter. SelDate is static, so the selected period is
 * shared by every Dashboard instance.
 */
package spm285.apower;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import spm285.apower.apower.MeterDB;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.smardodetail.DetailVC;
import spm285.apower.ui.segmented.SegmentedRadioGroup;

import stt.spm285.apower.R;


public class Dashboard  extends Activity implements RadioGroup.OnCheckedChangeListener{
	
	SmardoTypeField thisSmardo;
	SmardoTypeDB getDBs;
	
	/**
	 * Devices on the board, in row order: a clicked row's position indexes straight into this
	 * list, so it must stay aligned with the adapter's rows.
	 */
	private List<SmardoTypeField> AllSmardos;	  
	/**
	 * Adapter rows, one map per device, keyed title, selDate, smardo, chartType, selIVW and
	 * currMTDBs; rows from a finished load also carry xLabelStart and xLabelEnd.
	 */
	private List<Map<String, Object>> mData;
	
	chartAdapter	adapter;
	Handler			handler;
	ProgressDialog 	psDialog;
	
	Typeface 		font;
	Typeface 		font2;
	ListView 		thislist;		
	
	static int		SelIVW = 2;
	/**
	 * Selected period: 0 day, 1 week, 2 month, 3 year. It is static, so it outlives one activity
	 * instance.
	 */
	static int		SelDate = 0;
	/**
	 * Stays 0 throughout this class; it is only copied into each row.
	 */
	int				ChartType = 0;
	
	SegmentedRadioGroup segmentText;
	RadioButton 	_day;
	RadioButton 	_week;
	RadioButton 	_month;
	RadioButton 	_year;
	TextView 		title;
	/**
	 * The current time, formatted for the selected period; a device with no records keeps it as
	 * its start label.
	 */
	String 			XLabel;
	
	LayoutInflater inflater;
	Toast mToast;

	
	@Override
	public void onResume() {
		super.onResume();
		// The device list must be reloaded before the rows are built and before the click listener
		// can index into it.
		InitSmardotypesFromDB();
		// Rows with empty record lists let the list show straight away, before the slower load
		// fills them in.
		mData = getData();

		font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
		font2 = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Semibold.otf");
	    
		adapter = new chartAdapter(inflater.getContext(), mData);
        thislist.setAdapter(adapter);

        thislist.setOnItemClickListener(
        		new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				         // This works only because AllSmardos and the adapter rows are built in
				         // the same order.
				         thisSmardo = AllSmardos.get(position);
				         GotoSmardoDetail();
					}
				});
        
		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_4);

		
		_day = (RadioButton) findViewById(R.id.seg4_one);
		_week = (RadioButton) findViewById(R.id.seg4_two);
		_month = (RadioButton) findViewById(R.id.seg4_three);
		_year = (RadioButton) findViewById(R.id.seg4_four);

		_day.setTypeface(font2);
		_week.setTypeface(font2);
		_month.setTypeface(font2);
		_year.setTypeface(font2);
		segmentText.setOnCheckedChangeListener(null); // set by an earlier resume
		_day.setChecked(true); 
		_week.setChecked(false);
		_month.setChecked(false);
		_year.setChecked(false);
		// The listener is set after the day button is checked, so that checking it does not start
		// a second load beside this one: the two would share MeterDBOperate's one DB handle.
		segmentText.setOnCheckedChangeListener(this);
		// Calling the handler directly with the day button's id runs the day load exactly once.
		this.onCheckedChanged(segmentText, R.id.seg4_one); 

        title = (TextView) findViewById(R.id.title3);
        title.setTypeface(font);

	}
	
	
	@Override
	protected void onDestroy() {
		// A load still running when the screen goes must not leave its dialog behind.
		if (psDialog != null) {
			psDialog.dismiss();
			psDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		thislist = (ListView)findViewById(R.id.DHBLView);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	/**
	 * Opens the detail screen for the device last clicked, with request code 0. Returning here
	 * runs onResume, which reloads everything.
	 */
	void GotoSmardoDetail() 	{
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),DetailVC.class);
		intent.putExtra("Asmardo", thisSmardo);
		startActivityForResult(intent,0);
	}

	
	/**
	 * Rebuilds the device list from SmardoTypesDB, keeping only rows whose ShowInCtrlboard is
	 * 'YES', sorted by DevName descending.
	 */
	void InitSmardotypesFromDB() {
		
		if ( AllSmardos != null) {
			synchronized (AllSmardos) { // a load still running copies it under the same lock
				// Emptying the old list in place leaves a running load a consistent copy; the
				// fresh list then replaces the reference.
				AllSmardos.clear();
			}
		}
		getDBs = new SmardoTypeDB();
		getDBs.LoadSmardoTypeDB();
		AllSmardos =	getDBs.getAllSmardoTypesDatabySQLstr(
				"SELECT * FROM SmardoTypesDB" + 
						" WHERE ShowInCtrlboard='YES'" +
						" ORDER BY DevName DESC");
	}

	
	/**
	 * Builds the placeholder rows: the same keys as getAllData, but with empty record lists and no
	 * axis labels.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < AllSmardos.size(); i++) {
			SmardoTypeField thisSmardo = AllSmardos.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", thisSmardo.DevName);	
			map.put("selDate", SelDate);		
			map.put("smardo", thisSmardo);
			map.put("chartType", ChartType);		
			// SmardoType is parsed as a decimal integer. The air-filter type gets selIVW 0 and
			// every other type gets 2.
			switch (Integer.valueOf(thisSmardo.SmardoType)) {			
			case Constant.SmardoType_YingRuiAirFilter:
				map.put("selIVW", 0);	
				break;
			default:
				map.put("selIVW", 2);	
				break;
			}

			List<MeterDB> currMTDBs = new ArrayList<MeterDB>();
			map.put("currMTDBs", currMTDBs);
			
			
			list.add(map);
			}

		
		return list;
	}

	
	/**
	 * Runs on the worker thread. For each device it opens that device's meter database by UUID,
	 * reads the records in range, derives the axis labels and fills in the totals.
	 */
	private synchronized List<Map<String, Object>> getAllData(String today, String lastday, String XLabel ) {
		// One load at a time: they share MeterDBOperate's DB handle and totals. Each works on its
		// own copy of the device list, which a resume refills.
		List<SmardoTypeField> AllSmardos;
		synchronized (this.AllSmardos) {
			AllSmardos = new ArrayList<SmardoTypeField>(this.AllSmardos);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < AllSmardos.size(); i++) {
			SmardoTypeField thisSmardo = AllSmardos.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", thisSmardo.DevName);	
			map.put("selDate", SelDate);			
			map.put("smardo", thisSmardo);
			map.put("chartType", ChartType);		
			switch (Integer.valueOf(thisSmardo.SmardoType)) {			
			case Constant.SmardoType_YingRuiAirFilter:
				map.put("selIVW", 0);	
				break;
			default:
				map.put("selIVW", 2);	
				break;
			}
			
			MeterDBOperate SmardoDBCtrl = new MeterDBOperate();
			SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);

			 // The bounds are 13-character yyyy-MM-dd-HH strings. They are compared as strings
			 // with the first 13 characters of RecTime, so the range is whole hours, inclusive at
			 // both ends.
			 String sqlStr =	 String.format("SELECT * FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);
			 List<MeterDB> currMTDBs = SmardoDBCtrl.getAllMeterDatabySQLStr(sqlStr);
			 
			 map.put("currMTDBs", currMTDBs);

			 String XLabel_start = XLabel;
			 String XLabel_end ="";
			 String _DF = "MM/dd";
			    // Picks the label format for the period. An unexpected SelDate keeps MM/dd.
			    switch (SelDate) {
			    case 0:  
			    	_DF = "MM/dd HH:mm";
			    	break;
			    case 1:  
			    	_DF = "MM/dd";
			    	break;
			    case 2:  
			    	_DF = "MM/dd";
			    	break;
			    case 3:  
			    	_DF = "yyyy/MM";
			    	break;
			    }
			 // Records are newest first, so the start label comes from the newest record and the
			 // end label from the oldest. With no records, the start stays at XLabel and the end
			 // stays empty.
			 if (currMTDBs.size() > 0) {
				 MeterDB LastMT = currMTDBs.get(currMTDBs.size()-1);
				 XLabel_end  = Constant.TranslateDateTime(LastMT.RecTime, _DF);
				 MeterDB FirstMT = currMTDBs.get(0);
				 XLabel_start  = Constant.TranslateDateTime(FirstMT.RecTime, _DF);
			 }
			 System.out.println("Dashboard  getAllData ["+i+"]:" + thisSmardo.UUID +  ", "+XLabel_start+" To "+XLabel_end);
			 map.put("xLabelStart", XLabel_start);
			 map.put("xLabelEnd", XLabel_end);
			 
			 // Sums D5, cast to an integer, over the same hour range.
			 sqlStr =	
					 String.format("SELECT SUM(CAST(D5 as integer) ) AS TOTAL FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);

 				 thisSmardo.TotD5 = SmardoDBCtrl.GetQuery(sqlStr);
				 // These totals are read from MeterDBOperate's static fields straight after
				 // GetQuery, while this method still holds its lock. They are written into the
				 // device objects themselves, which the row's smardo entry also refers to.
				 thisSmardo.TotD3 = MeterDBOperate.TotD3;
				 thisSmardo.TotD1 = MeterDBOperate.TotD1;
				 thisSmardo.TotMIN = MeterDBOperate.TotMIN;
				 thisSmardo.MaxD3 = MeterDBOperate.MaxD3;
				 
				 System.out.println("getAsmardo.TotD5++++++++++++++"+thisSmardo.TotD5);
			 
			list.add(map);
			}

		return list;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The bounds use UTC at hour precision, while the XLabel formatters use the default zone.
		// Example: the week button moves c back 6 days at the same hour, so the range spans seven
		// calendar days, today included.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar c = Calendar.getInstance();
		String today =   df.format(c.getTime());

		// For any other group or id, c is not moved, so lastday equals today: a one-hour window,
		// with SelDate and XLabel left unchanged.
		if (group == segmentText) {
			if (checkedId == R.id.seg4_one) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
				XLabel = sdf.format(c.getTime());
				SelDate = 0;
				c.add(Calendar.DATE, -1);
			} else if (checkedId == R.id.seg4_two) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
				XLabel = sdf.format(c.getTime());
				SelDate = 1;
				c.add(Calendar.DATE, -6);
			} else if (checkedId == R.id.seg4_three) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
				XLabel = sdf.format(c.getTime());
				SelDate = 2;
				c.add(Calendar.MONTH, -1);
			} else if (checkedId == R.id.seg4_four) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
				XLabel = sdf.format(c.getTime());
				SelDate = 3;
				c.add(Calendar.YEAR, -1);
			}
			
		}
		String lastday =  df.format(c.getTime());

		String sqlStr =	 String.format("SELECT * FROM MeterDB WHERE substr(RecTime,1,13) <= '%s' AND substr(RecTime,1,13) >= '%s' ORDER BY RecTime DESC ", today, lastday);

		 
		// Only one dialog is shown. A tap during a load reuses it, and the first load to finish
		// dismisses it.
		if (psDialog == null) {
              psDialog = ProgressDialog.show(Dashboard.this, getResources().getString(R.string.con_info),
                      getResources().getString(R.string.con_msg) );
         }
		 
		// Created on the main thread, so it binds to the main looper and handleMessage runs on the
		// UI thread. Each call replaces the field, and the worker reads the field when it sends.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (psDialog != null) {
				 psDialog.dismiss();
				 psDialog = null;
				}
				// The worker replaced mData just before sending this message.
				adapter.updatData(mData);
				adapter.notifyDataSetChanged(); 
				super.handleMessage(msg);
				}
			}
		};

		Thread DrawchartTHX = new Thread(){
		public void run() {
			// today and lastday are captured locals, but XLabel here is the field, read when the
			// thread runs.
			mData = getAllData(today, lastday, XLabel);
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
		};
		DrawchartTHX.start();

	}

}
