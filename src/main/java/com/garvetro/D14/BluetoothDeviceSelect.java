package com.garvetro.D14;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lets the player pick the device to join. Paired devices are listed at once; the scan button
 * runs discovery and lists the other devices found. Picking a device finishes with RESULT_OK and
 * its address in EXTRA_DEVICE_ADDRESS; the close button and the back key finish with
 * RESULT_CANCELED.
 */
public class BluetoothDeviceSelect extends Activity
{
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	
	private BluetoothAdapter mBtAdapter;
	private Button mScanButton;
	/**
	 * Each list shows one row per address, in the same order. A list without devices shows a
	 * single "no devices" row that has no address and cannot be picked.
	 */
	private ArrayAdapter<String> mPairedDevices;
	private ArrayAdapter<String> mOtherDevices;
	private final ArrayList<String> mPairedAddresses = new ArrayList<String>();
	private final ArrayList<String> mOtherAddresses = new ArrayList<String>();
	
	/** Adds the devices that discovery finds and ends the scan when discovery finishes. */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are already in the first list.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED)
				{
					addDevice(mOtherDevices, mOtherAddresses, device);
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				mScanButton.setEnabled(true);
				if (mOtherAddresses.isEmpty())
				{
					mOtherDevices.clear();
					mOtherDevices.add(getString(R.string.UI_BLUETOOTH_NO_DEVICES));
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_device_select);
		
		// Leaving in any way other than a pick is a cancel.
		setResult(Activity.RESULT_CANCELED);
		
		mPairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		mOtherDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		setUpList(R.id.paireddeviceslist, mPairedDevices, mPairedAddresses);
		setUpList(R.id.otherdeviceslist, mOtherDevices, mOtherAddresses);
		
		mScanButton = (Button) findViewById(R.id.devicescanbutton);
		mScanButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doDiscovery();
			}
		});
		findViewById(R.id.closebutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
		
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> paired = mBtAdapter == null ? null : mBtAdapter.getBondedDevices();
		if (paired != null)
		{
			for (BluetoothDevice device : paired)
			{
				addDevice(mPairedDevices, mPairedAddresses, device);
			}
		}
		if (mPairedAddresses.isEmpty())
		{
			mPairedDevices.add(getString(R.string.UI_BLUETOOTH_NO_DEVICES));
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mBtAdapter != null)
		{
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_bluetooth_device_select, menu);
		return true;
	}
	
	private void setUpList(int listId, ArrayAdapter<String> rows, final ArrayList<String> addresses)
	{
		ListView list = (ListView) findViewById(listId);
		list.setAdapter(rows);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position < addresses.size())
				{
					pick(addresses.get(position));
				}
			}
		});
	}
	
	/** Adds a row of the device's name and address, once per address. */
	private static void addDevice(ArrayAdapter<String> rows, ArrayList<String> addresses,
			BluetoothDevice device)
	{
		String address = device.getAddress();
		if (addresses.contains(address))
		{
			return;
		}
		if (addresses.isEmpty())
		{
			// Drops the "no devices" row.
			rows.clear();
		}
		addresses.add(address);
		String name = device.getName();
		rows.add(name == null ? address : name + "\n" + address);
	}
	
	/** Clears the found devices and starts discovery again; the button is off while it runs. */
	private void doDiscovery()
	{
		if (mBtAdapter == null)
		{
			return;
		}
		mOtherAddresses.clear();
		mOtherDevices.clear();
		if (mBtAdapter.startDiscovery())
		{
			mScanButton.setEnabled(false);
		}
	}
	
	/** Discovery is stopped first because it slows down the connection that follows. */
	private void pick(String address)
	{
		if (mBtAdapter != null)
		{
			mBtAdapter.cancelDiscovery();
		}
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
