/*
 * Shows the device's schedule list and sends changes back. SchLists is a static list shared with
 * ScheduleDetailTabVC, which edits entries in place, and with ScheduleVCAdapter, which draws it.
 * Each onResume makes a new ScheduleVCHandler, shows a progress dialog and requests the list
 * through DetailVC.m_commApis. The sync button, a saved edit and the socket-name button likewise
 * send a command and pass its packet id and the handler to AfterSendSchListCmd. The handler
 * redraws the time, name and rows on message type 1 and closes the progress dialog on each
 * message.
 */
package spm285.apower.smardodetail.Schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.api.CommApis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import spm285.apower.Constant;
import spm285.apower.smardodetail.DetailVC;

import stt.spm285.apower.R;

public class ScheduleVC extends Activity {

	/**
	 * Shared with the adapter and the detail screen; the adapter holds this same reference, so any
	 * change to it shows after notifyDataSetChanged.
	 */
	public static ArrayList<Sch> SchLists = new ArrayList<Sch>();
	ScheduleVCAdapter thisAdapter;
	ListView thislist;
	Typeface font;
	Typeface font2;
	Button syncBtn;
	Button ModifyBtn;
	TextView currtime;
	LinearLayout InputView;
	EditText thisSocketName;
	/**
	 * Number of repeat days, which is also the number of bits in a Repeat mask.
	 */
	public static final int repeatdayNum = 7;
	ScheduleVCHandler h;
	ProgressDialog psDialog;
	
	private Button rightbtn;
	private Button backbtn;
	private TextView thisTilte;
		
	AdapterView.OnItemClickListener listOnclick = new AdapterView.OnItemClickListener () {
		@Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ScheduleVC.this.getApplicationContext(), ScheduleDetailTabVC.class);
	            // The row position is the index into SchLists that the detail screen edits.
	            intent.putExtra("thisSchIndex", position);
	            ScheduleVC.this.startActivityForResult(intent,0 );
			}
	    };
	              
	View.OnClickListener syncbtnOnClick = new Button.OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(v.getContext())
			.setInverseBackgroundForced(true)
			.setIcon(R.drawable.info32x32)
			.setTitle(getResources().getString(R.string.schvc_change))
			.setMessage(getResources().getString(R.string.schvc_changemsg))
			.setPositiveButton(getResources().getString(R.string.btn01), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // Sends the whole SchLists together with the time string from nowUTC.
                    SyncTimeProc(nowUTC());	                       
				}
		    })
		    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
								
				}
			}).create().show();		
		}
	};
	
	/**
	 * The current time as UTC in the yyyy-MM-dd-HH:mm pattern, not as local time: what the device
	 * clock is set to.
	 */
	String nowUTC()
	{
		SimpleDateFormat df = new SimpleDateFormat(Sch.Apower_DateFormation);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date(System.currentTimeMillis()));
	}

	void SyncTimeProc(String dateStr)
	{
    	// The handler closes the dialog held in psDialog when a message arrives.
    	psDialog = ProgressDialog.show(ScheduleVC.this, getResources().getString(R.string.con_info), getResources().getString(R.string.con_msg));
        StringBuilder PacketID = DetailVC.m_commApis.SaveSchList(DetailVC.thisSmardo, dateStr, SchLists);
    	DetailVC.m_commApis.AfterSendSchListCmd(h, PacketID, SchLists, 1);
        
	}
	
	void DispSocketName()
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) InputView.getLayoutParams();
		// 100 dp in pixels for this screen, for example 200 px at density 2. The params object is
		// changed in place, before the first layout, since this is called from onCreate.
		int hh = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		params.height = hh;
		// Values other than 2, 3 and 4 keep the layout's own background.
		switch (DetailVC.thisSmardo.SelSocketCfg)
		{
		case 2:
			InputView.setBackgroundResource(R.color.ios_green);
			break;
		case 3:				
			InputView.setBackgroundResource(R.color.ios_yellow);
			break;
		case 4:				
			InputView.setBackgroundResource(R.color.holo_blue_bright);
			break;
		}
	}
	
	@Override
    protected void onResume()
    {
    	super.onResume();
		// new Handle.
		h = new ScheduleVCHandler();		
    	// show dialog (one still showing from an earlier resume is closed first).
		if (psDialog != null) psDialog.dismiss();
		psDialog = ProgressDialog.show(ScheduleVC.this, getResources().getString(R.string.con_info), getResources().getString(R.string.con_msg));
		// send cmd.(Background handle.)
		StringBuilder PacketID = DetailVC.m_commApis.GetSchList(DetailVC.thisSmardo);
		// onActivityResult runs before onResume. After an edit, the save therefore goes out
		// through the previous handler, and this request then reloads the list.
		DetailVC.m_commApis.AfterSendSchListCmd(h, PacketID, SchLists, 1);
    }
	
	View.OnClickListener backbtnOnClick = new Button.OnClickListener() {
        public void onClick(View v) {
            ScheduleVC.this.finish();
        }
    };
    
    View.OnClickListener ModifybtnOnClick = new Button.OnClickListener() {
        public void onClick(View v) {
        	// Counts bytes in the default charset (UTF-8 on Android), so a character outside ASCII
        	// counts two to four; 15 three-byte characters reach the 45-byte limit, and an empty
        	// name is rejected too.
        	int devnamelen = thisSocketName.getText().toString().getBytes().length;        	
        	if (devnamelen > 45 || devnamelen == 0)
        	{
        		thisSocketName.setTextColor(Color.RED);
        		SpannableString spannableString = new SpannableString("The length of Socket Name is too much or null !");
        		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), 0, spannableString.length(), 0);
        		Toast.makeText(ScheduleVC.this, spannableString, Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		SaveSkiName();
        	}
        }
    };
    
    void SaveSkiName()
	{
    	String thisname = thisSocketName.getText().toString();    		

    	psDialog = ProgressDialog.show(ScheduleVC.this, "Information", "Saving , please waiting...");
        StringBuilder PacketID = DetailVC.m_commApis.SaveSubSkiName(DetailVC.thisSmardo, thisname);
        DetailVC.m_commApis.AfterSendSchListCmd(h, PacketID, SchLists, 1);
    }
    
	
	void UIRefresh()
	{
		// Reads the static fields GetSysTime and GetSubSkiName of CommApis; this runs after a type
		// 1 message.
		showDateTime(CommApis.GetSysTime);
		thisAdapter.notifyDataSetChanged();
	}
	
	void showDateTime(String thisdate)
	{

		SimpleDateFormat df = new SimpleDateFormat(Sch.Apower_DateFormation);
		try {
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The device time is parsed as UTC, and df1 formats it in the phone's default zone
			// with a trailing space. On a ParseException, neither the time nor the socket name is
			// updated.
			Date dt = df.parse(thisdate); 
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm ");
			String dateStr = df1.format(dt);
			currtime.setText(dateStr);
			thisSocketName.setText(CommApis.GetSubSkiName);
		} catch (ParseException e) {				
			e.printStackTrace();
		}			
	}
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sch_schlist);
		// GetViewItemID must come first, since the adapter and the listeners use the views it
		// finds.
		GetViewItemID();
		SetViewItemAdapter();
		SetViewItemListener();
	}

	void SetViewItemAdapter()
	{
		// The adapter keeps the SchLists reference itself, not a copy.
		thisAdapter = new ScheduleVCAdapter(this, SchLists);				
		thislist.setAdapter(thisAdapter);
	}
	
	void GetViewItemID()
	{				
		font = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Medium.otf");
		font2 = Typeface.createFromAsset(getAssets(), "fonts/SanFranciscoText-Bold.otf");
		rightbtn = ( Button ) findViewById( R.id.Rightbtn );
		backbtn = ( Button ) findViewById( R.id.Backbtn );
		thisTilte = ( TextView ) findViewById( R.id.Title );
		thisTilte.setText(getResources().getString(R.string.schvc_list));
		rightbtn.setBackgroundColor(0xf0f0f0);
		rightbtn.setText("");
		syncBtn = (Button)findViewById(R.id.syncTime);
		currtime = (TextView)findViewById(R.id.CurrTime);
		InputView = (LinearLayout)findViewById(R.id.InputView);
		thisSocketName = (EditText)findViewById(R.id.thisSocketName);
		ModifyBtn = (Button)findViewById(R.id.ModifyBtn);
		
		// only this Smardo type shows the socket name input
		switch (Integer.valueOf(DetailVC.thisSmardo.SmardoType))
		{
			case Constant.SmardoType_PowerStrip:
			{
				DispSocketName();
			}
			break;
		}
		
		thislist = (ListView)findViewById(R.id.SchList);

		thisTilte.setTypeface(font);
		rightbtn.setTypeface(font);
		currtime.setTypeface(font);
		syncBtn.setTypeface(font2);
		
		backbtn.setBackgroundResource(R.drawable.btn_back);
		backbtn.setText("");
		ModifyBtn.setTypeface(font2);
		thisSocketName.setTypeface(font);
	}
	
	void SetViewItemListener()
	{
		backbtn.setOnClickListener(backbtnOnClick);
		syncBtn.setOnClickListener(syncbtnOnClick);
		thislist.setOnItemClickListener(listOnclick);
		ModifyBtn.setOnClickListener(ModifybtnOnClick);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Only a save from the detail screen returns RESULT_OK; back finishes with no result, so
		// nothing is sent.
		if (resultCode == Activity.RESULT_OK)
		{
	        final CommApis m_commApis = DetailVC.m_commApis;
	        // The list goes with the current time, as the sync sends it, not the device time read
	        // when the list was loaded.
	        StringBuilder PacketID = m_commApis.SaveSchList(DetailVC.thisSmardo, nowUTC(), SchLists);
	        DetailVC.m_commApis.AfterSendSchListCmd(h, PacketID, SchLists, 1);
		}
	}
	
	public class ScheduleVCHandler extends Handler
	{
		private String strMsg = "";	
		@Override
		public void handleMessage(Message msg)
		{
			// Only msg.what matters here; type 1 redraws the list.
			UpdateMsg(strMsg, msg.what);
			super.handleMessage(msg);
		}
		
		void UpdateMsg(String strMsg, int nMsgType)
		{
			if(strMsg != null)
			{
				switch(nMsgType)
				{
					// Any other message type only closes the progress dialog.
					case 1:
						UIRefresh();
						break;
				}	
							
				// Dialog.
				if (psDialog != null)
				{
					psDialog.dismiss();
				}
			}
		}
	}
}
