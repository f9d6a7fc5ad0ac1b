/* Stand-in for AChartEngine's ChartFactory (no registry here serves AChartEngine). */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds a bar chart view ignoring its type, unlike AChartEngine.
 */
public class ChartFactory {

	public static GraphicalView getBarChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer);
	}
}
