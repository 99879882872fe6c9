/*
 * Checks the measurement screen against a scale reached over Bluetooth: which readings are saved,
 * the statistics shown and deleting the newest weighing. The second test covers the case with no
 * scale address stored, where the screen starts the settings screen with an error flag.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Sets up the start screen before global.dbHelper is used, inserts an empty series and returns
	 * an intent opening the measurement screen on it.
	 */
	private Intent measure() throws Exception
	{
		Robolectric.setupActivity(MainActivity.class);
		long id = global.dbHelper.insTestSeries(new JSONObject().put("description", "Woche 1"));
		return new Intent(app, MeasurementActivity.class).putExtra("testseries_id", id);
	}

	@Test
	public void savesEachStableWeighingOnceAndDeletesTheNewest() throws Exception
	{
		ScaleStandIn scale = new ScaleStandIn("00:11:22:33:44:55", "Waage");
		// The stored address is the device the screen connects to; the test waits until the info
		// line reports the connection.
		app.getSharedPreferences("SETTINGS", 0).edit().putString("MACADR", scale.device.getAddress()).commit();
		MeasurementActivity screen = Robolectric.buildActivity(MeasurementActivity.class, measure()).setup().get();
		Ui.idleUntil(() -> Ui.text(screen, R.id.tvInfo).endsWith(" - verbunden"));

		// Only stable readings are saved, a repeated stable value once and the stable zero not at
		// all, so 1850.5 and 2010 remain; waiting for the value field to show 0.0 means every
		// reading has been handled.
		scale.send(false, 950.0);
		scale.send(true, 1850.5);
		scale.send(true, 1850.5);
		scale.send(false, 12.0);
		scale.send(true, 2010.0);
		scale.send(true, 0);
		Ui.idleUntil(() -> Ui.text(screen, R.id.edValue).equals("0.0"));

		ListView list = screen.findViewById(R.id.listviewmess);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Color.BLACK, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.Weight)).getCurrentTextColor());
		assertEquals("2", Ui.text(screen, R.id.CntA));
		assertEquals("1850,50", Ui.text(screen, R.id.MinA));
		assertEquals("2010,00", Ui.text(screen, R.id.MaxA));
		assertEquals("1930,25", Ui.text(screen, R.id.AvgA));
		// The variance divides by the count: each weight lies 79.75 from the average 1930.25, so
		// (79.75² + 79.75²) / 2 = 6360.0625.
		assertEquals("6360,06", Ui.text(screen, R.id.VarA));

		Ui.tap(screen, R.string.dellast);
		// The confirmation names the newest weighing, number 2 of value 2010, which is the one
		// removed.
		assertTrue(Ui.answer(AlertDialog.BUTTON_POSITIVE).contains("2 - 2010"));
		Cursor left = global.dbHelper.getMeasurementList(screen.getIntent().getLongExtra("testseries_id", 0));
		assertEquals(1, left.getCount());
		assertEquals(1850.5, left.getDouble(left.getColumnIndex("value")), 0.001);
		assertEquals("1", Ui.text(screen, R.id.CntA));

		MeasurementActivity next = Robolectric.buildActivity(MeasurementActivity.class, measure()).setup().get();
		// On a new series with no weighings, deleting the last one reports no data and leaves the
		// first series unchanged.
		Ui.tap(next, R.string.dellast);
		assertEquals("Keine Daten vorhanden", Ui.message());
		assertEquals(1, global.dbHelper.getMeasurementList(screen.getIntent().getLongExtra("testseries_id", 0)).getCount());
	}

	@Test
	public void withoutStoredScaleOpensSettingsWithError() throws Exception
	{
		MeasurementActivity screen = Robolectric.buildActivity(MeasurementActivity.class, measure()).setup().get();
		Intent started;
		// Started intents are taken in order until one carries the error extra, skipping any
		// started before it.
		while (!(started = shadowOf(screen).getNextStartedActivity()).hasExtra("error")) {}
		assertEquals(ConfigActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("error", false));
	}
}
