/*
 * Checks that a BluetoothService connect which throws ends with a single code 3 on the handler and
 * the state back at 0.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

	@Test
	public void failedConnectReportsThree() throws Exception
	{
		ScaleStandIn scale = new ScaleStandIn("00:11:22:33:44:55", "Waage");
		BluetoothSocket socket = scale.device.createRfcommSocketToServiceRecord(ScaleStandIn.SPP_UUID);
		shadowOf(socket).setConnectException(new IOException("out of range"));
		socket.close();
		List<Integer> codes = new ArrayList<>();
		// The handler runs on the main looper, so codes fills only while that looper runs; a 2
		// before the 3 would mean the failed connect had been reported as connected.
		BluetoothService service = new BluetoothService(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { codes.add(msg.what); }
		});
		service.start();
		service.connect(scale.device, true);
		Ui.idleUntil(() -> !codes.isEmpty());
		assertEquals(List.of(3), codes);
		assertEquals(0, service.getState());
	}
}
