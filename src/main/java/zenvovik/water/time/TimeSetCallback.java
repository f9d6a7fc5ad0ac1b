/*
 * Callback that hands over a newly set hour and minute along with the Calendar the time held
 * before.
 */
package zenvovik.water.time;

import java.util.Calendar;

public interface TimeSetCallback {
	void timeWasSet(int hourOfDay, int minute, Calendar oldTime);
}
