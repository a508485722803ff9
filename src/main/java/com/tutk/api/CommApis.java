/*
 * Runs a command and reply channel to a device over an IOTC session, with an RDT channel created
 * on top of it. Builder methods turn device fields into JSON, wrap it in a CMDInfo with a fresh
 * packet ID, and put it in the static outbox CMDQOUTs. The STT01 thread takes the outbox one
 * command per second, frames and encodes each with makeCmdData, and writes it to the RDT channel.
 * ThreadRead decodes incoming frames into the static inbox CMDQINs, keyed by packet ID. Each
 * After… method starts a thread that finds its reply through STTWaitInputCMD, parses the
 * length-prefixed JSON into caller objects or static fields, signals a Handler and frees the inbox
 * entry. The expected order is initSmardoData, then TUTKConn (or p2pInit and startSess), then
 * builder and matching After… pairs, and finally stopSess.
 */
package com.tutk.api;

import android.os.Handler;
import android.util.Log;

import com.zallania.tonyapi.ApowerNum;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spm285.apower.CMDQueue.CMDInfo;
import spm285.apower.CMDQueue.CMDQues;
import spm285.apower.Constant;
import spm285.apower.SttMsgHandler;
import spm285.apower.alertmsg.alertmsgDB;
import spm285.apower.alertmsg.alertmsgFld;
import spm285.apower.apower.MeterDB;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.apower.MeterDBOperate;
import spm285.apower.smardodetail.Schedule.Sch;
import spm285.apower.smardodetail.Schedule.ScheduleVC;
import spm285.apower.smardodetail.Schedule.TimerVC;
import spm285.apower.smardodetail.namesetting.relnoteFld;
import spm285.apower.smardodetail.network.WiFi_apcli;
import spm285.apower.smardodetail.rule.ruleFld;
import spm285.apower.smardodetail.rule.rulelistTabVC;

import static spm285.apower.Constant.inCMD_PacketID_Startbyte;

/**
 * Extends IOTCAPIs so the IOTC calls (IOTC_Connect_ByUID, IOTC_Session_Read and the rest) can be
 * made unqualified. The queues, the packet counter, the device record and several result fields
 * are static, so every instance shares one channel state.
 */
public class CommApis extends IOTCAPIs
{
static {
    // Loads the JNI library in the class initializer, so it is present before any method of this
    // class runs.
    System.loadLibrary("apowernumjni"); 	// Load library
  }
/**
 * Set to Stt_Conn_STATUS_OK by TUTKConnSession after a successful connect; no shown code resets it
 * on failure or stopSess.
 */
public static int ConnectStatus;
/**
 * Device record shared by parseMeterDBJSData, MakeModifyCurrWifiJSCMD and the timer reply thread.
 * It stays null until initSmardoData runs, so that call must come first.
 */
private static SmardoTypeField thisSmardo;
private static MeterDBOperate SmardoDBCtrl;
private static SmardoTypeDB typedbProc;
private static alertmsgDB alertDBProc;
/**
 * Outbox: builders put commands here, and STT01 removes each one after passing it to ExecCMD.
 */
private static CMDQues CMDQOUTs = new CMDQues();
/**
 * Inbox: replies decoded by ThreadRead, plus status-555 entries made by ExecCMD, are looked up by
 * packet ID string and removed by the thread that waited for them.
 */
private static CMDQues CMDQINs = new CMDQues();
/**
 * Shared packet counter. Every builder increments it and wraps 1000 to 0, so IDs repeat after 1000
 * commands. Starting at 1, the first command gets number 2, and the one after 999 gets 000.
 */
private static int pidcount=1;
/**
 * Four-character prefix. With the three-digit counter it makes the seven-character packet ID that
 * ThreadRead cuts from the front of each decoded reply, so its length must stay 4.
 */
private final String thiscmdqName="adcm";	//a:adcm length=4 
/**
 * When set, the next startSess clears it and returns -1 without connecting.
 */
public static boolean TUTKConnInterrupt=false;
/**
 * -13 marks the IOTC stack as not initialised. p2pInit replaces it with the result of
 * IOTC_Initialize, and unP2pInit puts -13 back.
 */
public static int ms_nIOTCInit=-13;
/**
 * Last result of startSess as seen by TUTKConnSession; positive means connected.
 */
public static int nnRet=-1;
/**
 * Session ID from IOTC_Connect_ByUID. A negative value means no session, and stopSess resets it to
 * -1.
 */
public static int m_nSID=-1;
/**
 * Record counters from the last event log reply that parsed. AfterGetELJStrSaveToDB compares the
 * current one with each new reply's number.
 */
public static int ELDBJS_CurrRec =0;
public static int ELDBJS_TotalRec =0;
/**
 * Timer seconds and running flag from the last timer reply. AfterSendTimerCmdThx zeroes both in
 * its constructor, before the wait starts.
 */
public static Integer GetTi = 0;
public static boolean TimerRun =false;
/**
 * Device time text from the last schedule list reply.
 */
public static String GetSysTime="";
/**
 * True when the last rule list reply had disAll equal to 0.
 */
public static boolean AllRuleEn =false;
/**
 * Socket name from the last schedule list reply; it is kept when a reply has no SkiName.
 */
public static String GetSubSkiName="";
/**
 * Set by STTWaitInputCMD when a reply times out while RunPWDAuth is set; nothing here clears it.
 */
public boolean retry_pwd=false;
/**
 * RDT channel ID from RDT_Create. It is -1 until then, and while it stays -1 ExecCMD answers every
 * text command with status 555.
 */
public int 			RDTint = -1;
protected ThreadRead   		m_threadRead=null;
protected STT01         m_STT01=null;
protected String 			tempStrUID=null;
/**
 * Byte count of the last RDT_Read, written by ThreadRead; negative means that read returned
 * nothing.
 */
int nRetRead = -1;
/**
 * Result of the last config password check. It is set from AuthRst fields in replies and cleared
 * by LockNow and RequestPWDAuth.
 */
private Boolean cfgPWDAuthRst= false;
/**
 * While set, an AuthRst field in a meter data reply updates cfgPWDAuthRst, and parseSMPJsonData
 * then clears this flag.
 */
private Boolean RunPWDAuth= false;
private Boolean RunThreadRead= false;			//RunThreadRead protect for TUTK ThreadRead
/**
 * Set while a meter data or event log wait thread runs. The field is volatile so the spin at the
 * start of stopSess sees the change.
 */
private volatile Boolean RunGetMTData= false;
private volatile Boolean RunGetELData= false;	
public Double longitude = 0.0;
public Double latitude = 0.0;
/**
 * Stores the record in the static field and loads the meter, type and alert databases. The parsers
 * and GetUnReadEL use these objects, so this must run before any reply is handled.
 */
public void initSmardoData(SmardoTypeField thissmardo) {
	thisSmardo= thissmardo;
    SmardoDBCtrl= new MeterDBOperate();
    SmardoDBCtrl.LoadMeterDB(thisSmardo.UUID);
	typedbProc =new SmardoTypeDB();
	typedbProc.LoadSmardoTypeDB();
	
	alertDBProc = new  alertmsgDB();
	alertDBProc.LoadAlertmsgDB();
}
/**
 * Set before a meter data request whose AuthRst should update cfgPWDAuthRst.
 */
public void setRunPWDAuth(boolean b) {
	RunPWDAuth=b;
}
/**
 * Only clears the local result; no command is queued.
 */
public void LockNow() {		//lock Device
	cfgPWDAuthRst=false;
}
public boolean GetcfgAuthRst() {
	return cfgPWDAuthRst;
}
public boolean GetRunPWDAuth() {
	return RunPWDAuth;
}
/**
 * Counts the records in the alert database loaded by initSmardoData, which must have run first.
 */
public int GetUnReadEL() {
	return alertDBProc.getRecCount();
}

/**
 * Runs the connect sequence on its own thread. Progress arrives as messages on inHandler, not as a
 * return value.
 */
public void TUTKConn(SttMsgHandler inHandler,String UUID)																						//proc for  Thread TUTKConnSessTHX
{
	TUTKConnSessTHX Thx_tutksess = new TUTKConnSessTHX(inHandler,UUID);
	Thx_tutksess.start();
}
// ------------------------------Make Send String to number Data------------------------------------
private int makeCmdData(CMDInfo bodymsg,byte[] Retbytes) {
	// Builds the wire frame in Retbytes and returns its length. The frame is an 11-byte header, a
	// 2-byte body length sent low byte first, the encoded body, then 'G' and 'C'. Retbytes must
	// hold the encoded length plus 15 bytes.
	StringBuilder writebuf = new StringBuilder(100);
	final int bodymsg_len = (
			bodymsg.PacketID.length()
		+	bodymsg.Func.length()
		+	bodymsg.SubFun.length()
		+	bodymsg.CMDContent.length()
		);
	final int MaxBodyLen=bodymsg_len+3;
	char[] g_cfrmBegin ={'I','O','T','C',8};
	final char[] infotype={'G','C'};
	final char Stage=5;
	final char[]	Oper={10,0};
	final char[]	keepChar={0,0,1};
	StringBuilder srcbuf = new StringBuilder(1024);
	// PacketID, Func, SubFun and the JSON text are joined and encoded as one block. This is the
	// same order ThreadRead uses when it slices decoded replies.
	srcbuf.append(bodymsg.PacketID);
	srcbuf.append(bodymsg.Func);
	srcbuf.append(bodymsg.SubFun);
	srcbuf.append(bodymsg.CMDContent);
	
	// Each byte of the default encoding is widened to a char for the native encoder. The array is
	// never shorter than 1024, even for a short command.
	byte[] bytCmd= String.valueOf(srcbuf).getBytes();
	final int src_len = bytCmd.length;
	char[] ChtCmd =new char[Math.max(1024, src_len)];	// a long schedule list can exceed 1024
	for (int i=0;i<src_len; i++)
	  ChtCmd[i]=	(char) bytCmd[i];
	ApowerNum mApowerNum = new ApowerNum();
	ByteBuffer mInfo = mApowerNum.mInfo;
	// The native call encodes src_len chars into des and writes the resulting length into mInfo.
	// The first int read back is the number of chars in des to send.
	char[] des=mApowerNum.ApowerNum00(mInfo,ChtCmd,src_len,1);
	int[] 	Infos=new int[2];
	mApowerNum.mInfo.asIntBuffer().get(Infos);
	final int bodymsg_len_new = Infos[0]; 
	
	// Header: the five chars of g_cfrmBegin, then Stage, the two Oper chars and the three keepChar
	// chars, eleven in all. Every one is below 128, so getBytes yields one byte per char.
	writebuf.append(g_cfrmBegin);
	writebuf.append(Stage);
	writebuf.append(Oper);
	writebuf.append(keepChar);
	byte[] GetHeader = String.valueOf(writebuf).getBytes();
	
	for (int i=0;i<GetHeader.length;i++)
		Retbytes[i]=GetHeader[i];
	int RetLen = GetHeader.length;
	// The length goes low byte first. An encoded body of 300 gives Len_Low 44 and Len_Hi 1, and
	// the whole frame is 11+2+300+2 = 315 bytes.
	byte Len_Low = (byte)(bodymsg_len_new & 0xff);
	byte Len_Hi=(byte)((bodymsg_len_new >>8)& 0xff);
	
	Retbytes[RetLen]=Len_Low;
	RetLen=RetLen+1;
	Retbytes[RetLen]=Len_Hi;
	RetLen=RetLen+1;
	for (int i=0;i<bodymsg_len_new;i++) {
		// Only the low byte of each encoded char is sent.
		Retbytes[RetLen]= charToByteArray(des[i])[0];
		RetLen=RetLen+1;
	}
	// Trailer after the body; it is counted in the returned length.
	Retbytes[RetLen]= 'G';
	Retbytes[RetLen+1]= 'C';
	RetLen=RetLen+2;
	return RetLen;
}
/**
 * Splits a char into {low byte, high byte}; 0x1234 gives {0x34, 0x12}.
 */
static byte[] charToByteArray(char c) {
    byte[] twoBytes = new byte[] {
    		(byte)(c&0xFF),
    		(byte)((c>>8)&0xFF)
    		};
    return twoBytes;
}
/**
 * Decodes bytes as UTF-8. Every Java platform must support UTF-8, so the catch path does not run
 * in practice.
 */
public String  makeUnicodeString(byte[] octects) { 
    String s = ""; 
    try { 
      s = new String(octects, "UTF-8"); 
    } catch (UnsupportedEncodingException e) { 
      // noop 
    } 
    return s; 
  } 

/**
 * Synchronized, so only one LAN search runs at a time. It waits up to 3000 ms, and the one-element
 * int array passed in is not read back.
 */
public static synchronized st_LanSearchInfo[] SearchLAN()
{
	st_LanSearchInfo[] result;
    result= IOTC_Lan_Search(new int[1], 3000);
    return result;
}
public void p2pInit()
{
	// Initialisation runs only while ms_nIOTCInit holds something other than the no-error code, so
	// repeated calls after success do nothing.
	if(ms_nIOTCInit != IOTC_ER_NoERROR)
	{
		// Picks a UDP port in 10000..19999 from the clock. A time ending in 4321 ms gives port
		// 14321.
		int port = (int)(System.currentTimeMillis()%10000+10000);
		ms_nIOTCInit = IOTC_Initialize(port, "m1.iotcplatform.com", "m2.iotcplatform.com", "m4.iotcplatform.com", "m5.iotcplatform.com");
		System.out.println("IOTC_Initialize(.)="+ms_nIOTCInit+", udpPort="+port);
		// RDT is started after IOTC because RDT_Create in startSess works on an IOTC session ID.
		RDTAPIs.RDT_Initialize();
	}
}
public void unP2pInit()
{
	// Tears down in reverse order and restores -13, so a later p2pInit initialises again.
	if(ms_nIOTCInit == IOTC_ER_NoERROR)
	{
		RDTAPIs.RDT_DeInitialize();
		IOTC_DeInitialize();
		ms_nIOTCInit=-13;
	}
}

/**
 * Returns -1 if an interrupt was pending, and 1 when it opens a session and starts both worker
 * threads. Otherwise it returns the value from IOTC_Connect_ByUID, which is negative on failure.
 */
public int startSess(String strUID) 
{
	if (TUTKConnInterrupt) {
		TUTKConnInterrupt=false;
		return -1;
	}
	m_nSID = IOTC_Connect_ByUID(strUID);
    tempStrUID =strUID;
    System.out.println("IOTC_Connect_ByUID("+strUID+")="+m_nSID+", NAT=type"+IOTC_Get_Nat_Type());
 	// Threads are only created when no reader exists, so a second call on a live connection does
 	// not start duplicates.
 	if(m_nSID > -1 && m_threadRead==null)
 	{
 		// The RDT channel must exist before the threads start: ThreadRead reads from it, and STT01
 		// writes to it only when RDTint is not -1.
 		RDTint = RDTAPIs.RDT_Create(m_nSID, 2000, 0);
	    m_threadRead = new ThreadRead();
	    // bStopedSure starts false so stopSess can tell when each thread's run has returned.
	    m_threadRead.bStoped= false;
	    m_threadRead.bStopedSure=false;
	    m_threadRead.start();
	    
	    m_STT01 = new STT01();
	    m_STT01.bStoped= false;
	    m_STT01.bStopedSure=false;
	    m_STT01.start();
	    return 1;

	}
 	return m_nSID;
}
/**
 * First it spins until no meter data or event log wait thread is running, so their parsers finish.
 * Then each worker gets up to 50 polls of 100 ms (5 s) to set bStopedSure, and its reference is
 * dropped either way. The session and RDT channel go last, after the threads that use them have
 * been told to stop.
 */
public void stopSess() 
{

	while (RunGetELData || RunGetMTData)	;
	int nCount =0;
	if(m_threadRead != null)
	{
		m_threadRead.bStoped = true;
		do{
			try {
				Thread.sleep(100);		//waitTime
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			nCount++;
			if (m_threadRead.bStopedSure)
				break;
			if (nCount>=50) 	////0.1s*50=5s wait for Thread thread
				break;
			
		}while(true);
		m_threadRead =null;
	}
	nCount =0;
	if(m_STT01 != null)
	{
		m_STT01.bStoped = true;
		do{
			try {
				Thread.sleep(100);		//waitTime
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			nCount++;
			if (m_STT01.bStopedSure)
				break;
			if (nCount>=50) 	////0.1s*50=5s wait for Thread thread
				break;
			
		}while(true);
		m_STT01 =null;
	}
	IOTC_Connect_Stop();
	
	if(m_nSID > -1)
	{
	IOTC_Session_Close(m_nSID);
	}
	m_nSID = -1;
	
	RDTAPIs.RDT_Destroy(RDTint);
}


/**
 * Queues an event log request carrying the stored alert key, which parseELJSData moves to each
 * accepted reply's date. Pass the returned packet ID to AfterGetELData.
 */
public StringBuilder GetELProcess(SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	// Every builder uses this same ID scheme, so IDs from different screens come from one
	// sequence.
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetEventLog);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetEventLog);
		jsParam.put("key",thisSmardo.AlertMsg_PrmKey);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
 	String JsDevPF = jsdevPF.toString();  
 	ACMD.CMDContent.append(String.format("%s",JsDevPF));
 	// The command leaves only when STT01 next takes the outbox, up to about a second later. The
 	// returned PacketID is the key the matching wait thread looks for.
 	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

public void AfterGetELData(Handler inhandler,StringBuilder qPacketid,SmardoTypeField thisSmardo,int waitime) {
		AfterGetELDataThx m_thx= new AfterGetELDataThx(inhandler,qPacketid,thisSmardo,waitime);
		m_thx.start();
	}

/**
 * Maps the two YES/NO flags to the device's inverted numbers. ScheduleEnable YES sends AllSchDisa
 * 0 and anything else sends 1; AlertEnable maps the same way onto disAll. parseSMPJsonData turns
 * them back.
 */
public StringBuilder RunSchAndAlertDisableCMD(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SetAllSchDisable);
	JSONObject jsdevPF = new JSONObject();
	try {
		if (thisSmardo.ScheduleEnable.equals("YES"))
			jsdevPF.put("AllSchDisa", 0);
		else
			jsdevPF.put("AllSchDisa", 1);

		if (thisSmardo.AlertEnable.equals("YES"))
			jsdevPF.put("disAll", 0);
		else
			jsdevPF.put("disAll", 1);
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SetAllSchDisable);
	} catch (JSONException e) {
		e.printStackTrace();
	}
 	String JsDevPF = jsdevPF.toString();  
 	ACMD.CMDContent.append(String.format("%s",JsDevPF));
 	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * A request with only func, subfunc and an empty params object.
 */
public StringBuilder SendUpdteNow(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SetUpdateNow);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SetUpdateNow);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
 	String JsDevPF = jsdevPF.toString();  
 	ACMD.CMDContent.append(String.format("%s",JsDevPF));
 	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Pair with AfterGetRelnote, which fills a relnoteFld from the reply's ver and note fields.
 */
public StringBuilder GetRelnote(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetRelNote);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetRelNote);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
public void AfterGetRelnote(Handler inhandler,StringBuilder qPacketid,relnoteFld relnote,spm285.apower.apower.SmardoTypeField thisSmardo,int waitime) {
	AfterGetRelnoteThx m_thx= new AfterGetRelnoteThx(inhandler,qPacketid,relnote,thisSmardo,waitime);
	m_thx.start();
}

/**
 * The reply, read by AfterGetPWDData, carries AuthRst, FWVer, HaveNew and the two passwords.
 */
public StringBuilder GetAPPWD(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetAPPWD);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetAPPWD);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
    String JsDevPF = jsdevPF.toString();  
    ACMD.CMDContent.append(String.format("%s",JsDevPF));
    CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
public void AfterGetPWDData(Handler inhandler,StringBuilder qPacketid,spm285.apower.apower.SmardoTypeField thisSmardo,int waitime) {
	GetPWDDataThx m_thx= new GetPWDDataThx(inhandler,qPacketid,thisSmardo,waitime);
	m_thx.start();
}

/**
 * Sends the device name and both passwords from the record in one command.
 */
public StringBuilder SaveNameAndPWD(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SetAPPWD);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SetAPPWD);
		jsParam.put("DevName",thisSmardo.DevName);
		jsParam.put("APPWD",thisSmardo.APPWD);
		jsParam.put("CFGPWD",thisSmardo.ConfigPWD);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Sends only the device name, under the SaveDevPF subfunction.
 */
public StringBuilder ModifyName(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SaveDevPF);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SaveDevPF);
		jsParam.put("DevName",thisSmardo.DevName);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
    String JsDevPF = jsdevPF.toString();  
    ACMD.CMDContent.append(String.format("%s",JsDevPF));
    CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Takes the UUID from the static record set by initSmardoData, not from a parameter. The network
 * fields are copied into params as they stand.
 */
public StringBuilder MakeModifyCurrWifiJSCMD(WiFi_apcli CurrWiFiapcli) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_ModifyWiFiApcli);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_ModifyWiFiApcli);
		jsParam.put("ssid",CurrWiFiapcli.ssid);
		jsParam.put("passwd",CurrWiFiapcli.passwd);
		jsParam.put("channel",CurrWiFiapcli.channel);
		jsParam.put("ssid",CurrWiFiapcli.ssid);
		jsParam.put("authmode",CurrWiFiapcli.authmode);
		jsParam.put("encryptype",CurrWiFiapcli.encrytype);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

public StringBuilder SendStopTimer(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_StopTimer);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_StopTimer);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * ti is sent as params.sec. GetTimerStatus and AfterSendTimerCmd read the timer state back.
 */
public StringBuilder SendStartTimer(spm285.apower.apower.SmardoTypeField thisSmardo, Integer ti) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_StartTimer);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_StartTimer);
		jsParam.put("sec",ti);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

public StringBuilder GetTimerStatus(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetTimerStatus);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetTimerStatus);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * inhandler receives 6 when the reply parses and 4 on any failure code.
 */
public void AfterSendTimerCmd(TimerVC.TimerHandler inhandler,StringBuilder qPacketid,int waitime) {
	AfterSendTimerCmdThx m_thx= new AfterSendTimerCmdThx(inhandler,qPacketid,waitime);
	m_thx.start();
}
/**
 * Sends the whole schedule list plus a device time. Each Sch string field is parsed with
 * Integer.valueOf, so a non-numeric field throws NumberFormatException, which the JSONException
 * catch does not handle.
 */
public StringBuilder SaveSchList(spm285.apower.apower.SmardoTypeField thisSmardo,String theSysTime,ArrayList<Sch> Schlists) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SetSchList);
	JSONObject jsdevPF = new JSONObject();
	JSONObject saveSch;
	
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SetSchList);
		jsdevPF.put("SystemTime",theSysTime);
		final JSONArray jsonArray = new JSONArray();
		Sch theSch;
		for(int i=0;i<Schlists.size();i++) 
		{
			theSch=Schlists.get(i);
			saveSch = new JSONObject();
			
			saveSch.put("Label",theSch.Label);
			saveSch.put("UTC",theSch.UTC.intValue());
			saveSch.put("EN",Integer.valueOf(theSch.Enable));
			saveSch.put("REP",Integer.valueOf(theSch.Repeat));
			saveSch.put("ID",Integer.valueOf(theSch.ID));
			saveSch.put("STHr",Integer.valueOf(theSch.StartHr));
			saveSch.put("STMin",Integer.valueOf(theSch.StartMin));
			saveSch.put("SPHr",Integer.valueOf(theSch.StopHr));
			saveSch.put("SPMin",Integer.valueOf(theSch.StopMin));
			
			jsonArray.put(saveSch);
		}
		
		jsdevPF.put("params", jsonArray);
	} catch (JSONException e) {
		e.printStackTrace();
	}
    String JsDevPF = jsdevPF.toString();  
    // Logs the full JSON to logcat.
    Log.i("SaveSchList: JSON String", JsDevPF);
    ACMD.CMDContent.append(String.format("%s",JsDevPF));
    CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Unlike most builders, the rule fields go at the top level of the JSON rather than under params.
 * The key, enable and level values are parsed from strings and sent as integers.
 */
public StringBuilder SaveaRule(spm285.apower.apower.SmardoTypeField thisSmardo,ruleFld thisrule) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SaveARule);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SaveARule);
		jsdevPF.put("name",thisrule.RuleName);
		jsdevPF.put("descrp",thisrule.Descrp);
		jsdevPF.put("con1",thisrule.con1);
		jsdevPF.put("con2",thisrule.con2);
		jsdevPF.put("key",Integer.valueOf(thisrule.ELNum));
		jsdevPF.put("notifyEN",Integer.valueOf(thisrule.NotifyEnable));
		jsdevPF.put("emailEN",Integer.valueOf(thisrule.EmailEnable));
		jsdevPF.put("level",Integer.valueOf(thisrule.Level));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
 	ACMD.CMDContent.append(String.format("%s",JsDevPF));
 	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

public void AfterSaveaRule(Handler inhandler,StringBuilder qPacketid,int waitime) {
	AfterSaveaRuleThx m_thx= new AfterSaveaRuleThx(inhandler,qPacketid,waitime);
	m_thx.start(); 
}
/**
 * The rule number goes as getnum at the top level, beside an empty params object.
 */
public StringBuilder GetaRule(spm285.apower.apower.SmardoTypeField thisSmardo,int rulenum) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetARule);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetARule);
		jsdevPF.put("getnum",rulenum);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
public void AfterGetaRule(Handler inhandler,StringBuilder qPacketid,ruleFld inrule,int waitime) {
	AfterGetaRuleThx m_thx= new AfterGetaRuleThx(inhandler,qPacketid,inrule,waitime);
	m_thx.start();
}

public StringBuilder GetRulelist(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetRulelist);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetRulelist);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
/**
 * The rule list thread refills inSchlists in place and sends 1 when the whole list parsed.
 */
public void AfterSendRuleListCmd(rulelistTabVC.RuleVCHandler inhandler,StringBuilder qPacketid,ArrayList<ruleFld> inSchlists,int waitime) {
	AfterSendRuleListThx m_thx= new AfterSendRuleListThx(inhandler,qPacketid,inSchlists,waitime);
	m_thx.start();
}

/**
 * Pair with AfterSendSchListCmd, which refills the caller's list.
 */
public StringBuilder GetSchList(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetSchList);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetSchList);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * The schedule list thread refills inSchlists in place and also updates GetSysTime and
 * GetSubSkiName.
 */
public void AfterSendSchListCmd(ScheduleVC.ScheduleVCHandler inhandler,StringBuilder qPacketid,ArrayList<Sch> inSchlists,int waitime) {
	AfterSendSchListThx m_thx= new AfterSendSchListThx(inhandler,qPacketid,inSchlists,waitime);
	m_thx.start();
}

public StringBuilder GetWiFilist(spm285.apower.apower.SmardoTypeField thisSmardo) {
//cfg get wifilist   
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetWiFiList);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetWiFiList);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Both inCurrWiFiapcli and inWiFiLists are filled in place by the reply thread.
 */
public void AfterGetWiFList(Handler inhandler,StringBuilder qPacketid,WiFi_apcli inCurrWiFiapcli,ArrayList<WiFi_apcli> inWiFiLists,int waitime) {
	AfterGetWiFListThx m_thx= new AfterGetWiFListThx(inhandler,qPacketid,inCurrWiFiapcli,inWiFiLists,waitime);
	m_thx.start();
}

/**
 * Uses the GetPlugSW subfunction with empty params.
 */
public StringBuilder GetInitStatus(SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetPlugSW);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetPlugSW);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Clears cfgPWDAuthRst before queueing, so a result from an earlier check cannot pass as the
 * answer to this one. The new result comes from an AuthRst field in a later reply.
 */
public StringBuilder RequestPWDAuth(SmardoTypeField thisSmardo,String inpPWD)  {

	CMDInfo	ACMD= new CMDInfo();
	cfgPWDAuthRst=false;
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.SunJsonType_CFGPWDAuth);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.SunJsonType_CFGPWDAuth);
		jsParam.put("CFGPWD",inpPWD);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
/**
 * Sends the current PlugSW with the reset. PlugSW must hold a decimal string for Integer.valueOf.
 */
public StringBuilder RunResetECntCMD(SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_ResetECnt);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_ResetECnt);
		jsParam.put("PlugSW", Integer.valueOf(thisSmardo.PlugSW));
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
// Curtain status: the reply is the status layout, read by DetailGetMeterData.
public StringBuilder GetCurtainData(SmardoTypeField thisSmardo) {
	return queueJsCMD(thisSmardo, 2, new JSONObject());
}
// Curtain motion (PlugSW), mode, function and timer, as the curtain screen set them.
public StringBuilder SetCurtainData(SmardoTypeField thisSmardo) {
	JSONObject jsParam = new JSONObject();
	try {
		jsParam.put("PlugSW", thisSmardo.Air_Power);
		jsParam.put("Mode", thisSmardo.Air_Mode);
		jsParam.put("Func", thisSmardo.Air_Function);
		jsParam.put("Speed", thisSmardo.Air_Speed);
		jsParam.put("Timer", thisSmardo.Air_Timer);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return queueJsCMD(thisSmardo, 3, jsParam);
}
// The selected socket's name; the reply is the schedule list, whose "SkiName" fills GetSubSkiName.
public StringBuilder SaveSubSkiName(SmardoTypeField thisSmardo, String name) {
	JSONObject jsParam = new JSONObject();
	try {
		jsParam.put("SkiName", name);
		jsParam.put("Socket", thisSmardo.SelSocketCfg);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return queueJsCMD(thisSmardo, 23, jsParam);
}
// Asks the device to scan the Wi-Fi networks again; GetWiFilist reads the new list.
public StringBuilder UpdateWiFilist(SmardoTypeField thisSmardo) {
	return queueJsCMD(thisSmardo, 29, new JSONObject());
}
/**
 * Shared builder for the numeric subfunctions. The number is stored as a char in SubFun and as an
 * int in the JSON, so 23 gives SubFun char 23 and "subfunc":23. The params object is sent as
 * given.
 */
private StringBuilder queueJsCMD(SmardoTypeField thisSmardo, int subfunc, JSONObject jsParam) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0;
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append((char)subfunc);
	JSONObject jsdevPF = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", subfunc);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	ACMD.CMDContent.append(jsdevPF.toString());
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
/**
 * Sends the air filter state with the device time and coordinates. The coordinates come from the
 * record's latitude and longitude, not from this object's fields of the same names, and must be
 * non-null.
 */
public StringBuilder SetAFStatus(spm285.apower.apower.SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SetAFStatus);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SetAFStatus);
		jsdevPF.put("SystemTime", thisSmardo.SPM285systemTime);
		jsParam.put("PlugSW", thisSmardo.Air_Power);
		jsParam.put("Mode", thisSmardo.Air_Mode);
		jsParam.put("Func", thisSmardo.Air_Function);
		jsParam.put("Speed", thisSmardo.Air_Speed);
		jsParam.put("Timer", thisSmardo.Air_Timer);
		jsParam.put("Lati", Double.valueOf(thisSmardo.latitude.doubleValue()));
		jsParam.put("Longi", Double.valueOf(thisSmardo.longitude.doubleValue()));
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Sends PlugSW as a number parsed from the record's string.
 */
public StringBuilder MakeOnOffCMD(SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_SetPlugSW);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_SetPlugSW);
		jsParam.put("PlugSW", Integer.valueOf(thisSmardo.PlugSW));
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String JsDevPF = jsdevPF.toString();  
	ACMD.CMDContent.append(String.format("%s",JsDevPF));
	CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

/**
 * Carries PrmKey_GotJSFile, which parseMeterDBJSData moves forward on each accepted record, so
 * each call sends the newest accepted key.
 */
public StringBuilder CMD_NextMTDBRec(SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetNextMTDBRec);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetNextMTDBRec);
		jsParam.put("Key", thisSmardo.PrmKey_GotJSFile);
		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}

public void AfterGetNextMTDBRec(Handler inhandler,StringBuilder qPacketid,SmardoTypeField thisSmardo,int waitime) {
	AfterGetNextMTDBRecThx m_thx= new AfterGetNextMTDBRecThx(inhandler,qPacketid,thisSmardo,waitime);
	m_thx.start();
}
/**
 * The reply holds a status JSON and may carry one meter record after it. The same PrmKey_GotJSFile
 * key as CMD_NextMTDBRec is sent for that record.
 */
public StringBuilder GetMeterData(SmardoTypeField thisSmardo) {
	CMDInfo	ACMD= new CMDInfo();
	pidcount++;
	if (pidcount>999) pidcount=0; 
	ACMD.UUID.append(thisSmardo.UUID);
	ACMD.PacketID.append(String.format("%s%03d",thiscmdqName,pidcount));
	ACMD.Func.append(Constant.funcmd_JSonCMD);
	ACMD.SubFun.append(Constant.sunjsontype_GetCurrMeterData);
	JSONObject jsdevPF = new JSONObject();
	JSONObject jsParam = new JSONObject();
	try {
		jsdevPF.put("jsonrpc", "2.0");
		jsdevPF.put("company", "apower.me");
		jsdevPF.put("func", Constant.funcmd_JSonCMD);
		jsdevPF.put("subfunc", Constant.sunjsontype_GetCurrMeterData);
		jsParam.put("DevName",1);
		jsParam.put("Key", thisSmardo.PrmKey_GotJSFile);

		jsdevPF.put("params", jsParam);
	} catch (JSONException e) {
		e.printStackTrace();
	}
  String JsDevPF = jsdevPF.toString();  
  ACMD.CMDContent.append(String.format("%s",JsDevPF));
  CMDQOUTs.put(ACMD);
	return ACMD.PacketID;
}
public void DetailGetMeterData(Handler inhandler,StringBuilder qPacketid,SmardoTypeField thisSmardo,int waitime) {
	DetailGetMeterDataThx m_thx= new DetailGetMeterDataThx(inhandler,qPacketid,thisSmardo,waitime);
	m_thx.start(); 
}

/**
 * Parses one meter record JSON into the meter database. Returns false on bad JSON, a missing Key,
 * a key lower than the stored one (unless the stored key is "123"), or a malformed params array.
 * Only on true does the stored key move and the type database get saved.
 */
private boolean parseMeterDBJSData(ByteArrayBuffer buf) {
	boolean  ret=true;
	String tempStr="";
	try {
	 tempStr=new String(buf.toByteArray(),"UTF-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
	JSONObject Json;
	try {
		Json = new JSONObject(tempStr);
	} catch (JSONException e1) {
		e1.printStackTrace();
		return false;
	}
	String getKey="";
	try {
		getKey= Json.getString("Key");
		// Keys are compared as strings, character by character, so "9" counts as greater than
		// "10".
		if (thisSmardo.PrmKey_GotJSFile.compareTo(getKey)>0) {
			System.out.printf("NextErrMsg: parseMeterDBJSData getKey Error ! PrmKey_GotJSFile[%s] > getKey[%s] \n", 
					thisSmardo.PrmKey_GotJSFile,getKey);
			if (thisSmardo.PrmKey_GotJSFile.compareTo("123")!=0)		//first time can get data
				return false;			//key disorder
		}
	} catch (JSONException e1) {
		return false;
	}
	parseRecords:
	try {
		final String getUUID = Json.getString("UUID");
		if (getUUID.getBytes().length<20) {
			break parseRecords;		//no records, key still accepted
		}
		final MeterDB thisMeterDB = new MeterDB();
		thisMeterDB.UUID= getUUID;
		byte smardotype =Constant.SmardoType_Plug;
		try {
			// A missing SmardoType keeps the plug layout, and only positive values are written to
			// the record.
			smardotype= (byte)Json.getInt("SmardoType");
			if (smardotype>0)
				thisMeterDB.SmardoType= Integer.toString(smardotype);
		} catch (JSONException e1) {
		}
		try {
			JSONArray Allparams;
			// params is an array. Each element is read with the layout for the type, and the one
			// MeterDB object is refilled and passed to insertMeterDB once per element.
			Allparams = new JSONArray(Json.getString("params"));
			for(int n = 0; n < Allparams.length(); n++)
			{
				JSONObject jsonObject = Allparams.getJSONObject(n);
				switch (smardotype) {
				// The air filter layout uses D0 to D5, with D4 as the record time. Every other
				// type uses the meter keys SW, I, V, W, Time and E.
				case Constant.SmardoType_YingRuiAirFilter:
					thisMeterDB.SW= jsonObject.getString("D0");
					thisMeterDB.D1= jsonObject.getString("D1");
					thisMeterDB.D2= jsonObject.getString("D2");
					thisMeterDB.D3= jsonObject.getString("D3");
					thisMeterDB.RecTime = jsonObject.getString("D4");
					thisMeterDB.D5= jsonObject.getString("D5");
					break;
				default:			//power meter
					thisMeterDB.SW= jsonObject.getString("SW");
					thisMeterDB.D1= jsonObject.getString("I");
					thisMeterDB.D2= jsonObject.getString("V");
					thisMeterDB.D3= jsonObject.getString("W");
					thisMeterDB.RecTime = jsonObject.getString("Time");
					thisMeterDB.D5= jsonObject.getString("E");
					break;
				}
				SmardoDBCtrl.insertMeterDB(thisMeterDB);
			}
		} catch (JSONException e) {
			ret= false;
		}
	} catch (JSONException e1) {
		ret= false;
	}
	if (ret) {
		thisSmardo.PrmKey_GotJSFile= getKey;
		typedbProc.UpdateSmardoTypesDB(thisSmardo);
	}
	return ret;
}

/**
 * Polls the inbox for PacketID for up to thewaitime × STTPacket_Timeout ms, sleeping a third of
 * that between checks. Returns 1 for a reply, 2 for status 444, 4 for status 555, and 3 on
 * timeout. With thewaitime 2 and a constant T, the limit is 2T and checks come about every 2T/3.
 */
private int STTWaitInputCMD(StringBuilder PacketID,int thewaitime)			//CMD watiPacketID Getdata
{

	final long	_timer_costtime=System.nanoTime();
	CMDInfo	getinCMD=null;
	final int theTimeout= thewaitime*Constant.STTPacket_Timeout;
	final long	_timer_start=System.nanoTime();
	long	_timer_waitTime = (System.nanoTime()- _timer_start)/1000000;

	while (_timer_waitTime < theTimeout)
	{
		try {
			// The first check comes only after one sleep, so even a reply already present costs a
			// third of the timeout.
			Thread.sleep(theTimeout/3);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_timer_waitTime = (System.nanoTime()- _timer_start)/1000000;
		getinCMD = CMDQINs.get(PacketID.toString());
		if (getinCMD != null)
			break;
	}

 	if (getinCMD==null) {
 		if (RunPWDAuth) retry_pwd=true;		// a password request's reply is lost: the screen sends it again
 		return 3;		//wait timeOut
 	} else {
 		// Status text is set only on entries the code itself marks; ExecCMD marks 555 when no RDT
 		// channel exists.
 		if (getinCMD.Currstatus.toString().equals("444")) {
	 					return 2;
	 	}
 		if (getinCMD.Currstatus.toString().equals("555")) {
 			return 4;
 		}
 		return 1;
 	} 
	
}

//============================================================
   class STT01 extends Thread
{
	   /**
	    * bStoped asks the loop to end; bStopedSure is set after the loop returns, and stopSess
	    * polls it.
	    */
	   boolean bStoped;
	   boolean	bStopedSure;
   @Override
   public void run()
   {
      doOutCMDQ();	//STT loop PacketQueue put to TUTK sdk
      bStopedSure = true;
   }
   /**
    * Takes at most one command per pass and then sleeps 1 s, so a burst of N commands needs about
    * N seconds to leave.
    */
   void doOutCMDQ()
   {
	   CMDInfo getExecCMD;
	   int i=0;
	   while (!bStoped)
	   {
		   if ( CMDQOUTs.itSize()>0)
		   {
			   getExecCMD=CMDQOUTs.nextCMInfo();
			   if (getExecCMD !=null) {
				   ExecCMD(getExecCMD);
				   // The command is removed once ExecCMD returns, with no resend; a lost command
				   // is seen by its waiter only as a timeout.
				   CMDQOUTs.removeQueList(getExecCMD);
			   }
		   }

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}  //every 1s

		i++;
	   };
   }
/**
 * Frames and writes a command on the RDT channel, or answers it locally when no channel exists.
 */
void ExecCMD(CMDInfo getCMD)
{
	if ((getCMD.Func.equals((char)2))|(getCMD.Func.equals((char)1))) {			//file transfer
	} else {			//cmd text

				// Without an RDT channel the command is answered at once with a status-555 entry,
				// so its waiter returns 4 instead of waiting out the timeout.
				if (RDTint==-1) {
					getCMD.Currstatus.append(555);
					CMDQINs.put(getCMD);
				}	else {
					byte[] bytCmd = new byte[Math.max(1024, getCMD.CMDContent.length()*4+64)];	// room for a long body (UTF-8, codec, frame)
					// makeCmdData fills bytCmd from index 0 and returns the frame length, which
					// RDT_Write sends.
					int retlen= makeCmdData(getCMD,bytCmd);
					long Fini_s= System.nanoTime();
					int nnsend = RDTAPIs.RDT_Write(RDTint, bytCmd, retlen);
					long time1 = (System.nanoTime() - Fini_s) / 1000;	
				}
	}
	  
}
}	//end STT01 Class
//============================================================
   class ThreadRead extends Thread
{
   /**
    * Receive buffers of 1024 bytes each; every RDT_Read asks for at most buf.length bytes.
    */
   byte[] buf = new byte[1024];
   byte[] IOTCbuf = new byte[1024];
   boolean bStoped = true;
   boolean	bStopedSure = true;
   final int dev_count=2;
   @Override
   public void run()
   {
      doClient();
      bStopedSure = true;
   };
   private void doClient()
   {
	   RunThreadRead=true;
	   System.out.println("CommApis:ThreadRead Entry....");
	   do {
		   // Anything read on the raw IOTC session is written straight back on it. Commands and
		   // replies travel only on the RDT channel.
		   int nIOTCRead = IOTC_Session_Read(m_nSID, IOTCbuf, IOTCbuf.length, 30, 0);									//30ms buf
		   if(nIOTCRead > 0) {
				int nnRet = IOTC_Session_Write(m_nSID, IOTCbuf, nIOTCRead, 0);
		   }
		   nRetRead = RDTAPIs.RDT_Read(RDTint, buf, buf.length, Constant.STTPacket_Timeout);										//RDT read 3s timeout
		   if(nRetRead >= 0) {
			   int i;
			   char[] src= new char[1024];
			   boolean readOK = true;
			   for (i =0 ;i<nRetRead;i++) {
				   // Bytes before inCMD_PacketID_Startbyte are frame header and are skipped. The
				   // copy stops with readOK false if it would run past the 1024-byte buffer.
				   if ((i + inCMD_PacketID_Startbyte )>1023) {
					   System.out.printf("CommApis/doClient Error:buf[i +inCMD_PacketID_Startbyte >1023\n");
					   readOK = false;
					   break;
				   }
				   final char getChar=(char) (buf[i+inCMD_PacketID_Startbyte]& 0x00ff);
				   src[i]=getChar;
			   }
			   if (readOK) {
				   ApowerNum mApowerNum = new ApowerNum();
					ByteBuffer mInfo = mApowerNum.mInfo;
					// Decodes the body chars. The decoded layout is seven packet ID chars, Func,
					// SubFun, then content, the same order makeCmdData sends.
					final char[] des=mApowerNum.ApowerNum01(mInfo,src,nRetRead-inCMD_PacketID_Startbyte,1);
		   
					CMDInfo ACMD = new CMDInfo();
					int shiftaddr=inCMD_PacketID_Startbyte;
					ACMD.PacketID.append(des, 0, 7);
					ACMD.Func.append(des[7]);
					ACMD.SubFun.append(des[8]);
					ACMD.CMDContent.append(des, 9, nRetRead-shiftaddr-9);		// the body after PacketID, Func and SubFun
					// Stored under its packet ID, where STTWaitInputCMD finds it.
					CMDQINs.put(ACMD);
					Log.i("CommApis:ThreadRead "," ACMD PackID="+ACMD.PacketID);		// the content may hold the device's passwords
			   }
		   }
				
			try {
				// One receive pass per second at most, matching the sender's pace.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
					e.printStackTrace();
			}
			
	   } while(!bStoped); //bStoped =stop=true : disconnected
			// With buf cleared this ThreadRead object cannot run again; startSess makes a new one.
			buf=null;
			
			
			Log.i("CommApis:ThreadRead ","exit.");
			RunThreadRead=false;
	 }
}

/**
 * Waits for an event log reply and saves it as an alert message. It sends 5 after a received reply
 * and 4 on any failure code, then frees the inbox entry. RunGetELData is held for the whole run so
 * stopSess waits for it.
 */
class AfterGetELDataThx extends Thread {
	private Handler theHandler;
	private StringBuilder PacketID;
	private SmardoTypeField thisSmardo;
	private int thewaitime;
	public AfterGetELDataThx(Handler inhandler,StringBuilder qPacketid,SmardoTypeField thissmardo,int wtime) {
	  theHandler =inhandler;
	  PacketID = qPacketid;
	  thisSmardo=thissmardo;
	  thewaitime = wtime;
	}
	public void run()
	  {	RunGetELData=true;
		doCheckInCMDQ();
		RunGetELData=false;
	  } 
	  void doCheckInCMDQ() {
		  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
		  switch (getWaitStatus) {
		  case 1:		//get ok
			  AfterGetELJStrSaveToDB();
			  theHandler.sendEmptyMessage(5);		//go get next alertmsg db rec
			  break;
		  case 2:		//key error 
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 3:		//wait timeOut
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 4:
			  theHandler.sendEmptyMessage(4);
			  break;
		  } 
		  // The reply stays in the inbox until here because AfterGetELJStrSaveToDB reads it by
		  // packet ID.
		  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
		  if (getinCMD != null)
		  {
			CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
		  }
	  }
	  /**
	   * Reply layout: total record count, current record number and JSON length, each two chars
	   * high byte first, then the JSON from char 6. Chars 0x00,0x05 give 5. The counters are
	   * updated only when the JSON parses.
	   */
	  boolean AfterGetELJStrSaveToDB() {
			boolean ret=false;
			char[]  getData = new char[1024];
			StringBuilder  theContent;
			theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0,theContent.length()+0, getData ,0);
			int  dataPKstart =0;
			int  dataPKlen =0;
			
			int totalRec =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			int currRec =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			int dataPKlen2 =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			if ( ELDBJS_CurrRec>currRec) {
				System.out.printf("AfterGetELJStrSaveToDB:  Because MTDBJS_CurrRec > CurrRec : totalRec=%d , [ MTDBJS_CurrRec=%d, currRec=%d],  dataPKlen2=%d \n", 
						totalRec, spm285.apower.smardodetail.DetailVC.MTDBJS_CurrRec , currRec,dataPKlen2  	);
			}
	
			// The JSON must be longer than 10 chars and end within the 1024-char copy.
			if ((dataPKlen2>10)&(dataPKlen2+dataPKstart<=getData.length)) {
				dataPKlen+=6;
				final byte[] data=new byte[1024];
				int ii=0;
				int i=0;
				for (i=0;i<dataPKlen2;i++) 
				{
					data[i] = (byte)getData[i+6];
				}
				ByteArrayBuffer buf = new ByteArrayBuffer(1024);
				buf.append(data, 0, dataPKlen2);
				if (parseELJSData(buf)) {
					ELDBJS_TotalRec= totalRec;
					ELDBJS_CurrRec= currRec;
				}
				else
					ret=false;
			} //end if size
			return ret;
		}
	  /**
	   * Takes the event date as the new alert key and saves the type database before checking
	   * UUID, so the key advances even when no message is stored. A UUID under 20 bytes, or any
	   * missing field, stores nothing.
	   */
	  boolean parseELJSData(ByteArrayBuffer  buf) {
			boolean  ret=true;
			String tempStr="";
			try {
				tempStr=new String(buf.toByteArray(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			System.out.println(String.format("parseELJSData: the Json as %s [L:%d]",tempStr,tempStr.getBytes().length));
			JSONObject Json;
			try {
				Json = new JSONObject(tempStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}
			String getKey="";
			try {
				getKey= Json.getString("date");		//for PrmKey
				if (getKey.getBytes().length<3) {
					return false;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}
			// Uses the static record from initSmardoData; this thread's own thisSmardo field is
			// not the one read here.
			thisSmardo.AlertMsg_PrmKey=getKey;
			typedbProc.UpdateSmardoTypesDB(thisSmardo);
			try {
				final String getUUID= Json.getString("UUID");
				if (getUUID.getBytes().length<20) {
					return false;
				}
				alertmsgFld thismsg= new alertmsgFld();
				thismsg.UUID= getUUID;
				thismsg.DevName=thisSmardo.DevName;
				thismsg.Smardotype= Json.getString("SmardoType");
				thismsg.Datetime= Json.getString("date");
				thismsg.Level= Json.getString("level");
				thismsg.ELNum= Json.getString("no");
				thismsg.Descrp= Json.getString("descrp");
				thismsg.Note1= Json.getString("note1");
				thismsg.RuleName= Json.getString("name");
				thismsg.Read="0";
				// HTML line breaks in note1 become newlines, and the note is appended to the
				// description.
				thismsg.Note1= thismsg.Note1.replaceAll("<br>", "\n");
				thismsg.Descrp= String.format("%s%s",thismsg.Descrp,thismsg.Note1);
				alertDBProc.insertalertmsgToDB(thismsg);

			} catch (JSONException e) {
					e.printStackTrace();
					ret= false;
			}
			return ret;
	  }	
}

/**
 * Waits for a timer reply and sends 6 when it parses, or 4 on a failure code. A parse failure
 * after a received reply sends nothing.
 */
class AfterSendTimerCmdThx extends Thread {
	private TimerVC.TimerHandler theHandler;
	private StringBuilder PacketID;
	private int thewaitime;
	public AfterSendTimerCmdThx(TimerVC.TimerHandler inhandler,StringBuilder qPacketid,int wtime) {
	  theHandler =inhandler;
	  PacketID = qPacketid;
	  thewaitime = wtime;
	  // Zeroed here, before the wait, so the screen sees 0 and not running when no reply parses.
	  GetTi=0;
	  TimerRun=false;
	}
	public void run()
	  {	doCheckInCMDQ();
	  } 
	  void doCheckInCMDQ() {
		  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
		  switch (getWaitStatus) {
		  case 1:		//get ok
			  	if (AfterSendTimerCmdToData()) {
			  		theHandler.sendEmptyMessage(6);
			  	}
			  break;
		  case 2:		//key error 
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 3:		//wait timeOut
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 4:
			  theHandler.sendEmptyMessage(4);
			  break;
		  } 
		  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
		  if (getinCMD != null)
		  {
			CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
		  }
	  }
	  /**
	   * Content is a two-char length, high byte first, then that many chars of JSON. A length that
	   * runs past 1024 returns false.
	   */
	  boolean AfterSendTimerCmdToData() {
			char[]  getData = new char[1024];
			StringBuilder  theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0,theContent.length()+0, getData ,0);
			int  dataPKstart =0;
			int  dataPKlen =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			if (dataPKstart+dataPKlen > getData.length)
				return false;

			final byte[] data=new byte[1024];
			int i=0;
			for (i=0;i<dataPKlen;i++)
				data[i]=(byte)(getData[i+dataPKstart]);
			ByteArrayBuffer buf = new ByteArrayBuffer(1024);
			buf.append(data, 0, dataPKlen);
			return parseTimerData(buf);
		}
	  private boolean parseTimerData(ByteArrayBuffer  buf) {
			boolean  ret=true;
			String tempStr;
			try {
				tempStr=new String(buf.toByteArray(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			}
			JSONObject Json;
			try {
				Json = new JSONObject(tempStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return false; 
			}

	    	try {

	    		// params is fetched as a string and parsed again as its own object.
	    		JSONObject JSParamsRoot= new JSONObject(new JSONObject(tempStr).getString("params"));
	    		byte PlugSW= (byte)JSParamsRoot.getInt("PlugSW");
	    		// This thread holds no record of its own, so the static record from initSmardoData
	    		// is updated.
	    		if (PlugSW>=48 && PlugSW<=63) thisSmardo.PlugSW= Integer.toString(PlugSW); // 0x30-0x3F: master and socket bits
	    		String GetJSObj= JSParamsRoot.getString("run");
	    		if (GetJSObj.equals("YES"))
	    			TimerRun=true;
	    		else
	    			TimerRun=false;
	    		// sec arrives as text and is parsed with Integer.valueOf.
	    		String strTi = JSParamsRoot.getString("sec");
	    		if (strTi != null)
	    			GetTi= Integer.valueOf(strTi);
	    	} catch (JSONException e) {
				e.printStackTrace();
				ret=false;		
	    	}
			return ret;
		}
	  
	  
}

/**
 * Waits for the password reply. It sends 1 when the declared length fits, and 4 otherwise or on
 * any failure code.
 */
class GetPWDDataThx extends Thread {
	private Handler theHandler;
	private StringBuilder PacketID;
	private spm285.apower.apower.SmardoTypeField thisSmardo;
	private int thewaitime;
	public GetPWDDataThx(Handler inhandler,StringBuilder qPacketid,spm285.apower.apower.SmardoTypeField thissmardo,int wtime) {
		theHandler =inhandler;
		PacketID = qPacketid;
		thisSmardo=thissmardo;
		thewaitime = wtime;
	}
	public void run()
	{
		doCheckInCMDQ();
	} 
	void doCheckInCMDQ() {
		int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
		switch (getWaitStatus) {
		case 1:		//get ok
			if (AfterGetPWDDataThxToSMPInfo())
			{
				theHandler.sendEmptyMessage(1);
			}
			else
			{
				theHandler.sendEmptyMessage(4);
			}
			break;
		case 2:		//key error 
			theHandler.sendEmptyMessage(4);
			break;
		case 3:		//wait timeOut
			theHandler.sendEmptyMessage(4);
			break;
		case 4:
			theHandler.sendEmptyMessage(4);
			break;
		} 
		CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
		if (getinCMD != null)
		{
			CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
		}
	}
	/**
	 * Returns true whenever the declared length fits under 1024; the parse result does not change
	 * it.
	 */
	boolean AfterGetPWDDataThxToSMPInfo() {
		boolean ret=true;
		char[]  getData = new char[1024];
		StringBuilder  theContent;
		theContent = CMDQINs.get(PacketID.toString()).CMDContent;
		theContent.getChars(0,theContent.length()+0, getData ,0);
		final int  dataPKstart =2;
		final int  dataPKlen = getData[0]*256 + getData[1];
		if ((dataPKstart+dataPKlen )<1024) {
			final byte[] data=new byte[1024];
			int i=0;
			for (i=0;i<dataPKlen;i++)
			{
				data[i] = (byte)getData[i+dataPKstart];
			}
			ByteArrayBuffer buf = new ByteArrayBuffer(1024);
			buf.append(data, 0, dataPKlen);
			parsePWDJsonData(buf);
		}
		else
			ret= false;
		return ret;
	}
	/**
	 * Each params field is read in its own try, so a missing field leaves the others in place. A
	 * missing APPWD or CFGPWD sets that field to the text NULL, and CR and LF are stripped from
	 * both passwords.
	 */
	boolean parsePWDJsonData(ByteArrayBuffer  buf) {
		boolean  ret=true;
		String tempStr="";
		try {
			tempStr=new String(buf.toByteArray(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Logs only the JSON length, not the text holding the passwords.
		System.out.println(String.format("parsePWDJsonData: the Json as [L:%d]",tempStr.getBytes().length));
		
		JSONObject Json;
		try {
			Json = new JSONObject(tempStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		try {
			JSONObject JSParamsRoot= new JSONObject(new JSONObject(tempStr).getString("params"));
			try {
				String GetJSObj= JSParamsRoot.getString("AuthRst");
				if (GetJSObj != null) 
				{
					if (GetJSObj.equals("YES"))
						cfgPWDAuthRst=true;
					else
						cfgPWDAuthRst=false;
				} else
				{
					cfgPWDAuthRst=false;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try{
				String GetJSObj= JSParamsRoot.getString("FWVer");		//for CurrentVersion
				if (GetJSObj != null) {
					thisSmardo.Version= GetJSObj;
				} else
				{
					thisSmardo.Version="Unknown Current Version";
				}
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
			try
			{
				String GetJSObj= JSParamsRoot.getString("HaveNew");		//for NewVersion
				if (GetJSObj != null) {
					thisSmardo.HaveNewVer= GetJSObj;
					// HaveNew 1 becomes YES and any other number NO.
					if (Integer.valueOf(GetJSObj)==1){
						thisSmardo.HaveNewVer= "YES";
					} else {
						thisSmardo.HaveNewVer= "NO";
					}
				}
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
			try
			{
				String GetJSObj= JSParamsRoot.getString("APPWD");		//for APP EditText
				if (GetJSObj != null) {
					thisSmardo.APPWD= GetJSObj;
					thisSmardo.APPWD= thisSmardo.APPWD.replace("\n", "");
					thisSmardo.APPWD= thisSmardo.APPWD.replace("\r", "");
				}
			}
			catch (JSONException e1) {
				thisSmardo.APPWD="NULL";
				e1.printStackTrace();
			}
			try
			{
				String GetJSObj= JSParamsRoot.getString("CFGPWD");		//for APP EditText
				if (GetJSObj != null) {
					thisSmardo.ConfigPWD= GetJSObj;
					thisSmardo.ConfigPWD= thisSmardo.ConfigPWD.replace("\n", "");
					thisSmardo.ConfigPWD= thisSmardo.ConfigPWD.replace("\r", "");
				}
			}
			catch (JSONException e1) {
				thisSmardo.ConfigPWD="NULL";
				e1.printStackTrace();
			}

		} catch (JSONException e2) {
			e2.printStackTrace();
			return false;
		}
	
		return ret;
	}
}

/**
 * Waits for release notes and sends 1 after any received reply, whether or not it parses.
 */
class AfterGetRelnoteThx extends Thread {
	private Handler theHandler;
	private StringBuilder PacketID;
	private relnoteFld	relnote;
	private spm285.apower.apower.SmardoTypeField thisSmardo;
	private int thewaitime;
	public AfterGetRelnoteThx(Handler inhandler, StringBuilder qPacketid, relnoteFld thisrelnote, spm285.apower.apower.SmardoTypeField thissmardo, int wtime) {
		theHandler =inhandler;
		PacketID = qPacketid;
		thisSmardo=thissmardo;
		thewaitime = wtime;
		relnote=thisrelnote;
	}
	public void run()
	{
		doCheckInCMDQ();
	} 
	void doCheckInCMDQ() {
		int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
		switch (getWaitStatus) {
		case 1:		//get ok
			AfterGetRelnoteThxtoParser();
			theHandler.sendEmptyMessage(1);
			break;
		case 2:		//key error 
			theHandler.sendEmptyMessage(4);
			break;
		case 3:		//wait timeOut
			theHandler.sendEmptyMessage(4);
			break;
		case 4:
			theHandler.sendEmptyMessage(4);
			break;
		} 
		CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
		if (getinCMD != null)
		{
			CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
		}
	}
	boolean AfterGetRelnoteThxtoParser() {
		char[]  getData = new char[1024];
		StringBuilder  theContent;
		theContent = CMDQINs.get(PacketID.toString()).CMDContent;
		theContent.getChars(0,theContent.length()+0, getData ,0);
		final int  dataPKstart =2;
		final int  dataPKlen = getData[0]*256 + getData[1];
		boolean ret =true;
		if ((dataPKstart+dataPKlen )<1024) {		//protect parse receiving data size
			final byte[] data=new byte[1024];
			int i=0;
			for (i=0;i<dataPKlen;i++)
			{
				data[i] = (byte)getData[i+dataPKstart];
			}
			ByteArrayBuffer buf = new ByteArrayBuffer(1024);
			buf.append(data, 0, dataPKlen);
			ret=parseRelnoteJsonData(buf);
		}
		else
		{
			System.out.printf("AfterGetRelnoteThxtoParser: (dataPKstart+dataPKlen ) >1024 \n");
			ret = false;
		}
		return ret;
	}
	/**
	 * Both fields start as the text NULL, so a missing ver or note leaves NULL in that field.
	 */
	boolean parseRelnoteJsonData(ByteArrayBuffer  buf) {
		boolean  ret=true;
		String tempStr="";
		try {
			tempStr=new String(buf.toByteArray(),"UTF-8");		//for EditText 中文亂碼
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println(String.format("parseRelNoteJsonData: the Json as %s [L:%d]",tempStr,tempStr.getBytes().length));
		JSONObject Json;
		try {
			Json = new JSONObject(tempStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		relnote.Version="NULL";		//for TextArea
		try
		{
			String GetJSObj= Json.getString("ver");
			if (GetJSObj != null) {
				relnote.Version= GetJSObj;

			}
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
		{
			relnote.note="NULL";
		}
		try
		{
			String GetJSObj= Json.getString("note");
			if (GetJSObj != null) {
				relnote.note= GetJSObj;
			}
		}
		catch (JSONException e1) {
			relnote.note="NULL";
			e1.printStackTrace();
		}
		return ret;
	}

}

/**
 * Fills the current network and the scan list from one reply. 1 follows only when the whole parse
 * succeeds; a failed parse after a received reply sends nothing.
 */
class AfterGetWiFListThx extends Thread {
	private Handler theHandler;
	private StringBuilder PacketID;
	private WiFi_apcli CurrWiFiapcli;
	private ArrayList<WiFi_apcli> WiFiLists;
	private int thewaitime;
	public AfterGetWiFListThx(Handler inhandler,StringBuilder qPacketid,WiFi_apcli inCurrWiFiapcli,ArrayList<WiFi_apcli> inWiFiLists,int wtime) {
		theHandler =inhandler;
		PacketID = qPacketid;
		CurrWiFiapcli=inCurrWiFiapcli;
		WiFiLists=inWiFiLists;
		thewaitime = wtime;
	}
	public void run()
	{
		doCheckInCMDQ();
	} 
	void doCheckInCMDQ() {
		int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
		switch (getWaitStatus) {
		case 1:		//get ok
			if (AfterGetWiFListThxToWiFiData()) { 
				theHandler.sendEmptyMessage(1);
			}
			break;
		case 2:		//key error 
			theHandler.sendEmptyMessage(4);
			break;
		case 3:		//wait timeOut
			theHandler.sendEmptyMessage(4);
			break;
		case 4:
			theHandler.sendEmptyMessage(4);
			break;
		} 
		CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
		if (getinCMD != null)
		{
			CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
		}
	}

	boolean AfterGetWiFListThxToWiFiData()
	{
		char[]  getData = new char[1024];
		StringBuilder  theContent = CMDQINs.get(PacketID.toString()).CMDContent;
		theContent.getChars(0,theContent.length()+0, getData ,0);
		final int  dataPKstart =2;
		final int dataPKlen = getData[0]*256 + getData[1];
		if (dataPKstart+dataPKlen > getData.length)
			return false;
		final byte[] data=new byte[1024];
		int i=0;
		for (i=0;i<dataPKlen;i++) 
		{
			data[i] = (byte)getData[i+dataPKstart];
		}
		ByteArrayBuffer buf = new ByteArrayBuffer(1024);
		buf.append(data, 0, dataPKlen);
		return parseWiFiListJSData(buf);
	}
	private boolean parseWiFiListJSData(ByteArrayBuffer  buf) {
		boolean  ret=true;
		String tempStr;
		try {
			tempStr=new String(buf.toByteArray(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		JSONObject Json;
		try {
			Json = new JSONObject(tempStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		// All six current-network keys must be present, or the method returns false before the
		// list is touched. An empty value keeps the old field.
		try {
			String getJS= Json.getString("ssid");
			if (getJS.getBytes().length>0)
				CurrWiFiapcli.ssid=	getJS;
			getJS= Json.getString("signal");
			if (getJS.getBytes().length>0)
				CurrWiFiapcli.signal=	getJS;
			getJS= Json.getString("authmode");
			if (getJS.getBytes().length>0)
				CurrWiFiapcli.authmode=	getJS;
			getJS= Json.getString("encryptype");
			if (getJS.getBytes().length>0)
				CurrWiFiapcli.encrytype=	getJS;
			getJS= Json.getString("channel");
			if (getJS.getBytes().length>0)
				CurrWiFiapcli.channel=	getJS;
			getJS= Json.getString("passwd");
			if (getJS.getBytes().length>0)
				CurrWiFiapcli.passwd=	getJS;

			} catch (JSONException e2) {
				return false;
			}
			try {
				JSONArray Allparams;
				Allparams = new JSONArray(Json.getString("params"));		//WiFi AP_list
				// Cleared before refilling, so a bad element leaves only the entries before it.
				WiFiLists.clear();
				for(int n = 0; n < Allparams.length(); n++)
				{
					JSONObject jsonObject = Allparams.getJSONObject(n);
					WiFi_apcli thisWiFiapcli =new WiFi_apcli();
					thisWiFiapcli.ssid=	jsonObject.getString("ssid");
					thisWiFiapcli.security=	jsonObject.getString("security");
					thisWiFiapcli.signal=	jsonObject.getString("signal");
					thisWiFiapcli.channel=	jsonObject.getString("channel");
					WiFiLists.add(thisWiFiapcli);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ret= false;
		} 
		return ret;
	}
}

/**
 * Waits for the schedule list and sends 1 when it parses, 4 on a failure code, and nothing after a
 * failed parse.
 */
class AfterSendSchListThx extends Thread {
private ScheduleVC.ScheduleVCHandler theHandler;
private StringBuilder PacketID;
private ArrayList<Sch> SchLists;
private int thewaitime;
public AfterSendSchListThx(ScheduleVC.ScheduleVCHandler inhandler,StringBuilder qPacketid,ArrayList<Sch> inSchlists,int wtime) {
  theHandler =inhandler;
  PacketID = qPacketid;
  SchLists=inSchlists;
  thewaitime = wtime;
}
public void run()
  {	doCheckInCMDQ();
  } 
  void doCheckInCMDQ() {
	  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
	  switch (getWaitStatus) {
	  case 1:		//get ok
		  	if (AfterGetData()) {
		  		theHandler.sendEmptyMessage(1);
		  	}
		  break;
	  case 2:		//key error 
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 3:		//wait timeOut
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 4:
		  theHandler.sendEmptyMessage(4);
		  break;
	  } 
	  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
	  if (getinCMD != null)
	  {
		CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
	  }
  }
  boolean AfterGetData() {
		char[]  getData = new char[1024];
		StringBuilder  theContent;
		theContent = CMDQINs.get(PacketID.toString()).CMDContent;
		theContent.getChars(0,theContent.length()+0, getData ,0);
		int  dataPKstart =0;
		int  dataPKlen =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
		dataPKstart+=2;
		if (dataPKstart+dataPKlen > getData.length)
			return false;
		byte[] data=new byte[1024];
		int i=0;
		for (i=0;i<dataPKlen;i++) 
		{
				data[i] = (byte)getData[i+dataPKstart];
		}
		ByteArrayBuffer buf = new ByteArrayBuffer(1024);;
		buf.append(data, 0, dataPKlen);
		return parseSchListData(buf);
	}
	private boolean parseSchListData(ByteArrayBuffer  buf) {
		boolean  ret=true;
		String tempStr;
		try {
			tempStr=new String(buf.toByteArray(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		JSONObject Json;
		try {
			Json = new JSONObject(tempStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		// A missing SystemTime fails the parse before the list is cleared.
		try {
			String getJS= Json.getString("SystemTime");
			if (getJS.getBytes().length>0)
				GetSysTime=	getJS;
		} catch (JSONException e1) {return false;}
		// optString keeps the previous name when the key is absent.
		GetSubSkiName = Json.optString("SkiName", GetSubSkiName);
	
		try {
				JSONArray Allparams;
				Allparams = new JSONArray(Json.getString("params"));
				SchLists.clear();
				for(int n = 0; n < Allparams.length(); n++)
				{
					JSONObject jsonObject = Allparams.getJSONObject(n);
					Sch	thisSch = new Sch();
					thisSch.Enable=jsonObject.getString("EN");
					thisSch.ID=jsonObject.getString("ID");
					// UTC arrives as text and is parsed with Integer.valueOf.
					thisSch.UTC = Integer.valueOf(jsonObject.getString("UTC"));
					thisSch.Label=jsonObject.getString("Label");
					thisSch.Repeat=jsonObject.getString("REP");
					thisSch.StartHr=jsonObject.getString("STHr");
					thisSch.StartMin=jsonObject.getString("STMin");
					thisSch.StopHr=jsonObject.getString("SPHr");
					thisSch.StopMin=jsonObject.getString("SPMin");
					SchLists.add(thisSch);
				}
			} catch (JSONException e) {
				ret= false;
			}
		return ret;
	}
}

/**
 * Waits for the rule list and refills the caller's list, sending 1 on success.
 */
class AfterSendRuleListThx extends Thread {
private rulelistTabVC.RuleVCHandler theHandler;
private StringBuilder PacketID;
private ArrayList<ruleFld> RuleList;
private int thewaitime;
public AfterSendRuleListThx(rulelistTabVC.RuleVCHandler inhandler,StringBuilder qPacketid,ArrayList<ruleFld> inrulelists,int wtime) {
  theHandler =inhandler;
  PacketID = qPacketid;
  RuleList=inrulelists;
  thewaitime = wtime;
}
public void run()
  {	doCheckInCMDQ();
  } 
  void doCheckInCMDQ() {
	  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
	  switch (getWaitStatus) {
	  case 1:		//get ok
		  	if (AfterGetData()) {
		  		theHandler.sendEmptyMessage(1);
		  	}
		  break;
	  case 2:		//key error 
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 3:		//wait timeOut
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 4:
		  theHandler.sendEmptyMessage(4);
		  break;
	  } 
	  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
	  if (getinCMD != null)
	  {
		CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
	  }
  }
  boolean AfterGetData() {
		char[]  getData = new char[1024];
		StringBuilder  theContent;
		theContent = CMDQINs.get(PacketID.toString()).CMDContent;
		theContent.getChars(0,theContent.length()+0, getData ,0);
		int  dataPKstart =0;
		int  dataPKlen =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
		dataPKstart+=2;
		if (dataPKstart+dataPKlen > getData.length)
			return false;
		byte[] data=new byte[1024];
		int i=0;
		for (i=0;i<dataPKlen;i++) 
		{
				data[i] = (byte)getData[i+dataPKstart];
		}
		ByteArrayBuffer buf = new ByteArrayBuffer(1024);;
		buf.append(data, 0, dataPKlen);
		return parseRuleListData(buf);
	}
	private boolean parseRuleListData(ByteArrayBuffer  buf) {
		boolean  ret=true;
		String tempStr;
		try {
			tempStr=new String(buf.toByteArray(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		JSONObject Json;
		try {
			Json = new JSONObject(tempStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			// disAll is required; without it the list is left as it was.
			String getJS= Json.getString("disAll");
			if (getJS != null) {
				if (Integer.valueOf(getJS)==0){		// disAll 0: the rules are not disabled
					AllRuleEn= true;
				}else {
					AllRuleEn= false;
				}
			}	
		} catch (JSONException e1) {return false;}
	
		try {
				JSONArray Allparams;
				Allparams = new JSONArray(Json.getString("params"));
				RuleList.clear();
				for(int n = 0; n < Allparams.length(); n++)
				{
					JSONObject jsonObject = Allparams.getJSONObject(n);
					// Each list entry gets only its name and key; the other rule fields come from
					// GetaRule.
					ruleFld	thisrule = new ruleFld();
					thisrule.RuleName=jsonObject.getString("name");
					thisrule.ELNum=String.format("%d", jsonObject.getInt("key")); 

					RuleList.add(thisrule);
				}
			} catch (JSONException e) {
				ret= false;
			}
		return ret;
	}
}
/**
 * Fills the caller's ruleFld in place from a single-rule reply.
 */
class AfterGetaRuleThx extends Thread {
private Handler theHandler;
private StringBuilder PacketID;
private ruleFld thisrule;
private int thewaitime;
public AfterGetaRuleThx(Handler inhandler,StringBuilder qPacketid,ruleFld inrule,int wtime) {
  theHandler =inhandler;
  PacketID = qPacketid;
  thisrule=inrule;
  thewaitime = wtime;
}
public void run()
  {	doCheckInCMDQ();
  } 
  void doCheckInCMDQ() {
	  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
	  switch (getWaitStatus) {
	  case 1:		//get ok
		  	if (AfterGetData()) {
		  		theHandler.sendEmptyMessage(1);
		  	}
		  break;
	  case 2:		//key error 
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 3:		//wait timeOut
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 4:
		  theHandler.sendEmptyMessage(4);
		  break;
	  } 
	  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
	  if (getinCMD != null)
	  {
		CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
	  }
  }
  boolean AfterGetData() {
		char[]  getData = new char[1024];
		StringBuilder  theContent;
		theContent = CMDQINs.get(PacketID.toString()).CMDContent;
		theContent.getChars(0,theContent.length()+0, getData ,0);
		int  dataPKstart =0;
		int  dataPKlen =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
		dataPKstart+=2;
		if (dataPKstart+dataPKlen > getData.length)
			return false;
		byte[] data=new byte[1024];
		int i=0;
		for (i=0;i<dataPKlen;i++) 
		{
				data[i] = (byte)getData[i+dataPKstart];
		}
		ByteArrayBuffer buf = new ByteArrayBuffer(1024);;
		buf.append(data, 0, dataPKlen);
		return parseRuleJSData(buf);
	}
	private boolean parseRuleJSData(ByteArrayBuffer  buf) {
		boolean   ret= true;
		String tempStr;
		try {
			tempStr=new String(buf.toByteArray(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		JSONObject Json;
		try {
			Json = new JSONObject(tempStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			thisrule.RuleName= Json.getString("name");
			thisrule.Descrp= Json.getString("descrp");
			thisrule.con1= Json.getString("con1");
			thisrule.con2= Json.getString("con2");
			// The text NULL from the device becomes an empty condition.
			if (thisrule.con1.equals("NULL")) thisrule.con1="";
			if (thisrule.con2.equals("NULL")) thisrule.con2="";
			thisrule.ELNum=String.format("%d", Json.getInt("key"));
			thisrule.Level=String.format("%d", Json.getInt("level"));
			thisrule.NotifyEnable=String.format("%d", Json.getInt("notifyEN"));
			thisrule.EmailEnable=String.format("%d", Json.getInt("emailEN"));
		} catch (JSONException e) {
			e.printStackTrace();
				ret= false;
		} 
		return ret;
	}
}

/**
 * Only the status matters here: any received reply sends 1, with no content parsed.
 */
class AfterSaveaRuleThx extends Thread {
private Handler theHandler;
private StringBuilder PacketID;
private int thewaitime;
public AfterSaveaRuleThx(Handler inhandler,StringBuilder qPacketid,int wtime) {
  theHandler =inhandler;
  PacketID = qPacketid;
  thewaitime = wtime;
}
public void run()
  {	
	doCheckInCMDQ();
  } 
  void doCheckInCMDQ() {
	  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
	  switch (getWaitStatus) {
	  case 1:		//get ok
		  	theHandler.sendEmptyMessage(1);
		  break;
	  case 2:		//key error 
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 3:		//wait timeOut
		  theHandler.sendEmptyMessage(4);
		  break;
	  case 4:
		  theHandler.sendEmptyMessage(4);
		  break;
	  } 
	  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
	  if (getinCMD != null)
	  {
		CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
	  }
  }
}
/**
 * Waits for one meter record; it sends 1 when the record is stored and 4 otherwise.
 */
class AfterGetNextMTDBRecThx extends Thread {
	private Handler theHandler;
	private StringBuilder PacketID;
	private SmardoTypeField thisSmardo;
	private int thewaitime;
	public AfterGetNextMTDBRecThx(Handler inhandler,StringBuilder qPacketid,SmardoTypeField thissmardo,int wtime) {
	  theHandler =inhandler;
	  PacketID = qPacketid;
	  thisSmardo=thissmardo;
	  thewaitime = wtime;
	}
	public void run()
	  {	doCheckInCMDQ();	 
	  } 
	  void doCheckInCMDQ() {
		  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
		  switch (getWaitStatus) {
		  case 1:		//get ok
		  	if (AfterData()) {
		  		theHandler.sendEmptyMessage(1);
		  	}
			  else
				  theHandler.sendEmptyMessage(4);
			  break;
		  case 2:		//key error 
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 3:		//wait timeOut
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 4:
			  theHandler.sendEmptyMessage(4);
			  break;
		  } 
		  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
		  if (getinCMD != null)
		  {
			CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
		  }
	  } //end void doCheckInCMDQ() {
	  
	  /**
	   * Uses the same six-char header as the event log reply, with the record JSON starting at
	   * char 6.
	   */
	  boolean AfterData() {
			char[]  getData = new char[1024];
			StringBuilder  theContent;
			theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0,theContent.length()+0, getData ,0);
			boolean ret=true;
			//  2*totalpage +  2*CurrPage +  2*len2 + len2data
			int  dataPKstart =0;
			final int totalRec =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			final int currRec =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			final int dataPKlen2 =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			int dataPKlen=0;
			// A current record number lower than the last one is logged but still parsed;
			// parseMeterDBJSData decides by key.
			if (spm285.apower.smardodetail.DetailVC.MTDBJS_CurrRec>currRec) {
				System.out.printf("NextErrMsg: cmdinwaitstatus: Because MTDBJS_CurrRec > CurrRec : totalRec=%d , [ MTDBJS_CurrRec=%d, currRec=%d],  dataPKlen2=%d \n", 
						totalRec, spm285.apower.smardodetail.DetailVC.MTDBJS_CurrRec , currRec,dataPKlen2  	);
			}
			final byte[] data=new byte[1024];
			ByteArrayBuffer buf = new ByteArrayBuffer(1024);

			if ((dataPKlen2>10)&(dataPKlen2+dataPKstart<=getData.length)){

				int i=0;
				dataPKlen=dataPKlen+6;
				for (i=0;i<dataPKlen2;i++) 
					data[i] = (byte)getData[i+6];
				buf.append(data, 0, i);
				// The DetailVC record counters advance only when the record is accepted.
				if (parseMeterDBJSData(buf)) {
					spm285.apower.smardodetail.DetailVC.MTDBJS_TotalRec= totalRec;
					spm285.apower.smardodetail.DetailVC.MTDBJS_CurrRec= currRec;
				} else{
					ret=false;
					System.out.printf("AfterGetNextMTDBRecThx: parseMeterDBJSData(buf) fail : totalRec=%d , [ MTDBJS_CurrRec=%d, currRec=%d],  dataPKlen2=%d \n", 
							totalRec, spm285.apower.smardodetail.DetailVC.MTDBJS_CurrRec , currRec,dataPKlen2  	);
				}
			}
			 else {
				 ret=false;
				 System.out.printf("AfterGetNextMTDBRecThx: dataPKlen2 > 10 && dataPKlen2<1024)(fail) fail : totalRec=%d , [ MTDBJS_CurrRec=%d, currRec=%d],  dataPKlen2=%d \n", 
					totalRec, spm285.apower.smardodetail.DetailVC.MTDBJS_CurrRec , currRec,dataPKlen2  	);
			 }
			return ret;
		}
	}
/**
 * Marks RunGetMTData for stopSess, then waits for a meter data reply and parses its status JSON
 * and an optional meter record. 1 follows when the status JSON parses.
 */
class DetailGetMeterDataThx extends Thread {
	private Handler theHandler;
	private StringBuilder PacketID;
	private SmardoTypeField thisSmardo;
	private int thewaitime;
	public DetailGetMeterDataThx(Handler inhandler,StringBuilder qPacketid,SmardoTypeField thissmardo,int wtime) {
	  theHandler =inhandler;
	  PacketID = qPacketid;
	  thisSmardo=thissmardo;
	  thewaitime = wtime;
	}
	public void run()
	  {	 RunGetMTData=true;
		doCheckInCMDQ();	 
		RunGetMTData=false;
	  } 
	  void doCheckInCMDQ() {
		  int getWaitStatus =STTWaitInputCMD(PacketID,thewaitime);
		  switch (getWaitStatus) {
		  case 1:		//get ok
			  	if(AfterGetMeterDataToSMPInfo()) {
			  		theHandler.sendEmptyMessage(1);
			  	} else {
			  		theHandler.sendEmptyMessage(4);
			  	}
		  		break;
		  case 2:		//key error 
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 3:		//wait timeOut
			  theHandler.sendEmptyMessage(4);
			  break;
		  case 4:
			  theHandler.sendEmptyMessage(4);
			  break;
		  } 
		  CMDInfo	getinCMD=CMDQINs.get(PacketID.toString());
		  if (getinCMD != null)
		  {
			CMDQINs.removeQueList(CMDQINs.get(PacketID.toString()));		//free CMDQueue
		  }
	  } //end void doCheckInCMDQ() {

	  /**
	   * Content holds the status JSON after a two-char length, then optionally the six-char record
	   * header and the record JSON. A status length of 200 puts the record header at chars 202 to
	   * 207 and its JSON from 208.
	   */
	  Boolean AfterGetMeterDataToSMPInfo() {
			Boolean ret;
			char[]  getData = new char[1024];
			StringBuilder  theContent;
			theContent = CMDQINs.get(PacketID.toString()).CMDContent;
			theContent.getChars(0,theContent.length()+0, getData ,0);
			// json len
			int  dataPKstart =0;
			int  dataPKlen =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			if ((dataPKstart+dataPKlen )<1024) {		//protect parse receiving data size
			byte[] data=new byte[1024];
			int i=0;
			for (i=0;i<dataPKlen;i++) 
			{
					data[i] = (byte)getData[i+dataPKstart];
			}
			ByteArrayBuffer buf = new ByteArrayBuffer(1024);
			buf.append(data, 0, dataPKlen);
			ret= parseSMPJsonData(buf);
			// The buffer is emptied and reused for the record.
			buf.clear();
			//parse 2: meter record block after the status json
					
			dataPKstart+=dataPKlen;
			// A record block is read only when its six-char header fits; its result does not
			// change ret.
			if (dataPKstart+6<=getData.length) {
			int  totalRec =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			int  currRec =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
			int  dataPKlen2 =getData[dataPKstart+0]*256 + getData[dataPKstart+1];
			dataPKstart+=2;
		
			if ((dataPKlen2>10)&&(dataPKlen2+dataPKstart<=getData.length)){
				for (i=0;i<dataPKlen2;i++) 
						data[i] = (byte)getData[i+dataPKstart];
				buf.append(data, 0, dataPKlen2);
				
				if (parseMeterDBJSData(buf)) {
					spm285.apower.smardodetail.DetailVC.MTDBJS_TotalRec= totalRec;
					spm285.apower.smardodetail.DetailVC.MTDBJS_CurrRec= currRec;
				}
			}
			}
			}	else {		//protect: data overk limit as 1024 Byte
				ret= false;
			}
			return ret;
		} // end  AfterGetMeterDataToSMPInfo

		/**
		 * Every field has its own try, so a missing key leaves that field's old value. The
		 * thisSmardo here is the one passed to this thread, not the static record.
		 */
		boolean  parseSMPJsonData(ByteArrayBuffer  buf) {		//[0~2] len of jsonbuf
			boolean  ret=true;
			String tempStr="";
			try {
				tempStr=new String(buf.toByteArray(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject JSParamsRoot = new JSONObject();
				try {
					JSParamsRoot= new JSONObject(new JSONObject(tempStr).getString("params"));
				} catch (JSONException e) {
					return false;
				}
			try{
				// A SockType of 0 or less falls back to SocketType_USA.
				int GetJSObjint= JSParamsRoot.getInt("SockType");
				if (GetJSObjint>0)
						thisSmardo.SocketType=String.format("%d", GetJSObjint);
				else
					thisSmardo.SocketType=String.format("%d", Constant.SocketType_USA);
			}
			catch (JSONException e2) {
			}
			try
			{
				// The auth result is applied only while RunPWDAuth is set, and any AuthRst field
				// ends that state.
				String GetJSObj= JSParamsRoot.getString("AuthRst");
				if (GetJSObj != null) {
					if (RunPWDAuth) {
						if (GetJSObj.equals("YES"))
							cfgPWDAuthRst=true;
						else
							cfgPWDAuthRst=false;
					}
					RunPWDAuth=false;
				} else
				{
					if (RunPWDAuth)
						cfgPWDAuthRst=false;
				}
			} catch (JSONException e2) {
			}

							try
							{
								int GetJSint= JSParamsRoot.getInt("isHazd");	//Hazard
								if (GetJSint==1){
									thisSmardo.isHazard= true;
								}else {
									thisSmardo.isHazard= false;
								}
							} catch (JSONException e2) {
							}
							try
							{
								int GetJSint= JSParamsRoot.getInt("HazdTP");	//HazdTP
								if (GetJSint>=0){
									thisSmardo.Hazardtype= GetJSint;
								}else {
									thisSmardo.Hazardtype= 0;
								}
							} catch (JSONException e2) {
							}
							try
							{
								String GetJSObj= JSParamsRoot.getString("inWAN");
								if (GetJSObj != null) {
									thisSmardo.inWAN= GetJSObj;
								}	
							} catch (JSONException e2) {
							}
							try
							{
								String GetJSObj= JSParamsRoot.getString("isSchEN");
								if (GetJSObj != null) {
									thisSmardo.isSchEN= GetJSObj;
								}	
							} catch (JSONException e2) {
							}
							try
							{
								String GetJSObj= JSParamsRoot.getString("run");
								if (GetJSObj != null) {
									thisSmardo.TimerRunning= GetJSObj;
								}	
							} catch (JSONException e2) {
							}
							try
							{
								String GetJSObj= JSParamsRoot.getString("SystemTime");
								if (GetJSObj != null) {
									thisSmardo.SPM285systemTime= GetJSObj;
								}	
							} catch (JSONException e2) {
							}
							try
							{
								String GetJSObj= JSParamsRoot.getString("PF");
								if (GetJSObj != null) {
									thisSmardo.CurrPF= GetJSObj;
								}	
							} catch (JSONException e2) {
							}
							try
							{
								Double GetJSObjDouble= JSParamsRoot.getDouble("CntE");
								if (GetJSObjDouble != null) {
									thisSmardo.CntE= GetJSObjDouble;
								}	
							} catch (JSONException e2) {
							}
							try
							{
								int GetJSInt= JSParamsRoot.getInt("Client");		///Client numer
								thisSmardo.OnlineClient=GetJSInt;
							} catch (JSONException e2) {
							}
							try
							{
								// AllSchDisa and disAll share one try, so a missing AllSchDisa
								// also skips disAll. For both, 0 means enabled.
								String GetJSObj= JSParamsRoot.getString("AllSchDisa");		///AllSchDisa
								if (GetJSObj != null) {
									if (Integer.valueOf(GetJSObj)==0){
										thisSmardo.ScheduleEnable= "YES";
									}	else {
										thisSmardo.ScheduleEnable= "NO";
									}
								}
								GetJSObj= JSParamsRoot.getString("disAll");
								if (GetJSObj != null) {
									if (Integer.valueOf(GetJSObj)==0){
										thisSmardo.AlertEnable= "YES";
									}	else {
										thisSmardo.AlertEnable= "NO";
									}
								}
							} catch (JSONException e2) {
							}


							try
							{
								String GetJSObj= JSParamsRoot.getString("HaveNew");		///Version Info
								if (GetJSObj != null) 
								{
									thisSmardo.HaveNewVer= GetJSObj;
									if (Integer.valueOf(GetJSObj)==1){
										thisSmardo.HaveNewVer= "YES";
									}	else {
										thisSmardo.HaveNewVer= "NO";
									}
								}
							} catch (JSONException e2) {
							}

							try
							{
								String JSDevName= JSParamsRoot.getString("DevName");
								if (JSDevName.getBytes().length>0) thisSmardo.DevName= JSDevName		;
							} catch (JSONException e2) {
							}

							try {
								byte PlugSW= (byte)JSParamsRoot.getInt("PlugSW");
								if (PlugSW>=48 && PlugSW<=63) thisSmardo.PlugSW= Integer.toString(PlugSW);
							} catch (JSONException e2) {
							}

								byte smardotype=Constant.SmardoType_Plug;
							try {
								smardotype= (byte)JSParamsRoot.getInt("SmardoType");
								if (smardotype>0)
									thisSmardo.SmardoType= Integer.toString(smardotype);
							} catch (JSONException e2) {
							}

								// Switches on the stored type, which keeps its previous value when
								// this reply has no positive SmardoType.
								switch (Integer.valueOf(thisSmardo.SmardoType)) {
									case Constant.SmardoType_YingRuiAirFilter:

										try {
											String D1= JSParamsRoot.getString("D1");
											if (D1.getBytes().length>0) thisSmardo.D1= D1;
										} catch (JSONException e2) {
										}
										try {
											String D2= JSParamsRoot.getString("D2");
											if (D2.getBytes().length>0) thisSmardo.D2= D2;
										} catch (JSONException e2) {
										}
										try {
											String D3= JSParamsRoot.getString("D3");
											if (D3.getBytes().length>0) thisSmardo.D3= D3;
										} catch (JSONException e2) {
										}
										try {
											String D5= JSParamsRoot.getString("D5");
											if (D5.getBytes().length>0) thisSmardo.D5= D5;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("PlugSW");
											thisSmardo.Air_Power=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("Mode");
											thisSmardo.Air_Mode=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("Func");
											thisSmardo.Air_Function=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("Speed");
											thisSmardo.Air_Speed=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("DayN");
											thisSmardo.Air_Daynight=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("Disp");
											thisSmardo.Air_Disp=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("Timer");
											thisSmardo.Air_Timer=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("isChgFT");
											thisSmardo.Air_isChangeFilter=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("FTtime");
											thisSmardo.Air_FilterTime=GetJSInt;
										} catch (JSONException e2) {
										}
										try{
											int GetJSInt= JSParamsRoot.getInt("PM25");
											thisSmardo.Air_PM25=GetJSInt;
										} catch (JSONException e2) {
										}
										break;
									default:			//power meter
										try {
											String D1= JSParamsRoot.getString("I");
											if (D1.getBytes().length>0) thisSmardo.CurrI= D1;
										} catch (JSONException e2) {
										}
										try {
											String D2= JSParamsRoot.getString("V");
											if (D2.getBytes().length>0) thisSmardo.CurrV= D2;
										} catch (JSONException e2) {
										}
										try {
											String D3= JSParamsRoot.getString("W");
											if (D3.getBytes().length>0) thisSmardo.CurrW= D3;
										} catch (JSONException e2) {
										}
										try {
											String D5= JSParamsRoot.getString("E");
											if (D5.getBytes().length>0) thisSmardo.CurrE= D5;
										} catch (JSONException e2) {
										}
										break;
								}

							try
							{
								String GetJSObj= JSParamsRoot.getString("TEMP");
								if (GetJSObj != null) {
									thisSmardo.Temperature= GetJSObj;
								}	
							} catch (JSONException e2) {
							}
							try
							{
								String GetJSObj= JSParamsRoot.getString("RH");
								if (GetJSObj != null)
								{
									thisSmardo.Humidity= GetJSObj;
								}
							} catch (JSONException e2) {
							}
							// Curtain fields use opt lookups with the current values as defaults,
							// so absent keys change nothing.
							thisSmardo.curtain_type= JSParamsRoot.optString("CurtainType", thisSmardo.curtain_type);
							thisSmardo.Air_OpenRate= JSParamsRoot.optInt("OpenRate", thisSmardo.Air_OpenRate);
					return ret;
					}
	}

//####################################################
class TUTKConnSessTHX extends Thread
{
	/**
	 * Status text for each step; the outcome itself reaches the screen as messages to h.
	 */
	private String m_strStatus;
	private String strUID;
	private SttMsgHandler h;
	public TUTKConnSessTHX(SttMsgHandler inHandler,String inUID)
	{
		h= inHandler;
		strUID= inUID;
	}

@Override
public void run()		//handle UI wait display
{
	m_strStatus="Conn start";
	// Start and exit messages go out after 1 ms, and step results after 250 ms.
	h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_Start, 1);
	TUTKConnSession();
	// The exit message is skipped while TUTKConnInterrupt is set.
	if (!TUTKConnInterrupt) {
		h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnExit, 1);
		System.out.println("TUTKConnSession Thread exit.");
	}
}

/**
 * Returns true only after a session opens; each failure posts its own status message first.
 */
private Boolean TUTKConnSession()	// do  
{
	if (strUID.length() <=0 ) 
	{
		m_strStatus="The UUID is empty !";
		h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_UUIDemptey, 250);
		return false;
	}
	
	// Any nonzero ms_nIOTCInit triggers p2pInit. If the value is still nonzero, the init error
	// code ends the attempt.
	if (ms_nIOTCInit!=0)
	{	 p2pInit(); 
		 if (ms_nIOTCInit!=0)
		 	{ 
				m_strStatus="Failed to Initialize("+ms_nIOTCInit+")";
				h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_InitFail, 250);
				return false;
			}
	}

	nnRet = startSess(strUID);		//start UUID Session connect
	if (nnRet > 0) {
		m_strStatus="Connected OK !";
		h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_OK, 250);
		ConnectStatus=SttMsgHandler.Stt_Conn_STATUS_OK;
		return true;
	}
	else {
		// -2 gets the network message; every other nonpositive result gets the generic connect
		// failure.
		if (nnRet==-2) {
			m_strStatus="Network unavailable("+nnRet+")";
			h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_NetConnFail, 250);	
		} else {
			m_strStatus="Failed to Connect("+nnRet+")";
			h.sendEmptyMessageDelayed(SttMsgHandler.Stt_Conn_STATUS_ConnFail, 250);
		}
		return false;
	}
 }

}
//####################################################
}
