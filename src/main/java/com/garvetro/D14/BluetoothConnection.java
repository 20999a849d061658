package com.garvetro.D14;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The Bluetooth link of a two-player game. The host listens on the game's RFCOMM service and
 * the joiner connects to the device the player picked, each on its own thread. Once connected, a
 * reader thread turns the stream back into the bundles the other side sent and queues them with
 * the sender's address until native code reads and clears them.
 * 
 * On the wire every bundle is a 4-byte big-endian length followed by that many bytes, so a
 * bundle arrives whole however the stream splits or joins the writes.
 * 
 * All state is guarded by this object. A thread that has been stopped or replaced still runs to
 * its end, but its results are dropped because it is no longer the current one.
 */
public class BluetoothConnection
{
	private static final String TAG = "BluetoothConnection";
	
	/** Host and joiner must use the same service name and UUID. */
	private static final String SERVICE_NAME = "DuelsBluetooth";
	private static final UUID SERVICE_UUID = UUID.fromString("66b59476-aec3-4e6e-9ab6-aa82d272deb1");
	
	/** The values getStatus returns. */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_LISTENING = 1;
	public static final int STATUS_CONNECTING = 2;
	public static final int STATUS_CONNECTED = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_LOST = 5;
	
	/** One received bundle and the address of the device that sent it. */
	private static class ReceivedBundle
	{
		final byte[] data;
		final String senderAddress;
		
		ReceivedBundle(byte[] data, String senderAddress)
		{
			this.data = data;
			this.senderAddress = senderAddress;
		}
	}
	
	private final LinkedList<ReceivedBundle> mBundles = new LinkedList<ReceivedBundle>();
	private int mStatus = STATUS_NONE;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/** True while this side hosts the game, false when it joined one. */
	private boolean mIsHost;
	
	/**
	 * Stops whatever runs and listens for one player on the game's service. The status is
	 * STATUS_LISTENING until a player connects, or STATUS_FAILED when there is no adapter or the
	 * service cannot be opened.
	 */
	public synchronized void openServerSocket()
	{
		stopThreads();
		mIsHost = true;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
		{
			mStatus = STATUS_FAILED;
			return;
		}
		BluetoothServerSocket serverSocket;
		try
		{
			serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
		}
		catch (IOException e)
		{
			Log.e(TAG, "listen failed", e);
			mStatus = STATUS_FAILED;
			return;
		}
		mAcceptThread = new AcceptThread(serverSocket);
		mStatus = STATUS_LISTENING;
		mAcceptThread.start();
	}
	
	/**
	 * Stops whatever runs and connects to the device's game service on a thread. The status is
	 * STATUS_CONNECTING until it is STATUS_CONNECTED or STATUS_FAILED.
	 */
	public synchronized void openClientSocket(BluetoothDevice device)
	{
		stopThreads();
		mIsHost = false;
		mConnectThread = new ConnectThread(device);
		mStatus = STATUS_CONNECTING;
		mConnectThread.start();
	}
	
	/**
	 * Sends the data as one bundle. Without a connection the data is dropped; a failed write
	 * means the connection is lost.
	 */
	public void sendMessage(byte[] data)
	{
		ConnectedThread connected;
		synchronized (this)
		{
			connected = mConnectedThread;
		}
		if (connected == null)
		{
			Log.w(TAG, "sendMessage without a connection");
			return;
		}
		// The write happens outside this object's lock so that a slow peer cannot hold up the
		// reader thread, which queues bundles under that lock.
		connected.write(data);
	}
	
	public synchronized boolean receiveBundle_bundlesAvailable()
	{
		return !mBundles.isEmpty();
	}
	
	/** The data of the oldest bundle not yet cleared, or null when there is none. */
	public synchronized byte[] receiveBundle_data()
	{
		return mBundles.isEmpty() ? null : mBundles.getFirst().data;
	}
	
	/** The sender's address of the oldest bundle not yet cleared, or null when there is none. */
	public synchronized String receiveBundle_senderAddress()
	{
		return mBundles.isEmpty() ? null : mBundles.getFirst().senderAddress;
	}
	
	/** Drops the oldest bundle, so the next one becomes readable. */
	public synchronized void receiveBundle_clearLast()
	{
		if (!mBundles.isEmpty())
		{
			mBundles.removeFirst();
		}
	}
	
	/** The address of this device's adapter, or null without an adapter. */
	public String GetLocalBluetoothMACAddress()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter == null ? null : adapter.getAddress();
	}
	
	public synchronized int getStatus()
	{
		return mStatus;
	}
	
	/**
	 * A session is one connection between a host and a joiner, so it is identified by the two
	 * addresses: the host's address followed by the joiner's, as ASCII text, so both players get
	 * the same bytes when their adapters report their own addresses. Without a connection the
	 * session is empty.
	 */
	public byte[] getBZSession()
	{
		String remoteAddress;
		boolean isHost;
		synchronized (this)
		{
			if (mConnectedThread == null)
			{
				return new byte[0];
			}
			remoteAddress = mConnectedThread.mRemoteAddress;
			isHost = mIsHost;
		}
		String localAddress = GetLocalBluetoothMACAddress();
		if (localAddress == null)
		{
			localAddress = "";
		}
		String session = isHost ? localAddress + remoteAddress : remoteAddress + localAddress;
		return session.getBytes(StandardCharsets.US_ASCII);
	}
	
	/** Closes the sockets, ends the threads, empties the queue and returns to STATUS_NONE. */
	public synchronized void stopAndCleanup()
	{
		stopThreads();
		mBundles.clear();
		mStatus = STATUS_NONE;
	}
	
	private void stopThreads()
	{
		if (mAcceptThread != null)
		{
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		if (mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}
	
	/** Called by the accept or connect thread with its new socket. */
	private synchronized void connected(Thread from, BluetoothSocket socket, String remoteAddress)
	{
		if (from != mAcceptThread && from != mConnectThread)
		{
			closeQuietly(socket);
			return;
		}
		mAcceptThread = null;
		mConnectThread = null;
		try
		{
			mConnectedThread = new ConnectedThread(socket, remoteAddress);
		}
		catch (IOException e)
		{
			Log.e(TAG, "no streams", e);
			closeQuietly(socket);
			mStatus = STATUS_FAILED;
			return;
		}
		mStatus = STATUS_CONNECTED;
		mConnectedThread.start();
	}
	
	/** Called by the accept or connect thread when it cannot get a connection. */
	private synchronized void failed(Thread from)
	{
		if (from == mAcceptThread || from == mConnectThread)
		{
			mAcceptThread = null;
			mConnectThread = null;
			mStatus = STATUS_FAILED;
		}
	}
	
	/** Called when reading or writing fails on the connection. */
	private synchronized void lost(ConnectedThread from)
	{
		if (from == mConnectedThread)
		{
			from.cancel();
			mConnectedThread = null;
			mStatus = STATUS_LOST;
		}
	}
	
	/** Queues a bundle that the current reader thread received. */
	private synchronized boolean received(ConnectedThread from, byte[] data)
	{
		if (from != mConnectedThread)
		{
			return false;
		}
		mBundles.addLast(new ReceivedBundle(data, from.mRemoteAddress));
		return true;
	}
	
	private static void closeQuietly(BluetoothSocket socket)
	{
		if (socket == null)
		{
			return;
		}
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			Log.w(TAG, "close failed", e);
		}
	}
	
	/** Waits for one player; the server socket is closed once that player is connected. */
	private class AcceptThread extends Thread
	{
		private final BluetoothServerSocket mServerSocket;
		
		AcceptThread(BluetoothServerSocket serverSocket)
		{
			super("BluetoothConnection-accept");
			mServerSocket = serverSocket;
		}
		
		@Override
		public void run()
		{
			BluetoothSocket socket;
			try
			{
				socket = mServerSocket.accept();
			}
			catch (IOException e)
			{
				failed(this);
				return;
			}
			finally
			{
				closeServer();
			}
			connected(this, socket, socket.getRemoteDevice().getAddress());
		}
		
		/** Closing the server socket ends a waiting accept; the interrupt covers a blocking one. */
		void cancel()
		{
			closeServer();
			interrupt();
		}
		
		private void closeServer()
		{
			try
			{
				mServerSocket.close();
			}
			catch (IOException e)
			{
				Log.w(TAG, "close failed", e);
			}
		}
	}
	
	/** Connects to the game service of the picked device. */
	private class ConnectThread extends Thread
	{
		private final BluetoothDevice mDevice;
		private volatile BluetoothSocket mSocket;
		
		ConnectThread(BluetoothDevice device)
		{
			super("BluetoothConnection-connect");
			mDevice = device;
		}
		
		@Override
		public void run()
		{
			// A running discovery slows the connection down.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null)
			{
				adapter.cancelDiscovery();
			}
			try
			{
				mSocket = mDevice.createRfcommSocketToServiceRecord(SERVICE_UUID);
				mSocket.connect();
			}
			catch (IOException e)
			{
				Log.e(TAG, "connect failed", e);
				closeQuietly(mSocket);
				failed(this);
				return;
			}
			connected(this, mSocket, mDevice.getAddress());
		}
		
		void cancel()
		{
			closeQuietly(mSocket);
			interrupt();
		}
	}
	
	/** Reads framed bundles from the peer until the connection ends, and writes them to it. */
	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket mSocket;
		private final InputStream mIn;
		private final OutputStream mOut;
		final String mRemoteAddress;
		
		ConnectedThread(BluetoothSocket socket, String remoteAddress) throws IOException
		{
			super("BluetoothConnection-read");
			mSocket = socket;
			mIn = socket.getInputStream();
			mOut = socket.getOutputStream();
			mRemoteAddress = remoteAddress;
		}
		
		@Override
		public void run()
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(mIn));
			try
			{
				while (true)
				{
					int length = in.readInt();
					if (length < 0)
					{
						throw new IOException("bad bundle length " + length);
					}
					byte[] data = new byte[length];
					in.readFully(data);
					if (!received(this, data))
					{
						return;
					}
				}
			}
			catch (IOException e)
			{
				lost(this);
			}
		}
		
		/** Writes the length and the data as one write, so bundles from two threads never mix. */
		void write(byte[] data)
		{
			byte[] frame = new byte[4 + data.length];
			frame[0] = (byte) (data.length >>> 24);
			frame[1] = (byte) (data.length >>> 16);
			frame[2] = (byte) (data.length >>> 8);
			frame[3] = (byte) data.length;
			System.arraycopy(data, 0, frame, 4, data.length);
			try
			{
				synchronized (mOut)
				{
					mOut.write(frame);
					mOut.flush();
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "write failed", e);
				lost(this);
			}
		}
		
		/** Closing the socket ends a blocking read; the interrupt covers streams that ignore it. */
		void cancel()
		{
			closeQuietly(mSocket);
			interrupt();
		}
	}
}
