/* Stand-in for AChartEngine's XYSeries: a titled list of Y values. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	XYSeries(String title) {
		this.title = title;
	}

	void add(double value) {
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public double getY(int index) {
		return values.get(index);
	}
}
