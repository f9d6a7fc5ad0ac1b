/*
 * Stand-in for AChartEngine's GraphicalView: draws the chart's title and one bar per value
 * of the first series, in that series' colour, scaled to the renderer's Y-axis maximum.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * Only the title and the bars are drawn here, while the real chart also draws axes, labels,
	 * grid and legend from the renderer's settings.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float titleSize = renderer.getChartTitleTextSize();
		paint.setColor(0xFF000000);
		paint.setTextSize(titleSize);
		canvas.drawText(renderer.getChartTitle(), 0, titleSize, paint);

		XYSeries series = dataset.getSeriesAt(0);
		double max = renderer.getYAxisMax();
		if (series.getItemCount() == 0 || max <= 0) {
			return;
		}
		float top = titleSize * 2;
		float barWidth = (float) getWidth() / series.getItemCount();
		paint.setColor(renderer.getSeriesRendererAt(0).getColor());
		for (int i = 0; i < series.getItemCount(); i++) {
			float height = (float) (series.getY(i) / max * (getHeight() - top));
			canvas.drawRect(i * barWidth + 1, getHeight() - height, (i + 1) * barWidth - 1,
					getHeight(), paint);
		}
	}
}
