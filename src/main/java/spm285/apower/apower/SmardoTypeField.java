/*
 * Holds one device as a mutable, serializable record. The record carries its stored identity and
 * configuration (the columns SmardoTypeDB persists), live readings kept as raw fixed-point
 * strings, bitmask state words, and sensor values. Helper methods parse these strings, scale them
 * to display units, and format them. They also estimate a running cost, evaluate one formula over
 * temperature and humidity or over D2 and D3, and test single bits of PlugSW, SocketTimerEn and
 * SocketSchEn. Most converters write "0" into a null field before parsing, so reading a value can
 * change the object.
 */
package spm285.apower.apower;

import com.tutk.api.CommApis;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

import spm285.apower.addsmardo.searchTUTKdev;

import stt.spm285.apower.R;

public class SmardoTypeField implements Serializable {
    public String UUID;
    public String IP ;
    public String Port ;
    public String RecTime;
    public String DevName ;
    public String DevID ;
    public String SmardoType ;
    public String ShowInCtrlboard ;
    public String PrmKey_GotJSFile ;
    public String WANRouterName ;
    public String ScheduleEnable ;
    public String AlertEnable ;
    public String AlertMsg_PrmKey ;
    public String ConfigPWD ; // for SPO
    public String APPWD ; // for SPO
    public String CurrI ;   // NetPacket[18]   ShowData  = Current	   unit in 0.0001 A
    public String D1 ;   // NetPacket[18]   ShowData  = Current	   unit in 0.0001 A
    public String CurrV ;   // NetPacket[19]   ShowData  = Voltage unit in 0.001 V
    public String D2 ;   // NetPacket[19]   ShowData  = Voltage unit in 0.001 V
    public String CurrW ;   // NetPacket[20]   ShowData  = Watt unit in 0.01 W
    public String D3 ;   // NetPacket[20]   ShowData  = Watt unit in 0.01 W
    public String CurrPF ;   // NetPacket[21]   ShowData  = PF   unit in 0.1 pf
    public String CurrE ;   // NetPacket[22]   ShowData  = Energy  unit in 0.001 kWh
    public double CntE ;
    public String D5 ;   // NetPacket[22]   ShowData  = Energy  unit in 0.001 kWh

    /**
     * Parsed as a decimal integer whose bit 0 is socket 1; for example, "5" (binary 101) means
     * sockets 1 and 3 are on.
     */
    public String PlugSW ;  // socket switch state, one bit per socket
    public String SocketType ; // plug soecket number
    public boolean TUTKConnecting  = false;  // TUTK connection init
    public CommApis m_commApis;
    public int	SocketTimerEn ;	   // RECVpacket(Server->Client)   ShowData  = socket1~8 uint2 00 00 00 00 timeron0/1 , config0/1, autooff0/1, timeron0/1, config0/1, autooff0/1
    /**
     * The shown methods read only bits 1 to 3 of this word and of SocketTimerEn, for sockets 2 to
     * 4.
     */
    public int	SocketSchEn ;	   // RECVpacket(Server->Client)   ShowData  = socket1~8 uint2 00 00 00 00 tsch0~9


    public String Temperature ;
    public String Humidity ;

    public int MaxD1;
    public int MaxD2;
    public int MaxD3;
    public int MaxD5;

    public long TotD1;
    public long TotD2;
    public long TotD3;
    public long TotD5;
    public long TotMIN;  // add per min
    public String CurrRunningTimeMIN ;
    public String S2Name ;
    public String S3Name ;
    public String S4Name ;
    public String SPM285systemTime ;
    public String TimerRunning ;
    public String isSchEN ;
    public String Version ;
    public String HaveNewVer ;
    public String curtain_type;
    public int Air_FilterTime;
    public int Air_Mode ;  //   air condition status
    public int Air_Function ;   //   air condition status bit0~2= fan,cool,dry
    public int Air_Power ;    //   air condition status power?
    public int Air_Timer ;    //   air condition status timer ?
    public int Air_Speed ;    //   air condition status class 0 - 3  bit5~3
    public int Air_OpenRate ;    //   air condition status open rate bit2~0

    public int Air_Disp ;  // Air cond display
    public int Air_PM25 ;   //Air cond display PM2.5
    public int Air_Daynight ;   // air clean day night mode
    public int Air_isChangeFilter;   //Air cleaner  need change filter ?
    public int Hazardtype ;   //  hazard type bit1/bit2  ( door window seismic smoke battery)status
    public int SelSocketCfg = 1 ;
    public int OnlineClient;
    public Double latitude;
    public boolean isHazard;
    public  Double longitude;
    public boolean cfgPWDAuthRst = false;
    public String inWAN = "";

    public enum SMPTYPE {
        SPO,SPM
    }

    public enum SMPSTATUS {
        ON,OFF,UNKNOWN
    }


    /**
     * Temperature is kept in hundredths, so "2350" gives 23.5. Only null is replaced with "0", so
     * an empty string throws NumberFormatException.
     */
    public float toCurrTempFloat() {
        if (Temperature == null) Temperature = "0";
        return Float.parseFloat(Temperature) / 100f;
    }

    public float toCurrHumidityFloat() {
        if (Humidity == null) Humidity = "0";
        return Float.parseFloat(Humidity) / 100f;
    }

    /**
     * This is a void method, not a constructor, so new SmardoTypeField() leaves these fields null
     * until it is called. DevName becomes the IP when searchTUTKdev.unknowcon is null, and
     * otherwise a string resource.
     */
    public void SmardoTypeField (String UUID,String IP,String Port) {
        this.UUID = UUID;
        this.IP = IP;
        this.Port = Port;
        if(searchTUTKdev.unknowcon == null) {
            this.DevName = this.IP;
        }else {
            this.DevName = searchTUTKdev.unknowcon.getResources().getString(R.string.search_unknow);
        }

        this.DevID = "00:00:00:00:00";
        this.SmardoType = String.format("%d", 1);
        this.ShowInCtrlboard = "YES";
        this.PrmKey_GotJSFile = "123";
        this.AlertMsg_PrmKey = "123";
        this.WANRouterName = "Unknown";
        this.ScheduleEnable = "YES";
        this.AlertEnable = "YES";
        this.CurrI = "0";
        this.D1 = "0";
        this.CurrV = "0";
        this.D2 = "0";
        this.CurrW = "0";
        this.D3 = "0";
        this.CurrE = "0";
        this.D5 = "0";
        this.PlugSW = "0";
        this.SocketType = "1";
        this.TimerRunning = "NO";
        this.isSchEN = "NO";
    }


    /**
     * The formula takes temperature t and humidity f from the sensor fields and fixes v at 3.0.
     * With t=25 and f=60: 63.63*1.0 - 0.35 - 9.6 + 18.2 = 71.88. At t=45 the middle term divides
     * by zero, and the result is infinite in double arithmetic.
     */
    public double calPlugssdFloat()
    {
        double t   = (toCurrTempFloat())  ;  // temp.
        double v   = ( 3.0);                      // venti.
        double f   = (toCurrHumidityFloat())  ; // humid.

        return ( 1.818 * t + 18.18) * ( 0.880 + 0.002 * f ) + (t -32)/(45- t) - 3.2 * v + 18.2;
    }

    /**
     * Same formula, with D2/100 as t and D3/100 as f. For example, D2 "2500" and D3 "6000"
     * reproduce the 71.88 case.
     */
    public double calssdFloat()
    {
        double t   = toAPD2double();
        double v   = ( 3.0);
        double f   = toAPD3double();

        return ( 1.818 * t + 18.18) * ( 0.880 + 0.002 * f ) + (t -32)/(45- t) - 3.2*v+ 18.2;
    }



    /**
     * Here D1 and D5 are returned unscaled and D2 and D3 are in hundredths. Unlike MeterDB, these
     * check for null rather than empty, so an empty string throws NumberFormatException.
     */
    public double toAPD1double() {
        if (D1 == null) D1 = "0";
        return Double.parseDouble(D1);
    }

    public double toAPD2double() {
        if (D2 == null) D2 = "0";
        return Double.parseDouble(D2) / 100;
    }

    public double toAPD3double() {
        if (D3 == null) D3 = "0";
        return Double.parseDouble(D3) / 100;
    }

    public double toAPD5double() {
        if (D5 == null) D5 = "0";
        return Double.parseDouble(D5);
    }

    /**
     * CurrPF is in tenths; the sign is dropped and the value is truncated, so "-95" gives 9.5 and
     * then 9. An unparsable value returns 0.
     */
    public int  toCurrPFInt() {
        if (CurrPF == null) CurrPF = "0";
        if (CurrPF.isEmpty())  CurrPF = "0";
        try {
            float getPF = Float.parseFloat(CurrPF)/10f;
            if(getPF< 0){
                getPF = 0 - getPF;
            }
            return (int) getPF;
        } catch (Exception e) {
            System.out.println("Invalid float");
            return 0;
        }
    }

    /**
     * Parsed as float and then widened to double, so "12345" gives about 1.2345 with float
     * precision. An unparsable value returns 0.0.
     */
    public double toCurrI( ) {
        if (CurrI == null) CurrI = "0";
        try {
            return Float.parseFloat(CurrI) / 10000f;
        } catch (Exception e) {
            System.out.println("Invalid float");
            return 0.0;
        }
    }

    /**
     * Returns the text "failed" instead of throwing when CurrV is not a number.
     */
    public String toCurrVStr() {
        if (CurrV == null) CurrV = "0";
        try {
            float V = Float.parseFloat(CurrV) / 1000f;
            return String.format("%3.3f(V)", V);
        } catch (Exception e) {
            System.out.println("Invalid float");
            return  "failed";
        }
    }

    public double toCurrW() {
        if (CurrW == null) CurrW = "0";
        try {
            return Float.parseFloat(CurrW) / 100f;
        } catch (Exception e) {
            System.out.println("Invalid float");
            return 0.0;
        }
    }

    public double toCurrE() {
        if (CurrE == null) CurrE = "0";
        try {
            return Float.parseFloat(CurrE) / 1000f;
        } catch (Exception e) {
            System.out.println("Invalid float");
            return 0.0;
        }
    }

    public double toCurrV() {
        if (CurrV == null) CurrV = "0";
        try {
            return Float.parseFloat(CurrV) / 1000f;
        } catch (Exception e) {
            System.out.println("Invalid float");
            return 0.0;
        }
    }


    /**
     * These string formatters have no try, so a non-numeric field throws NumberFormatException to
     * the caller, unlike toCurrI and its siblings.
     */
    public String toCurrIStr() {
        if (CurrI == null) CurrI = "0";
        float currI = Float.parseFloat(CurrI) / (10000);
        return String.format("%02.4f(A)", currI);
    }

    public String toCurrWStr() {
        if (CurrW == null) CurrW = "0";
        float currW = Float.parseFloat(CurrW) / (100);
        return String.format("%04.2f(W)", currW);
    }

    public String toCurrEStr() {
        if (CurrE == null) CurrE = "0";
        float currE = Float.parseFloat(CurrE) / (1000);
        // Shows three decimals, so "1500" gives "1.500(kWh)", where MeterDB.toCurrEStr shows two.
        return String.format("%02.3f(kWh)", currE);
    }

    /**
     * Cost = (CurrW/100) * (CurrRunningTimeMIN/600000) * rate, with the rate chosen by the default
     * locale and written in the format of its currency. Example for en_US: CurrW "10000" gives
     * 100, CurrRunningTimeMIN "600000" gives 1.0, and 347190/100000 gives 3.4719, for a total of
     * 347.19.
     */
    public String toCostStr() {

        Locale currLocale  = Locale.getDefault();
        NumberFormat thisNF = NumberFormat.getCurrencyInstance(currLocale);

        // A value never received (null) or empty counts as 0.
        if (CurrW == null || CurrW.isEmpty()) CurrW = "0";
        float currW = Float.parseFloat(CurrW) / (100);
        if (CurrRunningTimeMIN == null || CurrRunningTimeMIN.isEmpty()) CurrRunningTimeMIN = "0";
        float currTimeMIN = Float.parseFloat(CurrRunningTimeMIN) / (600000);

        float currcode = 275680;
        // German is matched by language, so de_DE and de_AT get its rate; the others by locale.
        if ( currLocale.getLanguage().equals(Locale.GERMAN.getLanguage()))  currcode = 1036990;
        // Locale.equals needs an exact match, so en_US gets this rate but en_CA keeps the default
        // rate.
        if ( currLocale.equals(Locale.US))      currcode = 347190;
        if ( currLocale.equals(Locale.JAPAN))   currcode = 768800;

        currcode =  currcode / 100000; // sub 5 decimal
        double  countingmoney =    currW * currTimeMIN * currcode;

        return String.format("Cost     =%s", thisNF.format(countingmoney) );
    }


    /**
     * Integer.valueOf throws NumberFormatException when PlugSW is null or non-numeric; none of
     * these bit tests replaces it with "0".
     */
    public boolean s1PlugSW() {
        return ((Integer.valueOf(PlugSW) & (1 << 0)) != 0);
    }
    public boolean s2PlugSW() {
        return ((Integer.valueOf(PlugSW) & (1 << 1)) != 0);
    }
    public boolean s3PlugSW() {
        return ((Integer.valueOf(PlugSW) & (1 << 2)) != 0);
    }
    public boolean s4PlugSW() {
        return ((Integer.valueOf(PlugSW) & (1 << 3)) != 0);
    }

    /**
     * Bit 1 (mask 2) belongs to socket 2, and bit 0 is never read here. For example, SocketTimerEn
     * 6 makes s2timerEN and s3timerEN true.
     */
    public boolean s2timerEN() {
        return ((SocketTimerEn & (1 << 1)) != 0);
    }
    public boolean s3timerEN() {
        return ((SocketTimerEn & (1 << 2)) != 0);
    }
    public boolean s4timerEN() {
        return ((SocketTimerEn & (1 << 3)) != 0);
    }

    /**
     * These use the same bit layout as the timer checks, applied to SocketSchEn; for example, 8
     * sets only s4SchEN.
     */
    public boolean s2SchEN() {
        return ((SocketSchEn & (1 << 1)) != 0);
    }
    public boolean s3SchEN() {
        return ((SocketSchEn & (1 << 2)) != 0);
    }
    public boolean s4SchEN() {
        return ((SocketSchEn & (1 << 3)) != 0);
    }
}
