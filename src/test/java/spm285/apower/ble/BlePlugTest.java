/*
 * Drives the BLE plug detail screen, and its timer, schedule and name screens, against a
 * StandInBlePlug object wired into Robolectric's shadow GATT connection. Setup builds spmDetailVC
 * first because the shadow callback, services and connection are attached to the GATT handle that
 * screen opens. It then waits for stt_service.getsch before any test runs. Tests check results in
 * stt_service's static fields or in the bytes the plug object holds for each characteristic id,
 * read through value(). They act through the screens' buttons and dialogs. Each test ends by
 * stopping BLE and deleting the files the screens wrote.
 */
package spm285.apower.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import spm285.apower.DeviceScreens;
import spm285.apower.addsmardo.smardlistVC;
import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.apower.SmardoTypeField;
import spm285.apower.smardodetail.DetailVC;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class BlePlugTest {
	/**
	 * The plug's address is also the UUID checked after pairing, and the name of a file deleted
	 * after each test.
	 */
	static final String MAC = "00:11:22:33:44:77";
	/**
	 * The 220.5, 4.5 and "123456" passed here come back as the voltage, wattage and passkey that
	 * the tests assert.
	 */
	StandInBlePlug plug = new StandInBlePlug(220.5, 0.45, 4.5, 1.25, 0x30, "123456");
	spmDetailVC screen;

	@Before
	public void open() throws Exception {
		new File(DeviceScreens.DATA).mkdirs();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SmardoTypeField d = new SmardoTypeField();
		d.SmardoTypeField(MAC, "APB-01", "XX");
		d.DevName = "APB-01";
		d.SmardoType = "1";
		// Both static slots point at the same device record before the screen is built.
		DetailVC.thisSmardo = d;
		searchTUTKdev.selectedDevice = d; // as the scan left it
		smardlistVC.firstadd = true;
		screen = Robolectric.buildActivity(spmDetailVC.class).setup().get();
		// Idling runs the work the screen posted, after which spmDetailVC.mBluetoothGatt is the
		// handle the next lines attach to.
		shadowOf(Looper.getMainLooper()).idle();
		// plug.relay sits between the shadow GATT and the service's callback, so reads and writes
		// reach the plug object and its replies reach stt_service.
		shadowOf(spmDetailVC.mBluetoothGatt).setGattCallback(plug.relay(stt_service.mGattCallbacks));
		shadowOf(spmDetailVC.mBluetoothGatt).addDiscoverableService(plug.service);
		shadowOf(spmDetailVC.mBluetoothGatt).addDiscoverableService(plug.fwService);
		shadowOf(spmDetailVC.mBluetoothGatt).notifyConnection(MAC);
		BluetoothManager radio = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
		shadowOf(radio).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, radio.getAdapter().getRemoteDevice(MAC));
		// The first test asserts readings straight away, so it relies on them being in place once
		// getsch is set.
		until(() -> stt_service.getsch);
	}

	@After
	public void close() {
		// Stopping BLE and idling first lets posted work finish before the files are deleted.
		screen.stopble();
		shadowOf(Looper.getMainLooper()).idle();
		for (String f : new String[] { "SmardoTypesDB", MAC, "CalCostDB" })
			new File(DeviceScreens.DATA + f).delete();
	}

	/**
	 * Waits for the password dialog, types pwd and submits it with the negative button, then idles
	 * so the check runs.
	 */
	void password(String pwd) throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user_input)).setText(pwd);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsThePlugAndStoresItOnlyWithItsPasskey() throws Exception {
		assertEquals(220.5, stt_service.v_data, 0.01);
		assertEquals("22050", stt_service.newvdata); // 220.50 V
		assertEquals(4.5, stt_service.w_data, 0.01);
		assertEquals("000045", stt_service.newwdata); // 4.5 W, one decimal
		Locale phone = Locale.getDefault();
		// The watt characteristic is read again under a locale with decimal commas. Getting
		// "000045" again shows that the digits do not pick up the comma. The finally block
		// restores the default for the other tests.
		Locale.setDefault(Locale.GERMANY); // a phone that writes decimal commas
		try {
			spmDetailVC.mBluetoothGatt.readCharacteristic(stt_service.watt_characteristic);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			Locale.setDefault(phone);
		}
		assertEquals("000045", stt_service.newwdata);
		// decode holds the passkey read from the plug. A wrong entry stores nothing, and the right
		// one stores the device under its MAC.
		assertEquals("123456", stt_service.decode);
		password("654321");
		assertEquals(0, SmardoTypeDB.getAllSmardoTypesDatabySQLstr("SELECT * FROM SmardoTypesDB").size());
		password("123456");
		assertEquals(MAC, SmardoTypeDB.getAllSmardoTypesDatabySQLstr("SELECT * FROM SmardoTypesDB").get(0).UUID);

		// The Back key asks first, as the Back button does.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back alone does not finish the screen; it leaves a confirm dialog showing.
		assertFalse(screen.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchingAndResetWriteTheOnOffCommand() throws Exception {
		password("123456");
		screen.findViewById(R.id.plugSWbtn).performClick();
		// The tap writes a value starting with '1' to characteristic 0x01, and the wait watches
		// byte 1 of the plug's copy become 0x37.
		until(() -> plug.value(0x01)[1] == 0x37);
		assertTrue(plug.written.stream().anyMatch(w -> (Integer) w[0] == 0x01 && ((byte[]) w[1])[0] == '1'));
		// Sets the service's copy of the on/off state to what the plug now holds, so resetting
		// must leave 0x01 at '1', 0x37, as the last assertion checks.
		stt_service.relaystr = "37";
		stt_service.getonoffbyte = 0x37;
		screen.findViewById(R.id.RSTCntEdisp).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reset clears bytes 1 and 2 of characteristic 0x05.
		until(() -> plug.value(0x05)[1] == 0 && plug.value(0x05)[2] == 0);
		assertArrayEquals(new byte[] { '1', 0x37 }, plug.value(0x01));
	}

	@Test
	public void timerScheduleAndPasskeyAreWrittenToThePlug() throws Exception {
		ActivityController<TimerVC> timerScreen = Robolectric.buildActivity(TimerVC.class).setup();
		TimerVC timer = timerScreen.get();
		android.widget.TimePicker picker = (android.widget.TimePicker) timer.findViewById(R.id.timePicker);
		picker.setCurrentHour(0);
		picker.setCurrentMinute(0);
		timer.findViewById(R.id.startbtn).performClick(); // 00:00 ends at once: no countdown
		assertEquals(android.view.View.VISIBLE, picker.getVisibility());
		picker.setCurrentMinute(2);
		timer.findViewById(R.id.startbtn).performClick();
		until(() -> plug.value(0x0f)[0] == '1' && plug.value(0x0f)[4] == 2);
		// The chosen minute, 2, appears at index 4 of characteristic 0x0f, after the leading '1'.
		assertArrayEquals(new byte[] { '1', 0, 0, 1, 2, 1 }, plug.value(0x0f));
		timerScreen.destroy(); // closed by the system: the countdown stops with it
		// remainingTime is read right after destroy and again two seconds later, so equal values
		// show the countdown no longer ticks.
		int left = timer.remainingTime;
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, timer.remainingTime.intValue());

		ScheduleVC list = Robolectric.buildActivity(ScheduleVC.class).setup().get();
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.schLView);
		assertEquals(7, rows.getAdapter().getCount());
		// The editor is started for a result, and the test builds it from that same intent so it
		// edits row 2.
		shadowOf(rows).performItemClick(2);
		android.content.Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		ScheduleDetailTabVC detail = Robolectric.buildActivity(ScheduleDetailTabVC.class, edit).setup().get();
		((android.widget.TimePicker) detail.findViewById(R.id.startPicker)).setCurrentHour(7);
		((android.widget.TimePicker) detail.findViewById(R.id.startPicker)).setCurrentMinute(30);
		((android.widget.TimePicker) detail.findViewById(R.id.stopPicker)).setCurrentHour(8);
		((android.widget.TimePicker) detail.findViewById(R.id.stopPicker)).setCurrentMinute(0);
		detail.findViewById(R.id.AlertEnSW).performClick();
		detail.findViewById(R.id.Rightbtn).performClick();
		until(() -> plug.value(0x0a)[0] == 49);
		// The start time 7:30 and the stop time 8:00 sit at indexes 1 to 4 after the leading 49.
		assertArrayEquals(new byte[] { 49, 7, 30, 8, 0, 0 }, plug.value(0x0a));
		shadowOf(list).receiveResult(edit, android.app.Activity.RESULT_OK, null);
		// After RESULT_OK the list shows the new times in row 2, which is labelled "3", one-based,
		// and ON.
		assertEquals("3  07:30 - 08:00  ON", rows.getAdapter().getItem(2));

		NameSettingVC names = Robolectric.buildActivity(NameSettingVC.class).setup().get();
		((EditText) names.findViewById(R.id.pwdedit)).setText("654321");
		stt_service.read_flag = true; // saved while the plug screen's readings are being read
		names.findViewById(R.id.savebtn).performClick();
		until(() -> plug.value(0x10)[1] == '6');
		// The new password reaches characteristic 0x10 as '1' followed by its six digit
		// characters.
		assertArrayEquals(new byte[] { '1', '6', '5', '4', '3', '2', '1' }, plug.value(0x10));
	}

	@Test
	public void withBluetoothOffItConnectsOnceTheUserTurnsItOn() throws Exception {
		screen.stopble();
		assertNull(screen.BLETimer); // its refresh stops with it
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		DetailVC.thisSmardo.UUID = "00:11:22:33:44:88"; // a plug not connected yet
		spmDetailVC again = Robolectric.buildActivity(spmDetailVC.class).setup().get();
		// With the adapter off, the screen asks for Bluetooth through ACTION_REQUEST_ENABLE
		// instead of connecting.
		android.content.Intent ask = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Once the adapter is on and the request returns RESULT_OK, the screen has to open a GATT
		// handle.
		shadowOf(again).receiveResult(ask, android.app.Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(spmDetailVC.mBluetoothGatt != null);
		// Stored so that close() stops this screen rather than the one already stopped.
		screen = again;
	}
}
