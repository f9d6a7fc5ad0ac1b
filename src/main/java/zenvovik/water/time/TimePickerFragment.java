package zenvovik.water.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The time and clock mode are kept in the arguments and the callback is the activity that shows the
 * picker, so that the framework can make the picker again when it restores that activity.
 */
public class TimePickerFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	/**
	 * The framework needs a no-argument constructor to make the fragment again on restore.
	 */
	public TimePickerFragment() {
	}

	public TimePickerFragment(TimeSetCallback callback, boolean is24Time, Calendar time) {
		Bundle args = new Bundle();
		args.putBoolean("is24Time", is24Time);
		args.putSerializable("time", time);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar time = (Calendar) getArguments().getSerializable("time");
		// HOUR_OF_DAY is 0 to 23 in both clock modes; only the dialog shows AM/PM.
		return new TimePickerDialog(getActivity(), this, time.get(Calendar.HOUR_OF_DAY),
				time.get(Calendar.MINUTE), getArguments().getBoolean("is24Time"));
	}

	/**
	 * The activity must implement DateSetCallback's time counterpart, TimeSetCallback. The
	 * Calendar the picker was opened with goes back with the new hour and minute.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		((TimeSetCallback) getActivity()).timeWasSet(hourOfDay, minute,
				(Calendar) getArguments().getSerializable("time"));
	}
}
