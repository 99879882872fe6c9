/*
 * Creates or edits one master-data record of the table named in the "table" extra (farms, houses
 * or flocks). onCreate reads the extras, CreateObjects binds the views and shows the flock-only
 * section only for flocks, and ShowData either loads the existing record (id > 0) or clears the
 * fields for a new one. btnSaveClick packs the fields into a JSON object for
 * global.dbHelper.insMasterData; a true result closes the activity, and a false one shows an
 * "exists" error and keeps the input. The hatch date is taken from the shared global.dateDB, not
 * from the button text.
 */
package de.dalrivio.chickenscale;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterDataEditActivity extends Activity {

    public String table;

    public long aktID;

    private TextView txtDesc;
    private TextView txtCom;

    private TextView txtRace;
    private TextView txtOrig;

    private Button btnHatchdate;

    private LinearLayout llFlock;

    //region Begrüssung
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the view from the layout
        setContentView(R.layout.activity_master_data_edit);

        // Registers this activity with global before any global dialog or date helper is used.
        global.setContext(this);

        //region get Parameter from Intent
        table = this.getIntent().getExtras().getString("table");
        // getLong returns 0 when no "id" extra is present, as with the New button in the list
        // screen, and 0 selects the new-record path in ShowData.
        aktID = this.getIntent().getExtras().getLong("id");
        //endregion

        CreateObjects();

        ShowData();

    } // Begrüssung
    //endregion

    //region CreateObjects
    private void CreateObjects(){
        txtDesc      = findViewById(R.id.edDesc);
        txtCom       = findViewById(R.id.edComment);

        txtRace      = findViewById(R.id.edRace);
        txtOrig      = findViewById(R.id.edOrigin);

        btnHatchdate = findViewById(R.id.btnHatchdate);

        llFlock = findViewById(R.id.llFlock);

        // Flock-only fields (race, origin, hatch date) are hidden for farms and houses.
        if (table.equals("flocks"))
            llFlock.setVisibility(View.VISIBLE);
        else
            llFlock.setVisibility(View.GONE);
    }
    //endregion

    public void btnHatchdateClick(final View view) {

        global.ShowDateDialog(btnHatchdate);
    }

    //region Speichern
    public void btnSaveClick(View v){

        // Only a truly empty description is rejected; a description made of spaces passes this
        // check.
        if (!txtDesc.getText().toString().isEmpty()){

            JSONObject jMasterData=new JSONObject();

            try {

                // The id is 0 for a new record and the existing row id when editing, so
                // insMasterData receives both cases through the same key.
                jMasterData.put("id",aktID);
                jMasterData.put("desc",txtDesc.getText().toString());
                jMasterData.put("com", txtCom.getText().toString());
                jMasterData.put("table",table);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (table.equals("flocks")) {
                try {
                    jMasterData.put("race", txtRace.getText().toString());
                    jMasterData.put("origin", txtOrig.getText().toString());
                    // The hatch date comes from the shared global.dateDB, so it reflects the last
                    // date set through global's date helpers.
                    jMasterData.put("hatchdate", global.dateDB);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } // if

            // On false the activity stays open, so the user can change the description and save
            // again.
            if (global.dbHelper.insMasterData(jMasterData))
                finish();
            else
                global.ShowDialog(getString(R.string.error),
                        txtDesc.getText().toString() + " " + getString(R.string.exists),
                        2);
        }
        else
            global.ShowDialog(getString(R.string.error),
                            getString(R.string.needdesc),
                            2);

    } // Save
    //endregion

    //region ShowData
    public void ShowData(){
        Cursor cursor;

        if (aktID >0 ) { // Show the Data given from ID

            cursor = global.dbHelper.getMasterData(table, aktID);

            // Exactly one row is required; if the record is gone (count 0), the activity finishes,
            // and the cursor is still closed below because finish() does not return early.
            if (cursor.getCount()==1){ // data is present

                txtDesc.setText(cursor.getString(cursor.getColumnIndex("description")));
                txtCom.setText(cursor.getString(cursor.getColumnIndex("comment")));

                // name the activity
                switch (table) {
                    case "farms":
                        setTitle(getString(R.string.farmedit));
                        break;

                    case "houses":
                        setTitle(getString(R.string.houseedit));
                        break;

                    case "flocks":

                        setTitle(getString(R.string.flockedit));
                        txtOrig.setText(cursor.getString(cursor.getColumnIndex("origin")));
                        txtRace.setText(cursor.getString(cursor.getColumnIndex("race")));

                        // java.sql.Date.valueOf only accepts the year-month-day form, so the
                        // stored hatchdate string must use that format.
                        Date hatchdate = Date.valueOf(cursor.getString(cursor.getColumnIndex("hatchdate")));

                        // set today in calendar
                        global.setCurrentDateOnView(btnHatchdate);

                        // set data in calendar
                        global.setCal(hatchdate);
                        // The stored date is applied after today's date has been set, so it
                        // replaces that default on the button.
                        global.setDat(btnHatchdate);
                        break;
                }
            } else
                finish();
            cursor.close();
        } else { // Data do not exists (new data)

            // A new record starts with empty text and the hatch date reset to today.
            ClearEdits() ;

            // name the activity
            switch (table) {
                case "farms":
                    setTitle(getString(R.string.farmnew));
                    break;

                case "houses":
                    setTitle(getString(R.string.housenew));
                    break;

                case "flocks":
                    setTitle(getString(R.string.flocknew));
                    break;
            }
        }

    } // ShowData
    //endregion

    //region Cancel
    public void btnDelClick(View v){

        // Despite its name, this cancel handler only clears the inputs; nothing is deleted from
        // the database.
        ClearEdits() ;
    }

    //endregion

    //region Clear Edits
    public void ClearEdits(){

        txtDesc.setText("");
        txtCom.setText("");

        // set new hatchdate today
        global.setCurrentDateOnView(btnHatchdate);
    }
    //endregion

    //region Close
    public void btnCloseClick(View v){
        finish(); // close this activity
    }
    //endregion

} // MasterDataEditActivity
