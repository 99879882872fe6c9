/*
 * Takes a flock through its whole life in master data: adding it, refusing an empty or duplicate
 * description, editing with the fields prefilled, refusing deletion while a test series uses it,
 * and deleting after confirmation. The flocks screen is paused and resumed before each list check
 * after an edit screen has saved.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {

	/**
	 * Sets the description, saves and returns the same screen so the caller can check whether it
	 * finished.
	 */
	private static MasterDataEditActivity type(MasterDataEditActivity edit, String desc)
	{
		((TextView) edit.findViewById(R.id.edDesc)).setText(desc);
		Ui.tap(edit, R.string.save);
		return edit;
	}

	@Test
	public void flocksAreAddedEditedRefusedWhileInUseAndDeleted() throws Exception
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Ui.tap(main, R.string.data);
		MasterDataMenueActivity menu = Ui.open(main, MasterDataMenueActivity.class).get();
		Ui.tap(menu, R.string.flocks);
		ActivityController<MasterDataActivity> screen = Ui.open(menu, MasterDataActivity.class);
		MasterDataActivity flocks = screen.get();
		ListView list = flocks.findViewById(R.id.listviewfarm);
		assertEquals("Herden", flocks.getTitle().toString());
		assertEquals(View.VISIBLE, flocks.findViewById(R.id.tvRa).getVisibility());
		assertEquals(0, list.getCount());

		Ui.tap(flocks, R.string.newentry);
		MasterDataEditActivity edit = Ui.open(flocks, MasterDataEditActivity.class).get();
		type(edit, "");
		assertEquals("Bitte eine Bezeichnung eingeben", Ui.message());
		((TextView) edit.findViewById(R.id.edRace)).setText("Ross 308");
		((TextView) edit.findViewById(R.id.edOrigin)).setText("Brüterei Süd");
		edit.findViewById(R.id.btnHatchdate).performClick();
		// Months are passed zero-based as Android's DatePicker takes them, so month 2 is stored as
		// 03 in year-month-day form, while the date button shows day.month.year.
		Ui.pickDate(2026, 2, 1);
		assertTrue(type(edit, "Herde A").isFinishing());
		screen.pause().resume();
		assertEquals(1, list.getCount());
		// The first flock gets id 1, which the label shows before the description.
		assertEquals("Bezeichnung: 1 - Herde A", Ui.text(flocks, R.id.txtBez));
		assertEquals("2026-03-01", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.Hatchdate)).getText().toString());

		Ui.tap(flocks, R.string.newentry);
		// A second flock with the same description is refused and its edit screen stays open.
		assertFalse(type(Ui.open(flocks, MasterDataEditActivity.class).get(), "Herde A").isFinishing());
		assertEquals("Herde A ist schon vorhanden", Ui.message());

		Ui.tap(flocks, R.string.edit);
		edit = Ui.open(flocks, MasterDataEditActivity.class).get();
		assertEquals("Ross 308", Ui.text(edit, R.id.edRace));
		assertEquals("01.03.2026", Ui.text(edit, R.id.btnHatchdate));
		assertTrue(type(edit, "Herde B").isFinishing());
		screen.pause().resume();
		assertEquals(1, list.getCount());
		assertEquals("Bezeichnung: 1 - Herde B", Ui.text(flocks, R.id.txtBez));

		// A series referring to flock id 1 blocks the delete; once that series is removed, the
		// delete goes ahead.
		long series = global.dbHelper.insTestSeries(new JSONObject().put("description", "Woche 1").put("flocks_id", 1));
		Ui.tap(flocks, R.string.del);
		assertEquals("Daten werden von einer Testreihe verwendet", Ui.message());
		global.dbHelper.delTestSeries(series);
		Ui.tap(flocks, R.string.del);
		// Answering no keeps the flock; only the positive answer deletes it.
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, list.getCount());
		Ui.tap(flocks, R.string.del);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getCount());
		Ui.tap(flocks, R.string.edit);
		assertEquals("Keine Daten vorhanden", Ui.message());
	}
}
