/*
 * Keeps two separate Calendars: the viewed day, which callers step by days or months or set
 * directly, and a time of day that callers store and read back. Date-only strings always use
 * yyyy-MM-dd in the US locale, so comparing them as text orders days by date. isAfterToday relies
 * on that ordering. The display formats use the default locale.
 */
package zenvovik.water;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the day shown on the screen and, apart from it, a time of day (a cup's time).
 */
public class DateManager {
	/**
	 * Only year, month and day are changed by setDate, so the clock fields stay as they were at
	 * construction or at the last setToday.
	 */
	private Calendar date;
	private Calendar time;

	public DateManager() {
		date = Calendar.getInstance();
		time = Calendar.getInstance();
	}

	public DateManager getCopy() {
		DateManager copy = new DateManager();
		// Both Calendars are cloned, so moving the copy's day or time leaves this manager
		// unchanged.
		copy.date = (Calendar) date.clone();
		copy.time = (Calendar) time.clone();
		return copy;
	}

	public Calendar getDate() {
		return (Calendar) date.clone();
	}

	public void setDate(int year, int month, int dayOfMonth) {
		// The month is Calendar's zero-based value, so 0 is January. A lenient Calendar rolls an
		// overlong day over, so day 32 becomes day 1 of the next month.
		date.set(year, month, dayOfMonth);
	}

	public void setToday() {
		date = Calendar.getInstance();
	}

	public void setPreviousDay() {
		date.add(Calendar.DAY_OF_MONTH, -1);
	}

	public void setNextDay() {
		date.add(Calendar.DAY_OF_MONTH, 1);
	}

	public void setPreviousMonth() {
		// Calendar.add keeps the day within the target month, so going one month back from day 31
		// into a 30-day month gives day 30.
		date.add(Calendar.MONTH, -1);
	}

	public void setNextMonth() {
		date.add(Calendar.MONTH, 1);
	}

	public boolean isAfterToday() {
		Calendar now = Calendar.getInstance();
		// Only the zero-padded date strings are compared, so any time on the current day gives
		// false, and only a later calendar day gives true.
		return getDateAsString().compareTo(getDateAsString(now)) > 0;
	}

	public int getNumOfDaysForCurrentMonth() {
		return date.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public Calendar getTime() {
		// The stored Calendar itself is returned, not a clone, so changing the result changes this
		// manager's time.
		return time;
	}

	public void setTime(Calendar time) {
		this.time = (Calendar) time.clone();
	}

	/** The shown day as yyyy-MM-dd, the form SQLite's date functions read. */
	public String getDateAsString() {
		return getDateAsString(date);
	}

	public String getDateAsStringInCurrentFormat(String pattern) {
		return new SimpleDateFormat(pattern).format(date.getTime());
	}

	private static String getDateAsString(Calendar cal) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}

	public static String getTimeAsStringIn24Format(Calendar time) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(time.getTime());
	}

	public static String getCurrentTimeAsStringIn24Format() {
		return getTimeAsStringIn24Format(Calendar.getInstance());
	}

	public static String getTimeAsStringInCurrentFormat(Calendar time, boolean is24Time) {
		// "HH:mm" gives a zero-padded 24-hour time, such as 07:15. "h:mm a" gives a 12-hour time
		// with a marker, such as 2:05 PM for 14:05.
		return new SimpleDateFormat(is24Time ? "HH:mm" : "h:mm a").format(time.getTime());
	}
}
