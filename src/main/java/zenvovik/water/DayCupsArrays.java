/*
 * Collects a month's rows as parallel day and cup arrays of fixed capacity. It also tracks the
 * largest cup target added, which stays 0 if none is added.
 */
package zenvovik.water;

public class DayCupsArrays {

	private int[] days;
	private int[] cups;
	private int index;
	private int size;
	private int maxCupsTarget;

	public DayCupsArrays(int size) {
		super();
		this.size = size;
		this.index = 0;
		this.maxCupsTarget = 0;

		days = new int[size];
		cups = new int[size];
	}

	public void addDayCups(int day, int cup, int cupsTarget) {
		// Writes at the next slot; calling this more than size times throws
		// ArrayIndexOutOfBoundsException.
		days[index] = day;
		cups[index] = cup;
		if (cupsTarget > maxCupsTarget) {
			maxCupsTarget = cupsTarget;
		}
		index++;
	}

	/**
	 * Returns the backing array at full capacity, so slots that were never filled read as 0.
	 */
	public int[] getDays() {
		return days;
	}

	public int[] getCups() {
		return cups;
	}

	public int getMaxCupsTarget() {
		return maxCupsTarget;
	}

}
