package spm285.apower.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import spm285.apower.apower.SmardoTypeDB;
import spm285.apower.smardodetail.DetailVC;
import stt.spm285.apower.R;

/**
 * The Bluetooth plug's name and six-character passkey. The passkey is written to the plug's passkey
 * characteristic as '1' and its six chars; stt_service writes it in turn while nameflag is set.
 */
public class NameSettingVC extends Activity {
	public static NameSettingVC mThis;
	/** True while a writer waits for the plug to confirm a write. */
	public static boolean blocking = false;
	/** True while the new passkey waits for its write; stt_service clears it. */
	public static boolean nameflag = false;
	EditText nameedit, pwdedit;

	/**
	 * Each new screen becomes mThis, replacing any earlier one.
	 */
	public NameSettingVC() {
		mThis = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blenamesetting);
		((TextView) findViewById(R.id.Title)).setText(R.string.namesetting_title);
		nameedit = (EditText) findViewById(R.id.nameedit);
		pwdedit = (EditText) findViewById(R.id.pwdedit);
		nameedit.setText(DetailVC.thisSmardo.DevName);
		pwdedit.setText(stt_service.decode);
		findViewById(R.id.Backbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.savebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	void save() {
		// The name is saved before the passkey check, so it is kept even when the passkey is
		// rejected below.
		DetailVC.thisSmardo.DevName = nameedit.getText().toString();
		SmardoTypeDB.UpdateSmardoTypesDB(DetailVC.thisSmardo);
		String pwd = pwdedit.getText().toString();
		// The passkey must be exactly six chars. Any other length shows the error and keeps the
		// screen open.
		if (pwd.length() != 6) {
			pwdedit.setError(getResources().getString(R.string.pwd_len6));
			return;
		}
		// Byte 0 is '1' and bytes 1 to 6 are the chars, so "123456" goes out as
		// '1','1','2','3','4','5','6'. The cast keeps only each char's low 8 bits.
		byte[] data = new byte[7];
		data[0] = '1';
		for (int i = 0; i < 6; i++)
			data[i + 1] = (byte) pwd.charAt(i);
		stt_service.passkey_characteristic.setValue(data);
		// While stt_service is reading, the write is left to it by setting nameflag. Otherwise it
		// is written at once.
		if (stt_service.read_flag)
			nameflag = true;
		else
			stt_service.gattDevice.writeCharacteristic(stt_service.passkey_characteristic);
		finish();
	}

	/** Hands a value that the plug sent on to whoever listens for action. */
	public void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic, int status) {
		Intent intent = new Intent(action).putExtra(stt_service.EXTRA_UUID, characteristic.getUuid().toString())
				.putExtra(stt_service.EXTRA_DATA, characteristic.getValue()).putExtra(stt_service.EXTRA_STATUS, status);
		// Sends only while the activity has a base context.
		if (getBaseContext() != null)
			sendBroadcast(intent);
	}

	/** The plug confirmed a write: releases the writer that waits for it. */
	public void unlockBlockingThread(int status) {
		// Clearing blocking and notifying under the class lock wakes a writer waiting on
		// NameSettingVC.class, and that writer then sees the flag false.
		synchronized (NameSettingVC.class) {
			blocking = false;
			NameSettingVC.class.notifyAll();
		}
	}

	/** A firmware identify or block write finished. */
	public void write_process(BluetoothGattCharacteristic characteristic, int status) {
		unlockBlockingThread(status);
	}
}
