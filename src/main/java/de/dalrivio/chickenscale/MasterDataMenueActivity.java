package de.dalrivio.chickenscale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Menu for choosing which master data table MasterDataActivity shows.
 */
public class MasterDataMenueActivity extends Activity {

    //region Begrüssung
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the view from the layout
        setContentView(R.layout.activity_master_data_menue);

        // name the activity
        setTitle(getString(R.string.data));

        global.setContext(this);

    } // Begrüssung
    //endregion

    //region click on Button farm
    public void btnFarmClick(View v){
        Bundle b=new Bundle();
        // These table names must match the cases MasterDataActivity and MasterDataEditActivity
        // switch on. Any other value gets no title and no flock fields.
        b.putString("table","farms");
        startActivity(new Intent(this, MasterDataActivity.class).putExtras(b));
    }
    //endregion

    //region click on Button house
    public void btnHouseClick(View v){
        Bundle b=new Bundle();
        b.putString("table","houses");
        startActivity(new Intent(this, MasterDataActivity.class).putExtras(b));
    }
    //endregion

    //region click on Button flock
    public void btnFlockClick(View v){
        Bundle b=new Bundle();
        b.putString("table","flocks");
        startActivity(new Intent(this, MasterDataActivity.class).putExtras(b));
    }
    //endregion

} // Menue
