/*
 * Exercises the test series form: creating a series from the start screen, refusing one without a
 * description, editing it from the archive with its values prefilled, clearing the form, and
 * saving a second series that goes straight to measuring. One house is deleted beforehand, and the
 * house choices show that it is left out.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestseriesActivityTest {

	private static void fill(TestseriesActivity form, String desc, String operator, String comment)
	{
		((TextView) form.findViewById(R.id.edDescTest)).setText(desc);
		((TextView) form.findViewById(R.id.edOperator)).setText(operator);
		((TextView) form.findViewById(R.id.edComTest)).setText(comment);
	}

	/**
	 * Formats today the way the date button shows it, so the checks hold on whatever day the test
	 * runs.
	 */
	private static String today()
	{
		return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
	}

	@Test
	public void newEditAndSaveAndStart() throws Exception
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// houses 0 gets house id 1 and is deleted below, so the house spinner holds only the empty
		// entry and houses 1.
		global.dbHelper.insMasterData(new JSONObject().put("table", "houses").put("desc", "houses 0"));
		for (String table : new String[] {"farms", "houses", "flocks"})
			global.dbHelper.insMasterData(new JSONObject().put("table", table).put("desc", table + " 1"));
		global.dbHelper.delMasterData("houses", 1);
		Ui.tap(main, R.string.testseries);
		TestseriesActivity form = Ui.open(main, TestseriesActivity.class).get();
		assertEquals("Neue Testreihe", form.getTitle().toString());
		assertEquals(today(), Ui.text(form, R.id.btnDate));
		Spinner flock = form.findViewById(R.id.spFlock);
		// The empty entry plus the single flock.
		assertEquals(2, flock.getCount());

		Ui.tap(form, R.string.saveclose);
		assertEquals("Bitte eine Bezeichnung eingeben", Ui.message());
		assertFalse(form.isFinishing());
		// The refused save stores nothing: the highest series id is still 0.
		assertEquals(0, global.dbHelper.getMaxTestSeriesID());

		fill(form, "Woche 1", "Anna", "warm");
		form.findViewById(R.id.btnDate).performClick();
		// The month is passed zero-based, so 10 is stored as month 11.
		Ui.pickDate(2026, 10, 2);
		for (int spinner : new int[] {R.id.spFarm, R.id.spHouse, R.id.spFlock})
			((Spinner) form.findViewById(spinner)).setSelection(1);
		Ui.tap(form, R.string.saveclose);
		assertTrue(form.isFinishing());
		// The stored series exposes the farm and flock descriptions in its cursor columns, not
		// just their ids.
		Cursor saved = global.dbHelper.getTestSeries(0);
		assertEquals(1, saved.getCount());
		assertEquals("2026-11-02", saved.getString(saved.getColumnIndex("date")));
		assertEquals("warm", saved.getString(saved.getColumnIndex("comment")));
		assertEquals("flocks 1", saved.getString(saved.getColumnIndex("flock")));
		assertEquals("farms 1", saved.getString(saved.getColumnIndex("farm")));

		Ui.tap(main, R.string.archive);
		ArchiveActivity archive = Ui.open(main, ArchiveActivity.class).get();
		// Edit opens the form on the archive's selected series, with its date and house
		// preselected.
		Ui.tap(archive, R.string.edit);
		form = Ui.open(archive, TestseriesActivity.class).get();
		assertEquals("Testreihe bearbeiten", form.getTitle().toString());
		assertEquals("02.11.2026", Ui.text(form, R.id.btnDate));
		assertEquals("houses 1", ((Spinner) form.findViewById(R.id.spHouse)).getSelectedItem().toString());
		fill(form, "Woche 1", "Ben", "warm");
		Ui.tap(form, R.string.saveclose);
		// Saving an edit updates the row: there is still one series, now with the new operator.
		saved = global.dbHelper.getTestSeriesList("");
		assertEquals(1, saved.getCount());
		assertEquals("Ben", saved.getString(saved.getColumnIndex("operator")));

		Ui.tap(archive, R.string.newentry);
		form = Ui.open(archive, TestseriesActivity.class).get();
		fill(form, "Woche 2", "Anna", "");
		form.findViewById(R.id.btnDate).performClick();
		Ui.pickDate(2026, 10, 9);
		// Clear empties the fields and puts the date back to today.
		Ui.tap(form, R.string.clear);
		assertEquals("", Ui.text(form, R.id.edDescTest));
		assertEquals(today(), Ui.text(form, R.id.btnDate));
		fill(form, "Woche 2", "Anna", "");
		// Save and start closes the form and opens measuring on the newly saved series, which has
		// id 2.
		Ui.tap(form, R.string.savestart);
		assertTrue(form.isFinishing());
		Intent measure = shadowOf(form).getNextStartedActivity();
		assertEquals(MeasurementActivity.class.getName(), measure.getComponent().getClassName());
		assertEquals(global.dbHelper.getMaxTestSeriesID(), measure.getLongExtra("testseries_id", 0));
		assertEquals(2, global.dbHelper.getMaxTestSeriesID());
	}
}
