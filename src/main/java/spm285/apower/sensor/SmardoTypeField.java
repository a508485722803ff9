/*
 * Converts the device record's raw string readings into scaled numbers, display strings, a derived
 * index and a cost, and fills a fresh record with defaults. Each to* accessor first writes "0"
 * back into a field it finds null, so reading a value can also change the record. An empty or
 * non-numeric string still makes Float.parseFloat or Double.parseDouble throw
 * NumberFormatException, except in toCostStr. The two calculation methods build on the accessors:
 * calPlugssdFloat on the temperature and humidity readings, calssdFloat on D2 and D3.
 */
package spm285.apower.sensor;

import java.text.NumberFormat;
import java.util.Locale;


/**
 * The sensor screens' device record: the main app's record (its fields, Serializable), with the
 * sensor screens' own scaling in the to* accessors.
 */
public class SmardoTypeField extends spm285.apower.apower.SmardoTypeField {
    public enum SMPTYPE {SPO,SPM};
    public enum SMPSTATUS {ON,OFF,UNKNOWN};

    public SmardoTypeField()
    {
    }

    /**
     * Temperature is stored scaled by 100, so "2550" gives 25.5.
     */
    public float toCurrTempFloat()
    {
        if(Temperature==null)
        {
            Temperature="0";
        }
        float currTmp= Float.parseFloat(Temperature);
        return currTmp/100;
    }
    /**
     * Humidity uses the same scaling by 100, so "4500" gives 45.0.
     */
    public float toCurrHumidityFloat()
    {
        if(Humidity==null)
        {
            Humidity="0";
        }
        float currHumity= Float.parseFloat(Humidity);
        return currHumity/100;
    }
    /**
     * Fills an already constructed record rather than building one: the caller passes UUID, IP and
     * port, and the other fields listed get fixed values, with SmardoType "1" and the reading
     * fields "0", so the accessors read zero until real data arrives.
     */
    public void SmardoTypeField( String UUID, String IP, String Port)
    {
        this.UUID=UUID;
        this.IP=IP;
        this.Port=Port;
        this.DevName="Unknown Device Name";
        this.DevID="00:00:00:00:00";
        this.SmardoType=String.format("%d",1);
        this.ShowInCtrlboard="YES";
        this.PrmKey_GotJSFile="123";
        this.AlertMsg_PrmKey="123";
        this.WANRouterName="Unknown";
        this.ScheduleEnable="YES";
        this.AlertEnable="YES";

        this.CurrI="0";
        this.D1="0";
        this.CurrV="0";
        this.D2="0";
        this.CurrW="0";
        this.D3="0";
        this.CurrE="0";
        this.D5="0";
        this.PlugSW="0";
        this.SocketType="1";
        this.TimerRunning="NO";
        this.isSchEN="NO";
    }
    /**
     * Uses the same formula as calssdFloat, with v fixed at 3. At T of exactly 45 the percent term
     * divides by zero, so the double result becomes infinite.
     */
    public double calPlugssdFloat()
    {
        double T=this.toCurrTempFloat();
        double v=3;
        double f=this.toCurrHumidityFloat();
        double sd=1.818*T+(18.18);
        double OH=0.88+(0.002*f);
        double percent=(T-32)/(45-T);
        double Sy=(sd*OH)+percent-(3.2*v)+18.2;

        return Sy;
    }


    /**
     * D2 "2500" and D3 "5000" give T=25 and H=50, so sd=63.63, OH=0.98 and percent=-0.35. The
     * result is 62.3574-0.35-9.6+18.2=70.6074.
     */
    public double calssdFloat()
    {
        double T=this.toAPD2double();
        double H=this.toAPD3double();
        double V=3;
        double sd=1.818*T+(18.18);
        double OH=0.88+(0.002*H);
        double percent=(T-32)/(45-T);
        double Sy=(sd*OH)+percent-(3.2*V)+18.2;

        return Sy;
    }
    /**
     * D1 and D5 are returned unscaled (divided by 1), while D2 and D3 are divided by 100.
     */
    public double toAPD1double()
    {
        if(D1==null)
        {
            D1="0";
        }
        return Double.parseDouble(D1)/1;
    }
    public double toAPD2double()
    {
        if(D2==null)
        {
            D2="0";
        }
        return Double.parseDouble(D2)/100;
    }
    public double toAPD3double()
    {
        if(D3==null)
        {
            D3="0";
        }
        return Double.parseDouble(D3)/100;
    }
    public double toAPD5double()
    {
        if(D5==null)
        {
            D5="0";
        }
        return Double.parseDouble(D5)/1;
    }
    /**
     * Divides CurrPF by 10, takes the magnitude and truncates toward zero: "-955" becomes -95.5,
     * then 95.5, then 95.
     */
    public int toCurrPFInt()
    {
        float getPF;

        if(CurrPF==null)
        {
            CurrPF="0";
        }
        getPF= Float.parseFloat(CurrPF)/10;
        if(getPF<0)
        {
            getPF=0-getPF;
        }
        return (int)getPF;

    }
    /**
     * Current is stored in units of 1/10000, so "12345" gives 1.2345. The value is computed as a
     * float, then widened to double.
     */
    public double toCurrI()
    {
        if(CurrI==null)
        {
            CurrI="0";
        }
        float currI= Float.parseFloat(CurrI)/10000;
        return currI;
    }
    /**
     * Voltage is divided by 1000 and printed with three decimals, so "230500" gives "230.500(V)".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public String toCurrVStr()
    {
        if(CurrV==null)
        {
            CurrV="0";
        }
        float V= Float.parseFloat(CurrV)/1000;
        return String.format("%3.3f(V)",V);
    }
    /**
     * Power is divided by 100, so "5000" gives 50.0.
     */
    public double toCurrW()
    {
        if(CurrW==null)
        {
            CurrW="0";
        }
        float currW= Float.parseFloat(CurrW)/100; //divide 100 from RMS calculating
        return currW;
    }
    /**
     * Energy is divided by 1000, so "1234" gives 1.234.
     */
    public double toCurrE()
    {
        if(CurrE==null)
        {
            CurrE="0";
        }
        float currE= (Float.parseFloat(CurrE)/1000);
        return currE;
    }
    public double toCurrV()
    {
        if(CurrV==null)
        {
            CurrV="0";
        }
        float currV= Float.parseFloat(CurrV)/1000;
        return currV;
    }

    /**
     * Uses the same scaling as toCurrI, so "12345" prints "1.2345(A)".
     */
    public String toCurrIStr()
    {
        if(CurrI==null)
        {
            CurrI="0";
        }
        float currI= Float.parseFloat(CurrI)/10000;
        return String.format("%02.4f(A)",currI);
    }
    /**
     * Uses the same scaling as toCurrW, so "5000" prints "50.00(W)".
     */
    public String toCurrWStr()
    {
        if(CurrW==null)
        {
            CurrW="0";
        }
        float currW= Float.parseFloat(CurrW)/100; //divide 100 from RMS calculating
        return String.format("%04.2f(W)",currW);
    }
    /**
     * Uses the same scaling as toCurrE, so "1234" prints "1.234(kWh)".
     */
    public String toCurrEStr()
    {
        if(CurrE==null)
        {
            CurrE="0";
        }
        float currE= (Float.parseFloat(CurrE)/1000);
        return String.format("%02.3f(kWh)",currE);
    }
    /**
     * A CurrW or CurrRunningTimeMIN never received (null) or empty counts as 0.
     */
    public String toCostStr()
    {
        Locale currLocale=Locale.getDefault();
        NumberFormat thisNF = NumberFormat.getCurrencyInstance(currLocale);
        float currW;
        if(CurrW==null||CurrW.isEmpty())
        {
            CurrW="0";
        }
        currW= Float.parseFloat(CurrW)/100; //divide   100 from RMS calculating

        float currTimeMIN;
        if(CurrRunningTimeMIN==null||CurrRunningTimeMIN.isEmpty())
        {
            CurrRunningTimeMIN="0";
        }
        // The running time is divided by 600000, so "600000" counts as 1.
        currTimeMIN=Float.parseFloat(CurrRunningTimeMIN)/(10*60*1000);
        float currcode=275680;
        if(currLocale.getLanguage().equals(Locale.GERMAN.getLanguage()))
        {
            currcode=1036990;
        }
        if(currLocale.equals(Locale.US))
        {
            currcode=347190;
        }
        if(currLocale.equals(Locale.JAPAN))
        {
            currcode=768800;
        }
        // The per-locale rate is divided by 100000, so the default 275680 becomes 2.7568. German
        // is matched by language (de_DE, de_AT); US and Japan need language and country to match,
        // and any other locale keeps the default rate.
        currcode=currcode/(100*1000);
        // CurrW "5000" (50), time "600000" (1) and the default rate 2.7568 give 137.84. The
        // default locale's currency instance formats that amount.
        double countingmoney =(currW*currTimeMIN)*currcode;

        return String.format("Cost     =%s",thisNF.format(countingmoney));
    }
}
