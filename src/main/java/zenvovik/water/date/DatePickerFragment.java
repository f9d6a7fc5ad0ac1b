package zenvovik.water.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	private final DateSetCallback callback;
	private final Calendar date;

	public DatePickerFragment(DateSetCallback callback, Calendar date) {
		this.callback = callback;
		this.date = date;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		callback.dateWasSet(year, monthOfYear, dayOfMonth);
	}
}
