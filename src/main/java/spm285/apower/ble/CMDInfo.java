/*
 * Holds one command's fields as six public, mutable StringBuilders; the trimmed BLEUUID text is
 * the key CMDQues files it under.
 */
package spm285.apower.ble;

public class CMDInfo {
	public StringBuilder BLEUUID = new StringBuilder(30);
	public StringBuilder PacketID = new StringBuilder(7);
	public StringBuilder Func = new StringBuilder(1);
	public StringBuilder SubFun = new StringBuilder(1);
	public StringBuilder CMDContent = new StringBuilder(888);
	public StringBuilder Currstatus = new StringBuilder(3);
	
	public CMDInfo(){
	}
}
