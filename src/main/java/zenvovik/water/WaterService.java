/*
 * An IntentService that runs when a reminder fires and decides whether to post a "drink water"
 * notification. With notifications off it stops and schedules nothing more. Outside the daily
 * operating window it reschedules instead of notifying: after the window, to the start hour of the
 * next day, and before the window, through Water.startNotifications. Inside the window it reads
 * today's record from WaterDatabase. If the target is met it moves to the next day. Otherwise it
 * posts the notification, schedules the next reminder, enables the snooze preference and
 * broadcasts to the activity.
 */
package zenvovik.water;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;

import java.util.Calendar;

public class WaterService extends IntentService {
		
	/**
	 * Action of the broadcast sent after a notification is shown.
	 */
	public final static String NOTIFICATION_TO_WATER_ACTIVITY = "zenvovik.water.Water";
	/**
	 * Fixed id, so each new reminder replaces the previous one in the status bar.
	 */
	static final int DRINK_WATER_ID = 1;	
	private PowerManager.WakeLock mWakeLock;
	
	public WaterService() {
		super("WaterService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Called when the time to launch a notification has come.
	 * Get shared preferences and current cups of water drank today, to decide whether to
	 * show a notification, and what to show it in the status bar.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (!Water.isNotificationsOn(context)) {
			return;
		}
		if (Water.isAfterOperationTime(context)) {
			startAlarmManagerOnNextDay(context);
		} else {
			if (Water.isBeforeOperationTime(context)) {
				Water.startNotifications(context);
				return;
			}
			WaterDatabase wdb = new WaterDatabase(context);
			DayCup dayCup = wdb.getDrankedCupsForDay(new DateManager());
			// When the day has no record yet, this counts as zero cups drunk against the
			// preference target.
			int numOfCupsDrank = dayCup == null ? 0 : dayCup.getCupDrunk();
			int numOfCups = dayCup == null ? Water.getNumOfCups(context) : dayCup.getCupTarget();
			// no notification once all cups were drunk
			if (dayCup == null) {
				dayCup = new DayCup(0, Water.getNumOfCups(context), false);
			}
			if (dayCup.getCupDrunk() >= numOfCups) {
				startAlarmManagerOnNextDay(context);
			} else {
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.glass;
				CharSequence tickerText = "Drink water!!";
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText, when);
				CharSequence contentTitle = "You need to drink water";
				String contentText;
		        if (numOfCupsDrank == 0) contentText = "You haven't drunk any water today.";
		        else contentText = "You've drunk " + numOfCupsDrank + " cups today. " + (numOfCups - numOfCupsDrank) + " to go.";
				// The notification is dismissed when the user taps it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				if (Water.isVibrationOn(context)) {
					long[] vibrate = {0, 100, 200, 300}; // sleep, vibrate, sleep, vibrate...
					notification.vibrate = vibrate;
				}
				if (Water.isSoundOn(context)) {
					if (Water.isCustomSound(context)) {
						notification.sound = Uri.parse(Water.getNotificationSound(context));
					} else {
						notification.sound = Uri.parse("android.resource://zenvovik.water/" + R.raw.notification);
					}
				}
				if (Water.isCupsNumberOnNotification(context)) {
					// Shows the count of cups drunk as the notification's number.
					notification.number = numOfCupsDrank;
				}
				
				
				
				Intent notificationIntent = new Intent(context, Water.class);
				// Tapping the notification opens the Water activity.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		        notificationManager.notify(DRINK_WATER_ID, notification);
		        
		        // Schedules the next reminder right after this one is shown.
		        Water.startNotifications(context);
		        
		        publishResults();
			}
		}
	}
	
	private void publishResults() {
		enableSnoozeButtonInPrefs();
		// Publishes the event to the activity via its broadcastreceiver
		Intent intent = new Intent(NOTIFICATION_TO_WATER_ACTIVITY);
		sendBroadcast(intent);
	}
	
	/**
	 * Enable snooze button at the new notification display.
	 */
	public void enableSnoozeButtonInPrefs() {
		// commit writes the flag synchronously to the "water_preferences" file.
		SharedPreferences prefs = getSharedPreferences("water_preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("snoozeButtonStatus", true);
		editor.commit();
	}
	
	/**
	 * Sets the time to tomorrow at the configured start hour, with minutes and seconds zeroed.
	 * Milliseconds keep the current value.
	 */
	protected void startAlarmManagerOnNextDay(Context context) {
		Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.DAY_OF_MONTH, 1);
	    cal.set(Calendar.HOUR_OF_DAY, Water.getStartHour(context));
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
 	    // The next reminder time is passed as epoch milliseconds.
 	    Water.startNotifications(context, cal.getTime().getTime());
	}
}
