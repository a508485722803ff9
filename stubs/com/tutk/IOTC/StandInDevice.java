/*
 * Stand-in for a P2P device (plug, power strip, air purifier, curtain or sensor): the real
 * devices are not rebuilt. It answers to one UID behind IOTCAPIs/RDTAPIs, reads each command that
 * CommApis frames (header, length, body, "GC"; the body is PacketID, Func, SubFun and JSON) and
 * answers with the reply layout the app parses, from the state it keeps. A run or a test makes
 * the devices and sets their state.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInDevice {
	static final Map<String, StandInDevice> devices = new LinkedHashMap<String, StandInDevice>();

	public final String uid;
	/** The "params" of the status reply: DevName, SmardoType, PlugSW, V, I, W, E, PF, TEMP, RH, ... */
	public final JSONObject status = new JSONObject();
	/** Meter records ({Key, params:[...]}) and alerts ({date, level, ...}), keys rising. */
	public final List<JSONObject> meterRecords = new ArrayList<JSONObject>();
	public final List<JSONObject> alerts = new ArrayList<JSONObject>();
	/** The Wi-Fi networks seen ({ssid, security, signal, channel}) and the one in use. */
	public JSONArray wifiList = new JSONArray();
	public JSONObject currentWifi = new JSONObject();
	public JSONArray schedules = new JSONArray();
	public JSONArray rules = new JSONArray();
	public String systemTime = "2026-01-01-00:00";
	public String cfgPwd = "", apPwd = "", fwVer = "1.0", haveNew = "0", relnote = "";
	public String socketName = "";
	public int timerSec;
	public boolean timerRun;
	private long timerEnd;
	/** Commands received, as {SubFun, JSON}, newest last. */
	public final List<Object[]> received = new ArrayList<Object[]>();
	/** When set, commands are taken but never answered. */
	public volatile boolean silent;

	private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();

	public StandInDevice(String uid) {
		this.uid = uid;
		synchronized (devices) {
			devices.put(uid, this);
		}
	}

	public static StandInDevice byUid(String uid) {
		synchronized (devices) {
			return devices.get(uid);
		}
	}

	public static List<StandInDevice> all() {
		synchronized (devices) {
			return new ArrayList<StandInDevice>(devices.values());
		}
	}

	public static void removeAll() {
		synchronized (devices) {
			devices.clear();
		}
	}

	byte[] nextReply(int timeoutMs) {
		try {
			return replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/** A packet: 11 header bytes, the body length (low, high), the body, "GC". */
	synchronized void receive(byte[] buf, int len) {
		int bodyLen = (buf[11] & 0xff) | (buf[12] & 0xff) << 8;
		String body = new String(buf, 13, bodyLen, StandardCharsets.UTF_8);
		if (body.length() < 9)
			return;
		String packetId = body.substring(0, 7);
		int subFun = body.charAt(8);
		JSONObject cmd;
		try {
			cmd = new JSONObject(body.substring(9));
		} catch (JSONException e) {
			return;
		}
		received.add(new Object[] { subFun, cmd });
		if (silent)
			return;
		try {
			byte[] content = answer(subFun, cmd);
			if (content != null)
				reply(packetId, body.charAt(7), body.charAt(8), content);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void reply(String packetId, char func, char subFun, byte[] content) {
		byte[] head = (packetId + func + subFun).getBytes(StandardCharsets.ISO_8859_1);
		byte[] out = new byte[6 + head.length + content.length];
		System.arraycopy("IOTC".getBytes(), 0, out, 0, 4);
		System.arraycopy(head, 0, out, 6, head.length);
		System.arraycopy(content, 0, out, 6 + head.length, content.length);
		replies.add(out);
	}

	/** A curtain's motion: +1 opening, -1 closing, 0 still; its OpenRate moves 1 % every 100 ms, from 0 to 100. */
	private int curtainDir;
	private long curtainAt;

	private void moveCurtain() throws JSONException {
		long steps = (System.currentTimeMillis() - curtainAt) / 100;
		curtainAt += steps * 100;
		if (curtainDir == 0)
			curtainAt = System.currentTimeMillis();
		else
			status.put("OpenRate", (int) Math.max(0, Math.min(100, status.optInt("OpenRate") + curtainDir * steps)));
	}

	private byte[] answer(int subFun, JSONObject cmd) throws JSONException {
		JSONObject p = cmd.optJSONObject("params");
		if (p == null)
			p = new JSONObject();
		moveCurtain();
		switch (subFun) {
		case 1: // name
			status.put("DevName", p.getString("DevName"));
			return statusReply(null);
		case 3: // curtain: Timer=1 opens it, Func=1 closes it, anything else (Mode=1) stops it
			curtainDir = p.optInt("Timer") == 1 ? 1 : p.optInt("Func") == 1 ? -1 : 0;
		case 5: // switch
		case 28: // air purifier
			for (String k : new String[] { "PlugSW", "Mode", "Func", "Speed", "Timer", "Lati", "Longi" })
				if (p.has(k))
					status.put(k, p.get(k));
			return statusReply(null);
		case 4: // meter data
			return statusReply(nextAfter(meterRecords, "Key", p.optString("Key")));
		case 2: // curtain status
		case 6: // status
			return statusReply(null);
		case 7: // next meter record
			return block(nextAfter(meterRecords, "Key", p.optString("Key")), meterRecords);
		case 8: // Wi-Fi list
		case 29: // Wi-Fi rescan
			return wifiReply();
		case 9: // change the Wi-Fi in use
			currentWifi = p;
			return wifiReply();
		case 10:
		case 11:
		case 12: // timer: it counts down while it runs
			if (timerRun && timerEnd == 0) // set running by a run or test
				timerEnd = System.currentTimeMillis() + timerSec * 1000L;
			if (timerRun)
				timerSec = (int) Math.max(0, (timerEnd - System.currentTimeMillis()) / 1000);
			timerRun = (subFun == 11 && p.getInt("sec") > 0) || (subFun == 10 && timerRun && timerSec > 0); // a 0 s timer has ended
			if (subFun == 11)
				timerSec = p.getInt("sec");
			timerEnd = System.currentTimeMillis() + timerSec * 1000L;
			return json(new JSONObject().put("params", new JSONObject().put("PlugSW", status.optInt("PlugSW", 48))
					.put("run", timerRun ? "YES" : "NO").put("sec", timerSec)));
		case 14: // save schedules
			systemTime = cmd.getString("SystemTime");
			schedules = cmd.getJSONArray("params");
			return scheduleReply();
		case 23: // socket name
			socketName = p.getString("SkiName");
			return scheduleReply();
		case 13:
			return scheduleReply();
		case 15:
			status.put("AllSchDisa", String.valueOf(cmd.getInt("AllSchDisa")));
			status.put("disAll", String.valueOf(cmd.getInt("disAll")));
			return statusReply(null);
		case 16: // next alert
			return block(nextAfter(alerts, "date", p.optString("key")), alerts);
		case 18: {
			JSONArray names = new JSONArray();
			for (int i = 0; i < rules.length(); i++)
				names.put(new JSONObject().put("name", rules.getJSONObject(i).getString("name")).put("key", i));
			return json(new JSONObject().put("disAll", status.optString("disAll", "0")).put("params", names));
		}
		case 19:
			return json(rules.getJSONObject(cmd.getInt("getnum")));
		case 20: {
			JSONObject rule = new JSONObject(cmd.toString());
			rule.remove("func");
			rule.remove("subfunc");
			rules.put(rule.getInt("key"), rule);
			return json(rule);
		}
		case 21:
		case 25: // name and passwords
			if (subFun == 25) {
				status.put("DevName", p.getString("DevName"));
				apPwd = p.getString("APPWD");
				cfgPwd = p.getString("CFGPWD");
			}
			return json(new JSONObject().put("ver", fwVer).put("note", relnote));
		case 22:
			return null;
		case 24:
			return json(new JSONObject().put("params", new JSONObject().put("AuthRst", "YES").put("FWVer", fwVer)
					.put("HaveNew", haveNew).put("APPWD", apPwd).put("CFGPWD", cfgPwd)));
		case 26: // the result goes in this reply only
			return json(new JSONObject().put("params", new JSONObject(status.toString())
					.put("AuthRst", cfgPwd.equals(p.optString("CFGPWD")) ? "YES" : "NO")));
		case 27:
			status.put("E", 0);
			status.put("CntE", 0);
			return statusReply(null);
		}
		return null;
	}

	private static JSONObject nextAfter(List<JSONObject> list, String key, String after) {
		for (JSONObject o : list)
			if (o.optString(key).compareTo(after) > 0)
				return o;
		return null;
	}

	private byte[] statusReply(JSONObject record) throws JSONException {
		status.put("HaveNew", haveNew);
		byte[] a = json(new JSONObject().put("params", status));
		if (record == null)
			return a;
		byte[] b = block(record, meterRecords);
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** [total][current][length] then the record, which carries this device's UID; no record: length 0. */
	private byte[] block(JSONObject record, List<JSONObject> list) throws JSONException {
		int cur = record == null ? list.size() : list.indexOf(record) + 1;
		byte[] js = new byte[0];
		if (record != null) {
			JSONObject r = new JSONObject(record.toString()).put("UUID", uid);
			if (!r.has("SmardoType"))
				r.put("SmardoType", status.optInt("SmardoType", 0));
			js = r.toString().getBytes(StandardCharsets.UTF_8);
		}
		byte[] out = new byte[6 + js.length];
		int[] head = { list.size(), cur, js.length };
		for (int i = 0; i < 3; i++) {
			out[2 * i] = (byte) (head[i] >> 8);
			out[2 * i + 1] = (byte) head[i];
		}
		System.arraycopy(js, 0, out, 6, js.length);
		return out;
	}

	private byte[] wifiReply() throws JSONException {
		JSONObject w = new JSONObject(currentWifi.toString());
		for (String k : new String[] { "ssid", "signal", "authmode", "encryptype", "channel", "passwd" })
			if (!w.has(k))
				w.put(k, "");
		return json(w.put("params", wifiList));
	}

	private byte[] scheduleReply() throws JSONException {
		return json(new JSONObject().put("SystemTime", systemTime).put("SkiName", socketName).put("params", schedules));
	}

	/** [length high][length low] then the JSON. */
	private static byte[] json(JSONObject o) {
		byte[] js = o.toString().getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[2 + js.length];
		out[0] = (byte) (js.length >> 8);
		out[1] = (byte) js.length;
		System.arraycopy(js, 0, out, 2, js.length);
		return out;
	}
}
