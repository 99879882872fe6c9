package de.dalrivio.chickenscale;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Row adapter for master data lists. The cursor must have "_id", "description" and "comment";
 * "race", "origin" and "hatchdate" are optional.
 */
public class CursorAdapterMasterData extends CursorAdapter
{
	public CursorAdapterMasterData(Context context, Cursor cursor)
	{
		// Flags 0 register no content observer and no auto-requery, so the list changes only when
		// a new cursor is set.
		super(context, cursor, 0);
	}

	// The newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return LayoutInflater.from(context).inflate(R.layout.listview_row_master_data, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView tvNo = view.findViewById(R.id.No);
		TextView tvDesc = view.findViewById(R.id.Desc);
		TextView tvCom = view.findViewById(R.id.Com);
		TextView tvRace = view.findViewById(R.id.Race);
		TextView tvOrigin = view.findViewById(R.id.Origin);
		TextView tvHatchdate = view.findViewById(R.id.Hatchdate);

		tvNo.setTextSize(20);
		tvDesc.setTextSize(20);
		tvCom.setTextSize(20);
		tvRace.setTextSize(20);
		tvOrigin.setTextSize(20);
		tvHatchdate.setTextSize(20);

		// resolve the color resource to an actual color value
		int black = context.getResources().getColor(R.color.black);
		tvNo.setTextColor(black);
		tvDesc.setTextColor(black);
		tvCom.setTextColor(black);
		tvRace.setTextColor(black);
		tvOrigin.setTextColor(black);
		tvHatchdate.setTextColor(black);

		String no = cursor.getString(cursor.getColumnIndex("_id"));
		String desc = cursor.getString(cursor.getColumnIndex("description"));
		String com = cursor.getString(cursor.getColumnIndex("comment"));

		// Populate fields with extracted properties
		tvNo.setText(no);
		tvDesc.setText(desc);
		tvCom.setText(com);
		
		// The list reuses row views, so visibility is set again on every bind rather than carried
		// over from an earlier one.
		tvRace.setVisibility(View.VISIBLE);
		tvOrigin.setVisibility(View.VISIBLE);
		tvHatchdate.setVisibility(View.VISIBLE);
		
		try
		{
			// A missing column gives index -1, and getString then throws, which hides the view. A
			// present column holding NULL stays visible and empty.
			String race = cursor.getString(cursor.getColumnIndex("race"));
			tvRace.setText(race);
		} catch (Exception e)
		{
			tvRace.setVisibility(View.GONE);
		}
		
		try
		{
			String origin = cursor.getString(cursor.getColumnIndex("origin"));
			tvOrigin.setText(origin);
		} catch (Exception e)
		{
			tvOrigin.setVisibility(View.GONE);
		}

		try
		{
			String hatchdate = cursor.getString(cursor.getColumnIndex("hatchdate"));
			tvHatchdate.setText(hatchdate);
		} catch (Exception e)
		{
			tvHatchdate.setVisibility(View.GONE);
		}
	}
}
