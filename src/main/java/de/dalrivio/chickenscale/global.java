/*
 * Holds static state and helpers shared by the activities: the current context, the database
 * helper and its open database, the date chosen on a form, a sound pool, and helpers for dialogs,
 * permissions and the locale. Each screen calls setContext first, because nearly every helper
 * reads aktContext and it rebuilds the database helper and the sounds. The date flows through c:
 * setCurrentDateOnView or setCal set it, the picker listener changes it, and setDat derives the
 * display text, dateDB and the button label from it.
 */
package de.dalrivio.chickenscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class global {

	public static SQLiteDatabase database;
	public static MySQLiteHelper dbHelper;
	/**
	 * Context used for dialogs, resources, sounds and permission requests; each setContext call
	 * replaces it.
	 */
	public static Context aktContext;
	public static String search="";
	public static String searchText="";
	public static SharedPreferences settings;
	static BluetoothDevice device;
	/**
	 * date is the display form dd.MM.yyyy and dateDB the yyyy-MM-dd form; only setDat writes them,
	 * both from the same instant.
	 */
	public static String date, dateDB;
	public static Button btnDat;
	public static Date dat;
    static DatePickerDialog DateDialog;
    /**
     * Null until setCurrentDateOnView runs, so ShowDateDialog, setCal and the picker listener
     * depend on that call having happened.
     */
    public static Calendar c;
	private static SoundPool soundPool;
    /**
     * Maps sound index 1 to 3 to the sample ids that SoundPool.load returned.
     */
    private static HashMap<Integer, Integer> soundPoolMap;
	static String lang;
    /**
     * Pairs a label, an icon resource and a kuerzel; toString returns the label, so adapters
     * display it.
     */
    public static class LanguageItem {
        public final int icon;
        public final String text;
        public final String kuerzel;
        public LanguageItem(String text, Integer icon, String kuerzel) { //Simple constructor to initialize the class.
            this.text = text;
            this.icon = icon;
            this.kuerzel=kuerzel;
        }
        @Override
        public String toString() {
            return text;
        }
    }
	
    /**
     * Spinner entry pairing a database id with its text; adapters call toString for the visible
     * label, and getPosition matches on getID.
     */
    public static class DataObject {
    	private String desc;
    	private int id;
        public DataObject(String txt, int ID){
            desc = txt;
            id = ID;
        }
        public String getDesc(){
            return desc;
        }
        public int getID(){
            return id;
        }
        @Override //The popup uses this method to show the text in the listbox.
        public String toString() {
            return desc;
        }
    }
	
    /**
     * Writes the picked day into c and re-renders btnDat. DatePicker months are zero-based like
     * Calendar months, so they pass through unchanged.
     */
    public static DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() 
    {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) 
		{
			   c.set(selectedYear, selectedMonth, selectedDay);
			   global.setDat(btnDat);
		}
    };

	/**
	 * Types 0, 1 and 2 map to fixed drawables; any other value leaves 0.
	 */
	public static int getIcon(int typ)
	{
		int icon=0;
		switch (typ)
		{
			case 0: icon=R.drawable.dalrivio_small; break;
			case 1: icon=R.drawable.ok; break;
			case 2: icon=R.drawable.error; break;
		}
		return icon;
	}

	/**
	 * Looks up this package's versionName through the package manager; if the lookup fails it
	 * returns an empty string.
	 */
	public static String getVer()
	{
		PackageInfo pinfo;
		String ver="";
		try {
			pinfo = aktContext.getPackageManager().getPackageInfo(aktContext.getPackageName(), 0);
			ver = pinfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   
		return ver;
	}
	
	/**
	 * Builds a cancelable alert on aktContext whose only button, OK, has no listener and just
	 * dismisses it.
	 */
	public static void ShowDialog(String title, String message, int typ)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(aktContext);
	    builder.setMessage(message);
	    builder.setIcon(getIcon(typ));
	    builder.setTitle(title);
	    builder.setNeutralButton("OK", null);
	    builder.setCancelable(true);
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Each call creates a new helper, opens a writable database and reloads the sounds for the
	 * given context.
	 */
	public static void setContext(Context con)
	{
		aktContext=con;
		dbHelper=new MySQLiteHelper(aktContext);
		database=dbHelper.getWritableDatabase();
		initSounds();
	}
	
	/**
	 * Opens a fixed web page with whichever app handles the VIEW intent.
	 */
	public static void openBITweb()
	{
		Uri webpage = Uri.parse("http://www.vendor.example");
        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        aktContext.startActivity(myIntent);
	}
	
	
    /**
     * Sizes a list to show all rows without scrolling by measuring each row at the list's width
     * with unspecified height, then adding a divider between each pair of rows. For example, 3
     * rows of 50 px with 2 px dividers give 150 + 2*2 = 154. Each row view is passed back as
     * convertView for the next one.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }	

    /** The list position of the spinner's DataObject with this id, or -1 if none has it. */
    public static int getPosition(Spinner spinner, int id) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (((DataObject) spinner.getItemAtPosition(i)).getID() == id) return i;
        return -1;
    }

    /**
     * Blocks the calling thread; an interruption is printed and not passed on.
     */
    public static void Sleep(long ms)
    {
       try {
		    Thread.sleep(ms);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
    }
    
	// set the calendar to today and show it on the button
	   public static void setCurrentDateOnView(Button view) 
	   {
		   // A fresh instance discards any day chosen earlier in the picker.
		   c = Calendar.getInstance();
		   dat=c.getTime();
		   btnDat=view;		   
		   setDat(view);
	   }

	   /**
	    * Formats c's current instant twice, so for day 5 of month 3 the button shows 05.03 with
	    * the year and dateDB holds the year then -03-05. It also makes view the target for later
	    * picker results.
	    */
	   public static void setDat(Button view)
	   {
		   SimpleDateFormat sdf= new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		   SimpleDateFormat sdfSQL= new SimpleDateFormat("yyyy-MM-dd");
		   dat=c.getTime();
		   date=sdf.format(dat);
		   dateDB=sdfSQL.format(dat);
		   btnDat=view;
		   btnDat.setText(date);
	   }
	   
	   // open calendar dialog
	   public static void ShowDateDialog(Button view) 
	   {
		   // The picker opens on c's current day; btnDat is set so the listener updates this
		   // button.
		   DateDialog = new DatePickerDialog(aktContext,datePickerListener, 
				   global.c.get(Calendar.YEAR), 
				   global.c.get(Calendar.MONTH),
				   global.c.get(Calendar.DAY_OF_MONTH));
		   btnDat=view;
		   DateDialog.show();
	   }
	   
	   /**
	    * Each of these three getters uses its own local Calendar, so the shared c is left
	    * unchanged.
	    */
	   public static int getYear(Date date) {
			Calendar c=Calendar.getInstance();
			c.setTime(date);
			return c.get(Calendar.YEAR);
		}
		public static int getMonth(Date date) {
			Calendar c=Calendar.getInstance();
			c.setTime(date);
			return c.get(Calendar.MONTH);
		}	
		public static int getDay(Date date) {
			Calendar c=Calendar.getInstance();
			c.setTime(date);
			return c.get(Calendar.DAY_OF_MONTH);
		}
		/**
		 * Copies only year, month and day into c; its time of day stays as it was.
		 */
		public static void setCal(Date date) {
			c.set(getYear(date), getMonth(date), getDay(date));
		}

		/**
		 * Reads LANG, which defaults to "de", applies it as the default Locale and the resource
		 * configuration, and stores the value back. settings must already hold preferences when
		 * this is called.
		 */
		public static void setLocale()
		{
			lang=settings.getString("LANG","de");
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			aktContext.getResources().updateConfiguration(config, null);
			SharedPreferences.Editor settingsEd=settings.edit();
			settingsEd.putString("LANG", lang);
			settingsEd.commit();
		}
		
		/**
		 * Checks six permissions and requests every missing one in a single call with request code
		 * 1, returning false. It returns true only when all are granted. aktContext must be an
		 * Activity for the cast.
		 */
		public static boolean checkAndRequestPermissions() {
		    //create a list of permissions
		    List<String> listPermissionsNeeded = new ArrayList<>();

		    //check is permissions are already provided
		    int permissionBLUETOOTH_ADMIN = ContextCompat.checkSelfPermission(aktContext, android.Manifest.permission.BLUETOOTH_ADMIN);
		    int permissionBLUETOOTH = ContextCompat.checkSelfPermission(aktContext, android.Manifest.permission.BLUETOOTH);
		    int permissionACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(aktContext, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		    int permissionACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(aktContext, android.Manifest.permission.ACCESS_FINE_LOCATION);
		    int permissionWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(aktContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    int permissionREAD_EXTERNAL_STORAGE= ContextCompat.checkSelfPermission(aktContext, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		    
		    if (permissionBLUETOOTH_ADMIN != PackageManager.PERMISSION_GRANTED) {
		        listPermissionsNeeded.add(android.Manifest.permission.BLUETOOTH_ADMIN);
		    }
		    if (permissionBLUETOOTH != PackageManager.PERMISSION_GRANTED) {
		        listPermissionsNeeded.add(android.Manifest.permission.BLUETOOTH);
		    }
		    if (permissionACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
		        listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		    }
		    if (permissionACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
		        listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		    }
		    if (permissionWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
		        listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    }
		    if (permissionREAD_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
		        listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		    }


		    if (!listPermissionsNeeded.isEmpty()) {
		        ActivityCompat.requestPermissions((Activity)aktContext, listPermissionsNeeded
		            .toArray(new String[listPermissionsNeeded.size()]), 1);
		        return false;
		    }
		    
		    return true;
		}

		public static void ClearBTConnections()
		{
			// Writing null for a key in SharedPreferences removes that key, so the stored device
			// address and name are cleared.
			SharedPreferences.Editor ed=global.settings.edit();
			ed.putString("MACADR", null);
			ed.putString("MACNAME", null);
			ed.commit();
		}
 
 	    public static void initSounds() 
 	    {
 	    	// The previous screen's pool is released before it is replaced.
 	    	if (soundPool != null) soundPool.release();
 	    	// Loads three raw beeps under keys 1, 2 and 3 for playSound.
 	    	soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);
 	    	soundPoolMap = new HashMap<Integer, Integer>();
 		    soundPoolMap.put(1, soundPool.load(aktContext, R.raw.beep6, 1));
 		    soundPoolMap.put(2, soundPool.load(aktContext, R.raw.beep7, 1));
 		    soundPoolMap.put(3, soundPool.load(aktContext, R.raw.beep8, 1));
 	    }

 	    /**
 	     * Plays at the music stream's current volume as a fraction of its maximum, so 7 of 15
 	     * gives about 0.47 on both channels, with no loop and normal rate. index must be one of
 	     * the keys that initSounds loaded.
 	     */
 	    public static void playSound(int index) 
 	    {
 	    	 AudioManager mgr = (AudioManager)aktContext.getSystemService(Context.AUDIO_SERVICE);
 	    	 float streamVolumeCurrent =mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
 	    	 float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
 	    	 float volume = streamVolumeCurrent/streamVolumeMax;
 	    	 soundPool.play(soundPoolMap.get(index), volume, volume, 1, 0, 1f);
 	    }
 	    
	}
