/*
 * Holds one firmware release's version, note text and exp value, which NameSettingVC fills by
 * request and then shows.
 */
package spm285.apower.smardodetail.namesetting;

public class relnoteFld {

    public String   Version;
    public String   note;
    public String   exp;
    public static  final String VerStr = "ver";
    public static  final String ExpiredateStr = "exp";
    public static  final String ReleaseNoteStr = "note";
    public static final String CheckSumStr = "chksum";
}
