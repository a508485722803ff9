/*
 * Stand-in for a Bluetooth LE plug (a device): its GATT services with the plug's characteristics
 * (01 on/off, 02 volt, 03 current, 04 watt, 05 kWh, 07 time, 08-0e schedules 1-7, 0f timer,
 * 10 passkey; and the firmware service). It takes a value only when a write reaches it and answers
 * reads from what it holds, except that the readings (02-05) are measured, not written, and the
 * on/off characteristic takes commands: '1' then the relay byte switches, 'R' resets the energy
 * counter. A run or a test hands the services to the GATT connection that plays the radio, and
 * puts relay() between that connection and the app's callback.
 */
package spm285.apower.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class StandInBlePlug {
	public final BluetoothGattService service = new BluetoothGattService(stt_service.serviceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	public final BluetoothGattService fwService = new BluetoothGattService(stt_service.fwserviceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	/** Every value written by the app, in order, as {characteristic number, bytes}. */
	public final java.util.List<Object[]> written = new java.util.ArrayList<Object[]>();

	class Characteristic extends BluetoothGattCharacteristic {
		final int n;
		byte[] state;

		Characteristic(UUID uuid, int n) {
			super(uuid, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
			this.n = n;
		}

		/** A write from the app reached the plug: it takes the value the app set. */
		void take() {
			byte[] v = getValue();
			written.add(new Object[] { n, v });
			if (n == 0x01 && v.length > 1 && v[0] == 'R')
				set(0x05, kwhBytes(0));
			else if (n == 0x01 && v.length > 1)
				set(0x01, new byte[] { '1', v[1] });
			else if (n < 0x02 || n > 0x05)
				state = v;
		}

		void measure(byte[] v) {
			state = v;
			setValue(v);
		}
	}

	/** The app's GATT callback with the plug on the other end: writes reach it, reads come from it. */
	public BluetoothGattCallback relay(final BluetoothGattCallback app) {
		return new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				app.onConnectionStateChange(gatt, status, newState);
			}

			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				app.onServicesDiscovered(gatt, status);
			}

			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
				if (c instanceof Characteristic)
					c.setValue(((Characteristic) c).state);
				app.onCharacteristicRead(gatt, c, status);
			}

			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
				if (c instanceof Characteristic)
					((Characteristic) c).take();
				app.onCharacteristicWrite(gatt, c, status);
			}

			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
				app.onCharacteristicChanged(gatt, c);
			}

			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(gatt, d, status);
			}
		};
	}

	/** A plug reading volts, amps, watts and kWh, with its relay byte and six-character passkey. */
	public StandInBlePlug(double volt, double amp, double watt, double kwh, int relay, String passkey) {
		add(service, 0x01, new byte[] { '1', (byte) relay });
		add(service, 0x02, fixed(volt, 24));
		add(service, 0x03, fixed(amp, 30));
		add(service, 0x04, fixed(watt, 24));
		add(service, 0x05, kwhBytes(kwh));
		add(service, 0x07, new byte[6]);
		for (int s = 0x08; s <= 0x0e; s++)
			add(service, s, new byte[] { 48, 0, 0, 0, 0, 0 });
		add(service, 0x0f, new byte[] { '0', 0, 0, 0, 0, 0 });
		byte[] p = new byte[7];
		p[0] = '1';
		for (int i = 0; i < 6; i++)
			p[i + 1] = (byte) passkey.charAt(i);
		add(service, 0x10, p);
		fwService.addCharacteristic(new Characteristic(stt_service.imagetype, 0x100));
		fwService.addCharacteristic(new Characteristic(stt_service.imageblock, 0x101));
	}

	/** Bytes 1 to 6, little endian, of value * 2^fraction. */
	static byte[] fixed(double value, int fraction) {
		long v = Math.round(value * Math.pow(2, fraction));
		byte[] b = new byte[7];
		for (int i = 1; i <= 6; i++, v >>= 8)
			b[i] = (byte) v;
		return b;
	}

	/** Bytes 1 to 8: the decimal digits of kWh * 1000 / 0.3125, least significant first. */
	static byte[] kwhBytes(double kwh) {
		long digits = Math.round(kwh * 1000 / 0.3125);
		byte[] k = new byte[9];
		for (int i = 1; i <= 8; i++, digits /= 10)
			k[i] = (byte) (digits % 10);
		return k;
	}

	static UUID uuid(int n) {
		return UUID.fromString(String.format("f000aa%02x-0008-edff-8000-000000000000", n));
	}

	private void add(BluetoothGattService s, int n, byte[] value) {
		Characteristic c = new Characteristic(uuid(n), n);
		c.measure(value);
		s.addCharacteristic(c);
	}

	void set(int n, byte[] value) {
		((Characteristic) service.getCharacteristic(uuid(n))).measure(value);
	}

	public byte[] value(int n) {
		return ((Characteristic) service.getCharacteristic(uuid(n))).state;
	}
}
