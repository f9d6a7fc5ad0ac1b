/* Stand-in for AChartEngine's BarChart: only its chart types, which GraphicalView draws as plain bars. */
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		DEFAULT
	}
}
