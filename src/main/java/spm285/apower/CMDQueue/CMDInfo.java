/*
 * Mutable record for one command, held as public StringBuilder fields that callers append to;
 * CMDQues keys each record by its current PacketID text.
 */
package spm285.apower.CMDQueue;

public class CMDInfo {
    public StringBuilder UUID = new StringBuilder(20);
    public StringBuilder PacketID = new StringBuilder(7);
    public StringBuilder Func = new StringBuilder(1);
    public StringBuilder SubFun = new StringBuilder(1);
    public StringBuilder CMDContent = new StringBuilder(888);
    public StringBuilder Currstatus = new StringBuilder(3);

    public CMDInfo() {
    }

}
