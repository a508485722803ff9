package spm285.apower.ble;

/**
 * The app's one Bluetooth LE service object, shared by the plug screen and stt_service.
 */
public class BluetoothLeService {
	private static BluetoothLeService mThis;

	/**
	 * Each new object becomes the one getInstance returns.
	 */
	public BluetoothLeService() {
		mThis = this;
	}

	public static BluetoothLeService getInstance() {
		if (mThis == null)
			mThis = new BluetoothLeService();
		return mThis;
	}
}
