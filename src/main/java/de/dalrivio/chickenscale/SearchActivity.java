/*
 * Lets the user build a filter for test series from a description prefix, a farm, a flock and a
 * date range. CheckInput turns the inputs into an SQL condition in global.search, which uses the
 * alias t, and a readable summary in global.searchText. It also saves the raw inputs in
 * ArchiveActivity's static fields, so LoadLastSearch can restore them when the screen reopens
 * while a search is set. The date buttons show display text, while the database-format dates
 * arrive from global.dateDB through text watchers.
 */
package de.dalrivio.chickenscale;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.util.ArrayList;

public class SearchActivity extends Activity {
	
	private Button btnDateFrom;
	private Button btnDateTo;

	private Spinner spFarm;
	private Spinner spFlock;
	
	private TextView edDesc;
	
	/**
	 * Dates in database format; an empty string means no bound on that side.
	 */
	private String DBdateFrom="";
	private String DBdateTo="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		global.setLocale();
		setTitle(getString(R.string.search));
		
		global.setContext(this);
		
		CreateObjects();
	  
		// ClearEdits fills the spinners, which LoadLastSearch needs before it can select entries
		// in them.
		ClearEdits();
		
		if (!global.search.isEmpty()) LoadLastSearch();

		// The watchers are added only after ClearEdits and LoadLastSearch have set the button
		// texts. Without that order, those setText calls would overwrite the dates with
		// global.dateDB.
		btnDateFrom.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s){
		    	// Fires on every change of the button text, such as one made after the date
		    	// dialog. It copies whatever global.dateDB holds at that moment.
		    	DBdateFrom = global.dateDB;
		    }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
		}); 
		btnDateTo.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s){
		    	DBdateTo = global.dateDB;
		    }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
		});
	}
	
	private void LoadLastSearch(){
		DBdateFrom = ArchiveActivity.OldDbDatFrom;
		DBdateTo = ArchiveActivity.OldDbDatTo;
		
		btnDateFrom.setText(ArchiveActivity.OldDatFrom);
		btnDateTo.setText(ArchiveActivity.OldDatTo);
		edDesc.setText(ArchiveActivity.OldDesc);
		// The stored value is a row id, so the entry with that id is selected.
		spFarm.setSelection(global.getPosition(spFarm, ArchiveActivity.OldFarm));
		spFlock.setSelection(global.getPosition(spFlock, ArchiveActivity.OldFlock));
	}
	
	private void CreateObjects(){
		btnDateFrom = findViewById(R.id.btnDateFrom);
		btnDateTo = findViewById(R.id.btnDateTo);
		
		spFarm = findViewById(R.id.spFarmS);
		spFlock = findViewById(R.id.spFlockS);
		
		edDesc = findViewById(R.id.edDescTest);
	}
	
	public void btnDateFromClick(View Button){	
		global.ShowDateDialog(btnDateFrom);
	}
	
	public void btnClearSearchClick(View Button){
		ClearEdits();	
	}
	
	public void ClearEdits(){
		global.setCurrentDateOnView(btnDateFrom);
		global.setCurrentDateOnView(btnDateTo);
		
		btnDateFrom.setText(getString(R.string.datefrom));
		btnDateTo.setText(getString(R.string.dateto));
		edDesc.setText("");
		
		// After the texts, whose watchers copy global.dateDB into the dates.
		DBdateFrom="";
		DBdateTo="";
		
		fillsp("farms",spFarm);
		fillsp("flocks",spFlock);
		
	}
	
	public void btnDateToClick(View Button){	
		global.ShowDateDialog(btnDateTo);
	}
	
	public void fillsp(String aTable, Spinner aSpinner){
	
		// Includes the id 0 placeholder, so the first entry is a blank choice meaning no filter.
		// That row also gives the do-while loop at least one row to read.
		Cursor cursor = global.dbHelper.getMasterDataList(aTable, true);
		cursor.moveToFirst();
	
		ArrayList<global.DataObject> codes = new ArrayList<global.DataObject>();
	      do
	      {
	    	int id = 0;
			try {
				// A missing column leaves id 0 and an empty description for that entry.
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			} catch (Exception e2) {}
	
		   	  String desc = "";
			try {
				desc = cursor.getString(cursor.getColumnIndex("description"));
			} catch (Exception e2) {}
			
			codes.add(new global.DataObject(desc,id));
	      } while (cursor.moveToNext());	
	      cursor.close();
		
	      ArrayAdapter<global.DataObject> dataAdapter = new ArrayAdapter<global.DataObject>(this, android.R.layout.simple_spinner_item, codes);
	      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      aSpinner.setAdapter(dataAdapter);
		
	}
	
	/**
	 * Each criterion adds a clause ending in "AND ", and the last one is cut off at the end. For
	 * example, description Hen's and farm 3 give "t.description LIKE 'Hen''s%' AND  t.farms_id = 3
	 * ". Returns true only when a condition remains.
	 */
	public boolean CheckInput(){
		global.search = "";
		global.searchText = "";
		
		// Each criterion is stored even when empty, so an emptied one is restored as empty.
		ArchiveActivity.OldDesc = edDesc.getText().toString();
		if (!edDesc.getText().toString().isEmpty()) {
			ArchiveActivity.OldDesc = edDesc.getText().toString();
			// quotes are doubled so the text stays inside the SQL literal
			global.search=String.format("t.description LIKE '%s",ArchiveActivity.OldDesc.replace("'", "''"))+"%' AND ";
			global.searchText=String.format("'%s:%s'",getString(R.string.desc),ArchiveActivity.OldDesc);
		}
		
		if (spFarm.getSelectedItem() != null){
			global.DataObject FarmData = (global.DataObject)spFarm.getSelectedItem();
			ArchiveActivity.OldFarm = FarmData.getID();
			// Id 0 is the blank placeholder, so only a real farm narrows the search.
			if (FarmData.getID()>0){
				ArchiveActivity.OldFarm = FarmData.getID();
				global.search=String.format("%s t.farms_id = %d AND ",global.search,ArchiveActivity.OldFarm);
				global.searchText = String.format("%s '%s: %s'",global.searchText,getString(R.string.farm),FarmData.getDesc());
			}
		} 
		
		if (spFlock.getSelectedItem() != null){
			global.DataObject FlockData = (global.DataObject)spFlock.getSelectedItem();
			ArchiveActivity.OldFlock = FlockData.getID();
			if (FlockData.getID()>0){
				ArchiveActivity.OldFlock = FlockData.getID();
				global.search=String.format("%s t.flocks_id = %d AND ",global.search,ArchiveActivity.OldFlock);
				global.searchText = String.format("%s '%s: %s'",global.searchText,getString(R.string.flock),FlockData.getDesc());
			}
		} 
		
		ArchiveActivity.OldDatFrom = btnDateFrom.getText().toString();
		ArchiveActivity.OldDbDatFrom = DBdateFrom;
		if (!DBdateFrom.isEmpty()){
			ArchiveActivity.OldDbDatFrom = DBdateFrom;
			global.search=String.format("%s t.date >= '%s' AND ", global.search, ArchiveActivity.OldDbDatFrom);
			global.searchText = String.format("%s '%s >= %s'",global.searchText,getString(R.string.datefrom),ArchiveActivity.OldDbDatFrom);
		}
		
		ArchiveActivity.OldDatTo = btnDateTo.getText().toString();
		ArchiveActivity.OldDbDatTo = DBdateTo;
		if (!DBdateTo.isEmpty()){
			ArchiveActivity.OldDbDatTo = DBdateTo;
			global.search=String.format("%s t.date <= '%s' AND ", global.search, ArchiveActivity.OldDbDatTo);
			global.searchText = String.format("%s '%s <= %s'",global.searchText,getString(R.string.dateto),ArchiveActivity.OldDbDatTo);
		}
		
		if (!global.search.isEmpty()) {
			if (!DBdateFrom.isEmpty() && !DBdateTo.isEmpty()){
				// Date.valueOf only accepts the yyyy-[m]m-[d]d form, so global.dateDB must supply
				// dates in that format.
				Date datefrom= Date.valueOf(DBdateFrom);
				Date dateto= Date.valueOf(DBdateTo);
				if (datefrom.getTime() > dateto.getTime() ){
					global.ShowDialog(getString(R.string.error),getString(R.string.wrongdate),2);
					// A from date after the to date empties the condition, so CheckInput returns
					// false and the screen stays open.
					global.search = "";
				}
			}
			// strip the trailing "AND "
			if (!global.search.isEmpty()) global.search = global.search.substring(0,global.search.length()-4);
		}else {
			// With no criterion set, an error is shown and false is returned.
			global.ShowDialog(getString(R.string.error), getString(R.string.nosearch),2);
		}
		return (!global.search.isEmpty());
	}
	
	public void btnSearchClick(View Button){	
		// The screen closes only when CheckInput has produced a condition.
		if (CheckInput()) finish();
	}
	
	public void btnCloseClick(View Button){
		// Closing leaves global.search empty, so no filter is passed on.
		global.search = "";
		finish();
	}
}
