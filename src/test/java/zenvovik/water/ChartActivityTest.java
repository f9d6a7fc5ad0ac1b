/*
 * Robolectric tests for the chart screen, reached from the main screen's statistics menu or by
 * turning the phone. The first test stores cups through WaterDatabase and opens ChartActivity from
 * the Intent the main activity started. It then draws the chart view onto a Canvas and reads the
 * shadow's rectangles back as bar heights, one per day of the shown month. Next it moves one month
 * back with the arrow. The second test checks that each orientation change starts the other
 * activity.
 */
package zenvovik.water;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	/**
	 * Only the year and month of the given Calendar are used; dayOfMonth replaces its day.
	 */
	private static DateManager day(Calendar month, int dayOfMonth) {
		DateManager dm = new DateManager();
		dm.setDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
		return dm;
	}

	/** The heights of the bars the chart draws, one per day of the shown month. */
	private static float[] bars(ChartActivity chart) {
		// The chart drawing is taken to be the first child of the chart container.
		View view = ((LinearLayout) chart.findViewById(R.id.chart)).getChildAt(0);
		// The bitmap takes the view's laid-out size, so the activity must be set up and laid out
		// first. Bitmap.createBitmap rejects a width or height of zero.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Every rectangle the canvas records is read as a bar. Any other rectangle drawn would add
		// an entry and shift the day indexes.
		assertEquals("Cups per day", drawn.getDrawnTextEvent(0).text);
		float[] heights = new float[drawn.getRectPaintHistoryCount()];
		for (int i = 0; i < heights.length; i++) {
			heights[i] = drawn.getDrawnRect(i).bottom - drawn.getDrawnRect(i).top;
		}
		return heights;
	}

	private static String monthShown(ChartActivity chart) {
		return ((TextView) chart.findViewById(R.id.TextViewMonthDisplayed)).getText().toString();
	}

	@Test
	public void statisticsMenuShowsTheMonthsCupsAndMovesBetweenMonths() {
		Calendar now = Calendar.getInstance();
		Calendar last = Calendar.getInstance();
		// The day is set to 1 before a month is subtracted, so last is the first of the previous
		// month. day() and the expected title then read its year and month.
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		ActivityController<Water> water = Robolectric.buildActivity(Water.class).setup();
		WaterDatabase wdb = new WaterDatabase(water.get());
		// Days 1 to 3 get 3, 8 and 5 cups out of 8, and day 10 of last month gets 4 cups. These
		// fill bars 0 to 2 and one bar of the previous month.
		wdb.setCupsForDay(day(now, 1), 3, 8, false);
		wdb.setCupsForDay(day(now, 2), 8, 8, false);
		wdb.setCupsForDay(day(now, 3), 5, 8, false);
		wdb.setCupsForDay(day(last, 10), 4, 8, false);

		shadowOf(water.get()).clickMenuItem(R.id.statistics);
		Intent started = shadowOf(water.get()).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), started.getComponent().getClassName());
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(now.getTime()), monthShown(chart));
		float[] bars = bars(chart);
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), bars.length);
		assertTrue(bars[1] > 0);
		// Heights are proportional to cups. Day 2 has 8 cups, so day 1 with 3 cups must be 3/8 of
		// it, within 0.01.
		assertEquals(bars[1] * 3 / 8, bars[0], 0.01);
		assertEquals(bars[1] * 5 / 8, bars[2], 0.01);
		for (int i = 3; i < bars.length; i++) {
			assertEquals(0, bars[i], 0.01);
		}
		View forward = chart.findViewById(R.id.ButtonMonthForward);
		// On the current month the forward arrow is hidden, since it would lead into the future.
		assertEquals(View.INVISIBLE, forward.getVisibility());

		chart.findViewById(R.id.ButtonMonthBack).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(last.getTime()), monthShown(chart));
		bars = bars(chart);
		assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), bars.length);
		// Day 1 of last month has no stored cups, so its bar is flat. Only moving back is checked
		// here, and day 10's bar is not.
		assertEquals(0, bars[0], 0.01);
		assertEquals(View.VISIBLE, forward.getVisibility());
	}

	@Test
	public void turningThePhoneSwitchesBetweenCupsAndChart() {
		ActivityController<Water> water = Robolectric.buildActivity(Water.class).setup();
		// The current configuration is copied, so only the orientation differs in the change
		// passed to the controller.
		Configuration landscape = new Configuration(water.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		water.configurationChange(landscape);
		Intent started = shadowOf(water.get()).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<ChartActivity> chart = Robolectric.buildActivity(ChartActivity.class, started).setup();
		Configuration portrait = new Configuration(landscape);
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Turning back to portrait inside ChartActivity must start Water again.
		chart.configurationChange(portrait);
		assertEquals(Water.class.getName(),
				shadowOf(chart.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
