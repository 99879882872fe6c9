/*
 * Shows a form for creating or editing one test series. onCreate binds the views, reads the series
 * id passed in the intent, fills the farm, house and flock spinners from master data, then
 * ShowData loads the stored record or clears the form. Saving collects the texts, the date held in
 * global and the chosen spinner ids into a JSON object for the database helper, whose returned id
 * decides success. The date lives in shared state in global, which the date button, the picker and
 * ShowData all update.
 */
package de.dalrivio.chickenscale;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TestseriesActivity extends Activity {
	private TextView txtDesc;
	private TextView txtOperator;
	private TextView txtComment;
	private Button btnDate;
	private Spinner spFarm;
	private Spinner spHouse;
	private Spinner spFlock;
	private long testseries_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testseries);
		// Must run before fillsp and ShowData, because it creates the global.dbHelper they query.
		global.setContext(this);

		CreateObjects();
		// A value of 0 or less means a new series, which ShowData treats as an empty form.
		testseries_id=getIntent().getExtras().getLong("testseries_id");
		fillsp("farms",spFarm);
        fillsp("houses",spHouse);
        fillsp("flocks",spFlock);
		ShowData();
	}

	/**
	 * Turns each master data row's _id and description into a DataObject, whose toString gives the
	 * spinner text; an unreadable column falls back to id 0 or empty text. The do-while reads
	 * before the first moveToNext check, so an empty cursor still adds one entry with id 0 and
	 * empty text, since both reads throw into their catch defaults.
	 */
	public void fillsp(String sptype, Spinner spinner)
    {
		Cursor mdl;
		int id;
		String desc;
    	mdl=global.dbHelper.getMasterDataList(sptype, true);
    	mdl.moveToFirst();
    	ArrayList<global.DataObject> dataList = new ArrayList<global.DataObject>();
    	do {
    		try{id=mdl.getInt(mdl.getColumnIndex("_id"));} catch (Exception e) {id=0;}
    		try{desc=mdl.getString(mdl.getColumnIndex("description"));} catch (Exception e) {desc="";}
    		dataList.add(new global.DataObject(desc, id));
    	}
    	while (mdl.moveToNext());
    	mdl.close();

		ArrayAdapter<global.DataObject> dataAdapter = new ArrayAdapter<global.DataObject>(this, android.R.layout.simple_spinner_item, dataList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
    }
	
	private void CreateObjects()
	{
		txtDesc=findViewById(R.id.edDescTest);
		txtOperator=findViewById(R.id.edOperator);
		txtComment=findViewById(R.id.edComTest);
		btnDate=findViewById(R.id.btnDate);
		spFarm=findViewById(R.id.spFarm);
		spHouse=findViewById(R.id.spHouse);
		spFlock=findViewById(R.id.spFlock);
	}

	/**
	 * setCurrentDateOnView resets the shared calendar to today and makes btnDate the target
	 * button, so a later save writes today's date.
	 */
	public void ClearEdits()
	{
		txtDesc.setText("");
		txtOperator.setText("");
		txtComment.setText("");
		global.setCurrentDateOnView(btnDate);
		txtDesc.requestFocus();
		spFarm.setSelection(-1);
		spHouse.setSelection(-1);
		spFlock.setSelection(-1);
	}
	
	public void btnSaveCloseClick(View v)
	{
		if (SaveTestSeries())
			finish();
	}

	/**
	 * Stores the selection under sptype plus "_id", so "farms" gives "farms_id", the column name
	 * ShowData reads back; with no selection the key is left out.
	 */
	public void setMasterData(String sptype, Spinner spinner, JSONObject tesJSON)
	{
		global.DataObject dobj;
		if (spinner.getSelectedItem()!=null)
		{
			dobj = (global.DataObject) spinner.getSelectedItem();
			try {
				tesJSON.put(sptype+"_id", dobj.getID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty description sets testseries_id to 0 and shows a dialog with the error icon (type
	 * 2), so the method returns false. Otherwise the id returned by insTestSeries replaces the
	 * field, and success means that id is above 0.
	 */
	public Boolean SaveTestSeries()
	{
		if (!txtDesc.getText().toString().isEmpty())
		{
			JSONObject tesJSON = new JSONObject();
			try {
					tesJSON.put("testseries_id",testseries_id);
					tesJSON.put("description",txtDesc.getText().toString());
					tesJSON.put("operator",txtOperator.getText().toString());
					tesJSON.put("comment",txtComment.getText().toString());
					// dateDB is the yyyy-MM-dd string last written by global.setDat, either today
					// or the day chosen in the picker.
					tesJSON.put("date",global.dateDB);
					setMasterData("farms",spFarm,tesJSON);
					setMasterData("houses",spHouse,tesJSON);
					setMasterData("flocks",spFlock,tesJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			testseries_id=global.dbHelper.insTestSeries(tesJSON);
		}
		else
		{
			testseries_id=0;
			global.ShowDialog(getString(R.string.error),getString(R.string.needdesc), 2);
		}
		return (testseries_id>0);
	}
	
	public void btnSaveStartClick(View v)
	{
		if (SaveTestSeries())
		{
			Bundle bundle = new Bundle();
			// Uses the same extra key that onCreate reads, so the next screen gets the id just
			// saved.
			bundle.putLong("testseries_id",testseries_id);
			startActivity(new Intent(this, MeasurementActivity.class).putExtras(bundle));
			finish();
		}
	}	
	
	public void btnDateClick(View v)
	{
		global.ShowDateDialog(btnDate);
	}
	
	public void btnDelClick(View v)
	{
		ClearEdits();
	}
	
	public void btnCloseClick(View v)
	{
		finish();
	}
	
	public void ShowData()
	{
		if (testseries_id>0)
		{
			Cursor curTest = global.dbHelper.getTestSeries(testseries_id);
			// Any row count other than exactly one closes the activity instead of showing a
			// partial form.
			if (curTest.getCount()==1)
			{
				txtDesc.setText(curTest.getString(curTest.getColumnIndex("description")));
				txtOperator.setText(curTest.getString(curTest.getColumnIndex("operator")));
				txtComment.setText(curTest.getString(curTest.getColumnIndex("comment")));
				// global.getPosition maps the stored id to a list position and gives -1 when no
				// spinner item carries that id.
				try {spFarm.setSelection(global.getPosition(spFarm, curTest.getInt(curTest.getColumnIndex("farms_id"))));} catch (IndexOutOfBoundsException e) {spFarm.setSelection(-1);}
				try {spHouse.setSelection(global.getPosition(spHouse, curTest.getInt(curTest.getColumnIndex("houses_id"))));} catch (IndexOutOfBoundsException e) {spHouse.setSelection(-1);}
				try {spFlock.setSelection(global.getPosition(spFlock, curTest.getInt(curTest.getColumnIndex("flocks_id"))));} catch (IndexOutOfBoundsException e) {spFlock.setSelection(-1);}
				java.sql.Date date= java.sql.Date.valueOf(curTest.getString(curTest.getColumnIndex("date")));
				// setCurrentDateOnView creates the calendar and binds the button first, because
				// setCal needs that calendar. setDat then renders the stored day and sets dateDB,
				// so saving without touching the date writes it back unchanged.
				global.setCurrentDateOnView(btnDate);
				global.setCal(date);
				global.setDat(btnDate);
				setTitle(getString(R.string.testedit));
			}
			else
				finish();
			curTest.close();
		}
		else
		{
			ClearEdits();
			setTitle(getString(R.string.testnew));
		}
	}
}
