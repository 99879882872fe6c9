/*
 * Shows the archive of test series as a list, with the selected series' description, date and
 * weight statistics below it, and opens the screens that create, edit, measure, chart or search
 * series. LoadData fills the list from global.dbHelper using the filter in global.search and
 * resets the selection, then ShowData loads one series and stores its id in aktID. The edit, mail,
 * chart, delete and start buttons first check aktID through DataFound. The mail button builds a
 * text report plus a semicolon-separated file of the filtered measurements and hands both to a
 * share chooser.
 */
package de.dalrivio.chickenscale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class ArchiveActivity extends Activity
{
	private ListView lvItems;
	private LinearLayout llSearch;
	private TextView txtSearch;
	/**
	 * Id of the series shown below the list; 0 means nothing is selected, which DataFound rejects.
	 */
	public long aktID;
	private TextView txtDesc, txtDate;
	private TextView txtMinA, txtMaxA, txtAvgA, txtCntA, txtVarA;

	public static int OldFarm, OldFlock;
	public static String OldDesc, OldDbDatFrom, OldDbDatTo, OldDatFrom, OldDatTo;

	private ScrollView mainScrollView;

	/**
	 * Must run after setContentView and before LoadData, which uses lvItems, llSearch and
	 * txtSearch.
	 */
	private void CreateObjects()
	{
		lvItems = findViewById(R.id.listviewarchiv);
		lvItems.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
		mainScrollView = findViewById(R.id.ScrollviewArchiv);

		llSearch = findViewById(R.id.llSearch);
		txtSearch = findViewById(R.id.txtSearch);
		
		txtDesc = findViewById(R.id.txtDescA);
		txtDate = findViewById(R.id.txtDateA);
		
		txtCntA = findViewById(R.id.CntA);
		txtMinA = findViewById(R.id.MinA);
		txtMaxA = findViewById(R.id.MaxA);
		txtAvgA = findViewById(R.id.AvgA);
		txtVarA = findViewById(R.id.VarA);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after onCreate too, so the list loads twice on first start; LoadData closes the
		// previous cursor each time, and returning from another screen picks up the current
		// global.search.
		LoadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archiv);
		this.setTitle(getString(R.string.archive));

		global.setContext(this);

		CreateObjects();
		// Each new archive screen starts unfiltered.
		global.search = "";
		LoadData();

		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, final long id)
			{
				// The adapter passes the row's _id, so ShowData looks the series up by id, not by
				// list position.
				ShowData(id);
			}
		});
		
		mainScrollView.smoothScrollTo(0, 0);
		
		
	}

	// ------------------------------------------------------
	public void btnClearSearchClick(View view)
	{
		// Reloading with an empty filter also hides the search bar and resets the selection.
		global.search = "";
		LoadData();
	}

	// ------------------------------------------------------
	public void btnNewClick(View view)
	{
		// No testseries_id extra is put here, unlike btnEditClick, so TestseriesActivity gets an
		// empty bundle.
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, TestseriesActivity.class).putExtras(bundle);
		startActivity(intent);
	}

	public Boolean DataFound()
	{
		// The dialog shows only for 0; the result is true only for positive ids.
		if (aktID == 0)
			global.ShowDialog(getString(R.string.error), getString(R.string.nodata), 2);
		return (aktID > 0);
	}

	public void btnEditClick(View view)
	{
		if (DataFound())
		{
			Bundle bundle = new Bundle();
			bundle.putLong("testseries_id", aktID);
			Intent intent = new Intent(this, TestseriesActivity.class).putExtras(bundle);
			startActivity(intent);
		}
	}

	// ------------------------------------------------------
	public void btnMailClick(View view)
	{
		if (DataFound())
		{
			sendEmail();
		}
	}

	// ------------------------------------------------------
	public void btnSearchClick(View view)
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, SearchActivity.class).putExtras(bundle);
		startActivity(intent);
	}

	// ------------------------------------------------------
	public void sendEmail()
	{
		StringBuilder sbreport = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		sbreport.append(String.format("%s - %s %s\n", getString(R.string.app_name), getString(R.string.app_ver), global.getVer()));
		sbreport.append("Example IT\n");
		sbreport.append("Musterstrasse 1\n");
		sbreport.append("12345 Musterstadt\n");
		sbreport.append("Tel.: +49 0000/000000\n");
		sbreport.append("E-Mail: info@company.example\n");
		sbreport.append("\n");

		// mit Statistik
		Cursor cur = global.dbHelper.getStatList(global.search);
		sbreport.append("\n");
		sbreport.append(String.format("%s: %d\n", getString(R.string.cnt), cur.getInt(0)));
		sbreport.append(String.format("%s: %d g\n", getString(R.string.min), cur.getInt(1)));
		sbreport.append(String.format("%s: %d g\n", getString(R.string.max), cur.getInt(2)));
		sbreport.append(String.format("%s: %.2f g\n", getString(R.string.avg), cur.getFloat(3)));
		sbreport.append(String.format("%s: %.2f\n", getString(R.string.var), cur.getFloat(4)));
		cur.close();

		// mit Daten als CSV
		cur = global.dbHelper.getEmailData(global.search);
		// Header columns must stay in the same order as the fields appended in the loop below,
		// where the measurement time comes before the weight.
		sb.append(getString(R.string.date) + ";");
		sb.append(getString(R.string.desc) + ";");
		sb.append(getString(R.string.farm) + ";");
		sb.append(getString(R.string.house) + ";");
		sb.append(getString(R.string.flock) + ";");
		sb.append(getString(R.string.oper) + ";");
		sb.append(getString(R.string.com) + ";");
		sb.append(getString(R.string.messdate) + ";");
		sb.append(getString(R.string.weight) + ";");
		sb.append("\n");
		// An empty result leaves the file with only the header line.
		cur.moveToFirst();

		while (!cur.isAfterLast())
		{
			String TAdat = cur.getString(cur.getColumnIndex("date"));
			String TAbez = cur.getString(cur.getColumnIndex("description"));
			String TAfarm = cur.getString(cur.getColumnIndex("farm"));
			String TAhouse = cur.getString(cur.getColumnIndex("house"));
			String TAflock = cur.getString(cur.getColumnIndex("flock"));
			String TAoper = cur.getString(cur.getColumnIndex("operator"));
			String TAcom = cur.getString(cur.getColumnIndex("comment"));
			// A null weight leaves the field empty instead of writing 0.
			String TMval = "";
			if (!cur.isNull(cur.getColumnIndex("value")))
				TMval = String.format("%d", cur.getInt(cur.getColumnIndex("value")));
			String TMdat = cur.getString(cur.getColumnIndex("timestamp"));
			sb.append(TAdat + ";");
			sb.append(TAbez + ";");
			sb.append(TAfarm + ";");
			sb.append(TAhouse + ";");
			sb.append(TAflock + ";");
			sb.append(TAoper + ";");
			sb.append(TAcom + ";");
			sb.append(TMdat + ";");
			sb.append(TMval + ";");
			sb.append("\n");
			cur.moveToNext();
		}
		cur.close();

		// The file sits at the root of external storage and is overwritten on every mail.
		File root = Environment.getExternalStorageDirectory();
		File file = new File(root.getAbsolutePath() + "/Mess_data.csv");

		// The writer is closed also when a write fails.
		try (FileWriter filewriter = new FileWriter(file))
		{
			BufferedWriter out = new BufferedWriter(filewriter);
			// U+FEFF is written first as a Unicode byte-order mark.
			out.write(0xFEFF);
			out.write(sb.toString());
			// Closing the BufferedWriter flushes its buffer into the FileWriter; the try statement
			// closes only the FileWriter.
			out.close();
		} catch (Exception e)
		{
			// A failed write is shown, and no file is shared.
			e.printStackTrace();
			global.ShowDialog(getString(R.string.error), e.getLocalizedMessage(), 2);
			return;
		}

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Data " + getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, sbreport.toString());
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(sendIntent, getString(R.string.senddata)));
	}

	// ------------------------------------------------------
	public void btnStatClick(View view)
	{
		if (DataFound())
		{
			// ChartActivity gets no id and charts every flock matching global.search, so DataFound
			// here only confirms that a series is shown.
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, ChartActivity.class).putExtras(bundle);
			startActivity(intent);
		}
	}

	// ------------------------------------------------------
	public void btnDelClick(View view)
	{
		if (DataFound())
		{
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setIcon(global.getIcon(2));
			d.setTitle(getString(R.string.confirm));
			// txtDesc already holds the label plus the description, so the prompt shows both.
			d.setMessage(String.format("%s \n %s", getString(R.string.realydel), txtDesc.getText()
					.toString()));
			d.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener()
					{
						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						public void onClick(DialogInterface dialog, int id)
						{
							// LoadData then rebuilds the list and resets aktID before ShowData
							// runs.
							global.dbHelper.delTestSeries(aktID);
							LoadData();
							dialog.dismiss();
						}
					});
			d.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener()
					{
						@SuppressLint("NewApi")
						@SuppressWarnings("deprecation")
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
			d.create().show();
		}
	}

	// ------------------------------------------------------
	public void btnStartClick(View view)
	{
		if (DataFound())
		{
			Bundle bundle = new Bundle();
			// The measurement screen receives the selected series' id.
			bundle.putLong("testseries_id", aktID);
			Intent intent = new Intent(this, MeasurementActivity.class).putExtras(bundle);
			startActivity(intent);
		}
	}

	// ------------------------------------------------------
	public void LoadData()
	{
		// The list's previous cursor is replaced here, so it is closed first.
		if (lvItems.getAdapter() != null) ((CursorAdapterTestSeries) lvItems.getAdapter()).getCursor().close();
		Cursor cur = global.dbHelper.getTestSeriesList(global.search);
		cur.moveToFirst();
		CursorAdapterTestSeries adapter = new CursorAdapterTestSeries(this, cur);
		lvItems.setAdapter(adapter);
		global.setListViewHeightBasedOnChildren(lvItems);
		// aktID stays 0 unless getTestSeries returns a row for id 0, in which case ShowData takes
		// that row's _id.
		aktID = 0;
		ShowData(aktID);

		// An empty filter hides the search bar; otherwise the bar shows global.searchText instead
		// of the raw filter.
		if (global.search.isEmpty())
			llSearch.setVisibility(LinearLayout.GONE);
		else
		{
			txtSearch.setText(global.searchText);
			llSearch.setVisibility(LinearLayout.VISIBLE);
		}
	}

	// ------------------------------------------------------
	public void ShowData(long anID)
	{
		// Runs before any String.format call below.
		global.setLocale();

		Cursor cur = global.dbHelper.getTestSeries(anID);
		// With no row, the text views keep their previous values and aktID is left unchanged.
		if (cur.getCount() > 0)
		{
			aktID = cur.getInt(cur.getColumnIndex("_id"));
			lvItems.requestFocus();
			// The list selection jumps to the first row whichever row was tapped.
			lvItems.setSelection(0);
			txtDesc.setText(String.format("%s: %s", getString(R.string.desc), cur.getString(cur.getColumnIndex("description"))));
			txtDate.setText(String.format("%s: %s", getString(R.string.date), cur.getString(cur.getColumnIndex("date"))));
			
			// The first cursor is closed before the variable is reused, so the close at the end
			// releases the statistics cursor, or the only cursor when no row was found.
			cur.close();
			cur = global.dbHelper.getStat(aktID);

			txtCntA.setText(String.format("%d", cur.getInt(0)));
			txtMinA.setText(String.format("%.2f", cur.getFloat(1)));
			txtMaxA.setText(String.format("%.2f", cur.getFloat(2)));
			txtAvgA.setText(String.format("%.2f", cur.getFloat(3)));
			txtVarA.setText(String.format("%.2f", cur.getFloat(4)));
		}
		cur.close();
	}
}
// ------------------------------------------------------
