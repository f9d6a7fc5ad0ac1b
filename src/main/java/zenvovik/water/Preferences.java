/*
 * Settings screen backed by the "water_preferences" file, which the rest of the app also reads.
 * Between onResume and onPause it listens for changes. A new cup count offers to restart Water,
 * and toggling notifications starts or stops them through Water. Switching the 24-hour setting
 * relabels both hour lists. Clicking an hour list sets its labels just before the list opens.
 */
package zenvovik.water;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.google.android.gms.analytics.GoogleAnalytics;

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private final String NUM_OF_CUPS_PREF;
	private final String NOTIFICATION_ON_OFF;
	private ListPreference cupsListPreference;

	public Preferences() {
		super();
		NUM_OF_CUPS_PREF = "numOfCupsPref";
		NOTIFICATION_ON_OFF = "notificationsOnPref";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		
		// Must run before addPreferencesFromResource so the inflated preferences read and write
		// this file instead of the default one.
		getPreferenceManager().setSharedPreferencesName("water_preferences");
		
		addPreferencesFromResource(R.xml.preferences);

		cupsListPreference = (ListPreference) getPreferenceScreen()
				.findPreference(NUM_OF_CUPS_PREF);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so changes are handled only while this screen is
		// in front.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// The labels are set before the superclass call opens the list dialog, so they match the
		// current 24-hour setting. The values always come from HoursValueArray, so the stored hour
		// does not depend on the label style.
		if (preference.getKey().equals("startHourPref")
				|| preference.getKey().equals("endHourPref")) {
			boolean be24h = this.getSharedPreferences("water_preferences",
					Context.MODE_PRIVATE).getBoolean("24HourClockPref", false);
			if (be24h) {
				((ListPreference) preference).setEntries(R.array.hoursArray);
			} else {
				((ListPreference) preference)
						.setEntries(R.array.hoursArrayAmPm);
			}
			((ListPreference) preference)
					.setEntryValues(R.array.HoursValueArray);

		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if (key.equals(NUM_OF_CUPS_PREF)) {
			showRestartMessage();

		} else if (key.equals(NOTIFICATION_ON_OFF)) {

			// The stored value is read again after the change; the default of true is used only if
			// the key is missing.
			boolean on = this.getSharedPreferences("water_preferences",
					Context.MODE_PRIVATE).getBoolean("notificationsOnPref",
					true);
			if (on) {
				Water.startNotifications(Preferences.this);
			} else {
				Water.stopNotifications(Preferences.this);
			}
		} else if (key.equals("24HourClockPref")) {

			// Only the displayed entries change; the stored hour values stay the same, so the
			// saved start and end hours remain valid.
			ListPreference startHourPref = (ListPreference) findPreference("startHourPref");
			ListPreference endHourPref = (ListPreference) findPreference("endHourPref");

			boolean be24h = this.getSharedPreferences("water_preferences",
					Context.MODE_PRIVATE).getBoolean("24HourClockPref", false);

			if (be24h) {
				startHourPref.setEntries(R.array.hoursArray);
				endHourPref.setEntries(R.array.hoursArray);
			} else {
				startHourPref.setEntries(R.array.hoursArrayAmPm);
				endHourPref.setEntries(R.array.hoursArrayAmPm);
			}

		}

	}

	private void showRestartMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled. "Yes" brings Water forward with FLAG_ACTIVITY_CLEAR_TOP,
		// which clears activities above it, and then finishes this screen.
		builder.setMessage(getString(R.string.restart)).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(getApplicationContext(),
								Water.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Preferences.this.finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "No" only closes the dialog; the new cup count stays saved.
						dialog.cancel();
					}
				});
		builder.show();
	}
}
