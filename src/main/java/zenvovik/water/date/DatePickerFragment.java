package zenvovik.water.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * The date is kept in the arguments and the callback is the activity that shows the picker, so that
 * the framework can make the picker again when it restores that activity.
 */
public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * The framework needs a no-argument constructor to make the fragment again on restore.
	 */
	public DatePickerFragment() {
	}

	public DatePickerFragment(DateSetCallback callback, Calendar date) {
		Bundle args = new Bundle();
		args.putSerializable("date", date);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Calendar is Serializable, so it comes back from the arguments after a restore.
		Calendar date = (Calendar) getArguments().getSerializable("date");
		return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The month is zero-based. The hosting activity must implement DateSetCallback, or the cast
	 * throws.
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		((DateSetCallback) getActivity()).dateWasSet(year, monthOfYear, dayOfMonth);
	}
}
