package de.dalrivio.chickenscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Lists the entries of the one table named by the "table" extra (farms, houses or flocks), shows
 * the selected entry and offers new, edit and delete.
 */
public class MasterDataActivity extends Activity {

    public String table;
    /**
     * Id of the shown entry; 0 means none is selected, which DataFound reports as no data.
     */
    public long aktID;

    private ListView lvItems;
    private ScrollView mainScrollView;
    private TextView txtDesc;
    private TextView lbRace;
    private TextView lbOrigin;
    private TextView lbHatchdate;

    /**
     * Reloads so that changes made in MasterDataEditActivity appear on return. On first start this
     * runs after onCreate has already loaded once.
     */
    @Override
    public void onResume() {
        super.onResume();

        getData();
    }


    //region Begrüssung
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the view from the layout
        setContentView(R.layout.activity_master_data);

        global.setContext(this);

        //region get Parameter from Intent
        // que a table is given
        table = this.getIntent().getExtras().getString("table");
        //endregion

        CreateObjects();

        //region Click on DataRow --> Entry highlighten
        lvItems.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // itemID is the row's _id supplied by the cursor adapter, so it can go
                    // straight to ShowData.
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemID) {
                        ShowData(itemID);
                    } // onItemClick
                }
        );
        //endregion

        getData(); // read data

    } // Begrüssung
    //endregion

    // region getData
    public void getData() {

        LoadData();

        // ShowData only overwrites aktID when it finds a row with a non-null _id. Otherwise aktID
        // stays 0, and edit and delete report that there is no data.
        aktID = 0;
        ShowData(aktID);

        // Scroll to Top
        // solves the problem that the MasterDate-View goes automatically to the selected line in ListView

        mainScrollView.smoothScrollTo(0, 0);
    } // getData
    //endregion

    //region CreateObjects
    private void CreateObjects(){
        lvItems       = findViewById(R.id.listviewfarm);
        mainScrollView  = findViewById(R.id.ScrollviewFarm);
        txtDesc      = findViewById(R.id.txtBez);
        lbRace       = findViewById(R.id.tvRa);
        lbOrigin    = findViewById(R.id.tvOr);
        lbHatchdate    = findViewById(R.id.tvHa);

        // The race, origin and hatch date labels start hidden and are shown only for "flocks". Any
        // other table name leaves the default title.
        lbRace.setVisibility(View.GONE);
        lbOrigin.setVisibility(View.GONE);
        lbHatchdate.setVisibility(View.GONE);

        // name the activity

       switch (table) {
           case "farms":
                setTitle(getString(R.string.farms));
                break;

           case "houses":
                setTitle(getString(R.string.houses));
                break;

           case "flocks":
               setTitle(getString(R.string.flocks));
               lbRace.setVisibility(View.VISIBLE);
               lbOrigin.setVisibility(View.VISIBLE);
               lbHatchdate.setVisibility(View.VISIBLE);
               break;
       }
    }
    //endregion

    // region New Button
    public void btnNewClick(View v) {

        Bundle b = new Bundle();
        b.putString("table", table);

        startActivity(new Intent(this, MasterDataEditActivity.class).putExtras(b));

    } // New Button

    //endregion

    //region Edit Button
    public void btnEditClick(View v){

        // DataFound already shows the error dialog when nothing is selected, so nothing more is
        // needed here.
        if (DataFound()){ // if Data in List

            Bundle b=new Bundle();
            b.putString("table",table);
            b.putLong("id",aktID);

            startActivity(new Intent(this, MasterDataEditActivity.class).putExtras(b));
        } // If

    } // Edit Button
    //endregion

    //region Del Button
    public void btnDelClick(View v){

        if (DataFound()) { // if Data present

            if (!DataInUse()) { // Prove if data in Use ?

            // Confirm Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(global.getIcon(2));
            builder.setTitle(getString(R.string.confirm));
            // The confirmation repeats the shown entry's text so the user sees what will be
            // deleted.
            builder.setMessage(String.format("%s \n %s", getString(R.string.realydel), txtDesc.getText().toString() ));

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // delete the entry

                    global.dbHelper.delMasterData(table, aktID);

                    // and read the data new
                    LoadData();
                    // Resets the same way as getData, but keeps the current scroll position.
                    aktID=0;
                    ShowData(aktID);

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Do nothing
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            }
            else
                global.ShowDialog(getString(R.string.error),
                        getString(R.string.datainuse),
                        2);

        } // if Data present

    }
    //endregion

    //region DataFound
    public Boolean DataFound(){

        // Showing the error is a side effect of this check, so callers must not show their own
        // message.
        if (aktID==0)
            global.ShowDialog(getString(R.string.error),
                    getString(R.string.nodata),
                    2);

        return aktID > 0;
    } // DataFound
    //endregion

    //region Is Data in use
    public Boolean DataInUse(){
        Boolean result=false;
        // a test series refers to the entry by the column named after the table, e.g. farms_id
        Cursor cursor = global.database.rawQuery(String.format("SELECT count(*) FROM testseries where %s_id=?", table), new String[] {Long.toString(aktID)});
        cursor.moveToFirst();
        result = cursor.getInt(0) > 0;
        cursor.close();
        return result;

    } // Is Data in use
    //endregion

    //region LoadData
    public void LoadData(){
        // The list's previous cursor is replaced here, so it is closed first.
        if (lvItems.getAdapter() != null) ((CursorAdapterMasterData) lvItems.getAdapter()).getCursor().close();
        // Open Cursor
        Cursor cursor = global.dbHelper.getMasterDataList(table,false);

        // Setup cursor adapter using cursor from last step
        CursorAdapterMasterData mdAdapter = new CursorAdapterMasterData(this, cursor);

        // Attach cursor adapter to the ListView
        lvItems.setAdapter(mdAdapter);

        //adjust the scrollview slow
        global.setListViewHeightBasedOnChildren(lvItems);
    } // LoadData
    //endregion

    //region ShowData
    public void ShowData(long id){

        // When the query returns no row or a null _id, aktID and the shown text keep their
        // previous values.
        Cursor cursor = global.dbHelper.getMasterData(table,id);

        // Tabelle ist nicht leer
        if (cursor.getCount() > 0 )

            if (!cursor.isNull(cursor.getColumnIndex("_id"))) {

                aktID = cursor.getInt(cursor.getColumnIndex("_id"));
                // For example "label: 3 - text".
                txtDesc.setText(String.format("%s: %d - %s",
                        getString(R.string.desc),
                        aktID,
                        cursor.getString(cursor.getColumnIndex("description"))));
            }
        cursor.close();

    } // ShowData
    //endregion

} // MasterDataActivity
