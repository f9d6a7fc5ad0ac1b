/*
 * Holds the state of one cup slot: a checked flag and an optional DateManager time. clearTime
 * drops only the time, while reset clears both. The one-argument constructor leaves the time null.
 */
package zenvovik.water;

public class CheckTime {
	private boolean check;
	private DateManager mDateManager;

	public CheckTime() {
		check = false;
		mDateManager = null;
	}

	public CheckTime(boolean check) {
		this.check = check;
	}

	public void clearTime() {
		mDateManager = null;
	}

	public void reset() {
		check = false;
		mDateManager = null;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public DateManager getDateManager() {
		return mDateManager;
	}

	public void setDateManager(DateManager time) {
		this.mDateManager = time;
	}
}
