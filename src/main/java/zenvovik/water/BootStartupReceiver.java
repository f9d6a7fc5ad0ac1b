/*
 * On any broadcast it receives, reads "water_preferences" and, unless "startOnBootPref" is false
 * (default true), schedules notifications through Water. It uses the saved "nextAlarm" time when
 * that lies in the future, and otherwise a time 15 seconds from now.
 */
package zenvovik.water;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootStartupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(
				"water_preferences", Context.MODE_PRIVATE);
		boolean start = prefs.getBoolean("startOnBootPref", true);
		if (start) {
			long nextAlarm = prefs.getLong("nextAlarm", 0);
			// A stored 0 means no alarm was saved; a past time is also discarded, so the else
			// branch uses now plus 15000 ms.
			if (nextAlarm != 0 && nextAlarm > System.currentTimeMillis()) {
				Water.startNotifications(context, nextAlarm);
			} else {
				Water.startNotifications(context, System.currentTimeMillis()
						+ (15 * 1000));
			}
		}
	}

}
