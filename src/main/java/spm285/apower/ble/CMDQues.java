/*
 * Keeps CMDInfo commands in a LinkedHashMap keyed by each command's trimmed BLEUUID text, so
 * nextCMInfo hands back the oldest remaining one. At most one command is kept per key. put removes
 * any existing command first, so a re-queued command moves to the back. put, removeQueList,
 * clearCMDQs and nextCMInfo take the lock. containskey, get, itSize and isEmpty read the map
 * without it.
 */
package spm285.apower.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CMDQues {
	private String actioname = "actg000";
	private LinkedHashMap<String, CMDInfo> cmdqs;
	private Lock lock = new ReentrantLock();
	BluetoothGattCharacteristic chacter;
	
	/**
	 * A new queue starts with one blank CMDInfo in it, so isEmpty is false and nextCMInfo returns
	 * that entry until it is removed.
	 */
	public CMDQues(){
		cmdqs = new LinkedHashMap<String,CMDInfo>();
		CMDInfo acmd = new CMDInfo();
		
		cmdqs.put(acmd.BLEUUID.toString().trim(), acmd);
	}
	
	public boolean containskey(String owmuuid){
		return cmdqs.containsKey(owmuuid);		
	}
	
	public CMDInfo get(String key){
		return cmdqs.get(key);
	}
	
	/**
	 * Re-putting a key that is already there would keep its old insertion position in a
	 * LinkedHashMap, so removing it first sends the command to the end of the order.
	 */
	public void put(CMDInfo acmd){
		removeQueList(acmd);
		lock.lock();
		cmdqs.put(acmd.BLEUUID.toString().trim(), acmd);
		lock.unlock();
	}
	
	/**
	 * Returns true only when a command under the same trimmed BLEUUID was present and has been
	 * removed.
	 */
	public boolean removeQueList(CMDInfo acmd){
		boolean removeres;
		
		if (!cmdqs.containsKey(acmd.BLEUUID.toString().trim())) 
			removeres = false;
		else {
			lock.lock();
			cmdqs.remove(acmd.BLEUUID.toString().trim());
			lock.unlock();
			removeres = true;
		}
		return removeres;
	}
	
	public Integer itSize(){
		return cmdqs.size();
	}
	
	public boolean isEmpty(){
		return cmdqs.isEmpty();
	}
	
	public void clearCMDQs(){
		lock.lock();
		cmdqs.clear();
		lock.unlock();
	}
	
	/**
	 * Returns the oldest entry in insertion order, or null when empty. The key set is a live view,
	 * so it is read under the lock.
	 */
	public CMDInfo nextCMInfo(){
		CMDInfo nextone;
		Set<String> callback;
		
		lock.lock();
		callback = cmdqs.keySet();
		Iterator<String> it = callback.iterator();
		if (it.hasNext()) {
			String key = it.next();
			nextone = cmdqs.get(key);
		}
		else 
			nextone = null;
		lock.unlock();
		
		return nextone;
		
	}
}
