/*
 * Binds each cursor row into a test-series list row: newView inflates the row layout, and bindView
 * fills six text fields from the "_id", "date", "flock", "description", "farm" and "operator"
 * columns, each at size 20 in black. Every row is restyled on each bind, so recycled views need no
 * reset.
 */
package de.dalrivio.chickenscale;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

// Adapter, der bei Testreiheauswahl in einer ListView die Zeilen des Cursors darstellt

public class CursorAdapterTestSeries extends CursorAdapter {

    public CursorAdapterTestSeries(Context context, Cursor cursor) {
        // Flags 0 enable neither auto-requery nor a content observer, so new data appears only
        // when the owner swaps the cursor.
        super(context,cursor,0);
    }

    @Override
    public View newView(Context context,Cursor cursor,ViewGroup parent) {

        // The view is not attached here; the ListView adds the row after bindView fills it.
        return LayoutInflater.from(context).inflate(R.layout.listview_row_testseries,parent,false);

    } // newView

    @Override
    public void bindView(View view,Context context,Cursor cursor) {

        TextView NoT   = view.findViewById(R.id.NoT);
        TextView Date  = view.findViewById(R.id.Date);
        TextView Flock = view.findViewById(R.id.Flock);
        // The description field uses the view id DescT rather than a plain Desc id.
        TextView Desc  = view.findViewById(R.id.DescT);
        TextView Farm  = view.findViewById(R.id.Farm);
        TextView Operator  = view.findViewById(R.id.Operator);

        // set text sizes
        NoT.setTextSize(20);
        Date.setTextSize(20);
        Flock.setTextSize(20);
        Desc.setTextSize(20);
        Farm.setTextSize(20);
        Operator.setTextSize(20);

        int black = context.getResources().getColor(R.color.black);
        NoT.setTextColor(black);
        Date.setTextColor(black);
        Flock.setTextColor(black);
        Desc.setTextColor(black);
        Farm.setTextColor(black);
        Operator.setTextColor(black);

        // extract properties from cursor
        NoT.setText(cursor.getString(cursor.getColumnIndex("_id")));
        // Each column is read as a string, so the cursor must contain all six names exactly; a
        // misspelled name makes getColumnIndex return -1.
        Date.setText(cursor.getString(cursor.getColumnIndex("date")));
        Flock.setText(cursor.getString(cursor.getColumnIndex("flock")));
        Desc.setText(cursor.getString(cursor.getColumnIndex("description")));
        Farm.setText(cursor.getString(cursor.getColumnIndex("farm")));
        Operator.setText(cursor.getString(cursor.getColumnIndex("operator")));

    } // bindView
}
