/*
 * Callback that hands a chosen date to its implementer as separate year, month and day ints.
 */
package zenvovik.water.date;

public interface DateSetCallback {
	void dateWasSet(int year, int monthOfYear, int dayOfMonth);
}
