/*
 * Tests the settings screen that the main menu opens. It checks that every key exists with its
 * default, that choosing a new cup count asks to restart and restarts with that many cups, that
 * the notifications switch cancels and reschedules reminders, and that the 24-hour switch swaps
 * the hour lists. The default time zone is saved when the test instance is created and restored
 * after each test, because ReminderTest.clockAt replaces it.
 */
package zenvovik.water;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.GridView;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private Preferences settings;
	/**
	 * Captured per test instance, before any clockAt call changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void openSettingsFromTheMenu() {
		Water water = Robolectric.buildActivity(Water.class).setup().get();
		shadowOf(water).clickMenuItem(R.id.settings);
		Intent started = shadowOf(water).getNextStartedActivity();
		settings = Robolectric.buildActivity(Preferences.class, started).setup().get();
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void settingsShowEveryKeyWithTheCodesDefaults() {
		// The screen must read and write the same preferences file the rest of the app uses.
		assertEquals("water_preferences", settings.getPreferenceManager().getSharedPreferencesName());
		// Every listed key must be on the screen; a missing one fails with its key as the message.
		for (String key : Arrays.asList("numOfCupsPref", "startHourPref", "endHourPref", "startOnBootPref",
				"notificationsOnPref", "snoozeTimeMinPref", "soundOnPref", "customSoundOnPref",
				"notificationSoundPref", "vibrationOnPref", "cupsNumberPref", "applausePref",
				"24HourClockPref", "dateFormatPref")) {
			assertNotNull(key, settings.findPreference(key));
		}
		ListPreference cups = (ListPreference) settings.findPreference("numOfCupsPref");
		assertEquals("8", cups.getValue());
		// The cup count choices run from "4" as the first entry to "16" as the last, with "8"
		// chosen by default.
		assertEquals("4", cups.getEntryValues()[0]);
		assertEquals("16", cups.getEntryValues()[cups.getEntryValues().length - 1]);
		assertEquals("8", ((ListPreference) settings.findPreference("startHourPref")).getValue());
		assertEquals("22", ((ListPreference) settings.findPreference("endHourPref")).getValue());
		assertEquals("5", ((ListPreference) settings.findPreference("snoozeTimeMinPref")).getValue());
		assertEquals("MM/dd/yyyy", ((ListPreference) settings.findPreference("dateFormatPref")).getValue());
	}

	@Test
	public void choosingTenCupsAsksToRestartWithTenCups() {
		((ListPreference) settings.findPreference("numOfCupsPref")).setValue("10");
		// Lets the value change be handled, after which the restart question must be the latest
		// dialog.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.restart), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Answering yes starts Water again and finishes the settings screen.
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(Water.class.getName(), restart.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		Water water = Robolectric.buildActivity(Water.class, restart).setup().get();
		// The restarted main screen builds its grid with the 10 cups just chosen.
		assertEquals(10, ((GridView) water.findViewById(R.id.GridView01)).getAdapter().getCount());
	}

	@Test
	public void notificationsSwitchStopsAndStartsReminders() {
		// With the clock at 12:30 inside the default hours, turning reminders on schedules a
		// future alarm instead of one moved to the next morning.
		ReminderTest.clockAt(12);
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// A posted reminder lets the test see that switching notifications off cancels it.
		nm.notify(WaterService.DRINK_WATER_ID, new Notification());
		// Clears the alarm time stored when Water started, so after switching off the key reads 0
		// unless the app writes a nonzero value.
		settings.getSharedPreferences(Water.WATER_PREFERENCES, 0).edit().remove("nextAlarm").commit();

		((CheckBoxPreference) settings.findPreference("notificationsOnPref")).setChecked(false);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(nm).getNotification(WaterService.DRINK_WATER_ID));
		assertEquals(0, settings.getSharedPreferences(Water.WATER_PREFERENCES, 0).getLong("nextAlarm", 0));

		((CheckBoxPreference) settings.findPreference("notificationsOnPref")).setChecked(true);
		ShadowLooper.idleMainLooper();
		long nextAlarm = settings.getSharedPreferences(Water.WATER_PREFERENCES, 0).getLong("nextAlarm", 0);
		// Switching on must store a future time and hand the same time to AlarmManager.
		assertTrue(nextAlarm > System.currentTimeMillis());
		assertEquals(nextAlarm, shadowOf(settings.getSystemService(android.app.AlarmManager.class))
				.getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void twentyFourHourClockSwitchesTheHourLists() {
		// The two hour lists come from resources, so the test does not depend on their contents.
		CharSequence[] hours = settings.getResources().getTextArray(R.array.hoursArray);
		CharSequence[] amPm = settings.getResources().getTextArray(R.array.hoursArrayAmPm);
		((CheckBoxPreference) settings.findPreference("24HourClockPref")).setChecked(true);
		ShadowLooper.idleMainLooper();
		// With the 24-hour clock on, both hour lists show the 24-hour entries.
		assertArrayEquals(hours, ((ListPreference) settings.findPreference("startHourPref")).getEntries());
		assertArrayEquals(hours, ((ListPreference) settings.findPreference("endHourPref")).getEntries());

		((CheckBoxPreference) settings.findPreference("24HourClockPref")).setChecked(false);
		ShadowLooper.idleMainLooper();
		// With the 24-hour clock off, both hour lists return to the AM/PM entries.
		assertArrayEquals(amPm, ((ListPreference) settings.findPreference("startHourPref")).getEntries());
		assertArrayEquals(amPm, ((ListPreference) settings.findPreference("endHourPref")).getEntries());
	}
}
