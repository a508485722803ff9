/*
 * Connects to a Bluetooth LE device and reads its on/off, voltage, watt, current, kWh, clock,
 * schedule, timer and passkey characteristics in a fixed chain. It also writes the user changes
 * that UI classes flag. The GATT callback does most of the work: each finished read issues either
 * the next read in the chain or a pending write, and each write ends with an on/off read, which
 * restarts the chain, unless oad_flag is 1. Raw bytes and decoded readings sit in static fields
 * shared with spmDetailVC, ScheduleVC, ScheduleDetailTabVC, TimerVC and NameSettingVC, whose
 * static flags choose which write goes out. A second path has Meter_Task queue characteristic
 * names in CMDQINs and bleread execute one each second, and it needs onServicesDiscovered to have
 * filled the handles first.
 */
package spm285.apower.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * All state and behaviour are static, so callers use the class members directly rather than a
 * bound instance.
 */
public class stt_service extends Service {
	static final String TAG = "STT_Bluetooth";

	/**
	 * The main service: every metering, schedule, timer, clock and passkey characteristic is
	 * looked up in it during discovery.
	 */
	public static UUID serviceUUID   =       UUID.fromString("f000aa00-0008-edff-8000-000000000000");
	/**
	 * The second service looked up in discovery, which holds the imagetype and imageblock
	 * characteristics.
	 */
	public static UUID fwserviceUUID =       UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	static UUID onoffUUID      =       UUID.fromString("f000aa01-0008-edff-8000-000000000000");
	static UUID voltageUUID  =   UUID.fromString("f000aa02-0008-edff-8000-000000000000");
	static UUID currentUUID     =    UUID.fromString("f000aa03-0008-edff-8000-000000000000");
	static UUID wattUUID   =   UUID.fromString("f000aa04-0008-edff-8000-000000000000");
	static UUID KWHUUID	   =			UUID.fromString("f000aa05-0008-edff-8000-000000000000");
	static UUID timeUUID 	  = 		UUID.fromString("f000aa07-0008-edff-8000-000000000000");

	/**
	 * The seven schedule characteristics; write dispatch maps schedule ID "0" to sch1 through ID
	 * "6" to sch7.
	 */
	static UUID sch1UUID  	  =   UUID.fromString("f000aa08-0008-edff-8000-000000000000");
	static UUID sch2UUID  	  =   UUID.fromString("f000aa09-0008-edff-8000-000000000000");
	static UUID sch3UUID  	  =   UUID.fromString("f000aa0a-0008-edff-8000-000000000000");
	static UUID sch4UUID  	  =   UUID.fromString("f000aa0b-0008-edff-8000-000000000000");
	static UUID sch5UUID  	  =    UUID.fromString("f000aa0c-0008-edff-8000-000000000000");
	static UUID sch6UUID  	  =    UUID.fromString("f000aa0d-0008-edff-8000-000000000000");
	static UUID sch7UUID	  =  UUID.fromString("f000aa0e-0008-edff-8000-000000000000");
	static UUID timerUUID	  =  UUID.fromString("f000aa0f-0008-edff-8000-000000000000");
	static UUID passkeyUUID	  =  UUID.fromString("f000aa10-0008-edff-8000-000000000000");

	/**
	 * Looked up in gattS2, not gattS, and their write results are handed to
	 * namesetting.write_process.
	 */
	static UUID imagetype         =       UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	static UUID imageblock        =       UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

	private static final int GATT_TIMEOUT = 100;

	/**
	 * Action name passed to broadcastUpdate for every notification received in
	 * onCharacteristicChanged.
	 */
	public static final String ACTION_DATA_NOTIFY = "STT.ACTION_DATA_NOTIFY";
	public static final String EXTRA_STATUS = "STT.EXTRA_STATUS";
	public static final String EXTRA_UUID = "STT.EXTRA_UUID";
	public static final String EXTRA_DATA = "STT.EXTRA_DATA";

	/**
	 * Handles stay null until onServicesDiscovered fills them, and the callbacks dispatch by
	 * comparing with ==, so they must be the very objects the GATT returned.
	 */
	public static BluetoothGattCharacteristic 
	onoff_characteristic, time_characteristic,
	sch1_characteristic,sch2_characteristic,sch3_characteristic,sch4_characteristic,sch5_characteristic,sch6_characteristic,sch7_characteristic, timer_characteristic;
	static BluetoothGattCharacteristic vol_characteristic, current_characteristic,watt_characteristic,kwh_characteristic;
	public static BluetoothGattService gattS, gattS2, gattS3;
	/**
	 * Overwritten on every connection state change; every read and write in this class goes
	 * through it.
	 */
	public static BluetoothGatt gattDevice;
	public static BluetoothGattCharacteristic passkey_characteristic;
	public static byte[] passkeydata;

	public static BluetoothGattCharacteristic fwidentify, fwblock;
	/**
	 * Set true at the start of every read result and cleared by gosleep.
	 */
	static boolean read_flag = false;
	/**
	 * Meter_Task queues a schedule read only while that schedule's flag is 0, and sets it to 1
	 * when it does.
	 */
	static int sch1_flag;
	static int sch2_flag;
	static int sch3_flag;
	static int sch4_flag; 
	static int sch5_flag;
	static int sch6_flag;
	static int sch7_flag;

	/**
	 * Raw values from the last reads. The decoders start at index 1, so byte 0 is never part of a
	 * decoded number.
	 */
	public static byte[] vol_tempdata; 
	public static byte[] current_tempdata; 
	public static byte[] watt_tempdata; 
	public static byte[] kwh_tempdata;
	public static byte[] time_tempdata;
	public static byte[] sch1_tempdata;
	public static byte[] sch2_tempdata;
	public static byte[] sch3_tempdata;
	public static byte[] sch4_tempdata;
	public static byte[] sch5_tempdata;
	public static byte[] sch6_tempdata;
	public static byte[] sch7_tempdata;
	public static byte[] timer_tempdata;
	static String onoffdata;
	/**
	 * Hex text of byte 1 of the last on/off read; "30" clears timeron.
	 */
	public static String relaystr;
	/**
	 * Last decoded readings. pfdata is computed from the latest watt, current and voltage values
	 * when current arrives.
	 */
	public static float v_data, w_data, pfdata;
	static float c_data, k_data;
	/**
	 * df is rebuilt and shared by the voltage, current and kWh decoders, and df2 by the watt
	 * decoder.
	 */
	public static DecimalFormat df, df2, df3, df4, df5;
	/**
	 * sleeptimer is created once by gosleep and then polls the on/off characteristic.
	 */
	public static Timer meter_data, sleeptimer;

	/**
	 * The calString fields hold the formatted number with its decimal point removed, and the new
	 * fields hold it left-padded with zeros to a fixed width.
	 */
	public static String vcalString,wcalString,ccalString,kcalString;
	public static String newvdata,newwdata,newcdata,newkdata;
	static BluetoothLeService bleService = new BluetoothLeService();
	static NameSettingVC namesetting = new NameSettingVC();

	/**
	 * pfok is true only when the last power factor was finite. timeron and ispause track the
	 * device timer as read back.
	 */
	static boolean serviceok = false ,pfok = false, timeron = false;
	/**
	 * timer_flag is Meter_Task's step (0 to 9). timer_readstatus records where the read chain left
	 * off (1 to 5) when a timer read was slipped in.
	 */
	static int timer_time , timer_flag , timer_readstatus ;
	/**
	 * sch_time is 0 until the clock is first read. While it is 0, a kWh read leads to a clock read
	 * and then the schedule reads.
	 */
	static int sch_time;
	/**
	 * connect_status holds the last BluetoothProfile state; 2 is STATE_CONNECTED, which sleepTask
	 * requires.
	 */
	static int gatt_status = -1;
	static int connect_status = -1;

	/**
	 * Only CMDQINs is used here: Meter_Task and blewrite put commands in, and bleread takes them
	 * out.
	 */
	private static CMDQues CMDQOUTs = new CMDQues(); // cmd output queue 
	private static CMDQues CMDQINs = new CMDQues(); // cmd input queue 
	/**
	 * Ends the bleread loop once set true; blewrite uses its own field of the same name instead.
	 */
	public static boolean bStoped = false; 
	
	/**
	 * Six characters built from the passkey bytes, one char per byte.
	 */
	static String decode ;
	public static String password;
	/**
	 * Name of the characteristic to read, matched as text in ExecCMD, such as
	 * "vol_characteristic".
	 */
	public static String queueUUID;

	private static volatile boolean mBusy =  false;

	static boolean ispause = false; 
	/**
	 * Byte 1 of the last on/off read, sign-extended; a byte above 127 gives a negative int, so
	 * relaystr becomes eight hex digits such as "ffffff80".
	 */
	static int getonoffbyte = 0; 

	public static String alldata;

	public static ImgHdr mTargImgHdr = new ImgHdr();

	public static class ImgHdr {
		short ver;  // image version
		short len;
		byte[] uid = new byte[4];
		Character imgType;
	}

	static List<BluetoothGattService> servicelist;
	/**
	 * getsch becomes true once sch7 has been read, which switches ExecCMD to its write-first
	 * branch.
	 */
	public static bleread dataread;
	public static boolean getsch = false;
	/**
	 * connecte_flag is set to 1 only by a successful service discovery, and ExecCMD acts only when
	 * it is 1.
	 */
	static int connecte_flag;

	/**
	 * Discovers the services once onConnectionStateChange has set gattDevice; before the first
	 * callback there is nothing to discover yet.
	 */
	public static void startService() {
		if(gattDevice!=null)
			gattDevice.discoverServices();
		Log.i(TAG, "START SERVICE DISCOVERY");
	}

	/**
	 * Each call clears read_flag, but only the first call creates the timer. Later calls leave the
	 * existing timer running, first firing after 1 s and then every 8 s.
	 */
	public static void gosleep(){
		read_flag = false;
		if(sleeptimer == null){
			sleeptimer = new Timer();
			sleeptimer.schedule(new sleepTask(), 1000L, 8000L);
			Log.i("Read Sleep", "Timer executing...");
		}   
	}     

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each tick reads on/off while connected. The on/off result leads on to passkey, voltage and
	 * the rest of the chain, so every tick refreshes all readings.
	 */
	static class sleepTask extends TimerTask{
		@Override
		public void run(){
			if(connect_status==2)
			{
				System.out.println("sleep task-read on/off characteristic");
				gattDevice.readCharacteristic(onoff_characteristic);	
			}

		}
	}


	/**
	 * One static callback object receives every GATT event. The read and write handlers decide the
	 * next operation, so only one request is issued per step.
	 */
	public static BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BluetoothDevice device = gatt.getDevice();
			String address = device.getAddress();
			
			// Stored before the state check, so even a disconnect event replaces the handle and
			// status.
			gattDevice = gatt; //device to process
			connect_status = newState;//set the connect status

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d(TAG, "onConnectionStateChange (" + address 
						+ ") newState:" + newState
						+ " status: " + status);

				// Discovery is started here on every connect; its result arrives in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else {
				Log.d(TAG, "onConnectionStateChange (" + address 
						+ ") newState:" + newState
						+ " status: " + status + " retry");
			}
		}

		@Override
		// New services discovered
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On a failed discovery no handles are replaced and connecte_flag keeps its previous
			// value.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				gatt_status = status;
				connecte_flag = 1;
				
				// getService returns null when the device lacks the service, which the gattS check
				// below handles.
				gattS = gatt.getService(serviceUUID);
				gattS2 = gatt.getService(fwserviceUUID);

				if(gattS != null) {
					if(onoffUUID != null) {  // For Status
						onoff_characteristic = gattS.getCharacteristic(onoffUUID); 
						if(onoff_characteristic == null) System.out.println("onoff_characteristic is null");
					}

					if(voltageUUID != null) {  // For voltage
						vol_characteristic = gattS.getCharacteristic(voltageUUID);    
						if(vol_characteristic == null) System.out.println("vol_characteristic is null");
					}

					if(currentUUID != null) {  // For current
						current_characteristic = gattS.getCharacteristic(currentUUID); 
						if(current_characteristic == null) System.out.println("current_characteristic is null");
					}

					if(wattUUID != null) {  // For watt
						watt_characteristic = gattS.getCharacteristic(wattUUID); 
						if(watt_characteristic == null) System.out.println("watt_characteristic is null");
					}

					if(KWHUUID != null) {  // For KWH
						kwh_characteristic = gattS.getCharacteristic(KWHUUID); 
						if(kwh_characteristic == null) System.out.println("kwh_characteristic is null");
					}

					if(sch1UUID != null) {  // For sch1 
						sch1_characteristic = gattS.getCharacteristic(sch1UUID); 
						if(sch1_characteristic == null) System.out.println("sch1_characteristic is null");
					}
					if(sch2UUID != null) {  // For sch2
						sch2_characteristic = gattS.getCharacteristic(sch2UUID); 
						if(sch2_characteristic == null) System.out.println("sch2_characteristic is null");
					}
					if(sch3UUID != null) {  // For sch3   
						sch3_characteristic = gattS.getCharacteristic(sch3UUID); 
						if(sch3_characteristic == null) System.out.println("sch3_characteristic is null");
					}
					if(sch4UUID != null) {  // For sch4   
						sch4_characteristic = gattS.getCharacteristic(sch4UUID); 
						if(sch4_characteristic == null) System.out.println("sch4_characteristic is null");
					}
					if(sch5UUID != null) {  // For sch5   
						sch5_characteristic = gattS.getCharacteristic(sch5UUID); 
						if(sch5_characteristic == null) System.out.println("sch5_characteristic is null");
					}
					if(sch6UUID != null) {  // For sch6 
						sch6_characteristic = gattS.getCharacteristic(sch6UUID); 
						if(sch6_characteristic == null) System.out.println("sch6_characteristic is null");
					}
					if(sch7UUID != null) {  // For sch7
						sch7_characteristic = gattS.getCharacteristic(sch7UUID); 
						if(sch7_characteristic == null) System.out.println("sch7_characteristic is null");
					}

					if(timerUUID != null) {  // For timer
						timer_characteristic = gattS.getCharacteristic(timerUUID); 
						if(timer_characteristic == null)  System.out.println("timer_characteristic is null");
					} 

					if(imagetype != null) {  // For image type
						fwidentify = gattS2.getCharacteristic(imagetype);
						if(fwidentify == null)  System.out.println("fwidentify is null");
					} 
					if(imageblock != null) {  // For image block
						fwblock = gattS2.getCharacteristic(imageblock);
						if(fwblock == null)  System.out.println("fwblock is null");
					} 

					if(passkeyUUID != null) {  // For passkey 
						passkey_characteristic = gattS.getCharacteristic(passkeyUUID); 
						if(passkey_characteristic == null) System.out.println("passkey_characteristic is null");
					}

					//FOR TIME SYNCHRONIZATION
					if(timeUUID != null) {
						// Finding the clock characteristic starts time synchronisation at once
						// through ScheduleVC.set_time.
						time_characteristic = gattS.getCharacteristic(timeUUID); 
						if(time_characteristic != null){
							if (status==BluetoothGatt.GATT_SUCCESS){
							ScheduleVC.set_time();
							}
	            			}else{
	            				System.out.println("time_characteristic is null");
	            			}
					}
					
					} else 
						System.out.println("gattS is null");
			} else {
				System.out.println("gattS status : " + status);
			}
		}


		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Every notification, whatever its characteristic, is forwarded to the NameSettingVC
			// instance to broadcast.
			NameSettingVC.mThis.broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);
			Log.i("onCharacteristicChanged", ACTION_DATA_NOTIFY+characteristic.getUuid().toString());
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			Log.i("onDescriptorWrite", "descriptor:" + descriptor + "--status:" + status);
			// Only a thread waiting in NameSettingVC is released; otherwise the descriptor result
			// is just logged.
			if(NameSettingVC.blocking){
				namesetting.unlockBlockingThread(status);
			}
		}

		 @Override
		 // Result of a characteristic read operation
		 public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			 // A finished read first serves any pending user write: on/off, time sync, schedule,
			 // timer, then passkey. Only when none is pending does the read chain go on. The
			 // order of these branches sets that priority.
			 read_flag = true;
             
             // A pending write replaces the next read of the chain. The flags are cleared in
             // onCharacteristicWrite, whose final on/off read resumes the chain.
             if (spmDetailVC.hasclick ) {
            	 gattDevice.writeCharacteristic(onoff_characteristic);
            	 System.out.println("send write on_off command");
         	}else if(ScheduleVC.syncflag)  {
         		gattDevice.writeCharacteristic(time_characteristic);
         	}else if(ScheduleDetailTabVC.schset)  {
         		// IDs "0" to "6" select sch1 to sch7; any other ID writes nothing but still logs
         		// the schedule message.
         		if (ScheduleDetailTabVC.thisSch.ID.equals("0"))
         			gattDevice.writeCharacteristic(sch1_characteristic);
         		else if  (ScheduleDetailTabVC.thisSch.ID.equals("1"))
         			gattDevice.writeCharacteristic(sch2_characteristic);
         		else if  (ScheduleDetailTabVC.thisSch.ID.equals("2"))
         			gattDevice.writeCharacteristic(sch3_characteristic);
         		else if  (ScheduleDetailTabVC.thisSch.ID.equals("3"))
         			gattDevice.writeCharacteristic(sch4_characteristic);
         		else if  (ScheduleDetailTabVC.thisSch.ID.equals("4"))
         			gattDevice.writeCharacteristic(sch5_characteristic);
         		else if  (ScheduleDetailTabVC.thisSch.ID.equals("5"))
         			gattDevice.writeCharacteristic(sch6_characteristic);
         		else if  (ScheduleDetailTabVC.thisSch.ID.equals("6"))
         			gattDevice.writeCharacteristic(sch7_characteristic);

         		System.out.println("send write schedule command");
         	}else if(TimerVC.timerclick) {
         		gattDevice.writeCharacteristic(timer_characteristic); 
         		System.out.println("send write timer command");
             }else if(NameSettingVC.nameflag) {
         		gattDevice.writeCharacteristic(passkey_characteristic);
             }else if(characteristic==onoff_characteristic){            	 
            	 byte[] data = characteristic.getValue();
            	 if (data != null) {
            		 // Only byte 1 is used. For example, byte 48 gives relaystr "30", which marks
            		 // the timer as off.
            		 getonoffbyte = (int)(data[1]);
            		 relaystr = Integer.toHexString(getonoffbyte);
            		 if(relaystr.equals("30")){
        				 timeron = false; 
        			 }
                } 
                        
            	 Log.i("onCharacteristicRead", "onCharacteristicReadOnOff received: "+relaystr);
            	 System.out.println("Read on/off status");
            	 if(spmDetailVC.oad_flag == 1){}
            	 // With timer reading active, the timer is read as well and timer_readstatus 1
            	 // tells the timer handler to continue with voltage.
            	 if(TimerVC.timerread && status == BluetoothGatt.GATT_SUCCESS)
            	 {
            		 timer_readstatus = 1;
            		 gattDevice.readCharacteristic(timer_characteristic);
            		 System.out.println("stt timer read");
            	 }
            	 // The chain moves on only after a successful read; after a failure it waits for
            	 // the next sleepTask tick or write.
            	 if(status == BluetoothGatt.GATT_SUCCESS)
            		 gattDevice.readCharacteristic(passkey_characteristic);
             	}else if(characteristic==vol_characteristic){            	 			
				    // Bytes 1 to 6 form a little-endian unsigned value.
				    vol_tempdata = characteristic.getValue();					
					float v0,v1,v2,v3,v4,v5;
					String v0temp, v1temp, v2temp, v3temp, v4temp, v5temp;
					
					// bytes are little-endian and unsigned
					v0temp = "" + vol_tempdata[1];
					// A negative string marks a byte above 127. For example, byte -56 becomes -56
					// + 256 = 200.
					if(v0temp.contains("-")){   
						v0 = vol_tempdata[1] + 256;
					}else {
						v0 = vol_tempdata[1];
					}
					
					v1temp = "" + vol_tempdata[2];
					if(v1temp.contains("-")){   
						v1 = vol_tempdata[2] + 256;
					}else {
						v1 = vol_tempdata[2];
					}
					
					v2temp = "" + vol_tempdata[3];
					if(v2temp.contains("-")){   
						v2 = vol_tempdata[3] + 256;
					}else {
						v2 = vol_tempdata[3];
					}
					
					v3temp = "" + vol_tempdata[4];
					if(v3temp.contains("-")){   
						v3 = vol_tempdata[4] + 256;
					}else {
						v3 = vol_tempdata[4];
					}
					
					v4temp = "" + vol_tempdata[5];
					if(v4temp.contains("-")){   
						v4 = vol_tempdata[5] + 256;
					}else {
						v4 = vol_tempdata[5];
					}
					
					v5temp = "" + vol_tempdata[6];
					if(v5temp.contains("-")){   
						v5 = vol_tempdata[6] + 256;
					}else {
						v5 = vol_tempdata[6];
					}

			df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); // two decimals, always a dot
			// The value is fixed point with 24 fraction bits. For example, 230 V is 230·2^24:
			// bytes 1 to 3 are 0 and byte 4 reads as -26, giving 230, and 230·256^3/2^24 = 230.
			v_data = (float) ( (v5*(Math.pow(256, 5)) + v4*(Math.pow(256, 4)) + v3*(Math.pow(256, 3)) + v2*(Math.pow(256, 2)) + v1*256 + v0)/(Math.pow(2,24)) );
			// Only readings between 90 and 132 V, between 198 and 264 V, or below 1 V are
			// formatted; any other reading leaves vcalString and newvdata as they were.
			if((v_data > 90 && v_data < 132)||(v_data > 198 && v_data < 264)||v_data < 1){
				if(df.format(v_data).contains(".")){  // strip the decimal point

					vcalString=df.format(v_data).substring(0,df.format(v_data).indexOf("."))+df.format(v_data).substring(df.format(v_data).indexOf(".")+1,df.format(v_data).length());}
				else{vcalString=df.format(v_data);} 
				// Pads the digits to five characters. For example, 230.5 becomes "230.50", "23050";
				// 99.5 becomes "9950", then "09950". A reading below 1 V ("0.xx") leaves newvdata
				// unchanged unless it is 0, 0.16 or 0.23, which show as zero.
				if(vcalString.length()==1){
					newvdata = "0000"+vcalString;
				}else if(vcalString.length()==2){
					// "02" shows as zero; any other two-character result leaves newvdata
					// unchanged.
					if(vcalString.equals("02")){
						newvdata = "00000";}
				}else if(vcalString.length()==3){
					if(vcalString.equals("000")||vcalString.equals("016")||vcalString.equals("023")){
						newvdata = "00000";
					}
				}else if(vcalString.length()==4){
					newvdata = "0"+vcalString;
				}else{          newvdata = vcalString;
				}}
			System.out.println("Read voltage data");
			Log.i("onCharacteristicRead", "onCharacteristicReadVol received: "+newvdata);
			if(spmDetailVC.oad_flag == 1){}
			if(TimerVC.timerread && status == BluetoothGatt.GATT_SUCCESS){
				timer_readstatus = 2;
				gattDevice.readCharacteristic(timer_characteristic);
			}           	
			// After a successful voltage read, the chain continues with watt.
			if(status == BluetoothGatt.GATT_SUCCESS)
				gattDevice.readCharacteristic(watt_characteristic);

		}else if(characteristic==watt_characteristic){        	
			watt_tempdata = characteristic.getValue();       
			float w0,w1,w2,w3,w4,w5;
			String w0temp, w1temp, w2temp, w3temp, w4temp, w5temp;
			
			w0temp = "" + watt_tempdata[1];
			if(w0temp.contains("-")){   
				w0 = watt_tempdata[1] + 256;
			}else {
				w0 = watt_tempdata[1];
			}
			
			w1temp = "" + watt_tempdata[2];
			if(w1temp.contains("-")){   
				w1 = watt_tempdata[2] + 256;
			}else {
				w1 = watt_tempdata[2];
			}
			
			w2temp = "" + watt_tempdata[3];
			if(w2temp.contains("-")){   
				w2 = watt_tempdata[3] + 256;
			}else {
				w2 = watt_tempdata[3];
			}
			
			w3temp = "" + watt_tempdata[4];
			if(w3temp.contains("-")){   
				w3 = watt_tempdata[4] + 256;
			}else {
				w3 = watt_tempdata[4];
			}
			
			w4temp = "" + watt_tempdata[5];
			if(w4temp.contains("-")){   
				w4 = watt_tempdata[5] + 256;
			}else {
				w4 = watt_tempdata[5];
			}
			
			w5temp = "" + watt_tempdata[6];
			if(w5temp.contains("-")){   
				w5 = watt_tempdata[6] + 256;
			}else {
				w5 = watt_tempdata[6];
			}
			
			df2 = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)); // one decimal, always a dot
			// Same 24-bit fixed point as voltage. For example, 60.5 W is formatted "60.5", then
			// "605", then "000605"; 45 W gives "000450" and 4.5 W "000045".
			w_data = (float) ( (w5*(Math.pow(256, 5)) + w4*(Math.pow(256, 4)) + w3*(Math.pow(256, 3)) + w2*(Math.pow(256, 2)) + w1*256 + w0)/((Math.pow(2,24))) );
			// Readings under 0.1 W, including zero, show as six zeros.
			if(w_data == 0||w_data < 0.1){
				newwdata = "000000";              	
			}else{
				// Above 4224 W, wcalString and newwdata keep their previous values.
				if(w_data <= 4224){    // larger values are ignored
					if(df2.format(w_data).contains(".")){  // strip the decimal point
						wcalString=df2.format(w_data).substring(0,df2.format(w_data).indexOf("."))+df2.format(w_data).substring(df2.format(w_data).indexOf(".")+1,df2.format(w_data).length());}
					else{wcalString=df2.format(w_data);}
					if(wcalString.length()==1){
						newwdata = "000000";
					}else if(wcalString.length()==2){
						newwdata = "0000"+wcalString;
					}else if(wcalString.length()==3){
						newwdata = "000"+wcalString;
					}else if(wcalString.length()==4){
						newwdata = "00"+wcalString;
					}else if(wcalString.length()==5){
						newwdata = "0"+wcalString;
					}else{          newwdata = wcalString;
					}}}
			System.out.println("Read watt data");  

			Log.i("onCharacteristicRead", "onCharacteristicReadWatt received: "+newwdata);
			if(spmDetailVC.oad_flag == 1){}
			if(TimerVC.timerread && status == BluetoothGatt.GATT_SUCCESS){
				timer_readstatus = 3;
				gattDevice.readCharacteristic(timer_characteristic);}
			// After a successful watt read, the chain continues with current.
			if(status == BluetoothGatt.GATT_SUCCESS){
				gattDevice.readCharacteristic(current_characteristic);
			}

	}else if(characteristic==current_characteristic){   
		current_tempdata = characteristic.getValue();


		float c0,c1,c2,c3,c4,c5;		
		String c0temp, c1temp, c2temp, c3temp, c4temp, c5temp;
		
		c0temp = "" + current_tempdata[1];
		if(c0temp.contains("-")){   
			c0 = current_tempdata[1] + 256;
		}else {
			c0 = current_tempdata[1];
		}
		
		c1temp = "" + current_tempdata[2];
		if(c1temp.contains("-")){   
			c1 = current_tempdata[2] + 256;
		}else {
			c1 = current_tempdata[2];
		}
		
		c2temp = "" + current_tempdata[3];
		if(c2temp.contains("-")){   
			c2 = current_tempdata[3] + 256;
		}else {
			c2 = current_tempdata[3];
		}
		
		c3temp = "" + current_tempdata[4];
		if(c3temp.contains("-")){   
			c3 = current_tempdata[4] + 256;
		}else {
			c3 = current_tempdata[4];
		}
		
		c4temp = "" + current_tempdata[5];
		if(c4temp.contains("-")){   
			c4 = current_tempdata[5] + 256;
		}else {
			c4 = current_tempdata[5];
		}
		
		c5temp = "" + current_tempdata[6];
		if(c5temp.contains("-")){   
			c5 = current_tempdata[6] + 256;
		}else {
			c5 = current_tempdata[6];
		}
		
			df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));   
			// Current uses 30 fraction bits. For example, 1.25 A is 0x50000000: byte 4 is 80, and
			// 80·2^24/2^30 = 1.25.
			c_data = (float) ( (c5*(Math.pow(256, 5)) + c4*(Math.pow(256, 4)) + c3*(Math.pow(256, 3)) + c2*(Math.pow(256, 2)) + c1*256 + c0)/((Math.pow(2,30))) );
			// Above 20 A, ccalString and newcdata keep their previous values.
			if(c_data <= 20){    // larger values are ignored
				if(df.format(c_data).contains(".")){  // strip the decimal point
					ccalString=df.format(c_data).substring(0,df.format(c_data).indexOf("."))+df.format(c_data).substring(df.format(c_data).indexOf(".")+1,df.format(c_data).length());}
				else{ccalString=df.format(c_data);}
				// Continuing the example, "#.##" gives "1.25", stripped to "125" and padded to
				// "000125".
				if(ccalString.length()==1){
					newcdata = "000000";
				}else if(ccalString.length()==2){
					newcdata = "0000"+ccalString;
				}else if(ccalString.length()==3){
					newcdata = "000"+ccalString;
				}else if(ccalString.length()==4){
					newcdata = "00"+ccalString;
				}else if(ccalString.length()==5){
					newcdata = "0"+ccalString;
				}else{          newcdata = ccalString; 
				}}    	
				

		        df5 = new DecimalFormat("#");
			        // Power factor is watts over volts times amps. For example, 60 / (230·0.3) ≈
			        // 0.87; zero current or voltage gives NaN or infinity, which clears pfok.
			        pfdata = w_data/(c_data*v_data);
			        
			        if (Float.isNaN(pfdata) || Float.isInfinite(pfdata)) {
			            pfok = false;
			            System.out.println("PF is NaN or Infinite");
			        } else {
			            pfok = true;
			            System.out.println("Read PF data" + pfdata);
			        }
		
		Log.i("onCharacteristicRead", "onCharacteristicReadCurrent received: "+newcdata);
		if(spmDetailVC.oad_flag == 1){}
		if(TimerVC.timerread && status == BluetoothGatt.GATT_SUCCESS){
			timer_readstatus = 4;
			gattDevice.readCharacteristic(timer_characteristic);}

			// After a successful current read, the chain continues with kWh.
			if(status == BluetoothGatt.GATT_SUCCESS)
				gattDevice.readCharacteristic(kwh_characteristic);

	}else if(characteristic==kwh_characteristic){
		// Bytes 1 to 8 are weighted by powers of ten, not of 256, after the unsigned conversion.
		kwh_tempdata = characteristic.getValue();
		float k0,k1,k2,k3,k4,k5,k6,k7;
		String k0temp, k1temp, k2temp, k3temp, k4temp, k5temp, k6temp, k7temp;

		k0temp = "" + kwh_tempdata[1];
		if(k0temp.contains("-")){   
			k0 = kwh_tempdata[1] + 256;
		}else {
			k0 = kwh_tempdata[1];
		}
		
		k1temp = "" + kwh_tempdata[2];
		if(k1temp.contains("-")){   
			k1 = kwh_tempdata[2] + 256;
		}else {
			k1 = kwh_tempdata[2];
		}
		
		k2temp = "" + kwh_tempdata[3];
		if(k2temp.contains("-")){   
			k2 = kwh_tempdata[3] + 256;
		}else {
			k2 = kwh_tempdata[3];
		}
		
		k3temp = "" + kwh_tempdata[4];
		if(k3temp.contains("-")){   
			k3 = kwh_tempdata[4] + 256;
		}else {
			k3 = kwh_tempdata[4];
		}
		
		k4temp = "" + kwh_tempdata[5];
		if(k4temp.contains("-")){   
			k4 = kwh_tempdata[5] + 256;
		}else {
			k4 = kwh_tempdata[5];
		}
		
		k5temp = "" + kwh_tempdata[6];
		if(k5temp.contains("-")){   
			k5 = kwh_tempdata[6] + 256;
		}else {
			k5 = kwh_tempdata[6];
		}
		
		k6temp = "" + kwh_tempdata[7];
		if(k6temp.contains("-")){   
			k6 = kwh_tempdata[7] + 256;
		}else {
			k6 = kwh_tempdata[7];
		}
		
		k7temp = "" + kwh_tempdata[8];
		if(k7temp.contains("-")){   
			k7 = kwh_tempdata[8] + 256;
		}else {
			k7 = kwh_tempdata[8];
		}
			df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)); 
			
			// For example, byte 4 equal to 4 with the others 0 gives 4000·0.3125/1000 = 1.25,
			// which formats as "1.25", then "125", then "000125".
			k_data = (float) ( (k7*10000000f + k6*1000000f + k5*100000f + k4*10000f + k3*1000f + k2*100f + k1*10f + k0)*0.3125)/1000f;  
			System.out.println("k_data:"+k_data);         
			if(df.format(k_data).contains(".")){  // strip the decimal point
				kcalString=df.format(k_data).substring(0,df.format(k_data).indexOf("."))+df.format(k_data).substring(df.format(k_data).indexOf(".")+1,df.format(k_data).length());}
			else{kcalString=df.format(k_data);}
			if(kcalString.length()==1){
				newkdata = "000000";
			}else if(kcalString.length()==2){
				newkdata = "0000"+kcalString;
			}else if(kcalString.length()==3){
				newkdata = "000"+kcalString;
			}else if(kcalString.length()==4){
				newkdata = "00"+kcalString;
			}else if(kcalString.length()==5){
				newkdata = "0"+kcalString;
			}else{          newkdata = kcalString;
			}



			System.out.println("Read KWh data");                              
			Log.i("onCharacteristicRead", "onCharacteristicReadKWh received: "+newkdata);

			// Until the clock has been read once, a kWh read leads into the clock and schedule
			// reads.
			if(sch_time==0 && (status == BluetoothGatt.GATT_SUCCESS)){
				gattDevice.readCharacteristic(time_characteristic);
			}
			// With timer reading active, status 5 makes the timer handler call gosleep. Otherwise,
			// once the schedules have been read, the chain rests in gosleep unless oad_flag is 1.
			if(TimerVC.timerread){
				if(status == BluetoothGatt.GATT_SUCCESS){
					timer_readstatus = 5;
					gattDevice.readCharacteristic(timer_characteristic);
				}
			}else if(sch_time == 1){
				if(spmDetailVC.oad_flag == 1){
					return;
				}else{
					gosleep();
				}
			}

		
	 }else if(characteristic==time_characteristic){
		 // The first clock read stores the bytes and moves on to the seven schedules. Any later
		 // clock read just goes back to on/off.
		 if(sch_time==0){
			 time_tempdata = characteristic.getValue();
			 System.out.println("Read time data: "+time_tempdata);
			 Log.i("onCharacteristicRead", "onCharacteristicReadSchduleTime received: "+time_tempdata.toString());	
			 sch_time = 1;
			if(status == BluetoothGatt.GATT_SUCCESS)
				gattDevice.readCharacteristic(sch1_characteristic);
		 }
		else{ if(status == BluetoothGatt.GATT_SUCCESS)
			gattDevice.readCharacteristic(onoff_characteristic);
		}       
	 }else if(characteristic==sch1_characteristic){
		 // Setting sch_time here as well keeps later kWh reads from reading the clock again, even
		 // when sch1 was reached through a queued command.
		 sch_time = 1;
		 sch1_tempdata = characteristic.getValue();
		 System.out.println("Read schedule1 UUID: "+characteristic.getUuid().toString());
		 Log.i("onCharacteristicRead", "onCharacteristicReadSchdule1 received: "+sch1_tempdata.toString());
		 if(status == BluetoothGatt.GATT_SUCCESS)
			     gattDevice.readCharacteristic(sch2_characteristic);
	 }else if(characteristic==sch2_characteristic){
		 sch2_tempdata = characteristic.getValue();
		 System.out.println("Read schedule2 data: "+sch2_tempdata);
		 Log.i("onCharacteristicRead", "onCharacteristicReadSchdule2 received: "+sch2_tempdata.toString());
		 if(status == BluetoothGatt.GATT_SUCCESS)
			gattDevice.readCharacteristic(sch3_characteristic);
	 }else if(characteristic==sch3_characteristic){
          sch3_tempdata = characteristic.getValue();
          System.out.println("Read schedule3 data: "+sch3_tempdata);
          Log.i("onCharacteristicRead", "onCharacteristicReadSchdule3 received: "+sch3_tempdata.toString());
          if(status == BluetoothGatt.GATT_SUCCESS)
          gattDevice.readCharacteristic(sch4_characteristic);
      
      }else if(characteristic==sch4_characteristic){
           sch4_tempdata = characteristic.getValue();
          System.out.println("Read schedule4 data: "+sch4_tempdata);
          Log.i("onCharacteristicRead", "onCharacteristicReadSchdule4 received: "+sch4_tempdata.toString());
          if(status == BluetoothGatt.GATT_SUCCESS)
			gattDevice.readCharacteristic(sch5_characteristic);
      
      }else if(characteristic==sch5_characteristic){
           sch5_tempdata = characteristic.getValue();
          System.out.println("Read schedule5 data: "+sch5_tempdata);
          Log.i("onCharacteristicRead", "onCharacteristicReadSchdule5 received: "+sch5_tempdata.toString());
          if(status == BluetoothGatt.GATT_SUCCESS)
			gattDevice.readCharacteristic(sch6_characteristic);
      
      }else if(characteristic==sch6_characteristic){
           sch6_tempdata = characteristic.getValue();
          System.out.println("Read schedule6 data: "+sch6_tempdata);
          Log.i("onCharacteristicRead", "onCharacteristicReadSchdule6 received: "+sch6_tempdata.toString());
          if(status == BluetoothGatt.GATT_SUCCESS)
			gattDevice.readCharacteristic(sch7_characteristic);
      
      }else if(characteristic==sch7_characteristic){
           sch7_tempdata = characteristic.getValue();
          System.out.println("Read schedule7 data: "+sch7_tempdata);
          Log.i("onCharacteristicRead", "onCharacteristicReadSchdule7 received: "+sch7_tempdata.toString());
          // With all seven schedules read, ExecCMD now serves pending writes first.
          getsch = true;
          if(spmDetailVC.oad_flag == 1){    
        	  return;
          }else{
        	  gosleep();}
                    
      }else if(characteristic==timer_characteristic){
          // The timer characteristic holds a status byte followed by five digit bytes.
          timer_tempdata = characteristic.getValue();
          // Digits are weighted by position. For example, bytes 1 to 5 equal to 0, 1, 2, 3, 0 give
          // 1230.
          timer_time = 10000*timer_tempdata[1] + 1000*timer_tempdata[2] + 100*timer_tempdata[3] + 10*timer_tempdata[4] + 1*timer_tempdata[5];
          // Status 49 marks the timer running. Status 48 marks it paused only when TimerVC.isPause
          // is set; any other status leaves timeron and ispause unchanged.
          if(timer_tempdata[0]==49){
        	  System.out.println("Timer status: "+(int)timer_tempdata[0]+ "--Timer time: "+timer_time);
        	  timeron = true;
        	  ispause = false;
          }else if(((int)timer_tempdata[0]==48)&&TimerVC.isPause==true){
        	  ispause =true;
        	  timeron =false; 
        	  System.out.println("ispause= "+ispause);
          }else{
        	  System.out.println("Timer status: "+(int)timer_tempdata[0]);
          }
          // continue the read chain where the timer read interrupted it
          if(TimerVC.timerread){
        	  // Each timer_readstatus value resumes the step that followed the interrupted read,
        	  // with 5 ending in gosleep.
        	  if(timer_readstatus==1)
        	      gattDevice.readCharacteristic(vol_characteristic);
        	  else if(timer_readstatus==2)
        		  gattDevice.readCharacteristic(watt_characteristic);
        	  else if(timer_readstatus==3)
        		  gattDevice.readCharacteristic(current_characteristic);
        	  else if(timer_readstatus==4)
        		  gattDevice.readCharacteristic(kwh_characteristic);
        	  else if(timer_readstatus==5)
        		  gosleep();
          }
          System.out.println("Read timer data: "+timer_tempdata);
      } else if(characteristic==passkey_characteristic){
    	    // Bytes 1 to 6 are cast to chars one by one to form decode.
    	    passkeydata = characteristic.getValue();
    	    decode = Character.toString((char)(int)passkeydata[1])+Character.toString((char)(int)passkeydata[2])+Character.toString((char)(int)passkeydata[3])+Character.toString((char)(int)passkeydata[4])+Character.toString((char)(int)passkeydata[5])+Character.toString((char)(int)passkeydata[6]);
    	    Log.i("onCharacteristicRead", "onCharacteristicReadPasskey received: "+decode);
    	    

    	    // Voltage is read next whatever the passkey read's status, so a failed passkey read
    	    // does not stop the chain.
    	    gattDevice.readCharacteristic(vol_characteristic);
    	    
      }
                 
        }

         
		@Override
		// Result of a characteristic write operation
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {
			Log.i("onCharacteristicWrite", "onCharacteristicWrite");
			// This branch handles the result of setcurrent_over; a successful write is followed by
			// an on/off read.
			if (characteristic==current_characteristic) {
				if (status == BluetoothGatt.GATT_SUCCESS) 
					gattDevice.readCharacteristic(onoff_characteristic);	
				System.out.println("current already set");
			} 
			// syncflag is cleared whatever the status, so a failed clock write is not retried.
			// Only a successful one goes on to setcurrent_over.
			if (characteristic == time_characteristic)	{
				ScheduleVC.syncflag = false;
				System.out.println("Time already set");
				if (status == BluetoothGatt.GATT_SUCCESS) {
				setcurrent_over();
				}

			} else if (characteristic == sch1_characteristic)	{    
				// The schedule flag is cleared whatever the write status.
				ScheduleDetailTabVC.schset = false;
				System.out.println("Sch1 already set");
			} else if (characteristic == sch2_characteristic) 	{
				ScheduleDetailTabVC.schset = false;
				System.out.println("Sch2 already set");
			} else if (characteristic == sch3_characteristic) 	{
				ScheduleDetailTabVC.schset = false;
				System.out.println("Sch3 already set");
			} else if (characteristic == sch4_characteristic) 	{
				ScheduleDetailTabVC.schset = false;
				System.out.println("Sch4 already set");
			}else if (characteristic == sch5_characteristic) 	{
				ScheduleDetailTabVC.schset = false;
				System.out.println("Sch5 already set");
			}else if (characteristic == sch6_characteristic)	{
				ScheduleDetailTabVC.schset = false;
				System.out.println("Sch6 already set");
			}else if (characteristic == sch7_characteristic) 	{
				ScheduleDetailTabVC.schset = false;
				System.out.println("Sch7 already set");
			} else if(characteristic == onoff_characteristic) {
				// hasclick stays set after a failed write, so the next read result sends the
				// on/off write again.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					spmDetailVC.hasclick = false;
					System.out.println("on/off already set successfully");
				} else {
					System.out.println("on/off already set failed");
				}

			} else if (characteristic == timer_characteristic) 	{
				TimerVC.timerclick = false;
		       	System.out.println("timer already set");
		    } else if(characteristic == fwidentify) {
		    	// Both image writes hand their results to NameSettingVC for processing.
		    	namesetting.write_process(characteristic,status);
				
			}  else if(characteristic == fwblock) {
				namesetting.write_process(characteristic,status);
								
			}else if(characteristic == passkey_characteristic) {
		    	// The passkey is read back right after it is written, which refreshes decode.
		    	NameSettingVC.nameflag = false;
				System.out.println("password already set");
    	        gattDevice.readCharacteristic(passkey_characteristic);
								
			}
			// Every write result ends here: the on/off read restarts the read chain unless
			// oad_flag is 1.
			if(spmDetailVC.oad_flag == 1){    
              	return;
            }else{
			  gattDevice.readCharacteristic(onoff_characteristic); 
			}
		}

	};
	
	/**
     * Handles the Status Messages
     */
    static Handler processHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // What 3 sets the spmDetailVC.l0 text to black; what 4 has TimerVC recheck its time.
            switch (msg.what) {
                case 3: 
                    spmDetailVC.l0.setTextColor(Color.BLACK);
                    break;
                case 4: 
                	TimerVC.timerthis.checktime();
               break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Writes one byte, 0x4F, to the current characteristic; the write result then reads on/off. It
     * needs discovery to have set gattDevice and current_characteristic.
     */
    static void setcurrent_over() {
    	byte[] set_over = new byte[1]; 
		set_over[0] = 0x4F;
		current_characteristic.setValue(set_over);
		gattDevice.writeCharacteristic(current_characteristic);
	}   

	class blewrite extends Thread {   
		/**
		 * This field shadows the static bStoped and starts true, so the loop ends after its first
		 * pass unless it is cleared first.
		 */
		boolean bStoped = true;
		@Override
		public void run() {
			doClient();
		}
		
		private void doClient() {

			System.out.println("Ble thread write....");

 			while(true){
				
        		boolean readOK = false;       		
        		
        		// connecte_flag starts at 0, so this test passes before any discovery.
        		if (connecte_flag >=0) 
        			readOK = true;
        		

        		if (readOK) {
                    CMDInfo ACMD ;

					ACMD = new CMDInfo();

                    // The command carries only the current queueUUID text, so what it reads
                    // depends on the last value Meter_Task stored.
                    ACMD.BLEUUID.append(queueUUID);
                

                	CMDQINs.put(ACMD);
                	Log.i("CommApis:ThreadRead ", " ACMD"+" UUID="+ACMD.BLEUUID);
                }
					
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The stop check comes after the sleep, so one command is always queued before the
				// thread can exit.
				if(bStoped){
					Log.i("CommApis:ThreadRead ", "exit.");
					break;
				}
			}
		}
	}
	
	
	/**
	 * Consumes CMDQINs on its own thread, at most one command per second.
	 */
	static class bleread extends Thread {
		@Override
		public void run() {
			doOutCMDQ(); 
		}
		// exhaust the queue if there are still some more data.
		void doOutCMDQ() {
 

			int i = 0;
			while(!bStoped){ 

				// The command is removed only after ExecCMD returns, so it stays in the queue
				// while it runs.
				CMDInfo getExecCMD = CMDQINs.nextCMInfo();
				if(getExecCMD!=null){
					ExecCMD(getExecCMD);
					CMDQINs.removeQueList(getExecCMD);
				}
				 try {

					 Thread.sleep(1000);
					}
				 catch ( InterruptedException ex) {
				 	ex.printStackTrace();
                    }

				i++;
				System.out.println(this.getName()+ "run times:"+i);


			}
		}



		void ExecCMD(CMDInfo getCMD) {

			// Commands taken before a successful discovery are dropped without effect, because the
			// caller removes them anyway.
			if(connecte_flag == 1){

				System.out.println("cmdinfo.BLEUUID--------------------="+getCMD.BLEUUID.toString());
      
				if (getCMD.BLEUUID != null) {
					// Once the schedules are known, any pending user write wins over the queued
					// read, and only voltage and watt reads are served.
					if(getsch == true){
			if( spmDetailVC.hasclick )   //for onoff switch.
			{
				gattDevice.writeCharacteristic(onoff_characteristic);   
        			}
			else if (ScheduleVC.syncflag)   //for time sch sync.
			{

				gattDevice.writeCharacteristic(time_characteristic);
			  	} else if(ScheduleDetailTabVC.schset) {
			  		if (ScheduleDetailTabVC.thisSch.ID.equals("0"))
			  			gattDevice.writeCharacteristic(sch1_characteristic);
			  		else if (ScheduleDetailTabVC.thisSch.ID.equals("1"))
			  			gattDevice.writeCharacteristic(sch2_characteristic);
			  		else if (ScheduleDetailTabVC.thisSch.ID.equals("2"))
			  			gattDevice.writeCharacteristic(sch3_characteristic);
			  		else if (ScheduleDetailTabVC.thisSch.ID.equals("3"))
			  			gattDevice.writeCharacteristic(sch4_characteristic);
			  		else if (ScheduleDetailTabVC.thisSch.ID.equals("4"))
			  			gattDevice.writeCharacteristic(sch5_characteristic);
			  		else if (ScheduleDetailTabVC.thisSch.ID.equals("5"))
			  			gattDevice.writeCharacteristic(sch6_characteristic);
			  		else if (ScheduleDetailTabVC.thisSch.ID.equals("6"))
			  			gattDevice.writeCharacteristic(sch7_characteristic);
			  	}
			  	else if(TimerVC.timerclick)
			  		gattDevice.writeCharacteristic(timer_characteristic);
			else if(NameSettingVC.nameflag)
			{
				gattDevice.writeCharacteristic(passkey_characteristic);
			}
        	  else if (getCMD.BLEUUID.toString().trim().equals("vol_characteristic")){
	            	  gattDevice.readCharacteristic(vol_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("watt_characteristic")) {
	        	  gattDevice.readCharacteristic(watt_characteristic);
	          }
        		}else if( spmDetailVC.hasclick ) {
        			gattDevice.writeCharacteristic(onoff_characteristic);
        		}else if (getCMD.BLEUUID.toString().trim().equals("vol_characteristic")){
	            	  gattDevice.readCharacteristic(vol_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("watt_characteristic")) {
	        	  gattDevice.readCharacteristic(watt_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("time_characteristic")) {
	        	  gattDevice.readCharacteristic(time_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("sch1_characteristic")) {
	        	  gattDevice.readCharacteristic(sch1_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("sch2_characteristic")) {
	        	  gattDevice.readCharacteristic(sch2_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("sch3_characteristic")) {
	        	  gattDevice.readCharacteristic(sch3_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("sch4_characteristic")) {
	        	  gattDevice.readCharacteristic(sch4_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("sch5_characteristic")) {
	        	  gattDevice.readCharacteristic(sch5_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("sch6_characteristic")) {
	        	  gattDevice.readCharacteristic(sch6_characteristic);
	          }else if (getCMD.BLEUUID.toString().trim().equals("sch7_characteristic")) {
	        	  gattDevice.readCharacteristic(sch7_characteristic);
	          }
				}else{
					System.out.println("cmdinfo.BLEUUID=null");
 
				}
 
			}
		}
	}

	/**
	 * A step machine driven by timer_flag: it puts one read command into CMDQINs per run and moves
	 * to the next step.
	 */
	static class Meter_Task extends TimerTask{
		@Override
		public void run(){
			System.out.println("Timer Start++++++++++++++++++++++++++++");
			// Step 0 queues voltage and moves to step 1.
			if ((timer_flag==0)) {
	    			queueUUID = "vol_characteristic";
	             	CMDInfo ACMD = new CMDInfo();

	             	ACMD.BLEUUID.append(queueUUID);

	            	CMDQINs.put(ACMD);
	            	timer_flag = 1;
	            	System.out.println("Vol timer++++++++++++++++++++++++++++");
			}else if((timer_flag==1)){
				queueUUID = "watt_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	// Once the clock is known, steps 0 and 1 alternate between voltage and watt.
            	// Otherwise step 2 fetches the clock.
            	if(sch_time==1){
            		timer_flag = 0;}
            	else {timer_flag = 2;}          	
            	System.out.println("Watt timer++++++++++++++++++++++++++++");
			}else if((sch_time==0&&timer_flag==2)){
				queueUUID = "time_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	timer_flag = 3;
            	sch_time = 1;
            	System.out.println("Get Time++++++++++++++++++++++++++++");
			}else if((sch1_flag==0&&timer_flag==3)){
				queueUUID = "sch1_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	timer_flag = 4;
            	sch1_flag = 1;
            	System.out.println("Get Sch1++++++++++++++++++++++++++++");
			}else if((sch2_flag==0&&timer_flag==4)){
				queueUUID = "sch2_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	timer_flag = 5;
            	sch2_flag = 1;
            	System.out.println("Get Sch2++++++++++++++++++++++++++++");
			}else if((sch3_flag==0&&timer_flag==5)){
				queueUUID = "sch3_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	timer_flag = 6;
            	sch3_flag = 1;
            	System.out.println("Get Sch3++++++++++++++++++++++++++++");
			}else if((sch4_flag==0&&timer_flag==6)){
				queueUUID = "sch4_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	timer_flag = 7;
            	sch4_flag = 1;
            	System.out.println("Get Sch4++++++++++++++++++++++++++++");
			}else if((sch5_flag==0&&timer_flag==7)){
				queueUUID = "sch5_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	timer_flag = 8;
            	sch5_flag = 1;
            	System.out.println("Get Sch5++++++++++++++++++++++++++++");
			}else if((sch6_flag==0&&timer_flag==8)){
				queueUUID = "sch6_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	timer_flag = 9;
            	sch6_flag = 1;
            	System.out.println("Get Sch6++++++++++++++++++++++++++++");
			}else if((sch7_flag==0&&timer_flag==9)){
				queueUUID = "sch7_characteristic";
				CMDInfo ACMD = new CMDInfo();

             	ACMD.BLEUUID.append(queueUUID);

            	CMDQINs.put(ACMD);
            	// After sch7 the cycle returns to step 0, where it alternates between voltage and
            	// watt from then on.
            	timer_flag = 0;
            	sch7_flag = 1;
            	System.out.println("Get Sch7++++++++++++++++++++++++++++");
			}
		}	

	}
}
