/*
 * Records chicken weights for one test series from a Bluetooth scale and shows them with summary
 * statistics. startConnection creates a BluetoothService that reports to IncomingHandler, then
 * connects to the scale address saved in the SETTINGS preferences, or opens ConfigActivity when
 * that address cannot be used. IncomingHandler switches the connection caption on status messages
 * and parses scale readings. A stable positive reading is stored once through SaveMeasurement,
 * which refreshes the list and statistics through ShowData. ShowData also sets the static aktID to
 * the first row of the list, and that is the row the delete button removes.
 */
package de.dalrivio.chickenscale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementActivity extends Activity {
    private ListView lvItems;
    private TextView txtCntA, txtAvgA, txtVarA, txtMinA, txtMaxA, txtDesc, txtFlock;
    private TextView edValue;
    private BluetoothAdapter mBluetoothAdapter = null;
    Cursor measurements = null;
    private BluetoothService mBlueService;
    /**
     * Public and static, so the value is shared by every instance and outlives this one. It holds
     * the _id of the first listed measurement, or 0.
     */
    public static long aktID = 0;
    private TextView tvInfo;
    private long testseries_id;
    private ScrollView mainScrollView;
    /**
     * stable is true only for a positive reading marked "S". save is true from a stored
     * measurement until the next non-stable reading. connect follows the status messages and any
     * non-empty reading.
     */
    boolean stable = false, save = false, connect = false;


    CountDownTimer cTimer = null;

    void startTimer() {
        cTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

            }
        };
        cTimer.start();
    }

    /**
     * The null check lets this run before startTimer has ever created a timer.
     */
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }


    private StringBuffer mOutStringBuffer;

    /**
     * An existing service is stopped first. The service is created only once per activity and is
     * reused after a stop. If Bluetooth is off, the enable request is started but this method does
     * not wait for its result.
     */
    void startConnection() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBlueService != null) mBlueService.stop();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }

        if (mBlueService == null) {
            mBlueService = new BluetoothService(this, new IncomingHandler());
            mOutStringBuffer = new StringBuffer("");
        }
        if (mBlueService.getState() == 0) mBlueService.start();

        // The preferences are reread on each call, so an address changed in the config screen is
        // used on the next Bluetooth button press.
        global.settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String macadd = global.settings.getString("MACADR", getString(R.string.nomac));
        try {
            // getRemoteDevice throws for a string that is not a valid Bluetooth MAC address. That
            // sends the user to the configuration screen instead of connecting.
            global.device = mBluetoothAdapter.getRemoteDevice(macadd);

        } catch (Exception ex) {
            startConfig();
            return;
        }
        if ((mBlueService == null) || (global.device == null)) {
            startConfig();
        } else {
            // The caption stays "disconnected" until IncomingHandler receives the connected
            // message.
            mBlueService.connect(global.device, true);
        }


    }

    /**
     * Only the extra "error" set to true is passed. This activity stays below the config screen,
     * so going back returns here.
     */
    public void startConfig() {
        Bundle conData = new Bundle();
        conData.putBoolean("error", true);
        Intent intent = new Intent(MeasurementActivity.this, ConfigActivity.class).putExtras(conData);
        startActivity(intent);
    }

    /**
     * Order matters: CreateObjects must bind the views and testseries_id must be read before
     * ShowData uses them. The launching intent must carry extras, or getExtras() returns null. A
     * missing key gives getLong 0.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measurement);
        getActionBar().hide();
        global.setContext(this);
        global.checkAndRequestPermissions();
        CreateObjects();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        testseries_id = getIntent().getExtras().getLong("testseries_id");
        ShowData();
        edValue.setText(getString(R.string.wait));
        edValue.setTextColor(Color.BLACK);
        SetCap(true);
        startConnection();
        mainScrollView.smoothScrollTo(0, 0);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }


    private void CreateObjects() {
        lvItems = findViewById(R.id.listviewmess);
        mainScrollView = findViewById(R.id.ScrollviewMess);
        tvInfo = findViewById(R.id.tvInfo);
        edValue = findViewById(R.id.edValue);
        txtCntA = findViewById(R.id.CntA);
        txtMinA = findViewById(R.id.MinA);
        txtMaxA = findViewById(R.id.MaxA);
        txtAvgA = findViewById(R.id.AvgA);
        txtVarA = findViewById(R.id.VarA);
        txtDesc = findViewById(R.id.txtDescM);
        txtFlock = findViewById(R.id.txtFlockM);


    }


    /**
     * Writes "app name - status" into tvInfo, in red while disconnected and in green once
     * connected.
     */
    public void SetCap(boolean disconnected) {
        String sta = "";
        if (disconnected) {
            tvInfo.setTextColor(Color.RED);
            sta = getString(R.string.discon);
        } else {
            tvInfo.setTextColor(Color.GREEN);
            sta = getString(R.string.con);
        }
        tvInfo.setText(String.format("%s - %s", getString(R.string.app_name), sta));
    }


    /**
     * The service is stopped whenever the activity leaves the screen. onCreate is the only place
     * that connects automatically, so the user reconnects with the Bluetooth button.
     */
    public void onStop() {
        super.onStop();
        if (mBlueService != null) mBlueService.stop();

    }


    public void btnCloseClick(View view) {

        finish();

    }


    public void btnBluetoothClick(View view) {
        startConnection();
    }


    /**
     * A JSONException is only printed, and the insert still runs with whatever fields were added.
     * Setting save afterwards keeps the handler from storing the same stable reading again.
     */
    public void SaveMeasurement(double weight) {
        JSONObject data = new JSONObject();

        try {
            data.put("testseries_id", testseries_id);
            data.put("value", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        global.dbHelper.insMeasurement(data);
        global.playSound(1);
        ShowData();
        save = true;
    }

    public void ShowData() {
        // The list's previous cursor is replaced here, so it is closed first.
        if (measurements != null) measurements.close();
        measurements = global.dbHelper.getMeasurementList(testseries_id);
        CursorAdapterMeasurement hAdapter = new CursorAdapterMeasurement(this, measurements);
        lvItems.setAdapter(hAdapter);
        // The list sits inside a ScrollView, so its height is set to fit all rows rather than
        // scrolling by itself.
        global.setListViewHeightBasedOnChildren(lvItems);
        // The adapter moves the shared cursor while it lays out the rows, so it goes back to the
        // newest row here.
        measurements.moveToFirst();
        Cursor test = global.dbHelper.getTestSeries(testseries_id);
        txtDesc.setText(String.format("%s: %s", getString(R.string.desc), test.getString(test.getColumnIndex("description"))));
        txtFlock.setText(String.format("%s: %s", getString(R.string.flock), test.getString(test.getColumnIndex("flock"))));
        test.close();
        // aktID stays 0 while the series has no measurement, so DataFound says "no data".
        aktID = 0;
        if (measurements.getCount() > 0) {
            // After moveToFirst, aktID is the _id of the first (newest) row. The delete button
            // removes exactly this row, and moves back to it for its dialog text.
            aktID = measurements.getInt(measurements.getColumnIndex("_id"));
            Cursor info = global.dbHelper.getStat(testseries_id);

            // getStat's columns are read by position: count, minimum, maximum, average, variance.
            // Each value except the count is shown with two decimals, for example 1234.5 becomes
            // "1234.50".
            txtCntA.setText(String.format("%d", info.getInt(0)));
            txtMinA.setText(String.format("%.2f", info.getFloat(1)));
            txtMaxA.setText(String.format("%.2f", info.getFloat(2)));
            txtAvgA.setText(String.format("%.2f", info.getFloat(3)));
            txtVarA.setText(String.format("%.2f", info.getFloat(4)));
            info.close();

        }
    }

    /**
     * Shows the "no data" dialog and returns false when aktID is 0. Any positive aktID returns
     * true with no dialog.
     */
    public Boolean DataFound() {
        // aktID is static, so its value outlives this activity instance. ShowData sets it to zero
        // when the shown series has no measurement.
        Boolean found = aktID > 0;
        if (aktID == 0) {
            global.ShowDialog(getString(R.string.error), getString(R.string.nodata), 2);
        }

        return found;
    }

    /**
     * The dialog shows the first row's number and value, for example "Nr:5 - 1234.5g". On "yes",
     * aktID is deleted and ShowData makes the following row the new first row and new aktID.
     */
    public void btnDelLastClick(View view) {
        if (DataFound()) {
            measurements.moveToFirst();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(global.getIcon(2));
            alert.setTitle(getString(R.string.confirm));
            alert.setMessage(String.format("%s \n %s:%s - %sg", getString(R.string.realydel),getString(R.string.nr), measurements.getString(measurements.getColumnIndex("number")), measurements.getString(measurements.getColumnIndex("value"))));
            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    global.dbHelper.delMeasurement(aktID);
                    ShowData();
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.create().show();

        }

    }

    /**
     * It is created on the UI thread in startConnection, so handleMessage runs on that thread and
     * can update the views directly.
     */
    private class IncomingHandler extends Handler {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            String mString = "";
            String firstchar = "";
            double weight = 0;
            // 3: connection lost, 2: connected, 1: reading received from the scale
            if (msg.what == 3) {
                SetCap(true);
                connect = false;
            }
            if (msg.what == 2) {
                SetCap(false);
                connect = true;
            }

            if (msg.what == 1) {


                // msg.obj is expected to be a String. Example: "S 1234.5" gives first character
                // "S" and weight 1234.5, so it shows in green and is saved unless save is already
                // set. "U 800" shows in red and clears save.
                mString = (String) msg.obj;
                if (mString != null) {
                    if (mString.length() > 0) {
                        connect = true;
                        // "S" marks a stable reading, "U" an unstable one
                        firstchar = mString.substring(0, 1).trim();
                        if (firstchar.equals("S") || firstchar.equals("U")) {
                            mString = mString.substring(1, mString.length()).trim();
                            try {
                                weight = Double.valueOf(mString);
                                edValue.setText(mString);
                            } catch (Exception e) {
                                // A number that cannot be parsed blanks the display, and weight 0
                                // then takes the unstable branch.
                                edValue.setText("");
                                weight=0;
                            }
                        }
                        // Negative readings are clamped to zero. A parse failure or a prefix other
                        // than S/U also leaves weight at 0, which falls to the unstable branch.
                        if (weight < 0) weight = 0;
                        stable = false;
                        if (weight > 0 && firstchar.equals("S")) stable = true;
                        if (stable) {
                            edValue.setTextColor(Color.GREEN);
                            edValue.setText(mString);
                            // Only the first stable reading is stored. SaveMeasurement sets save,
                            // and only a non-stable reading clears it, so the bird must leave the
                            // scale (or the reading must waver) before the next weight is
                            // recorded.
                            if (!save) SaveMeasurement(weight);
                        } else {
                            edValue.setTextColor(Color.RED);
                            save = false;
                        }
                    } else {
                        // An empty reading still counts as a live link, so the caption is set to
                        // connected.
                        SetCap(false);
                    }
                } else {
                    // A null payload on a reading message also sets the caption to connected.
                    SetCap(false);
                }
            }
        }
    }
}
