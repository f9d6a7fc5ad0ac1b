/*
 * Shows a bar chart of cups drunk per day for one month, with buttons that step the month back or
 * forward. Both buttons shift the shared dateManager and then call updateDisplay. updateDisplay
 * refreshes the label and forward button, asks wdb for that month's rows, pads them to one bar per
 * calendar day, and replaces the chart view. onCreate draws nothing; the first chart appears in
 * onResume. Turning the device to portrait starts the Water activity.
 */
package zenvovik.water;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartActivity extends Activity {
	ViewFlipper flipper;

	LinearLayout chartLayout;
	private GraphicalView mChartView;
	/**
	 * Holds the month being shown; the buttons, the database query and the day count in
	 * getBarDataset all read it.
	 */
	private DateManager dateManager = new DateManager();;

	TextView monthView;

	WaterDatabase wdb = new WaterDatabase(this);
	ImageButton monthBackButton;
	ImageButton monthForwardButton;

	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so index 2 gives "March".
	 */
	String[] monthName = {

	"January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };
	static final int CHART_FONT_SIZE = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_layout);

		// Obtain the shared Tracker instance.
		DrinkingWaterApp application = (DrinkingWaterApp) getApplication();
		// The returned tracker is not kept here.
		application.getTracker(DrinkingWaterApp.TrackerName.APP_TRACKER);

		monthView = (TextView) findViewById(R.id.TextViewMonthDisplayed);

		monthBackButton = (ImageButton) findViewById(R.id.ButtonMonthBack);
		monthBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dateManager.setPreviousMonth();
				updateDisplay();
			}
		});

		monthForwardButton = (ImageButton) findViewById(R.id.ButtonMonthForward);
		monthForwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dateManager.setNextMonth();
				updateDisplay();
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Intent intent = new Intent(getApplicationContext(), Water.class);
			startActivity(intent);
		}
	}

	private void updateDisplay() {
		validateCurrentMonth();
		DayCupsArrays dca = wdb.getDrankedCupsForCurrentMonth(dateManager);

		// The chart is rebuilt from scratch on every update rather than refreshed in place;
		// chartLayout is looked up only on the first pass and reused afterwards.
		if (mChartView == null) {
			chartLayout = (LinearLayout) findViewById(R.id.chart);

			mChartView = ChartFactory.getBarChartView(this,
					getBarDataset(dca), getBarRenderer(dca.getMaxCupsTarget()),
					BarChart.Type.DEFAULT);
			chartLayout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// The old view is removed first so the layout never holds two charts at once.
			chartLayout.removeView(mChartView);
			mChartView = ChartFactory.getBarChartView(this,
					getBarDataset(dca), getBarRenderer(dca.getMaxCupsTarget()),
					BarChart.Type.DEFAULT);
			chartLayout.addView(mChartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

	}

	private void validateCurrentMonth() {
		
		monthView.setText(monthName[dateManager.getDate().get(Calendar.MONTH)]
				+ " " + dateManager.getDate().get(Calendar.YEAR));
		
		// Disable forward button if the displayed month is the current month
		Calendar c = dateManager.getDate();
		Calendar now = Calendar.getInstance();
		// The forward button is hidden and disabled while the current month is shown, so the
		// buttons cannot move to a future month.
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
			monthForwardButton.setVisibility(View.INVISIBLE);
			monthForwardButton.setEnabled(false);
		} else {
			monthForwardButton.setVisibility(View.VISIBLE);
			monthForwardButton.setEnabled(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so the chart picks up any data
		// added elsewhere.
		updateDisplay();
	}

	public XYMultipleSeriesRenderer getBarRenderer(double maxCups) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(0xFF4E72DC);

		renderer.setAxesColor(Color.WHITE);
		renderer.setLabelsColor(Color.WHITE);

		renderer.addSeriesRenderer(r);

		renderer.setChartTitle("Cups per day");
		// The top of the Y axis is the largest daily target found in the month's rows.
		renderer.setYAxisMax(maxCups);
		renderer.setShowGrid(true);
		renderer.setXLabels(10);
		renderer.setYLabels(10);

		renderer.setAxisTitleTextSize(CHART_FONT_SIZE);
		renderer.setLabelsTextSize(CHART_FONT_SIZE);
		renderer.setLegendTextSize(CHART_FONT_SIZE);
		renderer.setChartTitleTextSize(CHART_FONT_SIZE);

		return renderer;
	}

	private XYMultipleSeriesDataset getBarDataset(DayCupsArrays dca) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// Merges the sparse rows into one bar per day, assuming days are in ascending order. With
		// days {2,5}, cups {3,7} and 30 days, the bars are 0,3,0,0,7,0 and then zeros. Unfilled
		// trailing slots hold 0, which never equals a day of 1 or more, so they are skipped.
		int nr = dateManager.getNumOfDaysForCurrentMonth();
		int[] days = dca.getDays();
		int[] cups = dca.getCups();

		CategorySeries series = new CategorySeries("# Cups");

		int k = 0;
		for (int i = 1; i <= nr; i++) {
			if (k < days.length && days[k] == i) {
				series.add(cups[k]);
				k++;
			} else {
				series.add(0);
			}
		}

		dataset.addSeries(series.toXYSeries());

		return dataset;
	}

}
