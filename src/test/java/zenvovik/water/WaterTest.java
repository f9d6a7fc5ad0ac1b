/*
 * Robolectric tests of the main screen: the cup grid, the date arrows and picker, the time picker
 * on long press, applause, the extra cup, snooze, and the help, about and changelog dialogs. start
 * keeps the ActivityController in a field, so reopen can run the old activity to destroy before
 * building a new one, and recreate can imitate a restore. Cup states are read by building each
 * item view from the adapter and comparing drawable resource ids. Stored data is checked through
 * WaterDatabase and the preferences named Water.WATER_PREFERENCES.
 */
package zenvovik.water;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaterTest {

	/**
	 * Set by each start call; reopen and the restore test act on the activity it holds.
	 */
	private ActivityController<Water> controller;

	private Water start() {
		controller = Robolectric.buildActivity(Water.class).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private Water reopen() {
		// Ends the old activity's lifecycle before a new one is built, so whatever it saves on
		// pause, stop or destroy is written first.
		controller.pause().stop().destroy();
		return start();
	}

	/** Keeps a test that compares times with the clock from running across a minute's end. */
	private static void awayFromMinuteEnd() throws InterruptedException {
		// Waits while the second is past 55, so the test has at least five seconds in the same
		// minute as the time string it expects.
		while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(500);
		}
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Water.WATER_PREFERENCES, 0);
	}

	private static GridView grid(Water water) {
		return (GridView) water.findViewById(R.id.GridView01);
	}

	private static void clickCup(Water water, int position) {
		grid(water).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	/** What cup i shows: "full" or "empty", then the time under it. */
	private static String cup(Water water, int i) {
		// Builds the item view from the adapter instead of taking a grid child, so any position
		// can be read whether or not it is laid out.
		View v = grid(water).getAdapter().getView(i, null, grid(water));
		ImageView image = (ImageView) v.findViewById(R.id.icon_image);
		boolean full = shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.glass_grey_full;
		return (full ? "full " : "empty ") + ((TextView) v.findViewById(R.id.icon_text)).getText();
	}

	private static TimePickerDialog longPressCup(Water water, int position) {
		// Calls the grid's long-click listener directly, with no item view.
		grid(water).getOnItemLongClickListener().onItemLongClick(grid(water), null, position, 0);
		ShadowLooper.idleMainLooper();
		return (TimePickerDialog) ShadowDialog.getLatestDialog();
	}

	private static DatePickerDialog clickDate(Water water) {
		water.findViewById(R.id.TextViewDateDisplayed).performClick();
		ShadowLooper.idleMainLooper();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a picker's OK and lets the app handle it. */
	private static void ok(AlertDialog picker) {
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Water water, int id) {
		return ((TextView) water.findViewById(id)).getText().toString();
	}

	private static String format(Calendar cal, String pattern) {
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}

	/**
	 * Steps back one day per loop, so 0 gives today and 1 gives yesterday.
	 */
	private static DateManager daysAgo(int days) {
		DateManager dm = new DateManager();
		for (int i = 0; i < days; i++) {
			dm.setPreviousDay();
		}
		return dm;
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTodayWithEightEmptyCupsAndHelpOnFirstRun() {
		Water water = start();

		// With no stored settings the date shows in the MM/dd/yyyy format.
		assertEquals(format(Calendar.getInstance(), "MM/dd/yyyy"), text(water, R.id.TextViewDateDisplayed));
		assertEquals(8, grid(water).getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals("empty ", cup(water, i));
		}
		assertEquals("Last cup: ", text(water, R.id.Lastcup));
		// The first run shows the help dialog, and key_version is stored as 161.
		assertTrue(dialogText(R.id.HelpText).contains("reminds you to drink water"));
		assertEquals(161, prefs().getInt("key_version", -1));
		assertTrue(prefs().getLong("nextAlarm", 0) > System.currentTimeMillis());

		// With an alarm stored an hour ahead, reopening shows it in a toast as hh:mm a.
		long nextAlarm = System.currentTimeMillis() + 3600 * 1000;
		prefs().edit().putLong("nextAlarm", nextAlarm).commit();
		reopen();
		assertEquals("Next reminder at: " + new SimpleDateFormat("hh:mm a").format(new Date(nextAlarm)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clickingCupsStoresThemAndTheirTimes() throws InterruptedException {
		awayFromMinuteEnd();
		Water water = start();
		// Read before the clicks. awayFromMinuteEnd keeps the clicks in the same minute, so the
		// 12-hour times match.
		String now = DateManager.getTimeAsStringInCurrentFormat(Calendar.getInstance(), false);

		clickCup(water, 0);
		clickCup(water, 1);

		assertEquals("full " + now, cup(water, 0));
		assertEquals("full " + now, cup(water, 1));
		WaterDatabase wdb = new WaterDatabase(water);
		assertEquals(2, wdb.getDrankedCupsForDay(new DateManager()).getCupDrunk());
		assertEquals(2, wdb.getDrinkingTimesForDay(new DateManager()).size());
		assertEquals("Last cup: " + format(Calendar.getInstance(), "MM/dd/yyyy,  h:mm a"),
				text(water, R.id.Lastcup));

		// Clicking a full cup empties it, and both the count and the stored times drop to 1.
		clickCup(water, 1);
		assertEquals("empty ", cup(water, 1));
		assertEquals(1, wdb.getDrankedCupsForDay(new DateManager()).getCupDrunk());
		assertEquals(1, wdb.getDrinkingTimesForDay(new DateManager()).size());

		// After reopening, the first cup keeps its time and the second stays empty, so both were
		// stored.
		water = reopen();
		assertEquals("full " + now, cup(water, 0));
		assertEquals("empty ", cup(water, 1));
	}

	@Test
	public void fillingTheLastCupPlaysApplauseOnlyWhenItIsOn() {
		// Registers the applause resource so the shadow player accepts it as a data source. The
		// create listener collects every player the app makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://zenvovik.water/"
				+ R.raw.applause), new ShadowMediaPlayer.MediaInfo());
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		prefs().edit().putBoolean("applausePref", false).commit();
		Water water = start();
		for (int i = 0; i < 8; i++) {
			clickCup(water, i);
		}
		// With applause off, filling all 8 cups creates no player.
		assertTrue(players.isEmpty());

		// The last cup is emptied, applause is turned on and the cup filled again, so exactly one
		// player is created and started.
		clickCup(water, 7);
		prefs().edit().putBoolean("applausePref", true).commit();
		clickCup(water, 7);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void longPressSetsAndReplacesACupsTime() throws InterruptedException {
		awayFromMinuteEnd();
		// The 24-hour setting makes the picker open in 24-hour mode and cup times show as HH:mm.
		prefs().edit().putBoolean("24HourClockPref", true).commit();
		Water water = start();
		Calendar now = Calendar.getInstance();

		TimePickerDialog picker = longPressCup(water, 2);
		ShadowTimePickerDialog shadowPicker = Shadow.extract(picker);
		assertTrue(shadowPicker.getIs24HourView());
		// An empty cup's picker opens at the current hour.
		assertEquals(now.get(Calendar.HOUR_OF_DAY), shadowPicker.getHourOfDay());
		picker.updateTime(7, 15);
		ok(picker);

		WaterDatabase wdb = new WaterDatabase(water);
		// The picked time is stored as an HH:mm string and shown under the third cup.
		assertEquals(Arrays.asList("07:15"), wdb.getDrinkingTimesForDay(new DateManager()));
		assertEquals("full 07:15", cup(water, 2));

		picker = longPressCup(water, 2);
		shadowPicker = Shadow.extract(picker);
		// A second long press opens the picker at the cup's stored time, 7:15.
		assertEquals(7, shadowPicker.getHourOfDay());
		assertEquals(15, shadowPicker.getMinute());
		picker.updateTime(8, 30);
		ok(picker);

		assertEquals(Arrays.asList("08:30"), wdb.getDrinkingTimesForDay(new DateManager()));
		assertEquals("full 08:30", cup(water, 2));
		// Replacing the time keeps one cup with the new time, not two.
		assertEquals(1, wdb.getDrankedCupsForDay(new DateManager()).getCupDrunk());
	}

	@Test
	public void arrowsAndDatePickerMoveBetweenDays() {
		Water water = start();
		WaterDatabase wdb = new WaterDatabase(water);
		// Yesterday gets 3 of 8 cups, so its first three cups show full with no times.
		wdb.setCupsForDay(daysAgo(1), 3, 8, false);
		View forward = water.findViewById(R.id.ButtonDateForward);
		// On today the forward arrow is hidden; after going back a day it shows.
		assertEquals(View.INVISIBLE, forward.getVisibility());

		water.findViewById(R.id.ButtonDateBack).performClick();
		assertEquals(daysAgo(1).getDateAsStringInCurrentFormat("MM/dd/yyyy"), text(water, R.id.TextViewDateDisplayed));
		assertEquals("full ", cup(water, 2));
		assertEquals("empty ", cup(water, 3));
		assertEquals(View.VISIBLE, forward.getVisibility());
		// A click on yesterday's fourth cup raises yesterday to 4 and leaves today with no record,
		// which reads as null.
		clickCup(water, 3);
		assertEquals(4, wdb.getDrankedCupsForDay(daysAgo(1)).getCupDrunk());
		assertNull(wdb.getDrankedCupsForDay(new DateManager()));

		forward.performClick();
		assertEquals(format(Calendar.getInstance(), "MM/dd/yyyy"), text(water, R.id.TextViewDateDisplayed));
		assertEquals(View.INVISIBLE, forward.getVisibility());

		Calendar past = daysAgo(5).getDate();
		DatePickerDialog picker = clickDate(water);
		ShadowDatePickerDialog shadowPicker = Shadow.extract(picker);
		// The date picker opens on the shown day, today.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), shadowPicker.getDayOfMonth());
		// Picking a day five days back moves the screen to that day.
		picker.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
		ok(picker);
		assertEquals(format(past, "MM/dd/yyyy"), text(water, R.id.TextViewDateDisplayed));

		// Picking tomorrow shows the no_future_data message and leaves the screen on today.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		picker = clickDate(water);
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		ok(picker);
		assertEquals(water.getString(R.string.no_future_data),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(format(Calendar.getInstance(), "MM/dd/yyyy"), text(water, R.id.TextViewDateDisplayed));
	}

	@Test
	public void pickersComeBackWhenTheScreenIsRestored() {
		prefs().edit().putBoolean("24HourClockPref", true).commit();
		Dialog old = clickDate(start());
		// Recreating the activity must bring back a new, showing date picker that the fragment
		// builds again from its arguments.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(date != old && date.isShowing());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), date.getDatePicker().getDayOfMonth());

		// The time picker is opened on the recreated activity, since the first one was destroyed.
		old = longPressCup(controller.get(), 0);
		controller.recreate();
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(time != old && time.isShowing());
		// The rebuilt time picker still opens at the current hour, taken from its stored
		// arguments.
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), ((ShadowTimePickerDialog) Shadow.extract(time)).getHourOfDay());
	}

	@Test
	public void plusCupAddsACupThatSurvivesReopening() {
		Water water = start();
		// The plus_cup menu item adds a ninth cup to today's grid.
		shadowOf(water).clickMenuItem(R.id.plus_cup);
		assertEquals(9, grid(water).getAdapter().getCount());

		// Zero cups drunk are stored for today with the two-argument call, and the ninth cup is
		// still there after reopening.
		new WaterDatabase(water).setCupsForDay(new DateManager(), 0);
		water = reopen();
		assertEquals(9, grid(water).getAdapter().getCount());
	}

	@Test
	public void snoozeSetsTheNextAlarmAndGreysUntilTheNextReminder() {
		// With both hour settings at 0, the snooze alarm is expected exactly five minutes ahead.
		prefs().edit().putString("startHourPref", "0").putString("endHourPref", "0").commit();
		Water water = start();
		ImageView snooze = (ImageView) water.findViewById(R.id.snooze_button);

		long before = System.currentTimeMillis();
		snooze.performClick();
		// Five minutes is 300,000 ms. before is read before the click, so the stored time must
		// fall within a second after before plus five minutes.
		long expected = before + 5 * 60 * 1000;
		long nextAlarm = prefs().getLong("nextAlarm", 0);
		assertTrue(nextAlarm >= expected && nextAlarm < expected + 1000);
		assertEquals(nextAlarm, shadowOf(water.getSystemService(android.app.AlarmManager.class))
				.getNextScheduledAlarm().triggerAtTime);
		// After a snooze the button is disabled and shows the grey image.
		assertFalse(snooze.isEnabled());
		assertEquals(R.drawable.snooze_gray, shadowOf(snooze.getDrawable()).getCreatedFromResId());

		// The broadcast WaterService sends with a reminder enables the button again and restores
		// its normal image.
		water.sendBroadcast(new Intent(WaterService.NOTIFICATION_TO_WATER_ACTIVITY));
		ShadowLooper.idleMainLooper();
		assertTrue(snooze.isEnabled());
		assertEquals(R.drawable.snooze, shadowOf(snooze.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void menuShowsHelpAndAboutAndANewVersionShowsTheChangelogOnce() {
		Water water = start();
		shadowOf(water).clickMenuItem(R.id.about);
		// The about dialog names version 1.6.1, and the help menu shows the help text.
		assertTrue(dialogText(R.id.AboutText).contains("Drinking Water version 1.6.1"));
		shadowOf(water).clickMenuItem(R.id.help);
		assertTrue(dialogText(R.id.HelpText).contains("reminds you to drink water"));

		// A stored version of 150 is older, so reopening shows the changelog and stores 161.
		prefs().edit().putInt("key_version", 150).commit();
		reopen();
		assertTrue(dialogText(R.id.HelpText).contains("Version 1.6.1:"));
		assertEquals(161, prefs().getInt("key_version", -1));
		// Clears the recorded dialogs, so a null after reopening proves the changelog is not shown
		// a second time.
		ShadowAlertDialog.reset();
		reopen();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
