/*
 * Checks choosing the scale in the settings screen: a Bluetooth discovery lists the devices found
 * in a dialog, the chosen device's address and name go into the SETTINGS preferences, and clear
 * removes them. The second test covers a discovery that finds nothing and the error flag passed in
 * the intent.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	private ConfigActivity openFromStartScreen()
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Ui.tap(main, R.string.settings);
		return Ui.open(main, ConfigActivity.class).get();
	}

	@Test
	public void discoveryPicksAndStoresTheScaleAndClearForgetsIt() throws Exception
	{
		ScaleStandIn scale = new ScaleStandIn("00:11:22:33:44:55", "Waage");
		ScaleStandIn other = new ScaleStandIn("66:77:88:99:AA:BB", "Nachbarwaage");
		ConfigActivity config = openFromStartScreen();
		assertEquals("Keine MAC-Adresse", Ui.text(config, R.id.tvMacAdr));
		assertEquals("Kein Gerät gefunden", Ui.text(config, R.id.tvMacName));

		Ui.tap(config, R.string.search);
		scale.announce(config);
		other.announce(config);
		// The chooser appears only after discovery results are handled, so the test waits for it;
		// its entries keep the order the devices were announced in.
		Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = chooser.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Nachbarwaage", list.getItemAtPosition(1).toString());
		// Choosing an entry stores address and name, shows the address and ends discovery.
		shadowOf(chooser).clickOnItem(0);

		SharedPreferences settings = config.getSharedPreferences("SETTINGS", 0);
		assertEquals("00:11:22:33:44:55", settings.getString("MACADR", null));
		assertEquals("Waage", settings.getString("MACNAME", null));
		assertEquals("00:11:22:33:44:55", Ui.text(config, R.id.tvMacAdr));
		assertEquals(false, android.bluetooth.BluetoothAdapter.getDefaultAdapter().isDiscovering());

		// Clear removes the address from the preferences, not only from the screen.
		Ui.tap(config, R.string.clear);
		assertEquals("Keine MAC-Adresse", Ui.text(config, R.id.tvMacAdr));
		assertEquals(false, settings.contains("MACADR"));

		ScaleStandIn nameless = new ScaleStandIn("CC:DD:EE:FF:00:11", null);
		Ui.tap(config, R.string.search);
		nameless.announce(config);
		// Waiting for a dialog other than the first chooser makes sure this is the new discovery's
		// list.
		Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != chooser);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("CC:DD:EE:FF:00:11", settings.getString("MACADR", null));
		// A device without a name is shown by its address in the name field.
		assertEquals("CC:DD:EE:FF:00:11", Ui.text(config, R.id.tvMacName));
	}

	@Test
	public void emptyDiscoverySaysNoDeviceAndErrorFlagShowsError() throws Exception
	{
		// This device is never announced, so the discovery finds nothing.
		new ScaleStandIn("00:11:22:33:44:55", "Waage");
		ConfigActivity config = openFromStartScreen();
		Ui.tap(config, R.string.search);
		ScaleStandIn.finishDiscovery(config);
		Ui.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals("Kein Gerät gefunden", Ui.message());
		assertEquals("Keine MAC-Adresse", Ui.text(config, R.id.tvMacAdr));

		// An intent with the error extra set makes the screen open a dialog titled Error.
		Intent withError = new Intent(config, ConfigActivity.class).putExtra("error", true);
		Robolectric.buildActivity(ConfigActivity.class, withError).setup();
		assertEquals("Error", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}
}
