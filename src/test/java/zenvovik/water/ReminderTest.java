/*
 * Tests the reminder chain. Water's static methods work out the next alarm, store it under
 * "nextAlarm" and set it in AlarmManager. When the alarm fires, its PendingIntent starts
 * WaterService, which posts or skips the notification and schedules the following one. A boot
 * broadcast sets the alarm again from the stored time. clockAt replaces the default time zone, so
 * the local time is half past a chosen hour and the day's reminder hours give known results
 * without a fake clock.
 */
package zenvovik.water;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private static final long HOUR = 3600 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(Water.WATER_PREFERENCES, 0);
	private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	/** Picks the default time zone in which it is now hour:30, so that the day's hours are known. */
	static void clockAt(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The offset is the wanted time of day minus the current UTC time of day. At 03:00 UTC,
		// hour 12 gives 45,000,000 − 10,800,000 = 34,200,000 ms, or +9.5 h.
		long offset = (hour * 60 + 30) * 60000L - utc.getTimeInMillis() % (24 * HOUR);
		// Folds the offset into −12 h to +12 h, and adding 36 h first keeps the sum positive. With
		// 34,200,000 ms: (34,200,000 + 129,600,000) % 86,400,000 − 43,200,000 = 34,200,000. At
		// 20:00 UTC the raw −27,000,000 also stays −7.5 h.
		offset = (offset + 36 * HOUR) % (24 * HOUR) - 12 * HOUR;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
	}

	private static long at(int days, int hour) {
		// The milliseconds are left as they are, so results can be up to a second off the exact
		// hour; assertNextAlarm allows for that.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	private void assertNextAlarm(long expected) {
		long nextAlarm = prefs.getLong("nextAlarm", 0);
		assertEquals(expected, nextAlarm, 1000);
		// The stored time and the time given to AlarmManager must be the same value.
		assertEquals(nextAlarm, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
	}

	private void drunk(int cups) {
		new WaterDatabase(app).setCupsForDay(new DateManager(), cups, 8, false);
	}

	/** The alarm goes off now, as Android runs it: its PendingIntent starts WaterService. */
	private Notification remind() throws Exception {
		// Schedules the alarm for now, fires its PendingIntent and runs the service it started
		// synchronously. The result is the posted notification, or null if none was posted.
		Water.startAlarmManager(app, System.currentTimeMillis());
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(WaterService.class, service).create().handleIntent();
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(WaterService.DRINK_WATER_ID);
	}

	@Test
	public void reminderTellsTheCupsAndSetsTheNextOne() throws Exception {
		clockAt(12);
		drunk(3);
		// The cup-count badge is turned on and the snooze flag set to false, so the reminder can
		// be seen to set it back to true.
		prefs.edit().putBoolean("cupsNumberPref", true).putBoolean("snoozeButtonStatus", false).commit();

		Notification notification = remind();
		assertEquals("You need to drink water", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// With 3 of 8 cups drunk, 8 − 3 = 5 cups remain.
		assertEquals("You've drunk 3 cups today. 5 to go.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(notification.vibrate.length > 0);
		assertEquals("android.resource://zenvovik.water/" + R.raw.notification, notification.sound.toString());
		assertEquals(3, notification.number);
		// The next reminder comes 1.75 hours later, the interval getInterval gives with the
		// default settings.
		assertNextAlarm(System.currentTimeMillis() + (long) (1.75 * HOUR));
		assertTrue(prefs.getBoolean("snoozeButtonStatus", false));
		assertEquals(WaterService.NOTIFICATION_TO_WATER_ACTIVITY, shadowOf(app).getBroadcastIntents().get(0).getAction());

		drunk(0);
		// A custom sound URI is used as given, and with vibration off the notification has no
		// vibrate pattern.
		prefs.edit().putBoolean("customSoundOnPref", true).putString("notificationSoundPref", "content://media/1")
				.putBoolean("vibrationOnPref", false).commit();
		notification = remind();
		assertEquals("You haven't drunk any water today.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("content://media/1", notification.sound.toString());
		assertNull(notification.vibrate);

		// With 8 of 10 cups drunk, the reminder counts against the stored total: 10 − 8 = 2 to go.
		new WaterDatabase(app).setCupsForDay(new DateManager(), 8, 10, true);
		assertEquals("You've drunk 8 cups today. 2 to go.", remind().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void noReminderOnceAllCupsAreDrunkOrOutsideTheHours() throws Exception {
		clockAt(12);
		// Once all 8 cups are drunk, no notification is posted and the next alarm moves to 8:00
		// tomorrow.
		drunk(8);
		assertNull(remind());
		assertNextAlarm(at(1, 8));

		// At 23:30, after the end hour, no reminder is posted and the next alarm is 8:00 tomorrow.
		clockAt(23);
		assertNull(remind());
		assertNextAlarm(at(1, 8));

		// At 05:30, before the start hour, the next alarm is 8:00 the same day.
		clockAt(5);
		assertNull(remind());
		assertNextAlarm(at(0, 8));

		clockAt(12);
		drunk(3);
		// With notifications off, nothing is posted and the stored alarm time is the current time,
		// within a second.
		prefs.edit().putBoolean("notificationsOnPref", false).commit();
		assertNull(remind());
		assertEquals(System.currentTimeMillis(), prefs.getLong("nextAlarm", 0), 1000);
	}

	@Test
	public void schedulingMovesTimesIntoTheDaysHours() {
		clockAt(12);
		assertEquals(1.75, Water.getInterval(app), 0);
		// With hours 8 to 22, a 5:00 alarm moves to 8:00 today, a 22:00 alarm moves to 8:00
		// tomorrow, and a 14:00 alarm stays as it is.
		Water.startNotifications(app, at(0, 5));
		assertNextAlarm(at(0, 8));
		Water.startNotifications(app, at(0, 22));
		assertNextAlarm(at(1, 8));
		Water.startNotifications(app, at(0, 14));
		assertNextAlarm(at(0, 14));

		prefs.edit().putString("endHourPref", "23").commit();
		// With the end hour at 23, a time of 00:30 after midnight moves to 8:00 that morning.
		Water.startNotifications(app, at(1, 0) + HOUR / 2);
		assertNextAlarm(at(1, 8));

		// With the end hour at 0, the alarm at 12:30 comes two hours on. At 23:30 it moves to 8:00
		// the next day.
		prefs.edit().putString("endHourPref", "0").commit();
		Water.startNotifications(app);
		assertNextAlarm(System.currentTimeMillis() + 2 * HOUR);
		clockAt(23);
		Water.startNotifications(app);
		assertNextAlarm(at(1, 8));
	}

	@Test
	public void bootSetsTheStoredAlarmOrOneSoonWhenStartOnBootIsOn() {
		clockAt(12);
		prefs.edit().putBoolean("startOnBootPref", false).putLong("nextAlarm", System.currentTimeMillis() + HOUR).commit();
		// With start on boot off, the boot broadcast sets no alarm, even with a stored future
		// time.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		long stored = System.currentTimeMillis() + HOUR;
		prefs.edit().putBoolean("startOnBootPref", true).putLong("nextAlarm", stored).commit();
		// With start on boot on, a stored future time is scheduled as it is.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNextAlarm(stored);

		prefs.edit().putLong("nextAlarm", System.currentTimeMillis() - HOUR).commit();
		// A stored time already past is replaced by one 15 seconds after boot.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNextAlarm(System.currentTimeMillis() + 15 * 1000);
	}
}
