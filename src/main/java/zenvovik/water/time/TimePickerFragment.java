package zenvovik.water.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {
	private final TimeSetCallback callback;
	private final boolean is24Time;
	private final Calendar time;

	public TimePickerFragment(TimeSetCallback callback, boolean is24Time, Calendar time) {
		this.callback = callback;
		this.is24Time = is24Time;
		this.time = time;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), this, time.get(Calendar.HOUR_OF_DAY),
				time.get(Calendar.MINUTE), is24Time);
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		callback.timeWasSet(hourOfDay, minute, time);
	}
}
