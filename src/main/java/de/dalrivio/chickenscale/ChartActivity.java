/*
 * Draws one line per flock matching global.search, plotting each flock's average-weight rows
 * against week numbers 1, 2, 3 and so on. LoadChart reads the flock list, loads each flock's rows
 * into the curTestStat field, and AddSeries walks that field to build a randomly coloured series,
 * so the field is how the two methods share the current cursor. CreateChart must run first so axes
 * and legend are set before series are added. With no flocks the screen shows an error and closes.
 */
package de.dalrivio.chickenscale;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.util.Random;

public class ChartActivity extends Activity
{
	private GraphView graph;

	private Cursor curFlocks = null;
	/**
	 * Must point at the first stat row of a flock when AddSeries runs; LoadChart closes it right
	 * after.
	 */
	private Cursor curTestStat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		global.setContext(this);
		CreateChart();
		LoadChart();
	}

	// ------------------------------------------------------
	public void CreateChart()
	{
		graph = findViewById(R.id.graph);
		// Manual bounds let LoadChart set the right edge and the top after all series are added.
		// Both axes start at 0.
		graph.getViewport().setXAxisBoundsManual(true);
		graph.getViewport().setYAxisBoundsManual(true);

		final GridLabelRenderer glr = graph.getGridLabelRenderer();
		glr.setHorizontalAxisTitle(getString(R.string.week));
		glr.setHorizontalAxisTitleTextSize(30f);
		glr.setVerticalAxisTitle(getString(R.string.weight));
		glr.setVerticalAxisTitleTextSize(30f);

		graph.getLegendRenderer().setVisible(true);
		graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
		graph.getLegendRenderer().setTextSize(30f);

		graph.getViewport().setScrollable(true); // enables horizontal scrolling
		graph.getViewport().setScrollableY(true); // enables vertical scrolling
		graph.getViewport().setScalable(true); // enables horizontal zooming and scrolling
		graph.getViewport().setScalableY(true); // enables vertical zooming and scrolling

		graph.getViewport().setMinX(0);
		graph.getViewport().setMinY(0);
	}

	// ------------------------------------------------------
	public void LoadChart()
	{
		// Clearing first keeps a reset from drawing every line twice.
		graph.removeAllSeries();
		curFlocks = global.dbHelper.getFlocks(global.search);
		if (curFlocks.getCount() > 0)
		{
			while (!curFlocks.isAfterLast())
			{
				curTestStat = global.dbHelper.getStatChart(global.search,
						curFlocks.getInt(curFlocks.getColumnIndex("flockid")));
				// Flocks without stat rows get no line.
				if (curTestStat.getCount() > 0)
					graph.addSeries(AddSeries());
				curTestStat.close();
				curFlocks.moveToNext();
			}
			// getMaxX(true) is the largest x over all series, so one week of space is added on the
			// right: a longest series of 5 rows ends at week 5 and the axis at 6.
			graph.getViewport().setMaxX(graph.getViewport().getMaxX(true) + 1);
			// The top becomes data maximum plus data minimum, e.g. averages from 800 to 2400 give
			// a top of 3200.
			graph.getViewport().setMaxY(graph.getViewport().getMaxY(true) + graph.getViewport().getMinY(true));
		} else
		{
			global.ShowDialog(getString(R.string.error), getString(R.string.nodata), 2);
			finish();
		}
		curFlocks.close();
	}

	// ------------------------------------------------------
	public LineGraphSeries<DataPoint> AddSeries()
	{
		LineGraphSeries<DataPoint> line = new LineGraphSeries<DataPoint>();
		// A new random colour is picked on each call, so every reload repaints the lines
		// differently.
		Random random = new Random();
		int col_r = random.nextInt(256);
		int col_g = random.nextInt(256);
		int col_b = random.nextInt(256);
		int col = Color.argb(255, col_r, col_g, col_b);

		// x is the row's position counted from 1, not a value read from the data.
		int week = 1;
		float value = 0;
		// The legend title comes from the first row of the flock.
		String flock = curTestStat.getString(curTestStat.getColumnIndex("flock"));
		while (!curTestStat.isAfterLast())
		{
			value = curTestStat.getFloat(curTestStat.getColumnIndex("avg"));
			DataPoint punkt = new DataPoint(week, value);
			week++;
			// maxDataPoints equals the row count, so no point is dropped; silent mode skips a
			// redraw for each point.
			line.appendData(punkt, false, curTestStat.getCount(), true);
			curTestStat.moveToNext();
		}
		line.setTitle(flock);
		line.setColor(col);
		line.setDrawDataPoints(true);
		line.setDataPointsRadius(10);
		line.setThickness(8);
		line.setOnDataPointTapListener(new OnDataPointTapListener()
		{
			public void onTap(Series series, DataPointInterface dataPoint)
			{
				// Tapping a point shows its coordinates in a short toast.
				Toast.makeText(global.aktContext, "Series1: On Data Point clicked: " + dataPoint, Toast.LENGTH_SHORT).show();
			}
		});

		return line;
	}

	// ------------------------------------------------------
	public void btnSnapClick(View view)
	{
		// Captures the graph as an image and offers it through a share dialog.
		graph.takeSnapshotAndShare(this, "exampleGraph", "GraphViewSnapshot");
	}

	// ------------------------------------------------------
	public void btnResetClick(View view)
	{
		// Reloads from the database, which also resets the axis bounds and picks new colours.
		LoadChart();
	}
}
// ------------------------------------------------------
