package de.dalrivio.chickenscale;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Start screen: applies the saved language, shows name and version, and opens the other screens.
 */
public class MainActivity extends Activity {

    //region Begrüssung
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        global.setContext(this);

        // read Settings
        global.settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // Falls back to "de" when no language has been saved yet.
        global.lang = global.settings.getString("LANG", "de");

        global.setLocale(); // set Language from settings

        // The locale is set before super.onCreate and setContentView, so the layout's strings are
        // inflated in the chosen language.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = this.getActionBar();
        actionBar.hide();

        // show app name and version
        TextView txtInfo = findViewById(R.id.txtInfo);
        // Shows the result as "name - label version".
        txtInfo.setText(String.format("%s - %s %s",this.getString(R.string.app_name),this.getString(R.string.app_ver), global.getVer()));
    }
    //endregion

    //region click on Logo
    public void LogoOnClick(View v){

        // open BIT-Web
        global.openBITweb();
    }
    //endregion

    //region click on Button config
    public void btnConfigClick(View v){

        Bundle b=new Bundle();

        startActivity(new Intent(this, ConfigActivity.class).putExtras(b));

    } // btnConfigClick
    //endregion

    //region click on Button language
    public void btnLangClick(View v){

        // The array order is the order in the dialog, and the item index in onClick indexes this
        // array. It is final because the adapter and the listener both read it.
        final global.LanguageItem items[] = {
                new global.LanguageItem(this.getString(R.string.de), R.drawable.de,"de"),
                new global.LanguageItem(this.getString(R.string.en), R.drawable.en,"en"),
                new global.LanguageItem(this.getString(R.string.ru), R.drawable.ru,"ru")
        };



        ArrayAdapter<global.LanguageItem> adapter = new ArrayAdapter<global.LanguageItem>(this,
                android.R.layout.select_dialog_item,android.R.id.text1, items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // User super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);

                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(this.getString(R.string.lang));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                global.lang=items[item].kuerzel;
                global.settings.edit().putString("LANG", global.lang).commit();

                // Neustart

                global.setLocale();

                // The activity restarts itself with its own intent so every view is inflated again
                // under the new locale. No animation makes the restart look like an in-place
                // refresh.
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();

                startActivity(intent);
            }

        });

        builder.show();
    }
    //endregion

    //region click on Button testreihe
    public void btnTestreiheClick(View v){

        Bundle b=new Bundle();
        startActivity(new Intent(this, TestseriesActivity.class).putExtras(b));

    } // btnTestreiheClick
    //endregion

    //region click on Button archive
    public void btnArchiveClick(View v){

        Bundle b=new Bundle();
        startActivity(new Intent(this, ArchiveActivity.class).putExtras(b));

    } // btnArchiveClick
    //endregion

    //region click on Button data
    public void btnDataClick(View v){

        Bundle b=new Bundle();
        startActivity(new Intent(this, MasterDataMenueActivity.class).putExtras(b));

    } // btnDataClick
    //endregion

}
