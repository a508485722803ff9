/*
 * Holds one rule as plain public strings that the rule screens fill from a load and send back on
 * save. Numbers such as the level, the enable flags and slider conditions are kept as decimal
 * text. The screens write them with String.format and read them with Integer.valueOf. The email
 * screen puts addresses in con1 and con2 instead.
 */
package spm285.apower.smardodetail.rule;

public class ruleFld {

    public static final int RuleDef_RuleNameLen = 30;
    public static final int RuleTotalNum = 11;

    public static final String RN_prikeyStr = "key";
    public static final String RN_nameStr = "name";
    public static final String RN_rulenumStr = "num";
    public static final String RN_condition1Str = "con1";
    public static final String RN_condition2Str = "con2";
    public static final String RN_descriptStr = "descrp";
    public static final String RN_levelStr ="level";
    public static final String RN_disableallruleStr ="disAll";
    public static final String RN_notifyenStr ="notifyEN";
    public static final String RN_emailenStr ="emailEN";
    public static final String RN_getrulenumStr ="getnum";

    /**
     * All fields start null. The screens' UIRefresh methods call equals or Integer.valueOf on
     * them, so a load must fill them first.
     */
    public String RuleName;
    public String ELNum;
    public String con1;
    public String con2;
    public String Descrp;
    public String Level;
    public String NotifyEnable;
    public String EmailEnable;


}
