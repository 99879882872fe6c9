package de.dalrivio.chickenscale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth scale, a device, under Robolectric. It is found by discovery and,
 * once BluetoothService has connected, sends the weights it is given as the scale's text lines:
 * "S" for a stable reading, "U" for an unstable one, e.g. "S  1850.5".
 */
public class ScaleStandIn {

	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final BluetoothDevice device;

	public ScaleStandIn(String address, String name)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
	}

	/** Answers a running discovery with this scale, as the adapter does when it finds it. */
	public void announce(Context context)
	{
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	public static void finishDiscovery(Context context)
	{
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	public void send(boolean stable, double weight) throws IOException
	{
		String line = String.format(Locale.ROOT, "%s %7.1f\r\n", stable ? "S" : "U", weight);
		OutputStream link = link();
		link.write(line.getBytes(StandardCharsets.US_ASCII));
		link.flush();
	}

	// Robolectric hands every device the same socket, so this reaches the one the app connected.
	private OutputStream link() throws IOException
	{
		return shadowOf(device.createRfcommSocketToServiceRecord(SPP_UUID)).getInputStreamFeeder();
	}
}
