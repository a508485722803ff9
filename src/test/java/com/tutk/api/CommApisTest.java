/*
 * Drives CommApis against a StandInDevice over a loopback session. The @Before step waits for
 * handler code 3 and ConnectStatus 3, then clears the recorded codes so each test waits only for
 * its own reply. Every handler message adds its what code to one shared list, and waitFor runs the
 * main looper until a given code shows up. The tests cover a switch command with its meter reply,
 * an alert download into the EventLog table, and a command the device never answers.
 */
package com.tutk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.tutk.IOTC.StandInDevice;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import spm285.apower.SttMsgHandler;
import spm285.apower.alertmsg.alertmsgDB;
import spm285.apower.alertmsg.alertmsgFld;
import spm285.apower.apower.SmardoTypeField;

@RunWith(RobolectricTestRunner.class)
public class CommApisTest {
	static final String UID = "STANDINPLUG000000001";
	final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Keeps only msg.what, in arrival order; waitFor checks membership, so a repeated code counts
	 * once.
	 */
	final SttMsgHandler handler = new SttMsgHandler() {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	StandInDevice plug;
	CommApis api;
	SmardoTypeField thisSmardo;

	@Before
	public void connect() throws Exception {
		// The session and its databases write files under this folder, and @After deletes them by
		// name.
		new File("/data/data/stt.spm285.apower").mkdirs();
		plug = new StandInDevice(UID);
		plug.status.put("SmardoType", 0).put("PlugSW", 48).put("V", "220500").put("W", "1234");
		thisSmardo = new SmardoTypeField();
		thisSmardo.SmardoTypeField(UID, "127.0.0.1", "0");
		api = new CommApis();
		api.initSmardoData(thisSmardo);
		api.TUTKConn(handler, UID);
		assertTrue(waitFor(3));
		assertEquals(3, CommApis.ConnectStatus);
		messages.clear();
	}

	@After
	public void disconnect() {
		api.stopSess();
		new File("/data/data/stt.spm285.apower/" + UID).delete();
		new File("/data/data/stt.spm285.apower/ELDB").delete();
		new File("/data/data/stt.spm285.apower/SmardoTypesDB").delete();
	}

	/**
	 * Each of up to 100 rounds advances the main looper 100 ms and then sleeps 100 ms, so a code
	 * must arrive within about 10 s of real time; a code already listed returns at once.
	 */
	boolean waitFor(int what) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (messages.contains(what))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void switchRoundTripChangesTheDeviceAndParsesItsReply() throws Exception {
		thisSmardo.PlugSW = "49";
		api.DetailGetMeterData(handler, api.MakeOnOffCMD(thisSmardo), thisSmardo, 1);
		assertTrue(waitFor(1));
		assertEquals(49, plug.status.getInt("PlugSW"));
		assertEquals("220500", thisSmardo.CurrV);
		assertEquals("1234", thisSmardo.CurrW);
	}

	@Test
	public void alertFromTheDeviceIsStored() throws Exception {
		plug.alerts.add(new org.json.JSONObject().put("date", "20261212080000").put("level", "2").put("no", "3")
				.put("descrp", "Over load").put("note1", "line1<br>line2").put("name", "Load rule"));
		api.AfterGetELData(handler, api.GetELProcess(thisSmardo), thisSmardo, 1);
		assertTrue(waitFor(5));
		List<alertmsgFld> stored = alertmsgDB.getAllalertmsgbySQLStr("SELECT * FROM EventLog");
		assertEquals(1, stored.size());
		assertEquals("Load rule", stored.get(0).RuleName);
		// The stored description is descrp followed by note1, with its <br> turned into a newline.
		assertEquals("Over loadline1\nline2", stored.get(0).Descrp);
		assertEquals("20261212080000", thisSmardo.AlertMsg_PrmKey);
	}

	@Test
	public void unansweredCommandTimesOut() throws Exception {
		plug.silent = true;
		api.DetailGetMeterData(handler, api.GetInitStatus(thisSmardo), thisSmardo, 1);
		assertTrue(waitFor(4));
	}
}
