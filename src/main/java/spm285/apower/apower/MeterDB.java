/*
 * Holds one meter reading as raw text fields and converts them to scaled numbers or display
 * strings. Each converter first replaces an empty field with "0", so calling it rewrites that
 * field. A null field throws NullPointerException at isEmpty. The toCurr and to...double methods
 * use the same scale for a field, while the toAPD methods use their own.
 */
package spm285.apower.apower;

import java.io.Serializable;

public class MeterDB implements Serializable {
    public String RecTime;
    public String UUID;
    public String SmardoType;
    public String D1;   // NetPacket[18]   ShowData  = Current	   unit in 0.0001 A
    public String D2;   // NetPacket[19]   ShowData  = Voltage unit in 0.001 V
    public String D3;   // NetPacket[20]   ShowData  = Watt unit in 0.01 W
    public String SW;
    public String D5;   // NetPacket[22]   ShowData  = Energy  unit in 0.001 kWh

    public MeterDB() {
    }

    public String toCurrVStr() {
        if (D2.isEmpty()) D2 = "0";
        // Example: D2 "230500" becomes 230.5 and is shown as "230.500(V)".
        float currV = Float.parseFloat(D2) / (1000);
        return String.format("%3.3f(V)", currV);
    }

    public String toCurrIStr() {
        if (D1.isEmpty()) D1 = "0";
        // Example: D1 "12345" becomes 1.2345 and is shown as "1.2345(A)".
        float currI = Float.parseFloat(D1) / (10000);
        return String.format("%02.4f(A)", currI);
    }

    public String toCurrWStr() {
        if (D3.isEmpty()) D3 = "0";
        // Example: D3 "1000" becomes 10.0, shown as "10.00(W)"; the width of 4 pads only values
        // shorter than that.
        float currW = Float.parseFloat(D3) / (100);
        return String.format("%04.2f(W)", currW);
    }

    public String toCurrEStr() {
        if (D5.isEmpty()) D5 = "0";
        float currE = Float.parseFloat(D5) / (1000);
        return String.format("%04.2f(kWh)", currE);
    }

    public double toVdouble() {
        if (D2.isEmpty()) D2 = "0";
        double currV = Double.parseDouble(D2) / (1000);
        return currV;
    }

    public double toIdouble() {
        if (D1.isEmpty()) D1 = "0";
        double currI = Double.parseDouble(D1) / (10000);
        return currI;
    }

    public double toWdouble() {
        if (D3.isEmpty()) D3 = "0";
        double currW = Double.parseDouble(D3) / (100);
        return currW;
    }

    public double toEdouble() {
        if (D5.isEmpty()) D5 = "0";
        double currE = Double.parseDouble(D5) / (1000);
        return currE;
    }

    /**
     * Unlike toIdouble, D1 is returned unscaled here, while toAPD2double and toAPD3double both
     * divide by 100, so D2 "2500" gives 25.0 rather than 2.5.
     */
    public double toAPD1double() {
        if (D1.isEmpty()) D1 = "0";
        return Double.parseDouble(D1);
    }

    public double toAPD2double() {
        if (D2.isEmpty()) D2 = "0";
        return Double.parseDouble(D2) / 100;
    }

    public double toAPD3double() {
        if (D3.isEmpty()) D3 = "0";
        return Double.parseDouble(D3) / 100;
    }

    public double toAPD5double() {
        if (D5.isEmpty()) D5 = "0";
        return Double.parseDouble(D5);
    }

}
