package com.garvetro.D14;
import android.bluetooth.BluetoothDevice;
// SKELETON: to be replaced
public class BluetoothConnection {
	public void openServerSocket() {}
	public void openClientSocket(BluetoothDevice device) {}
	public void sendMessage(byte[] data) {}
	public boolean receiveBundle_bundlesAvailable() { return false; }
	public byte[] receiveBundle_data() { return null; }
	public String receiveBundle_senderAddress() { return null; }
	public void receiveBundle_clearLast() {}
	public String GetLocalBluetoothMACAddress() { return null; }
	public int getStatus() { return 0; }
	public byte[] getBZSession() { return null; }
	public void stopAndCleanup() {}
}
