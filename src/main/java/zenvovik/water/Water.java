/*
 * Main Android screen of a water-drinking tracker. It shows a grid of cups for one viewed day,
 * saves each tap to WaterDatabase, and schedules reminder alarms through AlarmManager that start
 * WaterService. The viewed day lives in dateManager. updateDisplay rebuilds cupsList from the
 * database for that day and refreshes the date label, last-cup text and snooze button, and every
 * navigation or picker callback ends in it or in cupCheckedAction. Reminder timing comes from the
 * static startNotifications overloads, which clamp a requested instant into the start/end-hour
 * window from preferences and record the chosen time so a later launch can restore it. Settings
 * and small pieces of state (last cup, snooze state, next alarm, last seen version) live in one
 * SharedPreferences file, read through static helpers that take any Context.
 */
package zenvovik.water;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zenvovik.water.date.DatePickerFragment;
import zenvovik.water.date.DateSetCallback;
import zenvovik.water.time.TimePickerFragment;
import zenvovik.water.time.TimeSetCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The picked time and date come back from TimePickerFragment and DatePickerFragment through
 * timeWasSet and dateWasSet, which these two interfaces require.
 */
public class Water extends Activity implements TimeSetCallback,
		DateSetCallback {

	/**
	 * Ad unit handed to the banner AdView built in onCreate.
	 */
	private static final String AD_UNIT_ID = "a14d1f60a657ed9";
	/**
	 * HTML rendered with Html.fromHtml inside the About dialog, which is the only place it is
	 * read.
	 */
	private static final String ABOUT_STRING = "<p>Drinking Water version 1.6.1<br>developed by Brookvale Apps"
			+ "<br><br>contact@brookvale.example<br><br>"
			+ "Please send me any comments, <br>"
			+ "feedback or suggestions.</P>"; 

	/**
	 * HTML shown by showHelpDialog, both from the Help menu item and automatically on the first
	 * launch detected by showHelpDialogForFirstTime.
	 */
	private static final String HELP_STRING = "<p><b>Drinking Water</B> is an app that reminds you to drink water and tracks your "
			+ "drinking habits.<br>"
			+ "<br>"
			+ "Set the number of cups you need/want to drink each day and <b>Drinking Water</b> will "
			+ "notify you during the day it is time to drink a cup of water.<br>"
			+ "<br>"
			+ "Notifications are spread equally over the whole day according to the "
			+ "settings (number of cups and start/end time).<br>"
			+ "Notifications stop when reaching day target and will "
			+ "restart next day on the start hour<br>"
			+ "<br>"
			+ "Turn your phone horizontally and you will get a graph of the number of cups you drank each day. Turn it back vertically and you are back on the cups screen."
			+ "<br><br><b><u>Main screen</b></u>:<br><br>"
			+ " - Click an empty cup for every cup of water you drink during the day<br>"
			+ " - Use the arrows to navigate to previous days<br>"
			+ " - Click the date to jump to a specific date<br>"
			+ " - Turn phone horizontal to get a graph of number of cups you drank each day<br>"
			+ " - Long press on a cup will change its time<br>"
			+ " - You can use the Statistics menu to view the graph vertically (without turning phone)<br>"
			+ " - Backup is used to copy the DB file to the SD card. You can use restore to import it to another version<br>"
			+ " - <u>Note:</u> clicking a cup will remove current active notification<br>"
			+ "<br><b><u>Settings</b></u>:<br><br>"
			+ " - <b>Number of cups</b> - Set the number of cups per day (4-16)<br>"
			+ " - <b>Start hour</b> - Notifications start time<br>"
			+ " - <b>End hour</b> - No notifications after this time<br>"
			+ " - <b>Start on boot</b> - start notifications when phone starts (application will not start)<br>"
			+ " - <b>Notifications on/off</b> - turn notifications on/off<br>"
			+ " - <b>Snooze time</b> - number of minutes of the reminder snooze<br>"
			+ " - <b>Sound on/off</b> - turn notifications sound on/off<br>"
			+ " - <b>Use custom sound</b> - use one of Android system sound instead of the default.<br>Use the default sound, it will make you want to drink :)<br>"
			+ " - <b>Vibration on/off</b> - notification vibration on/off<br>"
			+ " - <b>Number on notification</b> - toggle showing on notification icon the number of cups you drank today<br>"
			+ " - <b>Applause</b> - applause sound on/off when reaching day target<br>"
			+ "<br><b><u>Disclaimer</b></u>:<br><br>"
			+ "THIS SOFTWARE IS PROVIDED \"AS IS\".<br>"
			+ "IN NO EVENT SHALL THE DEVELOPER BE LIABLE FOR ANY DIRECT,"
			+ "INDIRECT, INCIDENTAL, OR CONSEQUENTIAL DAMAGES IN HEALTH OR IN ANY OTHER WAY.<br>"
			+ "DRINKING WATER IS THE SOLE RESPONSIBILITY OF THE USER.";
	
	/**
	 * HTML shown by showChangelogDialog when the installed versionCode is higher than the one
	 * stored under KEY_VERSION.
	 */
	private static final String CHANGELOG_STRING = "<p><b>Version 1.6.1:</b><br><br>"
			+ " - Fix the recurring notification bug<br>"
			+ "<br><b>Version 1.6.0:</b><br><br>"
			+ " - Fix the hang problem occur on some Samsung devices<br>"
			+ "<br><b>Version 1.5.1:</b><br><br>"
			+ " - Bug fixes<br>"
			+ "<br><b>Version 1.5.0:</b><br><br>"
			+ " - Ability to add additional cups separately for each day<br>"
			+ "<br><b>Version 1.4.2:</b><br><br>"
			+ " - Bug fixes<br>"
			+ "<br><b>Version 1.4.1:</b><br><br>"
			+ " - Fix time issue bug<br>"
			+ "<br><b>Version 1.4.0:</b><br><br>"
			+ " - Add snooze button<br><br>"
			+ " - Set snooze time from the Settings screen<br><br>"
			+ " - Next reminder time is now displayed when opening the app<br><br>"
			+ " - Fix disappearing reminders problem on some devices<br><br>"
			+ " - Fix backup/restore problem on some devices<br><br>"
			+ " - Fix start on boot problem<br>"
			+ "<br><b>Version 1.3.2:</b><br><br>"
			+ " - Fix the reverse cups bug occurred on some devices<br>"
			+ "<br><b>Version 1.3.1:</b><br><br>"
			+ " - Bug fixes<br>"
			+ "<br><b>Version 1.3.0:</b><br><br>"
			+ " - Fixed issue in some devices where the notifications disappear<br><br>"
			+ " - Fixed minor bugs<br>"
			+ "<br><b>Version 1.2.4:</b><br><br>"
			+ " - Added data backup/restore support (move data from/to paid/free apps<br>"
			+ "<br><b>Version 1.2.3:</b><br><br>"
			+ " - Long press on a cup will change its time<br><br>"
			+ " - Bug fixes<br>"
			+ "<br><b>Version 1.2.2:</b><br><br>"
			+ " - Enable moving the app to the SD card<br>"
			+ "<br><b>Version 1.2.1:</b><br><br>"
			+ " - Minimize space between cup rows<br>"
			+ "<br><b>Version 1.2:</b><br><br>"
			+ " - Added drinking time under each cup<br>"
			+ " - Bug fixes<br>"
			+ "<br><b>Version 1.1.1:</b><br><br>"
			+ " - Added last cup's date and time indication<br>"
			+ "<br><b>Version 1.1:</b><br><br>"
			+ " - New graphics<br>"
			+ " - New icon + notification icon<br>"
			+ " - Added option for cups number on the notification icon (on preferences)<br>"
			+ " - Minor bug fixes<br>"
			+ "<br><b>Version 1.0.2:</b><br><br>"
			+ " - Added applause sound when reaching day target<br>"
			+ " - Applause sound can be turned off from the settings<br>"
			+ "<br><b>Version 1.0.1:</b><br><br>"
			+ " - Show the help dialog on first use<br>"
			+ "<br>";
			
	/**
	 * Name of the single SharedPreferences file that every getter and setter in this class reads
	 * and writes. It is package-visible, so the same file can be opened elsewhere in the package.
	 */
	static final String WATER_PREFERENCES = "water_preferences";

	/**
	 * Holds the versionCode seen on the last launch. A missing key reads as -1, which marks a
	 * first launch.
	 */
	private static final String KEY_VERSION = "key_version";
	

	/**
	 * The day currently shown. Navigation, the date picker and the future-date check change it in
	 * place, and the grid's database reads and writes are keyed on it.
	 */
	private DateManager dateManager = new DateManager();
	/**
	 * One CheckTime per cup in grid order. It is replaced on day changes and may be rebuilt by
	 * updateCupsDisplay to match the day's stored target, so the adapter must be handed the
	 * current list through setCupsList.
	 */
	private List<CheckTime> cupsList;
	/**
	 * Built during field initialisation with the activity as its context, before onCreate runs.
	 */
	WaterDatabase wdb = new WaterDatabase(this);
	CupsGridAdapter cupsAdapter;
	
	/**
	 * Grid position waiting for a new time from the time picker. -1 means no long-press edit is
	 * pending, and timeWasSet ignores callbacks in that state.
	 */
	protected int currentLongSelectedPosition = -1;
	private String currentSelectedItemTime;
	
	TextView dateView;
	ImageButton dateBackButton;
	ImageButton snoozeButton;
	ImageButton dateForwardButton;
	Button plusOneButton;
	/**
	 * Preference key for the epoch milliseconds of the latest cup checked on the current day;
	 * reads as 0 when none was recorded.
	 */
	private static final String KEY_LAST_CUP = "key_last_cup";
	
	static final int DATE_DIALOG_ID = 0;
	static final int CHANGE_TIME_DIALOG_ID = 1;
	
	private AdView adView;
	
	// Whether DatePickerFragment was opened by clicking on the date TextView.
	private boolean enableDateSet = false;
	/**
	 * Text size applied to the axis titles, labels, legend and chart title in getBarRenderer.
	 */
	static final int CHART_FONT_SIZE = 22;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        // Get the shared Tracker instance.
        DrinkingWaterApp application = (DrinkingWaterApp) getApplication();
        // The returned tracker is not kept here; each click handler below fetches it again from
        // the application.
        application.getTracker(DrinkingWaterApp.TrackerName.APP_TRACKER);
        
		// Create an ad
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		
		// These must run before updateDisplay, which uses cupsAdapter, dateView, dateForwardButton
		// and the snooze button that they wire up.
		constructGridView();
		constructDateView();
		constructSnoozeButton();
		
		// show the help dialog for the first time user and store
		// the current application version
		boolean firstTime = showHelpDialogForFirstTime();
		updateDisplay();

        // On a fresh install the first reminder fires five seconds from now instead of one full
        // interval later.
        if(firstTime) {
            startNotificationsForFirstTime(this);
        } // The next notification time in the prefs
		else {
			// A stored alarm still in the future is re-armed at the same instant, so reopening the
			// app does not push the reminder back. A missing (0) or past value is replaced by one
			// interval from now. Example: stored 15:30 with the clock at 14:00 keeps the alarm at
			// 15:30 and the toast shows that time.
			long nextAlarm = getNextNotificationTimeInPrefs();
			if(nextAlarm != 0 && nextAlarm > System.currentTimeMillis()) {
				 startNotifications(this, nextAlarm);
				 SimpleDateFormat sdf;
				 // The toast follows the same 12/24-hour preference used by the picker and the
				 // last-cup text.
				 if(is24Time(this))
					  sdf = new SimpleDateFormat("HH:mm");
				 else
					  sdf = new SimpleDateFormat("hh:mm a");
				  Date date = new Date(nextAlarm);
				  String formattedTime = sdf.format(date);
				 Toast.makeText(this, "Next reminder at: "+formattedTime, Toast.LENGTH_LONG).show();
			}
			else
				startNotifications(this);
		}
		
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Analytics activity reporting started here is paired with the stop call in onStop.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/** Called when returning to the activity */
	@Override
	protected void onResume() {
		// The receiver is registered here and unregistered in onPause, so broadcasts with the
		// action zenvovik.water.Water only reach the screen while it is resumed. The two calls
		// must stay paired.
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Register broadcast receiver to handle service messages
		registerReceiver(receiver, new IntentFilter(
				"zenvovik.water.Water"));
		
		// Refreshed on every return, so changes made in Settings or on other screens while paused
		// show up in the grid, labels and snooze button.
		updateDisplay();
	}

	/** Called when leaving the activity */
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// Unregister broadcast receiver
		unregisterReceiver(receiver);
	}

	/**
	 * Re-enables the snooze button whenever a broadcast with the action registered in onResume
	 * arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			enableSnoozeButton(true);
		}
	};

	/**
	 * Saves the state first so updateSnoozeButton can restore it on the next updateDisplay. It
	 * then toggles the button and swaps between the normal and grey icon.
	 */
	public void enableSnoozeButton(boolean enable) {
		// enable snooze button
		ImageButton snoozeButton = (ImageButton) findViewById(R.id.snooze_button);
		
		setSnoozeButtonStatusInPrefs(enable);
		
		snoozeButton.setEnabled(enable);
		
		if(enable)
			snoozeButton.setImageResource(R.drawable.snooze);
		else
			snoozeButton.setImageResource(R.drawable.snooze_gray);
	}

	/**
	 * Snooze removes the visible reminder and re-arms the alarm for now plus the snooze minutes.
	 * It then greys the button until a cup is checked or a broadcast re-enables it.
	 */
	private void constructSnoozeButton() {
		snoozeButton = (ImageButton) findViewById(R.id.snooze_button);
		snoozeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Get tracker.
		        Tracker t = ((DrinkingWaterApp) getApplication()).getTracker(DrinkingWaterApp.TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
		    	    .setCategory("Snooze")
		    	    .setAction("Snooze clicked")
		    	    .setLabel("clicked")
		    	    .build());
				
				stopNotifications(Water.this);

				int snoozeTimeMin = getSnoozeTimeMin(Water.this);
				// Example: the default 5 minutes gives now + 300000 ms. startNotifications may
				// still move that to a start hour if it lands outside the reminder window.
				Water.startNotifications(Water.this, System.currentTimeMillis() + snoozeTimeMin*60*1000);
				
				enableSnoozeButton(false);
			}

		});
	}

	/**
	 * Binds a list sized from the preference target to the grid. The later updateDisplay call
	 * corrects the size and the checks from the database for the viewed day.
	 */
	private void constructGridView() {
		initialCreateCupsList();

		cupsAdapter = new CupsGridAdapter(this, cupsList);

		GridView gridView = (GridView) findViewById(R.id.GridView01);
		gridView.setAdapter(cupsAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Get tracker.
		        Tracker t = ((DrinkingWaterApp) getApplication()).getTracker(DrinkingWaterApp.TrackerName.APP_TRACKER);
				CheckTime checkTimeItem = cupsList.get(position);

				// State before this tap: true means the cup is being emptied, false means it is
				// being filled.
				Boolean checked = checkTimeItem.isCheck();
				
				// Send a cup click event.
				t.send(new HitBuilders.EventBuilder()
					    .setCategory("Cups clicked")
					    .setAction("Cup clicked")
					    .setLabel(checked ? "filled" : "emptied")
					    .build());
				
				// Manually dispatch all pending hits.
				GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
				
				// A copy of the viewed-day manager receives the current clock time, which leaves
				// dateManager itself unchanged.
				DateManager dm = dateManager.getCopy(); 
				dm.setTime(Calendar.getInstance());
				
				// Emptying deletes the database entry found by the cup's recorded time in 24-hour
				// text, then clears the in-memory time. Filling stores the new time for the viewed
				// day.
				if (checked) {
					wdb.clearTimeOnDate(dm, DateManager.getTimeAsStringIn24Format(checkTimeItem.getDateManager().getTime()));
					checkTimeItem.setCheck(false);
					checkTimeItem.clearTime();
				}
				else {
					checkTimeItem.setCheck(true);
					checkTimeItem.setDateManager(dm);
					wdb.setDrinkTime(dm, dm.getTime());

					// Only a cup checked on today's date updates the Last cup preference, so
					// back-filling an earlier day leaves it alone.
					if(isCurrentDate(Water.this,dm)) {
						setLastCup(Water.this, dm.getTime());
					}
				}

				// Passes whether the cup is checked after this tap.
				cupCheckedAction(!checked);
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, 
                       int position, long id) {
                // Get tracker.
                Tracker t = ((DrinkingWaterApp) getApplication()).getTracker(DrinkingWaterApp.TrackerName.APP_TRACKER);
				CheckTime checkTimeItem = cupsList.get(position);
				t.send(new HitBuilders.EventBuilder()
			    	    .setCategory("Cups clicked")
			    	    .setAction("Cup long clicked")
			    	    .setLabel("longClick")
			    	    .build());

             	Calendar itemTime;
            	// An unchecked cup has no DateManager, so the picker opens at the current time.
            	if(checkTimeItem.getDateManager() == null) { //not checked
	            	currentSelectedItemTime = DateManager.getCurrentTimeAsStringIn24Format();
	            	itemTime = Calendar.getInstance();
            	}
            	else {
	            	currentSelectedItemTime = DateManager.getTimeAsStringIn24Format(checkTimeItem.getDateManager().getTime());
	            	itemTime = checkTimeItem.getDateManager().getTime(); 
            	}
             	// Remembered for timeWasSet, which runs later from the picker callback.
             	currentLongSelectedPosition = position;
            	
                DialogFragment newFragment = new TimePickerFragment(Water.this,is24Time(Water.this), itemTime);
                newFragment.show(getFragmentManager(),"timePicker");
                
                // Returning true consumes the long press, so the short-click listener does not
                // also fire.
                return true;
            }
        });
	}

	/**
	 * Recounts the checked cups and stores that count, with the list size as the day's target, so
	 * a cup added from the menu raises the stored target. A newly checked cup also clears the
	 * visible reminder, re-enables snooze and, when applause is on and the count equals the
	 * preference target, plays applause. Example: with a target of 8, ticking the eighth cup gives
	 * numOfChecks 8 and the sound plays. Ticking a ninth cup added from the menu gives 9 and stays
	 * silent.
	 */
	private void cupCheckedAction(boolean cupWasChecked) {
		int numOfChecks = 0;
		for (CheckTime checkTime : cupsList) {
			if (checkTime.isCheck())
				numOfChecks++;
		}

		if (wdb.getDrankedCupsForDay(dateManager) == null) {
			wdb.setCupsForDay(dateManager, numOfChecks, cupsList.size(),
					false); 
		} else {
			wdb.setCupsForDay(dateManager, numOfChecks, cupsList.size(),
					false);
		}

		if (cupWasChecked) {
			// Clicks on one of the cups should stop current notification.
			stopNotifications(this);
			enableSnoozeButton(true);

			if(numOfChecks == getNumOfCups(this) && isApplause(this)) {
				// Each applause gets its own player, which is released in its completion listener.
				MediaPlayer mp = MediaPlayer.create(this, R.raw.applause);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
			
			// The last-cup text can only change when a cup was checked, so it is refreshed just in
			// this branch.
			updateLastCup();
		}
		cupsAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the preference target. A day with its own stored target is resized later in
	 * updateCupsDisplay.
	 */
	private void initialCreateCupsList() {
		int numOfCups = getNumOfCups(this);
		initialCreateCupsList(numOfCups);
	}

	/**
	 * Creates numOfCups unchecked entries; 0 gives an empty grid.
	 */
	private void initialCreateCupsList(int numOfCups) {
		cupsList = new ArrayList<CheckTime>(numOfCups);

		for (int i = 0; i < numOfCups; i++) {
			CheckTime checkTime = new CheckTime(); 
			cupsList.add(checkTime);
		}
	}

	private void constructDateView() {
		dateView = (TextView) findViewById(R.id.TextViewDateDisplayed);
		dateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set only here, so dateWasSet ignores picker callbacks that did not start from a
				// tap on the date label.
				enableDateSet = true;
		        DialogFragment newFragment = new DatePickerFragment(Water.this, dateManager.getDate());
		        newFragment.show(getFragmentManager(),"datePicker");

			}
		});

		dateBackButton = (ImageButton) findViewById(R.id.ButtonDateBack);
		dateBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is reset to the preference count before the date moves. updateDisplay
				// then rebuilds it from the new day's stored target and checks.
				cupsList = new ArrayList<CheckTime>();
				cupsAdapter.notifyDataSetChanged();
				initialCreateCupsList();
				dateManager.setPreviousDay();
				updateDisplay();
			}
		});
		
		dateForwardButton = (ImageButton) findViewById(R.id.ButtonDateForward);
		dateForwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cupsList = new ArrayList<CheckTime>();
				cupsAdapter.notifyDataSetChanged();
				initialCreateCupsList();
				dateManager.setNextDay();
				updateDisplay();
			}
		});
	}
		
	/**
	 * Compares the installed versionCode with the stored one. If nothing is stored, this is the
	 * first launch: it shows help, saves the code and returns true. A higher code shows the
	 * changelog and saves the new code. An equal or lower code does nothing. If the package lookup
	 * fails, the exception is swallowed and false is returned, so no dialog appears.
	 */
	private boolean showHelpDialogForFirstTime() {
		boolean firstTime = false;
		try {
			// save the current version in the shared preferences file
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					"zenvovik.water", 0);
			int currentVersion = packageInfo.versionCode;
			SharedPreferences prefs = getSharedPreferences(
					WATER_PREFERENCES, Activity.MODE_PRIVATE);
			int lastVersion = prefs.getInt(KEY_VERSION, -1);
			if (lastVersion == -1) {
				showHelpDialog();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(KEY_VERSION, currentVersion);
				editor.commit();
				firstTime = true;
			}
			else if(currentVersion > lastVersion) {
				showChangelogDialog();
				//Update the version in the prefs.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(KEY_VERSION, currentVersion);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return firstTime;
	}

	/**
	 * The intent targets the same component with request code 0 every time, so the PendingIntent
	 * matches earlier ones and cancel drops any alarm armed before. Only one reminder is pending
	 * at a time. RTC_WAKEUP fires at wall-clock time even if the device sleeps. The time is then
	 * saved as nextAlarm, which onCreate restores.
	 */
	static void startAlarmManager(Context context, long time) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(context, WaterService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		// cancel the old alarm manager
		am.cancel(pendingIntent);
		
		//set the new time -
		am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		setNextNotificationTimeInPrefs(context, time);
	}

	/**
	 * Clamps a requested instant into the daily reminder window. A time before the start hour
	 * moves to the start hour on that same day, with minutes and seconds zeroed. A time at or
	 * after the end hour moves to the start hour on the day after today. Anything else is used
	 * unchanged. Example with start 8 and end 22: 06:40 becomes 08:00 that day, 22:15 becomes
	 * 08:00 tomorrow, and 14:30 stays.
	 */
	static void startNotifications(Context context, long time) {
		if(isBeforeOperationTime(context, time)) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			// set value on a new calendar day instance
			cal.set(Calendar.HOUR_OF_DAY, getStartHour(context));
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			startAlarmManager(context, cal.getTime().getTime());
		}
		else if(isAfterOperationTime(context, time)) {
			// set next alarm for tomorrow
			Calendar cal = Calendar.getInstance();
			// change day to tomorrow
			cal.add(Calendar.DATE, 1);
			// set value on a new calendar day instance
			cal.set(Calendar.HOUR_OF_DAY, getStartHour(context));
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			startAlarmManager(context, cal.getTime().getTime());
		}
		else {
			startAlarmManager(context, time);
		}
	}

	/**
	 * Schedules one interval after now, with getInterval's hours converted to milliseconds.
	 * Example: 1.75 h gives now + 6300000 ms, which is then clamped by the overload above.
	 */
	static void startNotifications(Context context) {
		startNotifications(context, System.currentTimeMillis() + (long)(getInterval(context)
				* 1000 * 3600));
	}

	static void startNotificationsForFirstTime(Context context) {
        // Set interval to 5 seconds
        long interval = 5000;
        startNotifications(context, System.currentTimeMillis() + interval);
	}

	/**
	 * Removes the reminder shown under WaterService.DRINK_WATER_ID; the alarm armed in
	 * AlarmManager is left as it is.
	 */
	public static void stopNotifications(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(WaterService.DRINK_WATER_ID);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
		
		// Stops the service by its action, with setPackage limiting the intent to this app.
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("zenvovik.water.WATER_SERVICE");
		serviceIntent.setPackage(getPackageName());
		stopService(serviceIntent);
	}

	/**
	 * Order matters: the date is clamped to today before the label, the forward button and the cup
	 * list are built from it.
	 */
	private void updateDisplay() {
		validateDateIsNotInFuture();
		
		validateCurrentDay();
		updateCupsDisplay();
		
		updateLastCup();
		updateSnoozeButton();
	}

	private void updateLastCup() {
		TextView lastCup = (TextView) findViewById(R.id.Lastcup);
		lastCup.setText("Last cup: " + getLastCupAsString(this)); 
	}

	private void updateSnoozeButton() {
		boolean enable = isSnoozeButtonEnabledInPrefs();
		enableSnoozeButton(enable);
	}

	/**
	 * Hides and disables the forward arrow on today, so the arrows cannot step past today.
	 */
	private void validateCurrentDay() {
		dateView.setText(dateManager.getDateAsStringInCurrentFormat(getDateFormat(this)));
		if (isCurrentDate(this,dateManager)) {
			dateForwardButton.setEnabled(false);
			dateForwardButton.setVisibility(View.INVISIBLE);
		} else {
			dateForwardButton.setEnabled(true);
			dateForwardButton.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Compares year, month and day of month with the current clock; time of day is ignored.
	 */
	static boolean isCurrentDate(Context context, DateManager sDateManager) {
		Calendar c = sDateManager.getDate();
		Calendar now = Calendar.getInstance();
		return c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& c.get(Calendar.DAY_OF_MONTH) == now
						.get(Calendar.DAY_OF_MONTH);
	}

	
	/**
	 * Rebuilds the grid for the viewed day from the database. With no stored row, the preference
	 * target and zero drunk cups are used. The first cupDrunk cups are marked checked, each taking
	 * the i-th stored time when one exists.
	 */
	private void updateCupsDisplay() {

		DayCup dayCup = wdb.getDrankedCupsForDay(dateManager);
		if (dayCup == null) {
			dayCup = new DayCup(0, getNumOfCups(this), false);
		}

		// When the size matches the target, the CheckTime objects are reset and reused; any other
		// target rebuilds the list.
		if(cupsList.size() == dayCup.getCupTarget()) {
			for (CheckTime checkTime : cupsList) {
				checkTime.reset();
			}
		}
		else
			initialCreateCupsList(dayCup.getCupTarget());
		
		// A drunk count above the number of slots is capped, so the loop below stays inside the
		// list.
		if(dayCup.getCupDrunk() > cupsList.size())
			dayCup.setCupDrunk(cupsList.size());
		
		List<String> times = wdb.getDrinkingTimesForDay(dateManager);
		for (int i = 0; i < dayCup.getCupDrunk(); i++) {
			CheckTime checkTime = cupsList.get(i);
			checkTime.setCheck(true);
			//Set the time from the DB on the items.
			if(times.size() > i && times.get(i) != null) { 
				Calendar cal = Calendar.getInstance();
				String parts[] = times.get(i).split(":");
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
				cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
				DateManager dm = new DateManager();
				dm.setTime(cal);
				checkTime.setDateManager(dm);
			}
			else {
				// A drunk count with no matching stored time leaves the cup checked but with its
				// time cleared.
				checkTime.clearTime();
			}
		}
		// The adapter must get the list here, because initialCreateCupsList may have replaced it
		// above.
		cupsAdapter.setCupsList(cupsList);
		cupsAdapter.notifyDataSetChanged();
	}

	/**
	 * Choosing a future date shows a notice and snaps dateManager back to today before anything is
	 * drawn.
	 */
	private void validateDateIsNotInFuture() {
		if (dateManager.isAfterToday()) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(getString(R.string.no_future_data));
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			alertbox.show();
			dateManager.setToday();
		}
	}

	@Override
	public void timeWasSet(int hourOfDay, int minute, Calendar oldTime) {
		// A callback with no pending long-press edit is ignored.
		if (currentLongSelectedPosition == -1)
			return;

		// The picked hour and minute go onto a copy of the viewed day, so editing a past day keeps
		// that day's date.
		DateManager dm = dateManager.getCopy(); 
		Calendar cal = dm.getDate();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		
		dm.setTime(cal);

		CheckTime checkTime = cupsList.get(currentLongSelectedPosition);
		boolean checked = checkTime.isCheck();
		checkTime.setDateManager(dm);
		checkTime.setCheck(true);
		// A cup that was empty gets a new time inserted. A cup already checked has oldTime, the
		// time the picker opened with, replaced.
		if(!checked)
			wdb.setDrinkTime(dm, dm.getTime());
		else
			wdb.replaceDrinkTime(dm, dm.getTime(), oldTime);
		if(isCurrentDate(this,dm)) {
			setLastCup(this, dm.getTime());
		}
		
		// Equivalent to !checked: only a cup that was empty counts as newly checked and triggers
		// the reminder clearing and applause in cupCheckedAction.
		cupCheckedAction(checked ? false : true);
		// Cleared so a repeated picker callback does not edit the same cup again.
		currentLongSelectedPosition = -1;
	}

	@Override
	public void dateWasSet(int year, int monthOfYear, int dayOfMonth) {
		// Only applies dates from a picker opened by tapping the date label, then clears the flag
		// for the next time.
		if(enableDateSet) {
			dateManager.setDate(year, monthOfYear, dayOfMonth);
			updateDisplay();
			enableDateSet = false;
		}
	}


	/**
	 * True at or after the end hour for the current clock. Because && binds tighter than ||, the
	 * middle clause reads hour >= end && end > 0. An end hour of 23 also treats 00:xx and 01:xx as
	 * after hours. Example with end 22: 21:59 gives false and 22:00 gives true.
	 */
	static boolean isAfterOperationTime(Context context) {
		Calendar cal = Calendar.getInstance();
		return (getEndHour(context) == 0 && cal.get(Calendar.HOUR_OF_DAY) > 23 )
				|| cal.get(Calendar.HOUR_OF_DAY) >= getEndHour(context) && (getEndHour(context) > 0)
				|| (getEndHour(context) == 23 && (cal.get(Calendar.HOUR_OF_DAY) == 0 || cal.get(Calendar.HOUR_OF_DAY) == 1));
	}
	
	/**
	 * Same test as the overload above, but applied to the hour of the given instant instead of
	 * now.
	 */
	static boolean isAfterOperationTime(Context context, long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time); 
		return (getEndHour(context) == 0 && cal.get(Calendar.HOUR_OF_DAY) > 23 )
				|| cal.get(Calendar.HOUR_OF_DAY) >= getEndHour(context) && (getEndHour(context) > 0)
				|| (getEndHour(context) == 23 && (cal.get(Calendar.HOUR_OF_DAY) == 0 || cal.get(Calendar.HOUR_OF_DAY) == 1));
	}
	
	/**
	 * Hour 0 never counts as before the start. Otherwise the result is true when the current hour
	 * is below the start hour, for example 07:30 with start 8.
	 */
	static boolean isBeforeOperationTime(Context context) {
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hourOfDay != 0 && hourOfDay < getStartHour(context);
	}
	
	/**
	 * Same test for the hour of the given instant, which startNotifications uses to clamp a
	 * requested alarm.
	 */
	static boolean isBeforeOperationTime(Context context, long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time); 
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		return hourOfDay != 0 && hourOfDay < getStartHour(context);
	}
	
	/**CREATE MENU OPTIONS*/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.water_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Get tracker.
		Tracker t = ((DrinkingWaterApp) getApplication()).getTracker(DrinkingWaterApp.TrackerName.APP_TRACKER);
		boolean handled;
		switch (item.getItemId()) {
		case R.id.plus_cup:
			t.send(new HitBuilders.EventBuilder()
	    	    .setCategory("Plus Cups")
	    	    .setAction("clicked")
	    	    .setLabel("clicked")
	    	    .build());
			
			// Adds one extra empty cup to the viewed day only and saves the enlarged target for
			// that day; other days keep their own targets.
			cupsList.add(new CheckTime(false));
			wdb.setCupsTargetForDay(dateManager, cupsList.size());

			cupsAdapter.notifyDataSetChanged();
			handled = true;
			break;
		case R.id.statistics:
			t.send(new HitBuilders.EventBuilder()
	    	    .setCategory("Statistics")
	    	    .setAction("Menu clicked")
	    	    .setLabel("clicked")
	    	    .build());
			t.send(new HitBuilders.EventBuilder()
	    	    .setCategory("Settings")
	    	    .setAction("Menu clicked")
	    	    .setLabel("clicked")
	    	    .build());
			
			// The chart is also opened when the device turns to landscape; see
			// onConfigurationChanged.
			Intent intent = new Intent(getApplicationContext(),
					ChartActivity.class);
			startActivity(intent);
			handled = true;
			break;
		case R.id.importexport:				
			Intent ieIntent = new Intent(getApplicationContext(),
					ImportExportActivity.class);
			startActivity(ieIntent);
			handled = true;
			break;
		case R.id.settings:
			t.send(new HitBuilders.EventBuilder()
	    	    .setCategory("Settings")
	    	    .setAction("Menu clicked")
	    	    .setLabel("clicked")
	    	    .build());
			
			Intent preferenceIntent = new Intent(getApplicationContext(),
					Preferences.class);
			startActivity(preferenceIntent);
			handled = true;
			break;
		case R.id.about:
			showAboutDialog();
			handled = true;
			break;
		case R.id.help:
			showHelpDialog();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * A fresh view is inflated on each call; the same help_layout also holds the changelog text.
	 */
	private void showHelpDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.help_layout,
				(ViewGroup) findViewById(R.id.help_layout));

		TextView text = (TextView) layout.findViewById(R.id.HelpText);

		text.setText(Html.fromHtml(HELP_STRING));

		AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
		helpDialog.setView(layout);
		helpDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = helpDialog.create();
		alert.setTitle(Html.fromHtml("How to use <br><b>Drinking Water</b>"));
		alert.setIcon(R.drawable.glass_full_ico);
		alert.show();
	}

	private void showChangelogDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.help_layout,
				(ViewGroup) findViewById(R.id.help_layout));

		TextView text = (TextView) layout.findViewById(R.id.HelpText);

		text.setText(Html.fromHtml(CHANGELOG_STRING));

		AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
		helpDialog.setView(layout);
		helpDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = helpDialog.create();
		alert.setTitle(Html.fromHtml("<b>Changelog</b>"));
		alert.setIcon(R.drawable.glass_full_ico);
		alert.show();
	}

	private void showAboutDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.about_layout,
				(ViewGroup) findViewById(R.id.about_layout));

		TextView text = (TextView) layout.findViewById(R.id.AboutText);

		text.setText(Html.fromHtml(ABOUT_STRING));

		AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
		aboutDialog.setView(layout);
		// With cancelable off, back or an outside tap cannot dismiss the About dialog; only OK
		// closes it.
		aboutDialog.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = aboutDialog.create();
		alert.setTitle(Html.fromHtml("About <b>Drinking Water</b>"));
		alert.setIcon(R.drawable.glass_full_ico);
		alert.show();
	}

	   /**
	    * Builds 30 bar values from the database rows for the last 30 days. It matches rows by day
	    * of month while walking forward from today's day, so the days array must come in that same
	    * order for entries to be picked up. Days without a row get 0.
	    */
	   private XYMultipleSeriesDataset getBarDataset() {
		   XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		   DayCupsArrays dca = wdb.getDrankedCupsForLast30Days(dateManager);

		   int[] days = dca.getDays();
		   int[] cups = dca.getCups();
		   
		   CategorySeries series = new CategorySeries("# Cups");
		   int index = 0;
		   // The walk starts at today's day of month and wraps from the month's last day to 1.
		   // Example: on the 29th of a 30-day month, the slots are 29, 30, 1, 2, and so on.
		   int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		   int lastDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);

		   for(int i=1; i<=30; i++) {
			   if(index < days.length && days[index] == day) {
				   // Values above the preference target are capped, so bars stay within the Y
				   // maximum set in getBarRenderer.
				   series.add(cups[index]>getNumOfCups(this) ? getNumOfCups(this) : cups[index]);
				   index++;
			   }
			   else {
				   series.add(0);
			   }
			   
			   if(day == lastDay)
				   day = 1;
			   else
				   day++;
		   }
		   
		   dataset.addSeries(series.toXYSeries());
		   return dataset;
	   }

	   /**
	    * Green bars on a grid, with the Y axis topped at the preference target to match the
	    * capping in getBarDataset.
	    */
	   public XYMultipleSeriesRenderer getBarRenderer() {
		   XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		   SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		   r.setColor(Color.GREEN);
		   renderer.setAxesColor(0xfff4a460);
		   renderer.setLabelsColor(0xfff4a460);
		   renderer.addSeriesRenderer(r);
		   renderer.setChartTitle("Cups per day - last 30 days");
		   renderer.setYAxisMax(getNumOfCups(this));
		   renderer.setShowGrid(true);
		   renderer.setYLabels(10);
		   renderer.setAxisTitleTextSize(CHART_FONT_SIZE);
		   renderer.setLabelsTextSize(CHART_FONT_SIZE);
		   renderer.setLegendTextSize(CHART_FONT_SIZE);
		   renderer.setChartTitleTextSize(CHART_FONT_SIZE);
		   
		   return renderer;
	   }
	   
    /**
     * Preferences keep this as a string; a non-numeric value makes parseInt throw
     * NumberFormatException. The default is 8 cups.
     */
    public static int getNumOfCups(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
            String numOfCupsString = preferences.getString(
                    "numOfCupsPref", "8");
            return Integer.parseInt(numOfCupsString);
	}

	/**
	 * Hour of day 0-23 stored as a string; the default is 8.
	 */
	public static int getStartHour(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
            String startHourString = preferences.getString(
                    "startHourPref", "8");
            return Integer.parseInt(startHourString);
	}

	/**
	 * Hour of day stored as a string; the default is 22. It is read by both isAfterOperationTime
	 * overloads and getInterval.
	 */
	public static int getEndHour(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
            String endHourString = preferences.getString(
                    "endHourPref", "22");
            return Integer.parseInt(endHourString);
	}

	/**
	 * Snooze length in minutes, stored as a string; the default is 5.
	 */
	public static int getSnoozeTimeMin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
            String snoozeTimeMinString = preferences.getString(
                    "snoozeTimeMinPref", "5");
            return Integer.parseInt(snoozeTimeMinString);
	}

	/**
	 * Example with the defaults: (22 - 8 + 23) % 24 + 1 = 14 hours spread over 8 cups gives 1.75
	 * h. End 0 with start 8 gives 16 hours, and equal start and end give 24. The float cast keeps
	 * the fractional part.
	 */
	public static float getInterval(Context context) {
        // hours between two notifications; an end hour at or before the start hour (0: midnight) is on the next day
        return (float)((Water.getEndHour(context) - Water.getStartHour(context) + 23) % 24 + 1)
            / Water.getNumOfCups(context);
    }

    public static String getNotificationSound(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
            return preferences.getString(
                    "notificationSoundPref", "");
    }

	/**
	 * Pattern handed to SimpleDateFormat for the date label and the last-cup text.
	 */
	public static String getDateFormat(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
            return preferences.getString(
                    "dateFormatPref", "MM/dd/yyyy");
    }

    /** Returns if the default mode of the application is 24 hour format
     * @param context
     * @return true if the default mode is set to 24 hour format.
     */
    public static boolean is24Time(Context context) {
        // Defaults to 12-hour display when nothing is stored.
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("24HourClockPref",
                false);
    }

    /** Returns the default mode of the sound on/off preference
     * @param context
     * @return true if the default mode is sound on
     */
    public static boolean isSoundOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("soundOnPref", true);
    }

    /** Returns the default mode of the custom sound on/off preference
     * @param context
     * @return true if the default mode is custom sound on
     */
    public static boolean isCustomSound(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("customSoundOnPref", false);
    }

	/** Returns the default mode of the vibration on/off preference
	 * @param context
	 * @return true if the default mode is vibration on
	 */
	public static boolean isVibrationOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("vibrationOnPref", true);
    }


    /** Returns the default mode of the notifications on/off preference
     * @param context
     * @return true if the default mode is notifications on
     */
    public static boolean isNotificationsOn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("notificationsOnPref", true);
    }

    /** Returns the default mode of the start on boot preference
     * @param context
     * @return true if the start on boot is enabled
     */
    public static boolean isStartOnBoot(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("startOnBootPref", true);
    }

	public static boolean isCupsNumberOnNotification(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("cupsNumberPref", false);
	}

	public static boolean isApplause(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
        return preferences.getBoolean("applausePref", true);
	}

	/**
	 * Stored as epoch milliseconds; commit writes synchronously before returning.
	 */
	public static void setLastCup(Context context, Calendar time) {

    	SharedPreferences prefs = context.getSharedPreferences(WATER_PREFERENCES, Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putLong(KEY_LAST_CUP, time.getTimeInMillis());
    	editor.commit();
	}

	public static long getLastCup(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WATER_PREFERENCES,
                MODE_PRIVATE);
		return preferences.getLong(KEY_LAST_CUP, 0);
	}

	/**
	 * A stored 0 means no last cup and yields an empty string. Otherwise the time is formatted
	 * with the date pattern, a comma and two spaces, then HH:mm or h:mm a depending on the 24-hour
	 * preference.
	 */
	public static String getLastCupAsString(Context context) {
		long millis = getLastCup(context);
		String ret;
		
		if(millis == 0) {
			ret = "";
		}
		else {
        	String timeFormat;
		    if(is24Time(context))
		    	timeFormat = "HH:mm";
		    else
		    	timeFormat = "h:mm a";
		    
		    Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millis);
			SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat(context)+",  "+timeFormat);
			ret = sdf.format(cal.getTime());
		}

		return ret;
	}

	public boolean isSnoozeButtonEnabledInPrefs() {
		SharedPreferences preferences = getSharedPreferences(WATER_PREFERENCES, MODE_PRIVATE);
		// Defaults to true, so the button starts enabled before any state has been saved.
		return preferences.getBoolean("snoozeButtonStatus", true);
	}

	public void setSnoozeButtonStatusInPrefs(boolean status) {
		SharedPreferences prefs = getSharedPreferences(WATER_PREFERENCES,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("snoozeButtonStatus", status);
		editor.commit();
	}

	/**
	 * Written by startAlarmManager each time an alarm is armed.
	 */
	public static void setNextNotificationTimeInPrefs(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(WATER_PREFERENCES,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("nextAlarm", time);
		editor.commit();
	}

	public long getNextNotificationTimeInPrefs() {
		SharedPreferences preferences = getSharedPreferences(WATER_PREFERENCES, MODE_PRIVATE);
		// Returns 0 when no alarm has ever been armed, which onCreate treats as nothing to
		// restore.
		return preferences.getLong("nextAlarm", 0);
	}

	/**
	 * Turning to landscape opens the chart screen on top of this one; turning back to portrait
	 * does nothing here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    //Check for change in orientation:
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent(getApplicationContext(),
					ChartActivity.class);
			startActivity(intent);
	    }
	}
 }
