/*
 * Binds each cursor row into a measurement list row: newView inflates the row layout, and bindView
 * fills its three text fields from the "number", "timestamp" and "value" columns, styled at size
 * 20 in black.
 */
package de.dalrivio.chickenscale;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

// Adapter, der bei measurement in einer ListView die Zeilen des Cursors darstellt

public class CursorAdapterMeasurement extends CursorAdapter {

    public CursorAdapterMeasurement(Context context, Cursor cursor) {
        // Flags 0 enable neither auto-requery nor a content observer, so the list only changes
        // when the owner swaps in a new cursor.
        super(context,cursor,0);
    }

    @Override
    public View newView(Context context,Cursor cursor,ViewGroup parent) {

        // attachToRoot is false because the ListView adds the row itself, while passing parent
        // still applies the row root's layout params.
        return LayoutInflater.from(context).inflate(R.layout.listview_row_measurement,parent,false);

    } // newView

    @Override
    public void bindView(View view,Context context,Cursor cursor) {

        TextView Nr       = view.findViewById(R.id.Nr);
        TextView DateM    = view.findViewById(R.id.DateM);
        TextView Weight   = view.findViewById(R.id.Weight);

        // set text sizes
        Nr.setTextSize(20);
        DateM.setTextSize(20);
        Weight.setTextSize(20);

        int black = context.getResources().getColor(R.color.black);
        Nr.setTextColor(black);
        DateM.setTextColor(black);
        Weight.setTextColor(black);

        // extract properties from cursor
        Nr.setText(cursor.getString(cursor.getColumnIndex("number")));
        DateM.setText(cursor.getString(cursor.getColumnIndex("timestamp")));
        // The value is read as an integer and shown in grams, so 1520 is displayed as "1520 g".
        Weight.setText(String.format("%d g", cursor.getInt(cursor.getColumnIndex("value"))));

    } // bindView
}
