/*
 * Keeps the app's SQLite store of farms, houses, flocks, test series and their weight
 * measurements, and wraps every read and write the screens need. Farms, houses and flocks are
 * master data that test series point to by id, and measurements point to a test series. The id 0
 * is a blank placeholder row in each master table. Getters that take an id treat 0 as the newest
 * row, and every returned cursor is already on its first row. Search strings from callers are
 * pasted into WHERE clauses as SQL text, so they must use the aliases t, m, f, fa and h that the
 * queries define.
 */
package de.dalrivio.chickenscale;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "chickenscale.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which rebuilds
	 * the schema and discards all rows.
	 */
	private static final int DATABASE_VERSION = 12;
	
	private static final String CREATE_FLOCK = "CREATE TABLE flocks (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,hatchdate DATE DEFAULT NULL,origin VARCHAR DEFAULT NULL,race VARCHAR DEFAULT NULL,description VARCHAR DEFAULT NULL,comment VARCHAR DEFAULT NULL);";
	private static final String CREATE_FARM	= "CREATE TABLE farms (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,description VARCHAR UNIQUE NOT NULL,comment VARCHAR DEFAULT NULL);";
	private static final String CREATE_HOUSE = "CREATE TABLE houses (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,description VARCHAR DEFAULT NULL,comment VARCHAR DEFAULT NULL);";
	/**
	 * The three master ids default to 0, so a series saved without them joins to the blank
	 * placeholder rows.
	 */
	private static final String CREATE_TESTSERIES = "CREATE TABLE testseries (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,farms_id INTEGER DEFAULT 0,houses_id INTEGER DEFAULT 0,flocks_id INTEGER DEFAULT 0,date DATE DEFAULT CURRENT_DATE,description VARCHAR DEFAULT NULL,operator VARCHAR DEFAULT NULL,comment VARCHAR DEFAULT NULL);";
	/**
	 * number is the per-series sequence filled by getNextNumber; value may be NULL, and the
	 * statistics queries skip such rows.
	 */
	private static final String CREATE_MEASUREMENTS = "CREATE TABLE measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,testseries_id INTEGER NOT NULL,number INTEGER NOT NULL,value FLOAT DEFAULT NULL,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP);";
	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_FLOCK);
		db.execSQL(CREATE_FARM);
		db.execSQL(CREATE_HOUSE);
		db.execSQL(CREATE_TESTSERIES);
		db.execSQL(CREATE_MEASUREMENTS);
		// Runs after the CREATE statements because it inserts into the new tables.
		SetDefaultRows(db);
	}

	public void SetDefaultRows(SQLiteDatabase db) {
		// Ids are given explicitly as 0, so later automatic ids start above it and 0 stays the
		// "none" entry. In farms the UNIQUE description makes this row own the empty description.
		db.execSQL("INSERT INTO farms (_id,description) VALUES (0,'')");
		db.execSQL("INSERT INTO houses (_id,description) VALUES (0,'')");
		db.execSQL("INSERT INTO flocks (_id,description) VALUES (0,'')");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		global.ShowDialog("error","Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data!",2);
		
		Log.w(MySQLiteHelper.class.getName(),
	    	"Upgrading database from version " + oldVersion + " to "
	          + newVersion + ", which will destroy all old data!");
	    db.execSQL("DROP TABLE IF EXISTS flocks");
	    db.execSQL("DROP TABLE IF EXISTS farms");
	    db.execSQL("DROP TABLE IF EXISTS houses");
	    db.execSQL("DROP TABLE IF EXISTS testseries");
	    db.execSQL("DROP TABLE IF EXISTS measurements");
	    db.execSQL("DROP TABLE IF EXISTS settings");
	   
	    // Rebuilds all tables and the placeholder rows on the emptied database.
	    onCreate(db);
	  
	}
	
	//MasterData
	public Cursor getMasterDataList(String aTable,boolean aInclude0){
		// The caller owns the returned cursor and must close it.
		SQLiteDatabase db = this.getWritableDatabase();
		String cond = "";
		// Leaving out id 0 hides the blank placeholder entry.
		if (!aInclude0) cond = " where _id > 0";
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s%s",aTable,cond), null);
		cursor.moveToFirst();
		return cursor;
	}
	
	public Cursor getMasterData(String aTable,long aID){
		SQLiteDatabase db = this.getWritableDatabase();
		long id = aID;
		// Id 0 stands for the newest row. For example, ids 0, 1 and 4 give max 4. If reading the
		// value fails, id stays 0 and the placeholder row is returned.
		if (id==0){ 
			Cursor maxid = db.rawQuery(String.format("SELECT max(_id) FROM %s",aTable), null);
			maxid.moveToFirst();
			try{
				id = maxid.getInt(0);
			}catch(Exception e) {}
			maxid.close();
		}
		// With no row for the id, the cursor is empty and moveToFirst leaves it with no current
		// row.
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s where _id=%d",aTable,id), null);
		cursor.moveToFirst();
		return cursor;
	}
	
	public void delMasterData(String aTable, long aID) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Test series that reference the deleted id keep it, and their joins then give a NULL
		// description.
		db.delete(aTable, "_id=?",new String[] {Long.toString(aID)});
	}
	
	/**
	 * Reads the keys origin, race, hatchdate, desc, com, id and table. A missing key is logged and
	 * leaves that column out. Returns false when the table is missing or another row has the same
	 * description. Otherwise it inserts when id is 0 and updates that row otherwise.
	 */
	public Boolean insMasterData(JSONObject aMasterData){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		try {
			values.put("origin", aMasterData.getString("origin"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			values.put("race", aMasterData.getString("race"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			String HatchDate = aMasterData.getString("hatchdate");
			// An empty hatchdate is left out, so an insert keeps the column default NULL and an
			// update leaves the stored date unchanged.
			if (!HatchDate.isEmpty()) values.put("hatchdate",HatchDate);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String Desc = "";
		try {
			Desc = aMasterData.getString("desc");
			values.put("description",Desc);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			values.put("comment", aMasterData.getString("com"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		long rowid=0;
		try {
			rowid = aMasterData.getInt("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String tab = "";
		try {
			tab = aMasterData.getString("table");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (!tab.isEmpty()){	
			// look for another row with the same description
			Cursor duplicate = db.rawQuery(String.format("SELECT _id FROM %s where description = ? and _id !=%d",tab,rowid), new String[] {Desc});
			duplicate.moveToFirst();
			long duplicateID = 0;
			try {
				// When no row matches, the read throws, the exception is swallowed and duplicateID
				// stays 0. A match on the placeholder row id 0 also reads as 0.
				duplicateID = duplicate.getInt(0);
			}	catch (Exception e){}
			duplicate.close();
			if (duplicateID == 0) {
				// The results of insert and update are not checked; true is returned either way.
				if (rowid==0)
					db.insert(tab, null, values);
				else
					db.update(tab, values, "_id=?", new String[] {Long.toString(rowid)});
			}
			else {
				return false;
			}
		}
		else
			return false;
	
		return true;
	}
	
	//TestSeries
	public Cursor getTestSeriesList(String aSearch){
		SQLiteDatabase db = this.getWritableDatabase();
		if (!aSearch.isEmpty()) aSearch = "WHERE " + aSearch;
		// LEFT JOINs keep series whose master rows are missing. Newest series come first.
		Cursor cursor = db.rawQuery(String.format("SELECT t.*,f.description as flock,h.description as house,fa.description as farm FROM testseries t LEFT JOIN flocks f on f._id=t.flocks_id LEFT JOIN farms fa on fa._id=t.farms_id LEFT JOIN houses h ON h._id = t.houses_id  %s order by t._id desc",aSearch), null);
		cursor.moveToFirst();
		return cursor;
	}
	
	public Cursor getTestSeries(long aTSID){
		// 0 selects the series with the highest id.
		return getTestSeriesList(String.format("t._id=%d",(aTSID==0) ? getMaxTestSeriesID() : aTSID ));
	}
	
	public long getMaxTestSeriesID(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor maxid = db.rawQuery("SELECT max(_id) FROM testseries", null);
		maxid.moveToFirst();
		long id = 0;
		try{
			// On an empty table, max() yields NULL and the method returns 0.
			id = maxid.getInt(0);
		}catch(Exception e) {}
		maxid.close();
		return id;
	}
	
	public void delTestSeries(long aID) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The series' measurements are removed before the series itself, so none remain under a
		// removed series id.
		db.delete("measurements", "testseries_id=?",new String[] {Long.toString(aID)});
		db.delete("testseries", "_id=?",new String[] {Long.toString(aID)});
	}
	
	/**
	 * Returns the new row id after an insert, or the given testseries_id after an update.
	 */
	public long insTestSeries(JSONObject aTestSeriesData){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		try {
			values.put("description", aTestSeriesData.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			values.put("operator", aTestSeriesData.getString("operator"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			values.put("comment", aTestSeriesData.getString("comment"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			// The ids are read as strings, and SQLite's INTEGER column affinity stores numeric
			// text as integers.
			values.put("farms_id", aTestSeriesData.getString("farms_id"));
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		try {
			values.put("houses_id", aTestSeriesData.getString("houses_id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			values.put("flocks_id", aTestSeriesData.getString("flocks_id"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String TestDate = aTestSeriesData.getString("date");
			// An empty date is left out, so a new row gets the CURRENT_DATE default.
			if (!TestDate.isEmpty()) values.put("date",TestDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		long rowid=0;
		try {
			rowid = aTestSeriesData.getInt("testseries_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (rowid==0)
			rowid = db.insert("testseries", null, values);
		else
			db.update("testseries", values, "_id=?", new String[] {Long.toString(rowid)});
		
		return rowid;
	}
	
	//Calculate Statistics
	public Cursor getStatList(String aSearch){
		SQLiteDatabase db = this.getWritableDatabase();
		String wc="";
		if (!aSearch.isEmpty()) wc = " AND " + aSearch;
		// Columns are count, min, max, mean and population variance as E[x²]−E[x]². For example,
		// values 2 and 4 give (4+16)/2 − 3·3 = 1.
		Cursor cursor = db.rawQuery(String.format("SELECT count(*),min(value),max(value),avg(value),sum(value*value)/Count(value)-Avg(value)*Avg(value) FROM measurements m LEFT JOIN testseries t on t._id = m.testseries_id WHERE value is not NULL %s",wc), null);
		cursor.moveToFirst();
		return cursor;
	}
	
	public Cursor getStat(long aTSID){
		// 0 means the newest test series, as in getTestSeries.
		return getStatList(String.format("t._id=%d",(aTSID==0) ? getMaxTestSeriesID() : aTSID ));
	}
	
	//Calculate chart-data
	public Cursor getStatChart(String aSearch,int aFlockID){
		SQLiteDatabase db = this.getWritableDatabase();
		String wc="";
		if (!aSearch.isEmpty()) wc = " AND " + aSearch;
		
		// Gives one row per test series of the given flock with the mean of its non-NULL values,
		// oldest series first.
		Cursor cursor = db.rawQuery(String.format("SELECT t._id as testseriesid,t.date,t.description,f.description as flock,h.description as house,fa.description as farm,avg(m.value) as avg FROM measurements m LEFT JOIN testseries t on t._id = m.testseries_id LEFT JOIN flocks f on f._id=t.flocks_id LEFT JOIN farms fa on fa._id=t.farms_id LEFT JOIN houses h ON h._id = t.houses_id WHERE value is not NULL %s AND t.flocks_id =%d GROUP BY t._id order by t._id",wc,aFlockID), null);		
		cursor.moveToFirst();
		
		return cursor;
	}
	
	public Cursor getEmailData(String aSearch) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (!aSearch.isEmpty()) aSearch = "WHERE " + aSearch;
		// Gives every measurement with its series and master descriptions. It is sorted by newest
		// series, then newest measurement.
		Cursor cursor = db.rawQuery(String.format("SELECT m.*,t.*,f.description as flock,h.description as house,fa.description as farm FROM measurements m LEFT JOIN testseries t on t._id = m.testseries_id LEFT JOIN flocks f on f._id = t.flocks_id LEFT JOIN farms fa on fa._id = t.farms_id LEFT JOIN houses h ON h._id = t.houses_id  %s order by t._id desc,m._id desc",aSearch), null);
		cursor.moveToFirst();
		return cursor;
	}
	
	//Measurements
	public long getNextNumber(long aSeriesID){
		SQLiteDatabase db = this.getWritableDatabase();
		// Numbers increase within each series. For example, existing numbers 1 to 5 give 6, and an
		// empty series gives 1 whether max() is read as 0 or the read fails.
		Cursor number = db.rawQuery(String.format("SELECT max(number) FROM measurements where testseries_id=%d",aSeriesID), null);
		number.moveToFirst();
		int n=1;
		try{
			n = number.getInt(0)+1;
		} catch (Exception e){}
		number.close();
		return n;
	}
	
	public Cursor getMeasurementList(long aSeriesID){
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM measurements where testseries_id=%d order by _id desc",aSeriesID), null);
		cursor.moveToFirst();
		return cursor;
	}
	
	public long insMeasurement(JSONObject aMeasurementData){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		try {
			values.put("value", aMeasurementData.getDouble("value"));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		long rowid=0;
		try {
			rowid = aMeasurementData.getInt("_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Only a new row gets a series id and sequence number. An update changes just the value.
		if (rowid==0){
			int SeriesID=0;
			try {
				SeriesID = aMeasurementData.getInt("testseries_id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			values.put("number",getNextNumber(SeriesID));
			values.put("testseries_id",SeriesID);
			rowid = db.insert("measurements", null, values);
		}
		else
			db.update("measurements", values, "_id=?", new String[] {Long.toString(rowid)});
		
		return rowid;
	}
	
	public void delMeasurement(long aID) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("measurements", "_id=?",new String[] {Long.toString(aID)});
	}
	
	public Cursor getFlocks(String aSearch){
		SQLiteDatabase db = this.getWritableDatabase();
		String wc="";
		if (!aSearch.isEmpty()) wc = " AND " + aSearch;
		// Gives one row per flock id that has at least one non-NULL measurement matching the
		// search.
		Cursor cursor = db.rawQuery(String.format("SELECT f._id as flockid FROM measurements m "+
					"LEFT JOIN testseries t on t._id = m.testseries_id "+
					"LEFT JOIN flocks f on f._id=t.flocks_id WHERE value is not NULL %s GROUP BY t.flocks_id",wc), null);
		
		cursor.moveToFirst();
		return cursor;
	}
}
