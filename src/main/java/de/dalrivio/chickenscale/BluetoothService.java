package de.dalrivio.chickenscale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Serial link to the scale over Bluetooth RFCOMM. States: 0 nothing, 1 ready, 2 connecting,
 * 3 connected. The handler gets 2 once connected, 1 for each text line read (obj is the line) and
 * 3 when the connect fails or the connection is lost.
 */
public class BluetoothService {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler mHandler;
	private int mState = 0;
	private ConnectThread mConnectThread;

	public BluetoothService(Context context, Handler handler)
	{
		mHandler = handler;
	}

	public synchronized int getState()
	{
		return mState;
	}

	// The scale never calls in, so being ready needs no server socket.
	public synchronized void start()
	{
		cancelThread();
		mState = 1;
	}

	public synchronized void connect(BluetoothDevice device, boolean secure)
	{
		cancelThread();
		mConnectThread = new ConnectThread(device, secure);
		mState = 2;
		mConnectThread.start();
	}

	public synchronized void stop()
	{
		cancelThread();
		mState = 0;
	}

	public void write(byte[] out)
	{
		ConnectThread thread;
		synchronized (this)
		{
			if (mState != 3) return;
			thread = mConnectThread;
		}
		thread.write(out);
	}

	private void cancelThread()
	{
		if (mConnectThread != null) mConnectThread.cancel();
		mConnectThread = null;
	}

	/**
	 * Connects off the UI thread, then reads the socket and cuts its input into lines at CR and LF.
	 */
	private class ConnectThread extends Thread
	{
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure)
		{
			mDevice = device;
			mSecure = secure;
		}

		public void run()
		{
			StringBuilder line = new StringBuilder();
			try
			{
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
				synchronized (BluetoothService.this)
				{
					if (mConnectThread != this) throw new IOException("stopped");
					mState = 3;
				}
				mHandler.obtainMessage(2).sendToTarget();
				InputStream in = mSocket.getInputStream();
				int b;
				while ((b = in.read()) != -1)
				{
					if (b != '\r' && b != '\n')
						line.append((char) b);
					else if (line.length() > 0)
					{
						mHandler.obtainMessage(1, line.toString()).sendToTarget();
						line.setLength(0);
					}
				}
			} catch (IOException e)
			{
				// a failed connect and a lost connection end the same way
			}
			// Only the current thread reports; one ended by stop or a new connect stays silent.
			boolean current;
			synchronized (BluetoothService.this)
			{
				current = mConnectThread == this;
				if (current)
				{
					mConnectThread = null;
					mState = 0;
				}
			}
			cancel();
			if (current) mHandler.obtainMessage(3).sendToTarget();
		}

		void write(byte[] out)
		{
			try
			{
				mSocket.getOutputStream().write(out);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		void cancel()
		{
			try
			{
				if (mSocket != null) mSocket.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
