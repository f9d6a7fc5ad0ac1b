/*
 * Holds one day's cups drunk, cup target and a sport-day flag. The no-argument constructor starts
 * with 0 cups drunk, a target of 8 and no sport day.
 */
package zenvovik.water;

public class DayCup {

	private int cupDrunk;
	private int cupTarget;
	private boolean sportDay;

	public DayCup() {
		cupDrunk = 0;
		cupTarget = 8;
		sportDay = false;
	}

	public DayCup(int cupDrunk, int cupTarget, boolean sportDay) {
		super();
		this.cupDrunk = cupDrunk;
		this.cupTarget = cupTarget;
		this.sportDay = sportDay;
	}

	public int getCupDrunk() {
		return cupDrunk;
	}

	public void setCupDrunk(int cupDrunk) {
		this.cupDrunk = cupDrunk;
	}

	public int getCupTarget() {
		return cupTarget;
	}

	public void setCupTarget(int cupTarget) {
		this.cupTarget = cupTarget;
	}

	public boolean isSportDay() {
		return sportDay;
	}

	public void setSportDay(boolean sportDay) {
		this.sportDay = sportDay;
	}

}
