/*
 * Runs a three-tile dashboard. The first tile loads saved cameras and opens live view for the
 * first device, while the second and third open a TUTK session through CommApis and show either
 * voltage or temperature. floor_flag records the active tile, and a click on another tile first
 * ends the current one with quit or plug_quit. For tiles two and three, initTUTKproc starts the
 * connection and onAfterRunit, when connected, schedules TimeUpdateIVW, whose commands are handed
 * detailhandler, where message 1 calls updateThisViewInfo on the main thread. Back, onDestroy and
 * onResume also end the active tile.
 */
package com.tutk.P2PCam264;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.Timer;
import java.util.TimerTask;

import spm285.apower.Constant;
import spm285.apower.SttMsgHandler;
import spm285.apower.sensor.CloudSnowView;
import spm285.apower.sensor.CloudSunView;
import spm285.apower.sensor.CloudView;
import com.tutk.api.CommApis;
import spm285.apower.sensor.SmardoTypeField;
import spm285.apower.sensor.SunView;
import spm285.apower.sensor.WindView;

import stt.spm285.apower.R;

@SuppressLint("NewApi")
public class dashboard_test extends Activity implements IRegisterIOTCListener, SttMsgHandler.AfterRun{
	
	private Timer timer;
	private ArcProgress arcProgress;
	/**
	 * Static, so the device record taken from the launching intent's Asmardo extra is visible
	 * through the class. It is null until initTUTKproc runs while online.
	 */
	public static SmardoTypeField thisSmardo;
	ImageView oneimg;
	LinearLayout twolay, threelay;
	TextView temp;
	SunView sunIcon;
	CloudSunView cloudSunIcon;
	CloudView cloudIcon;
	WindView windIcon;
	CloudSnowView cloudSnowIcon;
	/**
	 * Static CommApis for the active TUTK tile; it is replaced on each new connection and stopped
	 * by plug_quit.
	 */
	public static CommApis m_commApis = null;
	SttMsgHandler msgHandler;
	/**
	 * True only after onAfterRunit sees this screen's connection succeed; updateThisViewInfo draws
	 * nothing while it is false.
	 */
	boolean TUTKConnecting = false;
	Boolean InitEntry = false;
	/**
	 * Stays false until the first reading is drawn; until then TimeUpdateIVW repeats meter polling
	 * instead of rotating through its commands.
	 */
	Boolean FinishupdateThisViewInfo = false;
	LayoutInflater thisinflater;
	/**
	 * Rotation slot for TimeUpdateIVW, kept between 0 and 3.
	 */
	int GetIndex = 0;
	/**
	 * plug_quit sets both pause flags so timer ticks that still fire send no rotation commands;
	 * each TUTK tile click clears them again.
	 */
	boolean UpdatePause = false;
	boolean GetELPause = false;
	private DetailHandler detailhandler;
	String currVol = "110V";
	String currW = "0.00W";
	/**
	 * Latest voltage from toCurrV, the target the arc animation in DetailHandler climbs toward.
	 */
	double showv;
	ProgressBar twopro, threepro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtime);
		oneimg = (ImageView) findViewById(R.id.img);
		twolay = (LinearLayout) findViewById(R.id.twolay);
		threelay = (LinearLayout) findViewById(R.id.threelay);
		// The three tile listeners share floor_flag to decide which earlier connection to close
		// before starting their own.
		oneimg.setOnClickListener(onefloor_event);
		twolay.setOnClickListener(twofloor_event);
		threelay.setOnClickListener(threefloor_event);
		sunIcon = (SunView) findViewById(R.id.weatherimg1);
		cloudSunIcon = (CloudSunView) findViewById(R.id.weatherimg2);
		cloudIcon = (CloudView) findViewById(R.id.weatherimg3);
		windIcon = (WindView) findViewById(R.id.weatherimg4);
		cloudSnowIcon = (CloudSnowView) findViewById(R.id.weatherimg5);
		temp = (TextView) findViewById(R.id.temptxt);
		arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
		timer = new Timer();
		twopro = (ProgressBar) findViewById(R.id.two_pro);
		threepro = (ProgressBar) findViewById(R.id.three_pro);
	}
	
	View.OnClickListener onefloor_event = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Leaving a TUTK tile closes its session before cameras are started.
			if(floor_flag == 2 || floor_flag == 3)
				plug_quit();
			// initcam fills DeviceList from the database only when CameraList is empty, so on a
			// first visit the size check below already sees the loaded devices.
			initcam();
			// Only the first saved device is opened; its fields travel to LiveViewActivity as
			// bundle extras.
			if(MainActivity.DeviceList.size() > 0){
					Bundle bundle = new Bundle();
					bundle.putString("dev_uid", MainActivity.DeviceList.get(0).UID);
					bundle.putString("dev_uuid", MainActivity.DeviceList.get(0).UUID);
					bundle.putString("dev_nickname", MainActivity.DeviceList.get(0).NickName);
					bundle.putString("conn_status", MainActivity.DeviceList.get(0).Status);
					bundle.putString("view_acc", MainActivity.DeviceList.get(0).View_Account);
					bundle.putString("view_pwd", MainActivity.DeviceList.get(0).View_Password);
					bundle.putInt("camera_channel", MainActivity.DeviceList.get(0).ChannelIndex);
						
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(dashboard_test.this, LiveViewActivity.class);

					startActivityForResult(intent, 1);
					// Marks live view as active so onResume disconnects the cameras when the user
					// returns from LiveViewActivity.
					floor_flag = 1;
			}
		}
	};
	
	View.OnClickListener twofloor_event = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Clicking this tile while it is already active closes nothing, and initTUTKproc then
			// does nothing because msgHandler is still set.
			if(floor_flag == 1){
				quit();
			}else if(floor_flag == 3){
				plug_quit();
			}
			// The spinner stays visible until updateThisViewInfo draws the first reading.
			twopro.setVisibility(View.VISIBLE);
			UpdatePause = false;
			GetELPause = false;
			thisinflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			isOnline();
			// Created here on the main thread, so messages handled through this Handler run where
			// views may be changed.
			detailhandler = new DetailHandler();
			// Must be set before initTUTKproc, which picks the connection string from it.
			floor_flag = 2;
			initTUTKproc();
		}
	};
	
	
	View.OnClickListener threefloor_event = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(floor_flag == 1)
				quit();
			else if(floor_flag == 2)
				plug_quit();
			threepro.setVisibility(View.VISIBLE);
			UpdatePause = false;
			GetELPause = false;
			thisinflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			isOnline();
			detailhandler = new DetailHandler();
			// Same sequence as the second tile, but floor_flag 3 makes initTUTKproc pass the other
			// connection string and updateThisViewInfo show temperature.
			floor_flag = 3;
			initTUTKproc();
		}
	};
	
	/**
	 * On a first run reads at most four saved devices: "_id LIMIT 4" goes in as the order clause,
	 * so rows are sorted by _id and limited. Each row becomes a MyCamera that is connected,
	 * started on channel 0 and sent four setup requests, plus a DeviceInfo added to DeviceList.
	 * The ongoing notification is posted on every call.
	 */
	private void initCameraList(boolean bFirstTime) {
		if (bFirstTime) {
			SQLiteDatabase db = new DatabaseManager(this).getReadableDatabase();
			Cursor cursor = db.query("device", new String[] { "_id", "dev_nickname", "dev_uid", "dev_name", "dev_pwd",
					"view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard" },
					null, null, null, null, "_id LIMIT 4");
			while (cursor.moveToNext()) {
				long db_id = cursor.getLong(0);
				String dev_nickname = cursor.getString(1);
				String dev_uid = cursor.getString(2);
				String view_acc = cursor.getString(5);
				String view_pwd = cursor.getString(6);
				int event_notification = cursor.getInt(7);
				int channel = cursor.getInt(8);
				byte[] bytsSnapshot = cursor.getBlob(9);
				int ask_format_sdcard = cursor.getInt(10);
				// A null or empty blob leaves the snapshot null instead of being decoded.
				Bitmap snapshot = (bytsSnapshot != null && bytsSnapshot.length > 0) ? DatabaseManager.getBitmapFromByteArray(bytsSnapshot) : null;

				MyCamera camera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
				DeviceInfo dev = new DeviceInfo(db_id, camera.getUUID(), dev_nickname, dev_uid, view_acc, view_pwd, "",
						event_notification, channel, snapshot);
				// Stored as an int, so only the value 1 turns the format-card tip on.
				dev.ShowTipsForFormatSDCard = ask_format_sdcard == 1;
				MainActivity.DeviceList.add(dev);

				// This activity becomes the camera listener, but all its receive methods are
				// empty.
				camera.registerIOTCListener(this);
				camera.connect(dev_uid);
				camera.start(0, view_acc, view_pwd);
				// Each request type code is sent with the body built by the request class beside
				// it, after start on channel 0.
				camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				camera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				camera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
				camera.LastAudioMode = 1;
				MainActivity.CameraList.add(camera);
			}
			cursor.close();
			db.close();
		}

		String notify;
		// With no cameras the text names the app; otherwise ntfCameraRunning is formatted with the
		// count, e.g. 3 for three cameras.
		if (MainActivity.CameraList.size() == 0)
			notify = String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name).toString());
		else
			notify = String.format(getText(R.string.ntfCameraRunning).toString(), MainActivity.CameraList.size());
		startOnGoingNotification(notify);
	}
	
	/**
	 * All camera callbacks below are empty, so frames, IO control replies and session changes are
	 * ignored on this screen.
	 */
	@Override
	public void receiveChannelInfo(Camera arg0, int arg1, int arg2) {
		
	}
	
	@Override
	public void receiveFrameData(Camera arg0, int arg1, Bitmap arg2) {
		
	}
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera arg0, int arg1, byte[] arg2, int arg3, int arg4, byte[] arg5, boolean arg6,int arg7) {
		
	}
	
	@Override
	public void receiveFrameInfo(Camera arg0, int arg1, long arg2, int arg3, int arg4, int arg5, int arg6) {
	    
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
	}
	
	@Override
	public void receiveSessionInfo(Camera arg0, int arg1) {
		
	}
	
	/**
	 * Posts notification id 0 as an ongoing event; tapping it reopens this activity with
	 * FLAG_ACTIVITY_SINGLE_TOP, reusing an instance already on top. Any exception is printed and
	 * swallowed so the screen keeps running.
	 */
	private void startOnGoingNotification(String Text) {
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		try 
		{
			Intent intent = new Intent(this, dashboard_test.class);
			/* 注意此处的标志位 */
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			CharSequence from = getText(R.string.app_name);
			Notification n = new Notification(R.drawable.nty_app,
					String.format(getText(R.string.ntfAppRunning).toString(),
					getText(R.string.app_name).toString()), 0);
			n.setLatestEventInfo(this, from, Text, pIntent);
			n.flags |= Notification.FLAG_ONGOING_EVENT;
			nm.notify(0, n);
		}
		catch(Exception e) {e.printStackTrace();}
	}
    
	public void initcam(){
		// MyCamera.init must run before initCameraList builds or connects any camera; quit
		// reverses it with MyCamera.uninit.
		MyCamera.init();
		// A non-empty CameraList means cameras were already loaded, so only the notification is
		// refreshed.
		boolean bFirstTime = (MainActivity.CameraList.size() > 0) ? false : true;
		initCameraList(bFirstTime);
		
		// Requests push registration, passing a broadcast PendingIntent under "app" and a sender
		// value under "sender".
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		intent.putExtra("sender", "YOUR_SENDER_ID");
		intent.setPackage("com.google.android.gsf"); // the push registration service; services take explicit intents
		startService(intent);
					
		// Marks the main screen active in shared state; onStart sets it again while onStop and
		// onDestroy clear it.
		DatabaseManager.n_mainActivity_Status = 1;
	}
	
	@Override
	protected void onDestroy() {
		DatabaseManager.n_mainActivity_Status = 0;
		// A plug or sensor tile still connected stops with the screen when Back did not stop it.
		if((floor_flag == 2 || floor_flag == 3) && msgHandler != null)
			plug_quit();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		DatabaseManager.n_mainActivity_Status = 1;
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		DatabaseManager.n_mainActivity_Status = 0;
		super.onStop();
	}
	
	/**
	 * Ends the camera tile: cancels notification ids 0 and 1, disconnects and unregisters each
	 * camera, and only then calls MyCamera.uninit.
	 */
	private void quit(){
		stopOnGoingNotification();
		for(MyCamera camera : MainActivity.CameraList) 
		{
			camera.disconnect();
			camera.unregisterIOTCListener(this);
		}
		System.out.println("kill process");
        MyCamera.uninit();
	}
	
	private void stopOnGoingNotification() {
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
		nm.cancel(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes whichever tile is active before the key is passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(floor_flag == 1)
				quit();
			else if(floor_flag == 2)
				plug_quit();
			else if(floor_flag == 3)
				plug_quit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Connecting counts as online, so a network still coming up lets initTUTKproc proceed.
	 */
	public boolean isOnline(){ 
	     ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
	     NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
	     return (networkInfo != null && networkInfo.isConnectedOrConnecting()); 
	} 
	
	/**
	 * Builds a connection only when online and no msgHandler exists; plug_quit nulls msgHandler so
	 * a later tile click reconnects. Offline it calls onAfterRunit at once, which with no handler
	 * leaves TUTKConnecting false.
	 */
	public void initTUTKproc(){
		if (isOnline()){
			if(msgHandler==null){
				msgHandler = new SttMsgHandler(this);
				msgHandler.SttConnHandlerSetting(thisinflater);
				
				thisSmardo = new SmardoTypeField();
				// thisSmardo ends up as the launching intent's Asmardo extra, or null when that
				// extra is absent.
				thisSmardo = (SmardoTypeField) getIntent().getSerializableExtra("Asmardo");
	
				m_commApis = new CommApis();
				m_commApis.initSmardoData(thisSmardo);
				// The tile number selects the fixed connection string given to TUTKConn;
				// msgHandler was built with this activity as its AfterRun.
				if(floor_flag == 2)
					m_commApis.TUTKConn(msgHandler, "CU4NH1MYUGA6HH9WS8ZJ");
				else if(floor_flag ==3)
					m_commApis.TUTKConn(msgHandler, "EUJ5L9X6LSUPGH9WW8N1");
					
			}
		}else 
			onAfterRunit();
	}

	@Override
	public void onAfterRunit() {
		Log.e("DetailVC"," onAfterRunit");
		// An interrupt marks the connection as failed whatever ConnectStatus says.
		if(SttMsgHandler.interruptit==SttMsgHandler.Stt_Conn_STATUS_Interrupt){
        	TUTKConnecting = false;
        }else{
        	if (CommApis.ConnectStatus==SttMsgHandler.Stt_Conn_STATUS_OK && msgHandler != null) {	// this screen's own connection, not one left offline
        		TUTKConnecting = true;
        		// Only one timer per connection: the first tick waits 600 ms, later ticks follow
        		// Constant.IVWUpdateTime, and plug_quit cancels and nulls it so the next
        		// connection gets a fresh one.
        		if(detailVCTimer==null){
	            	detailVCTimer = new Timer();
			        detailVCTimer.schedule(new TimeUpdateIVW(), 600, Constant.IVWUpdateTime);
	        		InitEntry = true;
        		}
        		// Sent on every successful callback, even when the timer already exists.
        		GetInitStatusCMD(); //拿資料
	        }
	        else
	        	TUTKConnecting = false;
        }
		// thisSmardo is null when no connection was set up yet (offline) or the extra was missing.
		if (thisSmardo != null)
			thisSmardo.TUTKConnecting = TUTKConnecting;
	}
	
	Timer detailVCTimer;
	/**
	 * Runs on the timer thread. Once the first reading is drawn, GetIndex advances before the
	 * switch, so from 0 the ticks go 1 meter data, 2 EL data, 3 nothing, then 4 wraps to 0 for the
	 * next record, a four-tick cycle.
	 */
	class TimeUpdateIVW extends TimerTask {
		public void run() {
			if(FinishupdateThisViewInfo == false){
				StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
				m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo,1);
			}else{
				GetIndex++;
				if (GetIndex>3) GetIndex=0;
				System.out.println("UpdatePauseUpdatePauseUpdatePause+++++++++++++++++++++"+String.valueOf(UpdatePause));
				switch(GetIndex)//按循環輪流
				  {
					case 0: //NextMTDBRec
						// The pause flags let plug_quit silence ticks that still fire after the
						// tile is left.
						if (UpdatePause==false){
						  StringBuilder PacketID = m_commApis.CMD_NextMTDBRec(thisSmardo);
						  m_commApis.AfterGetNextMTDBRec(detailhandler, PacketID, thisSmardo,1);
						}
					break;
					case 1:  //GetMeterData
						if (UpdatePause==false){
							StringBuilder PacketID = m_commApis.GetMeterData(thisSmardo);
							m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo,1);
						}
					break;
					case 2: //GetELData
						if (GetELPause==false){
							StringBuilder PacketID = m_commApis.GetELProcess(thisSmardo);
							m_commApis.AfterGetELData(detailhandler, PacketID, thisSmardo,1);
						}
					break;
					default:
					break;
				}
			}
		}
	}
	
	/**
	 * Sends the initial status request, with its reply handled through detailhandler like the
	 * meter polling.
	 */
	void GetInitStatusCMD()
	{	
		StringBuilder PacketID = m_commApis.GetInitStatus(thisSmardo);			
		m_commApis.DetailGetMeterData(detailhandler, PacketID, thisSmardo,1);
	}
	
	/**
	 * Runs for message 1. Draws nothing until connected and CurrI has a value, and reads
	 * thisSmardo, so it must be set. The first draw sets FinishupdateThisViewInfo, switching
	 * TimeUpdateIVW to its rotation.
	 */
	void updateThisViewInfo(){
		if(TUTKConnecting && thisSmardo.CurrI != null){
			if(floor_flag ==2 ){
				twopro.setVisibility(View.INVISIBLE);
				UpdateMeter(); //更新頁面 電值
			}else if(floor_flag == 3){
				threepro.setVisibility(View.INVISIBLE);
				update_temp();
			}
			if(FinishupdateThisViewInfo==false){
				FinishupdateThisViewInfo = true;
			}	    
		}
	}
	
	/**
	 * Stores the voltage as the arc target, calls toCurrW, then posts message 22 for one arc step;
	 * reached from message 1, the new Handler binds to the main thread.
	 */
	void UpdateMeter(){
		showv = thisSmardo.toCurrV();
		thisSmardo.toCurrW();
		new DetailHandler().sendEmptyMessage(22);
	}
	
	/**
	 * Message 1 refreshes the active tile and message 22 steps the voltage arc.
	 */
	public class DetailHandler extends Handler {
		private String strMsg="";
		public void handleMessage(Message msg) {   
			DetailupdateMsg(strMsg,msg.what);
			super.handleMessage(msg);   
		}
		void DetailupdateMsg(String strMsg,int nMsgType ){
			
			if (strMsg!=null)
			{
				
				switch (nMsgType)
				{
				case 1:
					updateThisViewInfo();
					break;  
				case 22:
					// Each message 22 adds 30 to circle and caps the shown value at showv; circle
					// is never reset, so with showv 110 successive messages show 30, 60, 90, then
					// 110, and every later one shows 110.
					circle+=30;
					if(circle <(int)showv)
						arcProgress.setProgress(circle);
					else
						arcProgress.setProgress((int)showv);
				}
				
			}
		}
	}
	
	int circle;
	/**
	 * Active tile: 0 none, 1 camera live view, 2 voltage tile, 3 temperature tile; it decides
	 * which teardown runs.
	 */
	int floor_flag;
	
	/**
	 * Ends a TUTK tile: pauses timer commands, detaches and drops msgHandler so initTUTKproc
	 * reconnects next time, stops the session and then the P2P layer, and cancels the timer.
	 */
	public void plug_quit(){
		UpdatePause = true;
		GetELPause = true;
		if (msgHandler != null)
			msgHandler.SetAfterRunitTonull();
		msgHandler = null;
		if(m_commApis!=null)
		{
			m_commApis.stopSess();
			m_commApis.unP2pInit();
		}
		// Nulling the timer lets the next successful onAfterRunit schedule a new one.
		if (detailVCTimer != null) {
			detailVCTimer.cancel();
			detailVCTimer = null;
		}	
	}
	TextView getv, getw;
	/**
	 * A reading of -404, or zero for both values, skips the update. E.g. 23.46 and 61.7 show as
	 * "23.5℃   62%". The icon follows calssdFloat: 80 and up sun, 75 to 80 cloud and sun, 59 to
	 * under 75 cloud, 39 to under 59 wind, under 39 cloud and snow; at exactly 80 both first tests
	 * pass and the later wins.
	 */
	public void update_temp(){
		double gettemp = thisSmardo.toAPD2double();
		double getHumidity = thisSmardo.toAPD3double();
		float ssd = (float)thisSmardo.calssdFloat();
		String gt = String.format("%2.1f", gettemp);
		if(gettemp != 0 || getHumidity != 0)
	    	if(gettemp != -404){
	    		String Tempsym = String.format("%2.1f", gettemp);
	    		if(getHumidity != -404){
	    			String Humisym = String.format("%2.0f%%", getHumidity)+"";
	    			String THShow = String.format("%s%s%s", Tempsym,"\u2103   ",Humisym);
	    			temp.setText(THShow);
	    			if(ssd >= 80){
						sunIcon.setVisibility(View.VISIBLE);
						cloudSunIcon.setVisibility(View.GONE);
						cloudIcon.setVisibility(View.GONE);
						windIcon.setVisibility(View.GONE);
						cloudSnowIcon.setVisibility(View.GONE);
					}if(ssd >= 75 && ssd <= 80){
						cloudSunIcon.setVisibility(View.VISIBLE);
						sunIcon.setVisibility(View.GONE);
						cloudIcon.setVisibility(View.GONE);
						windIcon.setVisibility(View.GONE);
						cloudSnowIcon.setVisibility(View.GONE);
					}if(ssd >= 59 && ssd < 75){
						cloudIcon.setVisibility(View.VISIBLE);
						cloudSunIcon.setVisibility(View.GONE);
						sunIcon.setVisibility(View.GONE);
						windIcon.setVisibility(View.GONE);
						cloudSnowIcon.setVisibility(View.GONE);
					}if(ssd >= 39 && ssd < 59){
						windIcon.setVisibility(View.VISIBLE);
						cloudSunIcon.setVisibility(View.GONE);
						cloudIcon.setVisibility(View.GONE);
						sunIcon.setVisibility(View.GONE);
						cloudSnowIcon.setVisibility(View.GONE);
					}
					if(ssd < 39){
						cloudSnowIcon.setVisibility(View.VISIBLE);
						cloudSunIcon.setVisibility(View.GONE);
						cloudIcon.setVisibility(View.GONE);
						windIcon.setVisibility(View.GONE);
						sunIcon.setVisibility(View.GONE);
					}
	    		}
	    	}
	} 
	
	@Override
	protected void onResume() {
		// Returning from LiveViewActivity disconnects the cameras and resets the tile to none, so
		// cameras stay connected only while live view is open.
		if(floor_flag == 1){
			quit();
			floor_flag = 0;
		}
		super.onResume();
	}
	
}
