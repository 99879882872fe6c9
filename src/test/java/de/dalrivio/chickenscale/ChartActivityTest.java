/*
 * Stores flocks and series, opens the chart from the archive's statistics button and reads each
 * graph series back as text. One test checks the plotted averages, that reset keeps them and that
 * the snapshot is shared with a stream attached; the other checks that a chart with no measured
 * values reports no data and closes.
 */
package de.dalrivio.chickenscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	/** Opens the chart from the archive's statistics button, on series of the flocks' given weights. */
	private static ChartActivity chart(double[][]... flocks) throws Exception
	{
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Flock numbers start at 1 to match the ids of the flock rows inserted in this loop, and
		// each series is tied to its flock by that number.
		for (int flock = 1; flock <= flocks.length; flock++)
		{
			global.dbHelper.insMasterData(new JSONObject().put("table", "flocks").put("desc", "Herde " + flock));
			for (double[] weights : flocks[flock - 1])
			{
				long id = global.dbHelper.insTestSeries(new JSONObject().put("description", "Woche").put("flocks_id", flock));
				for (double weight : weights)
					global.dbHelper.insMeasurement(new JSONObject().put("testseries_id", id).put("value", weight));
			}
		}
		Ui.tap(main, R.string.archive);
		ArchiveActivity archive = Ui.open(main, ArchiveActivity.class).get();
		Ui.tap(archive, R.string.chart);
		return Ui.open(archive, ChartActivity.class).get();
	}

	private static List<String> lines(ChartActivity chart)
	{
		List<String> lines = new ArrayList<>();
		for (Series<?> series : ((GraphView) chart.findViewById(R.id.graph)).getSeries())
		{
			StringBuilder line = new StringBuilder(series.getTitle());
			// Points with x from 0 to 100 are read, which takes in every position used here.
			for (Iterator<? extends DataPointInterface> points = series.getValues(0, 100); points.hasNext(); )
			{
				DataPointInterface point = points.next();
				// String.format uses the default locale, which is why the expected values carry a
				// decimal comma.
				line.append(String.format(" %.0f:%.1f", point.getX(), point.getY()));
			}
			lines.add(line.toString());
		}
		return lines;
	}

	@Test
	public void drawsOneLineOfSeriesAveragesPerFlockAndSharesSnapshot() throws Exception
	{
		ChartActivity chart = chart(new double[][] {{1000, 1200}, {1500}}, new double[][] {{800}, {900, 1000}});
		// Each point is one series' average at its position in the flock: Herde 1 has (1000 +
		// 1200) / 2 = 1100, then 1500; Herde 2 has 800, then (900 + 1000) / 2 = 950.
		List<String> expected = List.of("Herde 1 1:1100,0 2:1500,0", "Herde 2 1:800,0 2:950,0");
		assertEquals(expected, lines(chart));
		Ui.tap(chart, R.string.reset);
		assertEquals(expected, lines(chart));

		Ui.tap(chart, R.string.snapshot);
		Intent chooser = shadowOf(chart).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void withoutMeasuredValuesSaysNoDataAndCloses() throws Exception
	{
		// One flock whose single series has no weighings.
		ChartActivity chart = chart(new double[][] {{}});
		assertEquals("Keine Daten vorhanden", Ui.message());
		assertTrue(chart.isFinishing());
	}
}
