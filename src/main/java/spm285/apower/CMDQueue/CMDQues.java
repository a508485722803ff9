/*
 * Keeps commands in insertion order, keyed by the text of their PacketID, and guards map writes
 * with one ReentrantLock while simple reads go straight to the map. The constructor seeds the map
 * with a placeholder entry whose UUID is "empty" and whose PacketID is actioname, so a new queue
 * is not empty until it is cleared or that entry is removed. put first removes any entry with the
 * same PacketID, and nextCMInfo returns the oldest remaining entry.
 */
package spm285.apower.CMDQueue;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CMDQues {
    private Lock lock;
    private LinkedHashMap<String, CMDInfo> cmdqs;
    /**
     * PacketID of the placeholder entry that the constructor adds.
     */
    private String actioname = "actg000";


    public CMDQues() {
        lock = new ReentrantLock();
        cmdqs = new LinkedHashMap<String, CMDInfo>();
        CMDInfo acmd = new CMDInfo();
        acmd.UUID.append("empty");
        acmd.PacketID.append(actioname);
        put(acmd);
    }

    public boolean containskey(String key) {
        return cmdqs.containsKey(key);
    }

    public CMDInfo get(String key) {
        return cmdqs.get(key);
    }

    /**
     * Removing before inserting sends a re-put command to the back of the order: with keys A,B,
     * putting A again gives B,A.
     */
    public void put(CMDInfo cmdinfo) {
        removeQueList(cmdinfo);
        lock.lock();
        cmdqs.put(cmdinfo.PacketID.toString(), cmdinfo);
        lock.unlock();
    }

    /**
     * The containsKey check runs before the lock is taken; returns true only when an entry with
     * this PacketID was found and removed.
     */
    public boolean removeQueList(CMDInfo cmdinfo) {
        boolean result;
        if (!cmdqs.containsKey(cmdinfo.PacketID.toString())) {
            result = false;
        } else {
            lock.lock();
            cmdqs.remove(cmdinfo.PacketID.toString());
            lock.unlock();
            result = true;
        }
        return result;
    }

    public Integer itSize() {
        return cmdqs.size();
    }

    public boolean isEmpty() {
        return cmdqs.isEmpty();
    }

    public void clearCMDQs() {
        lock.lock();
        cmdqs.clear();
        lock.unlock();
    }

    // Returns the earliest inserted command, or null when the queue is empty
    public CMDInfo nextCMInfo() {
        CMDInfo Csortinfo = null;
        lock.lock();
        // The key set is a live view, so it is read under the lock.
        Set<String> cmdqKey = cmdqs.keySet();
        // The loop stops after the first key, which in a LinkedHashMap is the oldest one inserted.
        for (String aKey : cmdqKey) {
            Csortinfo = cmdqs.get(aKey);
            break;
        }
        lock.unlock();
        return Csortinfo;
    }
}
