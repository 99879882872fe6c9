/*
 * Lets the user pick the Bluetooth device to use and keeps its address and name in the SETTINGS
 * shared preferences under MACADR and MACNAME. A search registers mReceiver and starts discovery;
 * each found device is appended to two parallel lists and the choice dialog is rebuilt, and
 * picking an entry saves it, shows it, stops discovery and unregisters the receiver. If discovery
 * ends with nothing found, a message appears and the saved settings are shown again. onStop stops
 * a discovery still running.
 */
package de.dalrivio.chickenscale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends Activity
{
	private BluetoothService mBlueService;
	private BluetoothAdapter mBluetoothAdapter;

	private StringBuffer mOutStringBuffer;

	TextView tvMacAdr, tvMacName;
	List<CharSequence> sdevices;
	List<String> adrdevices;
	Dialog BTDialog;
	CharSequence[] adevname;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// sdevices and adrdevices are filled in step, so a chosen index selects the
				// matching address. A device that reports no name is listed by its address.
				sdevices.add(device.getName() != null ? device.getName() : device.getAddress());
				adrdevices.add(device.getAddress());

				// The array is rebuilt from the whole list on each found device, so the dialog
				// always lists everything found so far.
				adevname = new CharSequence[sdevices.size()];

				for (int i = 0; i < sdevices.size(); i++)
				{
					adevname[i] = sdevices.get(i);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity.this);
				builder.setTitle(getString(R.string.connect));
				// -1 leaves no entry preselected.
				builder.setSingleChoiceItems(adevname, -1,
						new DialogInterface.OnClickListener()
						{
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog,
									int item)
							{
								String m = adrdevices.get(item);
								String n = sdevices.get(item).toString();

								SharedPreferences.Editor editor = global.settings.edit();
								editor.putString("MACADR", m);
								editor.putString("MACNAME", n);
								// commit writes the preferences synchronously before the views
								// update.
								editor.commit();

								tvMacAdr.setText(m);
								tvMacName.setText(n);

								mBluetoothAdapter.cancelDiscovery();
								dialog.cancel();
								unregisterReceiver(mReceiver);
							}
						});

				// The earlier dialog is cancelled so only one list is open as devices keep
				// arriving.
				if (BTDialog != null)
					BTDialog.cancel();
				BTDialog = builder.create();
				BTDialog.show();

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				if (sdevices.size() < 1)
				{
					global.ShowDialog(getString(R.string.connect), getString(R.string.nodev), 0);
					// Restores the saved device in the views, replacing the search text set by
					// initBTConnection.
					getBTDeviceSettings();
				}
			}

		}
	};

	// ------------------------------------------------------
	private void CreateObject()
	{
		tvMacAdr = findViewById(R.id.tvMacAdr);
		tvMacName = findViewById(R.id.tvMacName);
	}

	// ------------------------------------------------------
	@SuppressLint("NewApi")
	@Override
	public void onStop()
	{
		super.onStop();
		if (mBluetoothAdapter != null)
		{
			if (mBluetoothAdapter.isDiscovering())
			{
				mBluetoothAdapter.cancelDiscovery();
				// The receiver is unregistered only while discovery runs, because picking a device
				// already unregisters it.
				unregisterReceiver(mReceiver);
			}
		}

		if (mBlueService != null)
			mBlueService.stop();

	}

	// ------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		this.setTitle(getString(R.string.settings));
		global.setContext(this);

		global.checkAndRequestPermissions();

		CreateObject();
		getBTDeviceSettings();

		Bundle bundle = getIntent().getExtras();
		// A caller can set the error extra to show a no-device message on opening.
		if (bundle.getBoolean("error"))
			global.ShowDialog("Error", "Keine Blutoothgeräte aktiv oder gekoppelt!", 2);
	}

	// ------------------------------------------------------
	public void ClearFields()
	{
		tvMacAdr.setText(R.string.nomac);
		tvMacName.setText("");
	}

	// ------------------------------------------------------
	public void getBTDeviceSettings()
	{
		ClearFields();
		// Assigns global.settings, which the receiver's selection handler later edits, so this
		// runs in onCreate before any search.
		global.settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		tvMacAdr.setText(global.settings.getString("MACADR", getString(R.string.nomac)));
		tvMacName.setText(global.settings.getString("MACNAME", getString(R.string.nodev)));
	}

	// ----------------------------------------------------------------------
	@SuppressLint("NewApi")
	public void initBTConnection()
	{
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The enable request is asynchronous, so the second check below still sees the state from
		// this moment.
		if (!mBluetoothAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		}
		if (mBluetoothAdapter.isEnabled())
		{
			tvMacAdr.setText(getString(R.string.search));
			tvMacName.setText("");
		}
		// Fresh lists drop the results of any earlier search.
		sdevices = new ArrayList<CharSequence>();
		adrdevices = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
		mBluetoothAdapter.startDiscovery();
	}

	// ----------------------------------------------------------------------
	public void btnBTClick(View view)
	{
		// Clears connections through global, then shows the stored device again.
		global.ClearBTConnections();
		getBTDeviceSettings();
	}

	// ----------------------------------------------------------------------
	public void btnSearchClick(View view)
	{
		initBTConnection();
	}

	
	

	// ----------------------------------------------------------------------
	public void sendMessageBT(String message)
	{
		// Check that we're actually connected before trying anything
		if (mBlueService.getState() != 3)
		{
			Toast.makeText(this, "nicht verbunden", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0)
		{
			// Get the message bytes and tell the BluetoothService to write
			String msg = message + "\r\n";
			byte[] send = msg.getBytes();
			mBlueService.write(send);

			// Reset out string buffer to zero
			mOutStringBuffer.setLength(0);
		}
	}
	// ----------------------------------------------------------------------
	// The Handler that gets information back from the BluetoothService
	private class IncomingHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg)
	    {
			// Message codes 3 and 2 each show their own short toast; other codes are ignored.
			if (msg.what == 3)
			{
				Toast.makeText(ConfigActivity.this, "getrennt", Toast.LENGTH_SHORT).show();
			}

			if (msg.what == 2)
			{
				Toast.makeText(ConfigActivity.this, "verbunden", Toast.LENGTH_SHORT).show();
			}
	    }
	}	
	
	
	
	
	
	
}
