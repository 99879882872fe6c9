/*
 * Drives the archive screen on a fixed set of farms, flocks and three series built by archive(),
 * which each test calls first. The tests cover list order and the tapped row's details, searching
 * through SearchActivity, keeping cleared criteria out of later searches, CSV export with the
 * shared report, and deletion. The list is checked after a search only once the archive has been
 * paused and resumed.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

	private MainActivity main;

	/**
	 * Inserts one series with house id 0 and one measurement per given weight, and returns the new
	 * series id.
	 */
	private static long series(String desc, int farm, int flock, String date, double... weights) throws Exception
	{
		long id = global.dbHelper.insTestSeries(new JSONObject().put("description", desc).put("operator", "Anna")
				.put("farms_id", farm).put("houses_id", 0).put("flocks_id", flock).put("date", date));
		for (double weight : weights)
			global.dbHelper.insMeasurement(new JSONObject().put("testseries_id", id).put("value", weight));
		return id;
	}

	/**
	 * Two farms (the deleted Hof Alt before them) and two flocks, and three series: Woche 1 and 2
	 * of Hof Nord's Herde A, Kontrolle of Hof Süd's Herde B.
	 */
	private ActivityController<ArchiveActivity> archive() throws Exception
	{
		main = Robolectric.setupActivity(MainActivity.class);
		for (String[] entry : new String[][] {{"farms", "Hof Alt"}, {"farms", "Hof Nord"}, {"farms", "Hof Süd"}, {"flocks", "Herde A"}, {"flocks", "Herde B"}})
			global.dbHelper.insMasterData(new JSONObject().put("table", entry[0]).put("desc", entry[1]));
		// Deleting farm 1 leaves Hof Nord and Hof Süd as ids 2 and 3, which the series below use;
		// the search spinner does not offer the deleted farm, so its index 1 is Hof Nord.
		global.dbHelper.delMasterData("farms", 1);
		// Woche 1 has two weighings, so its count is 2 and its average (1000 + 1200.4) / 2 =
		// 1100.2, shown later as 1100,20.
		series("Woche 1", 2, 1, "2026-11-02", 1000, 1200.4);
		series("Woche 2", 2, 1, "2026-11-09", 1500);
		series("Kontrolle", 3, 2, "2026-11-09", 900);
		Ui.tap(main, R.string.archive);
		return Ui.open(main, ArchiveActivity.class);
	}

	private static void search(SearchActivity search, String desc, int[] from, int[] to)
	{
		((TextView) search.findViewById(R.id.edDescTest)).setText(desc);
		search.findViewById(R.id.btnDateFrom).performClick();
		Ui.pickDate(from[0], from[1], from[2]);
		search.findViewById(R.id.btnDateTo).performClick();
		Ui.pickDate(to[0], to[1], to[2]);
		Ui.tap(search, R.string.search);
	}

	@Test
	public void listsNewestFirstShowsTappedSeriesAndSearches() throws Exception
	{
		ActivityController<ArchiveActivity> screen = archive();
		ArchiveActivity archive = screen.get();
		ListView list = archive.findViewById(R.id.listviewarchiv);
		// Kontrolle, inserted last, is on top and its details show without a tap; Woche 1, the
		// oldest, is at position 2.
		assertEquals(3, list.getCount());
		assertEquals("Bezeichnung: Kontrolle", Ui.text(archive, R.id.txtDescA));
		TextView farm = list.getAdapter().getView(0, null, list).findViewById(R.id.Farm);
		assertEquals("Hof Süd", farm.getText().toString());
		assertEquals(Color.BLACK, farm.getCurrentTextColor());
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertEquals("Datum: 2026-11-02", Ui.text(archive, R.id.txtDateA));
		assertEquals("2", Ui.text(archive, R.id.CntA));
		assertEquals("1100,20", Ui.text(archive, R.id.AvgA));

		Ui.tap(archive, R.string.search);
		SearchActivity search = Ui.open(archive, SearchActivity.class).get();
		// A search with no criterion set is refused.
		Ui.tap(search, R.string.search);
		assertEquals("Bitte ein Suchkriterium angeben", Ui.message());
		// A from date later than the to date is refused and the search screen stays open; months
		// are passed zero-based, as Android's DatePicker takes them.
		search(search, "", new int[] {2026, 10, 10}, new int[] {2026, 10, 1});
		assertEquals("Datum von liegt nach Datum bis", Ui.message());
		assertFalse(search.isFinishing());
		((Spinner) search.findViewById(R.id.spFarmS)).setSelection(1);
		((Spinner) search.findViewById(R.id.spFlockS)).setSelection(1);
		// Spinner index 0 is an empty entry, so index 1 picks Hof Nord and Herde A; the date range
		// takes in Woche 1 but not Woche 2, so only one series matches.
		search(search, "Woche", new int[] {2026, 10, 1}, new int[] {2026, 10, 5});
		assertTrue(search.isFinishing());
		screen.pause().resume();
		assertEquals(1, list.getCount());
		// The panel naming the active criteria becomes visible once a search is in force.
		assertEquals(View.VISIBLE, archive.findViewById(R.id.llSearch).getVisibility());
		assertTrue(Ui.text(archive, R.id.txtSearch).contains("Hof Nord"));

		Ui.tap(archive, R.string.search);
		search = Ui.open(archive, SearchActivity.class).get();
		// The reopened search shows the criteria last used.
		assertEquals("Woche", Ui.text(search, R.id.edDescTest));
		assertEquals("05.11.2026", Ui.text(search, R.id.btnDateTo));
		assertEquals("Hof Nord", ((Spinner) search.findViewById(R.id.spFarmS)).getSelectedItem().toString());
		// Closing the search without searching drops the filter, so all three series return.
		Ui.tap(search, R.string.close);
		screen.pause().resume();
		assertEquals(3, list.getCount());

		Ui.tap(archive, R.string.search);
		search = Ui.open(archive, SearchActivity.class).get();
		search(search, "Kontr", new int[] {2026, 0, 1}, new int[] {2026, 11, 31});
		screen.pause().resume();
		assertEquals(1, list.getCount());
		// Clearing in the archive restores the full list at once, without a resume, and hides the
		// criteria panel.
		Ui.tap(archive, R.string.clear);
		assertEquals(3, list.getCount());
		assertEquals(View.GONE, archive.findViewById(R.id.llSearch).getVisibility());
	}

	@Test
	public void clearedOrEmptiedCriteriaStayOutOfLaterSearches() throws Exception
	{
		ActivityController<ArchiveActivity> screen = archive();
		ArchiveActivity archive = screen.get();
		ListView list = archive.findViewById(R.id.listviewarchiv);
		Ui.tap(archive, R.string.search);
		SearchActivity search = Ui.open(archive, SearchActivity.class).get();
		((Spinner) search.findViewById(R.id.spFlockS)).setSelection(1);
		// This search sets a flock, a description and dates, which the next step clears.
		search(search, "Woche", new int[] {2026, 10, 1}, new int[] {2026, 10, 5});

		Ui.tap(archive, R.string.search);
		search = Ui.open(archive, SearchActivity.class).get();
		// Only the farm Hof Süd is set after clearing; had any cleared criterion stayed in force,
		// Kontrolle could not be the single match.
		Ui.tap(search, R.string.clear);
		((Spinner) search.findViewById(R.id.spFarmS)).setSelection(2);
		Ui.tap(search, R.string.search);
		screen.pause().resume();
		assertEquals("Kontrolle", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.DescT)).getText().toString());
		assertEquals(1, list.getCount());

		Ui.tap(archive, R.string.search);
		search = Ui.open(archive, SearchActivity.class).get();
		assertEquals("", Ui.text(search, R.id.edDescTest));
		assertEquals("", ((Spinner) search.findViewById(R.id.spFlockS)).getSelectedItem().toString());
		((Spinner) search.findViewById(R.id.spFarmS)).setSelection(0);
		((TextView) search.findViewById(R.id.edDescTest)).setText("Kontr");
		// The farm is set back to the empty entry, and the reopened search must show no farm.
		Ui.tap(search, R.string.search);
		Ui.tap(archive, R.string.search);
		search = Ui.open(archive, SearchActivity.class).get();
		assertEquals("", ((Spinner) search.findViewById(R.id.spFarmS)).getSelectedItem().toString());
	}

	@Test
	public void sendWritesCsvAndSharesReportThenDeleteRemovesSeries() throws Exception
	{
		ArchiveActivity archive = archive().get();
		ListView list = archive.findViewById(R.id.listviewarchiv);
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		// A directory at the export path makes writing the CSV fail; the message names the file
		// and no share chooser starts.
		File export = new File(Environment.getExternalStorageDirectory(), "Mess_data.csv");
		export.mkdirs();
		Ui.tap(archive, R.string.senddata);
		assertTrue(Ui.message(), Ui.message().contains("Mess_data.csv"));
		assertEquals(null, shadowOf(archive).getNextStartedActivity());
		// With the directory removed, sending writes the file and starts the chooser.
		export.delete();
		Ui.tap(archive, R.string.senddata);

		String csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Mess_data.csv").toPath()), StandardCharsets.UTF_8);
		String[] lines = csv.split("\n");
		// One header line plus one line for each of the four stored weighings, across all series;
		// the header starts with a byte order mark and every field ends in a semicolon.
		assertEquals(5, lines.length);
		assertEquals("\uFEFFDatum;Bezeichnung;Betrieb;Stall;Herde;Bediener;Kommentar;Messzeit;Gewicht;", lines[0]);
		// The house column is empty for house id 0 and the unset comment is written as null.
		assertTrue(lines[4], lines[4].matches("2026-11-02;Woche 1;Hof Nord;;Herde A;Anna;null;\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;1000;"));
		Intent chooser = shadowOf(archive).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String report = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.startsWith("Hühnerwaage - Version 1.0\n"));
		// The report covers all four weighings: minimum 900, maximum 1500, average (1000 + 1200.4
		// + 1500 + 900) / 4 = 1150.1.
		assertTrue(report, report.contains("Anzahl: 4\nMinimum: 900 g\nMaximum: 1500 g\nDurchschnitt: 1150,10 g\n"));
		assertEquals("Mess_data.csv", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

		// The confirmed delete removes the selected series, leaving two rows, a count the
		// statistics query with an empty filter also gives.
		Ui.tap(archive, R.string.del);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, list.getCount());
		assertEquals(2, global.dbHelper.getStatList("").getInt(0));

		// Two more confirmed deletes empty the archive, after which sending reports that there is
		// no data.
		for (int i = 0; i < 2; i++)
		{
			Ui.tap(archive, R.string.del);
			Ui.answer(AlertDialog.BUTTON_POSITIVE);
		}
		Ui.tap(archive, R.string.senddata);
		assertEquals("Keine Daten vorhanden", Ui.message());
	}
}
