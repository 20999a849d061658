package com.garvetro.D14;
import android.app.Activity;
// SKELETON: to be replaced
public class BluetoothDeviceSelect extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
}
