/*
 * Collects the app's shared constants, such as date patterns, command and sub-command codes,
 * string keys, device and socket type codes, packet byte offsets and air-unit field indices,
 * together with static helpers that format the current time and convert date strings between
 * patterns and between UTC and the device's zone. Each helper builds its own SimpleDateFormat
 * objects per call, so no formatter is shared between calls or threads. The Translate helpers
 * return "Unknown" when the input does not match their parse pattern.
 */
package spm285.apower;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Constant {
    /**
     * Read as SimpleDateFormat patterns, each of these picks out one field at fixed width: yyyy
     * the year, MM month 01 to 12, dd day 01 to 31, HH hour 00 to 23.
     */
    static public final String Apower_yyyyDateFormat = "yyyy";
    static public final String Apower_MMDateFormat = "MM";
    static public final String Apower_ddDateFormat = "dd";
    static public final String Apower_HHDateFormat = "HH";

    /**
     * Parse patterns of TranslateDateTime and of TranslateDateTime2 and
     * TranslateLocalToUTCdatetime2. The dash between day and hour is literal, so an input with a
     * space there fails to parse and the helper returns "Unknown"; the second pattern has no
     * minutes, so those helpers work at hour resolution.
     */
    static public final String Apower_DateFormation = "yyyy-MM-dd-HH:mm";
    static public final String Apower_DateFormation2 = "yyyy-MM-dd-HH";
    static public final String Apower_DayLabel = "MM/dd HH:mm";
    /**
     * Differs from Apower_DayLabel only by the two spaces between date and time; Apower_WeekLabel
     * and Apower_MonLabel below are both the same pattern, "MM/dd".
     */
    static public final String Apower_DayLabel2 = "MM/dd  HH:mm";
    static public final String Apower_WeekLabel = "MM/dd";
    static public final String Apower_MonLabel = "MM/dd";
    static public final String Apower_YearLabel = "yyyy/MM";
    static public final String WhoAmI = "apower.me";

    /**
     * A separate limit from STTSPMDevNameLen (100) further down; neither value is derived from the
     * other.
     */
    static public final int DevNameStrLenMax = 45;
    /**
     * 3 * 1000 is a constant expression folded to 3000; scheduledTimerWithTimeInterval has the
     * same value, 1000, as TimerRefresh.TIMESPAN1.
     */
    static public final int IVWUpdateTime = 3 * 1000;
    static public final int scheduledTimerWithTimeInterval = 1000;

    //--------------------------------------------------------------------------
    //function cmd
    static public final char funcmd_disconn = 0x1;
    /**
     * Together with funcmd_disconn above, the function codes run 0x1 to 0xe in declaration order
     * with no gaps or repeats. The same numbers recur in other groups, for example 0x0E is also
     * sunjsontype_SetSchList and 0x5 is autoRefresh_Start, so a value is unique only within its
     * own group.
     */
    static public final char funcmd_connect = 0x2;
    static public final char funcmd_getcmd = 0x3;
    static public final char funcmd_setcmd = 0x4;
    static public final char funcmd_getcmds = 0x5;
    static public final char funcmd_setcmds = 0x6;
    static public final char funcmd_getdevPF = 0x7;
    static public final char funcmd_setdevPF = 0x8;
    static public final char funcmd_getAPPPF = 0x9;
    static public final char funcmd_setAPPPF = 0xa;
    static public final char funcmd_echo = 0xb;
    static public final char funcmd_getAllRouterSSID = 0xc;
    static public final char funcmd_waitsomething = 0xd;
    static public final char funcmd_JSonCMD = 0xe;

    //refresh status
    static public final char autoRefresh_HadUpdated = 0x09;
    /**
     * With autoRefresh_HadUpdated above, the refresh states take 0x5 to 0x9 once each, though not
     * in declaration order: Start 0x5, Running 0x6, Suspend 0x7, Stop 0x8, HadUpdated 0x9.
     */
    static public final char autoRefresh_Running = 0x6;
    static public final char autoRefresh_Start = 0x5;
    static public final char autoRefresh_Stop = 0x8;
    static public final char autoRefresh_Suspend = 0x7;

    static public final char cmdinwaitstatus_ok = 0x01;
    static public final char cmdinwaitstatus_timeout = 0x02;
    static public final char cmdinwaitstatus_2timeout = 0x03;
    static public final char cmdinwaitstatus_noconn = 0x04;
    static public final char cmdinwaitstatus_GetELOK = 0x05;
    static public final char cmdinwaitstatus_GetTimerInfoOK = 0x06;


    public static final boolean YES = true;
    public static final boolean NO = false;

    public static final String YESStr = "YES";
    public static final String NOStr = "NO";
    public static final String nullStr = "NULL";

    static public final String Vstr = "V";
    static public final String Istr = "I";
    static public final String Estr = "E";
    static public final String CntEstr = "CntE";
    static public final String Wstr = "W";
    static public final String TemperatureStr = "TEMP";
    static public final String HumidityStr = "RH";
    static public final String PFstr = "PF";
    static public final String RunningTimeMINstr = "RunningTimeMIN";
    static public final String WiFi_authmodeStr = "authmode";
    static public final String WiFi_encryStr = "encryptype";
    static public final String WiFi_channelStr = "channel";
    static public final String WiFi_listnumStr  = "wifilistnum";
    static public final String WiFi_securityStr  = "security";
    static public final String WiFi_ssidStr  = "ssid";
    static public final String WiFi_signalStr  = "signal";
    static public final String WiFi_passwd = "passwd";


    static public final String socketypeStr = "SockType";



    /**
     * Device type codes 0x01 to 0x0A, consecutive and unique. The socket type codes below also
     * start at 0x01, so a bare number does not show which of the two groups it belongs to.
     */
    static public final int SmardoType_Plug     = 0x01;
    static public final int SmardoType_YingRuiAirFilter     = 0x02;
    static public final int SmardoType_PowerStrip     = 0x03;
    static public final int SmardoType_ble     = 0x04;
    static public final int SmardoType_CAM     = 0x05;
    static public final int SmardoType_Curtain     = 0x06;
    static public final int SmardoType_sensor     = 0x07;
    static public final int SmardoType_door     = 0x08;
    static public final int SmardoType_net     = 0x09;
	static public final int SmardoType_light     = 0x0A;


    static public final int SocketType_USA     = 0x01;
    static public final int SocketType_JP     = 0x02;
    static public final int SocketType_AU     = 0x03;
    static public final int SocketType_UK     = 0x04;
    static public final int SocketType_IEC     = 0x05;
    static public final int SocketType_SEV     = 0x06;


    static public final String DeviceTypeStr   = "EEDeviceType";

    /**
     * Unlike the rest of the class these two are not final, so any code can reassign them at run
     * time and every later reader sees the new value.
     */
    static public String EEDeviceTypeAISensor1 = "0300";
    static public String EEDeviceTypeeCurTain2 = "0301";


    static public final String   pm25Str   = "PM25";
    static public final String   filtertimeStr   = "FTtime";
    static public final String   latitudeStr   = "Lati";
    static public final String   longitudeStr   = "Longi";
    static public final String   funcStr   = "func";

    //--------------------------------------------------------------------
    static final public char sunfuncmd_nullfunc = 0x01;
    /**
     * With sunfuncmd_nullfunc above, the sub-function codes cover 0x01 to 0x13 once each, but
     * sunfuncmd_getssids (0x05) is declared before sunfuncmd_setssid (0x04), so declaration order
     * is not value order.
     */
    static final public char sunfuncmd_onoffstatus = 0x02;
    static final public char sunfuncmd_getssid = 0x03;
    static final public char sunfuncmd_getssids = 0x05;
    static final public char sunfuncmd_setssid = 0x04;
    static final public char sunfuncmd_setssids = 0x06;
    static final public char sunfuncmd_getntp = 0x07;
    static final public char sunfuncmd_setntp = 0x08;
    static final public char sunfuncmd_getrule= 0x09;
    static final public char sunfuncmd_setrule= 0x0A;
    static final public char sunfuncmd_getrules= 0x0B;
    static final public char sunfuncmd_setrules= 0x0C;
    static final public char sunfuncmd_getcurrTime = 0x0D;
    static final public char sunfuncmd_setcurrTime = 0x0E;
    static final public char sunfuncmd_getdevName = 0x0F;
    static final public char sunfuncmd_setdevName = 0x10;
    static final public char sunfuncmd_getalldatas = 0x11;
    static final public char sunfuncmd_newsetSSID = 0x12;
    static final public char sunfuncmd_newgetSSID = 0x13;

    /**
     * The character '#' has code 0x23 and SunJsonType_CFGPWDAuth is 0x1A; these are exactly the
     * two values missing from the sunjsontype block below, so together the JSON type codes take
     * every value from 0x01 to 0x25 once.
     */
    static final public char sunJsonType_APPLanguage = '#';
    static final public char SunJsonType_CFGPWDAuth = 0x1A;



    ///////////////////////////////////////////////////////////////////////////////////
    //for sun json
    static public final int MAXSIZE_RECVBUF = 1024;

    /**
     * From 0x20 upward the codes are written as character literals, '%' being 0x25, '$' 0x24, '"'
     * 0x22, ' ' 0x20 and '!' 0x21; they continue the numeric run that ends with
     * sunjsontype_SocketStopTimer at 0x1F.
     */
    static public final char sunjsontype_APUpdate = '%';
    static public final char sunjsontype_SetAISensorStatus = '$';
    static public final char sunjsontype_SetCurtainStatus = '"';
    static public final char sunjsontype_SocketGetSchList = ' ';
    static public final char sunjsontype_SocketSetSchList = '!';
    static public final char sunjsontype_SocketStartTimer = 0x1E;
    static public final char sunjsontype_SocketStopTimer = 0x1F;

    static public final char sunjsontype_SetAFStatus = 0x1C;
    static public final char sunjsontype_ResetECnt = 0x1B;
    static public final char sunjsontype_SetAPPWD = 0x19;
    static public final char sunjsontype_GetAPPWD = 0x18;
    static public final char sunjsontype_VerifyAPPWD = 0x17;
    static public final char sunjsontype_SetUpdateNow = 0x16;
    static public final char sunjsontype_GetRelNote = 0x15;
    static public final char sunjsontype_SaveARule = 0x14;
    static public final char sunjsontype_GetARule = 0x13;
    static public final char sunjsontype_GetRulelist = 0x12;
    static public final char sunjsontype_GetEventLog = 0x10;

    static public final char sunjsontype_GetSchList = 0x0D;
    static public final char sunjsontype_SetSchList = 0x0E;
    static public final char sunjsontype_SetAllSchDisable = 0x0F;
    static public final char sunjsontype_SetAllRulesDisable = 0x11;

    static public final char sunjsontype_StartTimer = 0x0B;
    static public final char sunjsontype_StopTimer = 0x0C;
    static public final char sunjsontype_GetTimerStatus = 0x0A;

    static public final char sunjsontype_GetSocketTimerStatus = 0x1D;

    static public final char sunjsontype_GetWiFiList = 0x08;
    static public final char sunjsontype_ModifyWiFiApcli = 0x09;

    static public final char sunjsontype_GetNextMTDBRec = 0x07;
    static public final char sunjsontype_GetPlugSW = 0x06;
    static public final char sunjsontype_SetPlugSW = 0x05;
    static public final char sunjsontype_GetCurrMeterData = 0x04;
    static public final char sunjsontype_SaveCurrMeterData = 0x03;
    static public final char sunjsontype_GetDevPF = 0x02;
    static public final char sunjsontype_SaveDevPF = 0x01;
    ///////////////////////////////////////////////////////////////////////////////////


    static public final int Relay_ON = 0x31;
    /**
     * Relay_OFF and the Relay_ON above hold the same values as PlugSW_Status_AllOFF (0x30) and
     * PlugSW_Status_S1ON (0x31).
     */
    static public final int Relay_OFF = 0x30;



    /**
     * Byte offsets into an incoming command: packet id at 6, function code at 13, sub-function at
     * 14 and content from 15 on, so the two codes take one byte each and the content follows with
     * no gap.
     */
    static public final int inCMD_Func_Startbyte = 13;
    static public final int inCMD_SubFunc_Startbyte = 14;
    static public final int inCMD_Content_Startbyte = 15;

    static public final int inCMD_PacketID_Startbyte = 6;


    static public final String APUpdateStr = "APUpdate";
    static public final String havenewverStr = "HaveNew";
    static public final String verionStr = "FWVer";
    static public final String funcstr = "Func";


    static public final String modeStr = "Mode";
    static public final String speedStr = "Speed";
    static public final String swStr = "SW";
    static public final String daynightStr = "DayN";
    static public final String dispStr = "Disp";
    static public final String   keyStr   = "Key";
    static public final String   uuidStr   = "UUID";
    static public final String   timerStr   = "Timer";
    static public final String   timeStr   = "Time";


    static public final String   isHazardStr   = "isHazd";
    static public final String   isChangeFilterStr   = "isChgFT";
    static public final String   HazardtypeStr   = "HazdTP";

    static public final int Hazards_None = 0;
    static public final int Hazardtype_Overload = 1;
    static public final int Hazardtype_shortcurr = 2;
    static public final int Hazardtype_eraseFlash = 3;



    static public final String plugSWStr = "PlugSW";
    static public final String TimerEN_SocketStr = "Tss";
    static public final String SchEN_SocketStr = "Sss";
    static public final String isSchENstr = "isSchEN";
    static public final String SocketSchNumStr = "SKiSchNum";
    static public final String SocketNumStr = "SKiNum";
    static public final String SocketNameStr = "SKiName";

    static public final String apwrnumStr = "ApowerNumEnable";
    static public final String openrateStr = "OpenRate";
    static public final String devidStr = "DevID";
    static public final String devnameStr = "DevName";
    static public final String devtypeStr = "DevType";
    static public final String appwdStr = "APPWD";
    static public final String cfgpwdStr = "CFGPWD";
    static public final String authresultStr = "AuthRst";
    static public final char STTPKDataName_devtype = 4;


    static public final String subfuncStr   = "subfunc";


    static public final String paramsStr   = "params";
    static public final String jsonrpcVer   = "2.0";
    static public final String jsonrpcStr   = "jsonrpc";
    static public final String companyStr   = "company";

    static public final String Timer_runningStr = "run";
    static public final String Timer_secStr = "sec";

    static public final String onclientStr = "Client";


    static public final String inWANstr= "inWAN";


    static public final String MeterData_JsonObjName_D0 = "D0";
    static public final String MeterData_JsonObjName_D1 = "D1";
    static public final String MeterData_JsonObjName_D2 = "D2";
    static public final String MeterData_JsonObjName_D3 = "D3";
    static public final String MeterData_JsonObjName_D4 = "D4";
    static public final String MeterData_JsonObjName_D5 = "D5";


    static public final int tickerItem_Watt = 0;
    static public final int tickerItem_V = 1;
    static public final int tickerItem_I = 2;
    static public final int tickerItem_E = 3;
    static public final int tickerItem_cost = 4;


    static public final String S2NameStr = "S2Name";
    static public final String S3NameStr = "S3Name";
    static public final String S4NameStr = "S4Name";

    /**
     * Each pin is a single bit, 0x01, 0x02, 0x04 or 0x08, so any set of sockets is the OR of its
     * pins and fits in the low four bits, 0x0F for all four.
     */
    static public final int PlugSocketPin_S1 = 0x01;
    static public final int PlugSocketPin_S2 = 0x02;
    static public final int PlugSocketPin_S3 = 0x04;
    static public final int PlugSocketPin_S4 = 0x08;


    /**
     * Each status is 0x30 plus the OR of the pins that are on: S4S2S1ON is 0x30 + 0x08 + 0x02 +
     * 0x01 = 0x3B, and AllON is 0x30 + 0x0F = 0x3F. Apart from AllOFF every named status has the
     * S1 bit set, so combinations without S1, such as 0x32 for S2 alone, have no constant here.
     */
    static public final int PlugSW_Status_AllOFF = 0x30;
    static public final int PlugSW_Status_S1ON  = 0x31;
    static public final int PlugSW_Status_S2S1ON  = 0x33;
    static public final int PlugSW_Status_S3S1ON  = 0x35;
    static public final int PlugSW_Status_S3S2S1ON  = 0x37;
    static public final int PlugSW_Status_S4S1ON  = 0x39;
    static public final int PlugSW_Status_S4S2S1ON  = 0x3B;
    static public final int PlugSW_Status_S4S3S1ON  = 0x3D;
    static public final int PlugSW_Status_AllON  = 0x3F;


    /**
     * Field indices for the Get layout. 0x010 is hex, that is 16, so Disp falls after
     * isChangeFilter (0x00f) and before templatePolai (0x011) rather than after Timer (0x009);
     * counted that way the indices 4 to 0x015 (21) are each used exactly once.
     */
    static public final int GetAir_Power = 0x004;
    static public final int GetAir_Mode = 0x005;
    static public final int GetAir_Function = 0x006;
    static public final int GetAir_Speed = 0x007;
    static public final int GetAir_Daynight = 0x008;
    static public final int GetAir_Timer = 0x009;
    static public final int GetAir_Disp = 0x010;
    static public final int GetAir_PM25Hight = 0x00a;
    static public final int GetAir_PM25Low = 0x00b;
    static public final int GetAir_FilterTimeHigh = 0x00c;
    static public final int GetAir_FilterTimeLow = 0x00d;

    static public final int GetAir_TestMode = 0x00e;
    static public final int GetAir_isChangeFilter = 0x00f;

    static public final int GetAir_templatePolai = 0x011;
    static public final int GetAir_template = 0x012;
    static public final int GetAir_wetInt = 0x013;
    static public final int GetAir_wetFloat = 0x014;
    static public final int GetAir_checksum = 0x015;



    /**
     * Indices for the Set layout cover 2 to 0x00A once each. From index 8 it differs from the Get
     * layout: Disp is 0x008 and Timer 0x009, there is no day/night field, and the checksum sits at
     * 0x00A instead of 0x015.
     */
    static public final int SetAir_CMDstart = 0x002;
    static public final int SetAir_CMDLen = 0x003;
    static public final int SetAir_Power = 0x004;
    static public final int SetAir_Mode = 0x005;
    static public final int SetAir_Function = 0x006;
    static public final int SetAir_Speed = 0x007;
    static public final int SetAir_Timer = 0x009;
    static public final int SetAir_Disp = 0x008;
    static public final int SetAir_checksum = 0x00A;


    static public final int AirStatus_Mode_Manual = 0x0;
    static public final int AirStatus_Mode_Auto = 0x1;
    static public final int AirStatus_Mode_Silent = 0x2;


    static public final int STTSPMDevNameLen = 100;
    static public final int STTcurrencyCode_US = 347190;
    static public final int STTcurrencyCode_JP = 768800;
    static public final int STTcurrencyCode_TW = 275680;
    static public final int STTcurrencyCode_DE = 1036990;

    static public final int AirStatus_Func_OFF = 0x0;
    static public final int AirStatus_Func_Anion = 0x1;
    static public final int AirStatus_Func_UVLight = 0x2;
    /**
     * 0x3 is Anion (0x1) OR UVLight (0x2), so the function value acts as two flags, OFF being
     * neither.
     */
    static public final int AirStatus_Func_Anion_UVLight = 0x3;

    static public final int AirStatus_Speed_OFF = 0x0;
    static public final int AirStatus_Speed_1step = 0x1;
    static public final int AirStatus_Speed_2step = 0x2;
    static public final int AirStatus_Speed_3step = 0x3;
    static public final int AirStatus_Speed_4step = 0x4;

    static public final int AirStatus_Day = 0x0;
    static public final int AirStatus_Night = 0x1;

    static public final int AirStatus_Timer_OFF = 0x0;
    /**
     * The timer values are consecutive codes 0 to 3, not hour counts: 4H is 0x2 and 8H is 0x3.
     */
    static public final int AirStatus_Timer_1H = 0x1;
    static public final int AirStatus_Timer_4H = 0x2;
    static public final int AirStatus_Timer_8H = 0x3;

    static public final int AirStatus_Disp_NO = 0x0;
    static public final int AirStatus_Disp_YES = 0x1;


    static public final int AirStatus_PowerON = 0x1;
    static public final int AirStatus_PowerOFF = 0x0;

    static public final int AirStatus_isChangeFilter_NO = 0x0;
    static public final int AirStatus_isChangeFilter_YES = 0x1;



    static public final String smardotypeStr = "SmardoType";


    static public final int SessionTime = 50;


    static public final int STTPacket_Timeout = 3000;
    static public final int STT01SleepTime = 1000;
    static public final char STTDevType_SPO   = 0x01;
    static public final char STTDevType_SPM   = 0x02;
    /**
     * With STTPKDataName_devtype (4) declared earlier and STTPKDateName_rule (0x11) below, the
     * packet data names cover 1 to 0x19 once each. STTPKDataName_channel (0x0a) is declared
     * between uuid and ssid, and STTPKDataName_ntp is written in decimal, 11 being 0x0b.
     */
    static public final char STTPKDataName_onoffstatus = 0x01;
    static public final char STTPKDataName_devname = 0x02;
    static public final char STTPKDataName_uuid = 0x03;
    static public final char STTPKDataName_channel = 0x0a;
    static public final char STTPKDataName_ssid = 0x05;
    static public final char STTPKDataName_ssidpwd = 0x06;
    static public final char STTPKDataName_ssids = 0x07;
    static public final char STTPKDataName_security = 0x08;
    static public final char STTPKDataName_signal = 0x09;
    static public final char STTPKDataName_ntp = 11;

    static public final char STTPKDataName_CurrV = 0x0c;
    static public final char STTPKDataName_CurrI = 0x0d;
    static public final char STTPKDataName_CurrW = 0x0e;
    static public final char STTPKDataName_CurrRunningTimeMIN = 0x0f;
    static public final char STTPKDataName_CurrTime = 0x10;
    static public final char STTPKDateName_rule = 0x11;

    static public final char STTPKDataName_StartTime = 0x12;
    static public final char STTPKDataName_EndTime = 0x13;
    static public final char STTPKDataName_StartSetVR_S = 0x14;
    static public final char STTPKDataName_EndSetVR_S = 0x15;
    static public final char STTPKDataName_Enable = 0x16;
    static public final char STTPKDataName_securityMode = 0x17;
    static public final char STTPKDataName_encryType = 0x18;
    static public final char STTPKDataName_JSdevPF = 0x19;


    // "yyyyMMddHHmmss" -> "yyyy-MM-dd HH:mm"
    public static String ToDateTimeFormation(String convDT) {
        // Both formatters use the default time zone, so the clock value passes through and only
        // the layout changes, with the seconds dropped. Parsing is lenient by default, so an
        // out-of-range field such as minute 75 rolls into the next hour instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat displaySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dt = null;
        try {
            dt = sdf.parse(convDT);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return displaySDF.format(dt);
    }

    public static String getNowDateTimetoNumberString() {
        // Month, day, hour and minute come first and the four-digit year last, 12 digits in all,
        // in the default zone; with no separators and the year last, these strings sort by month
        // rather than by year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmyyyy");
        Date dt = new Date();
        return sdf.format(dt);
    }

    // current local time as "HH:mm:ss"
    public static String getNowTimeString() {
        // All three fields come from one Calendar snapshot, so they cannot straddle a second
        // boundary. Values under 10 get a leading zero, so 9, 5 and 3 give "09:05:03", and
        // HOUR_OF_DAY keeps midnight as "00".
        final Calendar c = Calendar.getInstance();
        int nowh = c.get(Calendar.HOUR_OF_DAY);
        int nowm = c.get(Calendar.MINUTE);
        int nows = c.get(Calendar.SECOND);
        String nowTime = (nowh < 10 ? "0" + nowh : "" + nowh) + ":"
                + (nowm < 10 ? "0" + nowm : "" + nowm) + ":"
                + (nows < 10 ? "0" + nows : "" + nows);
        return nowTime;
    }

    // UTC "yyyy-MM-dd-HH:mm" -> local time in the given format
    public static String TranslateDateTime(String thisdate, String _DF) {
        // Stays "Unknown" when thisdate does not match Apower_DateFormation.
        String retTimeStr = "Unknown";
        SimpleDateFormat df = new SimpleDateFormat(Apower_DateFormation);
        try {
            // Only the parser is set to UTC; df1 keeps the default zone, so the result is local
            // time. In a zone at UTC+8 an input of 23:30 comes out as 07:30 of the next day. Only
            // ParseException is caught; an invalid _DF pattern throws IllegalArgumentException to
            // the caller.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dt = df.parse(thisdate);
            SimpleDateFormat df1 = new SimpleDateFormat(_DF);
            retTimeStr = df1.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retTimeStr;
    }

    // UTC "yyyy-MM-dd-HH" -> local time in the given format
    public static String TranslateDateTime2(String thisdate, String _DF) {
        String retTimeStr = "Unknown";
        SimpleDateFormat df = new SimpleDateFormat(Apower_DateFormation2);
        try {
            // Same shift as TranslateDateTime but from an hour-only input, the minutes being taken
            // as 00: hour 23 in a zone at UTC+8 becomes 07 of the next day, and in a zone at
            // UTC+5:30 the minutes come out as 30 if _DF shows them.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dt = df.parse(thisdate);
            SimpleDateFormat df1 = new SimpleDateFormat(_DF);
            retTimeStr = df1.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retTimeStr;
    }

    // local "yyyy-MM-dd-HH" -> UTC time in the given format
    public static String TranslateLocalToUTCdatetime2(String thisdate, String _DF) {
        String retTimeStr = "Unknown";
        SimpleDateFormat df = new SimpleDateFormat(Apower_DateFormation2);
        try {
            // The reverse of TranslateDateTime2: the input is read in the default zone and df1
            // writes UTC, so in a zone at UTC+8 hour 07 becomes hour 23 of the previous day.
            df.setTimeZone(TimeZone.getDefault());
            Date dt = df.parse(thisdate);
            SimpleDateFormat df1 = new SimpleDateFormat(_DF);
            df1.setTimeZone(TimeZone.getTimeZone("UTC"));
            retTimeStr = df1.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retTimeStr;
    }

}
