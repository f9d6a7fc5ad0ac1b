/*
 * Keeps a per-day record of cups drunk, cup target and sport-day flag in one SQLite table keyed by
 * a date string, and each individual intake time in a second table. A nested SQLiteOpenHelper
 * creates both tables and migrates older schemas. Most public methods open a handle, do one write
 * or query, and close it again, while clearTimeOnDateWithoutClose works on a handle the caller
 * already holds, which lets replaceDrinkTime delete and insert through one handle. Reads fall back
 * to the target from Water.getNumOfCups when a stored target is missing or zero, and the month
 * query passes the stored date strings to SQLite's date functions.
 */
package zenvovik.water;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * Provides access to the SQLite database which stores number of drank cups.
 * 
 */
public class WaterDatabase {
	private WaterOpenHelper waterDataHelper;
	public static final String WATER_TABLE_NAME = "water";
	private static final String TIMES_TABLE_NAME = "intake_time";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_DATE = "date";
	private static final String COLUMN_CUPS = "cups";
	private static final String COLUMN_TARGET_CUPS = "target_cups";
	private static final String COLUMN_SPORT_DAY = "sport_day"; // 0: false, 1: true
	private static final String INTAKE_COLUMN_DATE = "date";
	private static final String INTAKE_COLUMN_TIME = "time";
	/**
	 * Kept so that reads can fetch the default cup target from Water.getNumOfCups.
	 */
	Context context;

	public WaterDatabase(Context context) {
		waterDataHelper = new WaterOpenHelper(context);
		this.context = context;
	}	
	
	/**
	 * Writes only the date and cup count. A brand-new row therefore gets no target or sport flag,
	 * and readers replace an unset target with the default from preferences.
	 */
	public void setCupsForDay(DateManager date, int numOfCups) {
		SQLiteDatabase db = waterDataHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_DATE, date.getDateAsString());	
		cv.put(COLUMN_CUPS, numOfCups);
		try {
			// The date is the table's primary key, so inserting a date that already has a row
			// throws, and the catch updates just the cups column of that row.
			db.insertOrThrow(WATER_TABLE_NAME, null, cv);
		} catch (SQLException e) { // Record exists: keep its target and sport day
			db.update(WATER_TABLE_NAME, cv, COLUMN_DATE + "= ?", new String[] { date.getDateAsString() });
		}
		db.close();
	}
	
	/**
	 * Writes the whole row for the date.
	 */
	public void setCupsForDay(DateManager date, int numOfCups, int cupsTarget, boolean sportDay) {
		SQLiteDatabase db = waterDataHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_DATE, date.getDateAsString());	
		cv.put(COLUMN_CUPS, numOfCups);
		cv.put(COLUMN_TARGET_CUPS, cupsTarget);
		cv.put(COLUMN_SPORT_DAY, sportDay ? 1 : 0);
		try {
			db.insertOrThrow(WATER_TABLE_NAME, null, cv);
		} catch (SQLException e) { // Record exists
			// replace deletes the row that has the same date key and inserts this one, so all four
			// columns are overwritten.
			db.replace(WATER_TABLE_NAME, null, cv);
		}
		db.close();
	}

	/**
	 * Changes only the target. When update reports zero rows, the day has no record yet, so one is
	 * created with 0 cups, this target and no sport day.
	 */
	public void setCupsTargetForDay(DateManager date, int cupsTarget) {
		SQLiteDatabase db = waterDataHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_TARGET_CUPS, cupsTarget);
		String where = COLUMN_DATE + "='" + date.getDateAsString() + "'";
		if (db.update(WATER_TABLE_NAME, cv, where, null) == 0) {
			setCupsForDay(date, 0, cupsTarget, false);
		}
		db.close();
	}
	
	/**
	 * The id column is an INTEGER PRIMARY KEY and is not set here, so each call normally adds a
	 * new row, and the same date and time can be stored more than once.
	 */
	public void setDrinkTime(DateManager date, Calendar time) {
		SQLiteDatabase db = waterDataHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(INTAKE_COLUMN_DATE, date.getDateAsString());	
		cv.put(INTAKE_COLUMN_TIME, DateManager.getTimeAsStringIn24Format(time));
		try {
			db.insertOrThrow(TIMES_TABLE_NAME, null, cv);
		} catch (SQLException e) { // Record exists
			db.replace(TIMES_TABLE_NAME, null, cv);
		}
		db.close();
	}
	
	/**
	 * Removes one entry with the old time, then stores the new time for the same date, all through
	 * a single handle that is closed at the end.
	 */
	public void replaceDrinkTime(DateManager date, Calendar time, Calendar oldTime) {
		SQLiteDatabase db = waterDataHelper.getWritableDatabase();
		clearTimeOnDateWithoutClose(db, date, DateManager.getTimeAsStringIn24Format(oldTime));
		ContentValues cv = new ContentValues();
		cv.put(INTAKE_COLUMN_DATE, date.getDateAsString());	
		cv.put(INTAKE_COLUMN_TIME, DateManager.getTimeAsStringIn24Format(time));
		db.replace(TIMES_TABLE_NAME, null, cv);
		db.close();
	}

	/**
	 * Deletes a single row, the one with the highest rowid among the rows matching both date and
	 * time, so duplicates are removed one per call. If nothing matches, the subquery yields NULL
	 * and no row is deleted. The caller owns the handle and must close it.
	 */
	public void clearTimeOnDateWithoutClose(SQLiteDatabase writableDB, DateManager date, String time) {
		String q = "delete from " + TIMES_TABLE_NAME + " where rowid = " +
				"(select max(rowid) from " + TIMES_TABLE_NAME + 
				" where date='" + date.getDateAsString() + "' and time='" + time + "');";
		writableDB.execSQL(q);
	}
	
	/**
	 * Same single-row delete as clearTimeOnDateWithoutClose, but it opens and closes its own
	 * writable handle.
	 */
	public void clearTimeOnDate(DateManager date, String time) {
		String q = "delete from " + TIMES_TABLE_NAME + " where rowid = " +
				"(select max(rowid) from " + TIMES_TABLE_NAME + 
				" where date='" + date.getDateAsString() + "' and time='" + time + "');";
		SQLiteDatabase db = waterDataHelper.getWritableDatabase();
		db.execSQL(q);
		db.close();
	}
	
	/**
	 * Returns the stored time strings for the date, ordered as text by the time column, or an
	 * empty list when the day has none.
	 */
	public List<String> getDrinkingTimesForDay(DateManager date) {
		String where = "(" + INTAKE_COLUMN_DATE + " = '" + date.getDateAsString() + "')";

		SQLiteDatabase db = waterDataHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + COLUMN_ID + ", " + INTAKE_COLUMN_TIME + " FROM " + TIMES_TABLE_NAME +
				" WHERE " + where + " ORDER BY time", null);
		int numOfRows = cursor.getCount();
		int timeIndex = cursor.getColumnIndex(INTAKE_COLUMN_TIME);
    	List<String> arrayToRetrun = new ArrayList<String>();
    	String time;
		if (numOfRows == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			do {
				time = cursor.getString(timeIndex);
				arrayToRetrun.add(time);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return arrayToRetrun;
	}

	/**
	 * Returns null unless exactly one row matches. Because the date is the primary key, that means
	 * null when the day has no record.
	 */
	public DayCup getDrankedCupsForDay(DateManager date) {
		String[] columnsToReturn = { COLUMN_CUPS, COLUMN_TARGET_CUPS, COLUMN_SPORT_DAY };
		String[] givenDate = { date.getDateAsString() };
		SQLiteDatabase db = waterDataHelper.getReadableDatabase();
		String where = COLUMN_DATE + "= ?";
		Cursor cursor = db.query(WATER_TABLE_NAME, columnsToReturn, where, givenDate, null, null, null);
		try {
			final int numOfRows = cursor.getCount();
			final int cupsDrunkIndex = cursor.getColumnIndex(COLUMN_CUPS);
			final int cupsTargetIndex = cursor.getColumnIndex(COLUMN_TARGET_CUPS);
			final int sportDayIndex = cursor.getColumnIndex(COLUMN_SPORT_DAY);
			if (numOfRows != 1) {
				cursor.close();
				return null;

			} else {
				cursor.moveToFirst();
				int cupsDrunk = cursor.getInt(cupsDrunkIndex);
				int cupsTarget = cursor.getInt(cupsTargetIndex);
				// A target below 1, including an unset column that reads as 0, is replaced by the
				// preference default.
				if (cupsTarget < 1) {
					cupsTarget = Water.getNumOfCups(context);
				}
				// Only a stored 1 counts as a sport day, and any other value gives false.
				boolean sportDay = cursor.getInt(sportDayIndex) == 1 ? true : false;
				return new DayCup(cupsDrunk, cupsTarget, sportDay);
			}
		} finally {
			// The finally block also runs after the early return, so the cursor and the database
			// are closed on both paths.
			cursor.close();
			db.close();
		}
	}
	
	/**
	 * The range covers the whole month of the given date: from day one to the first of the next
	 * month minus one day, which gives the right last day for months of 28 to 31 days.
	 */
	public DayCupsArrays getDrankedCupsForCurrentMonth(DateManager date) {
		String startOfMonth = "date('" + date.getDateAsString() + "', 'start of month')" ;
		String endOfMonth = "date('" + date.getDateAsString()
			+"', 'start of month', '+1 month','-1 day')";
		String where = "(" + COLUMN_DATE + " >= " + startOfMonth + ") AND (" + COLUMN_DATE + " <= " + endOfMonth +")";
		SQLiteDatabase db = waterDataHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + COLUMN_CUPS + ", " + COLUMN_DATE + ", " + COLUMN_TARGET_CUPS +
				", strftime('%d', " + COLUMN_DATE + ") as day" + 
				" FROM " + WATER_TABLE_NAME + " WHERE " + where + " ORDER BY " + COLUMN_DATE, null);
		int numOfRows = cursor.getCount();
		int cupsIndex = cursor.getColumnIndex(COLUMN_CUPS);
		int dayIndex = cursor.getColumnIndex("day");
		int cupsTargetIndex = cursor.getColumnIndex(COLUMN_TARGET_CUPS);
    	String cups, day;
    	int cupsTarget;
		DayCupsArrays dayCupsArrays = new DayCupsArrays(numOfRows);
		if (numOfRows == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			do {
				cups = cursor.getString(cupsIndex);
				day = cursor.getString(dayIndex);
				cupsTarget = cursor.getInt(cupsTargetIndex);
				// Here only a target of exactly 0 falls back to the default, while
				// getDrankedCupsForDay also replaces negative targets.
				if (cupsTarget == 0) cupsTarget = Water.getNumOfCups(context);
				int dayInt = Integer.parseInt(day);
				int cupInt = Integer.parseInt(cups);
				dayCupsArrays.addDayCups(dayInt, cupInt, cupsTarget);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return dayCupsArrays;
	}

	/**
	 * Fetch days between today and the last 30 days
	 */
	public DayCupsArrays getDrankedCupsForLast30Days(DateManager date) {
		// SQLite's 'now' is in UTC, and the range includes today and the 30 days before it, 31
		// calendar days in all. Because only the day of the month is returned, days with the same
		// number from two months give the same day value.
		String start = "date('now')" ;
		String end = "date('now', '-30 day')";
		String where = "(" + COLUMN_DATE + " <= " + start + ") AND (" + COLUMN_DATE + " >= " + end +")";
		SQLiteDatabase db = waterDataHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + COLUMN_CUPS + ", " + COLUMN_DATE + ", " + COLUMN_TARGET_CUPS +
				", strftime('%d', " + COLUMN_DATE + ") as day" + 
				" FROM " + WATER_TABLE_NAME + " WHERE " + where + " ORDER BY " + COLUMN_DATE, null);
		int numOfRows = cursor.getCount();
		int cupsIndex = cursor.getColumnIndex(COLUMN_CUPS);
		int dayIndex = cursor.getColumnIndex("day");
		int cupsTargetIndex = cursor.getColumnIndex(COLUMN_TARGET_CUPS);
    	String cups, day;
    	int cupsTarget;
		DayCupsArrays dayCupsArrays = new DayCupsArrays(numOfRows);
		if (numOfRows == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			do {
				cups = cursor.getString(cupsIndex);
				day = cursor.getString(dayIndex);
				cupsTarget = cursor.getInt(cupsTargetIndex);
				if (cupsTarget == 0) cupsTarget = Water.getNumOfCups(context);
				int dayInt = Integer.parseInt(day);
				int cupInt = Integer.parseInt(cups);
				dayCupsArrays.addDayCups(dayInt, cupInt, cupsTarget);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return dayCupsArrays;
	}
	
	
	/**
	 * Closes the helper's cached database connection.
	 */
	public void close() {
        waterDataHelper.close();
	}
	
	private class WaterOpenHelper extends SQLiteOpenHelper
	{
        /**
         * Schema of the intake-time table. Thanks to "if not exists", onCreate and onUpgrade can
         * both run it without failing on an existing table.
         */
        private static final String WATER_DATABASE_UPDATE = "CREATE TABLE " +
                " if not exists " + TIMES_TABLE_NAME + " ( " +
                COLUMN_ID + " INTEGER PRIMARY KEY, " +
                COLUMN_DATE + " date, " +
                INTAKE_COLUMN_TIME + " date );";
		/**
		 * The date primary key is what makes insertOrThrow fail for a day that already has a row.
		 */
		private static final String WATER_DATABASE_CREATE = "CREATE TABLE " +
				WATER_TABLE_NAME + " ( " + 
				COLUMN_DATE + " date PRIMARY KEY, " + 
				COLUMN_CUPS + " INTEGER, " + 
				COLUMN_TARGET_CUPS + " INTEGER, " + 
				COLUMN_SPORT_DAY + " INTEGER );";
		/**
		 * Rows that exist before the upgrade receive the default target of 8 cups.
		 */
		private static final String UPGRADE_ADD_TARGET_CUPSCOLUMN =
				"ALTER TABLE " + WATER_TABLE_NAME + " ADD COLUMN " + COLUMN_TARGET_CUPS +
				" INTEGER DEFAULT 8";
		private static final String UPGRADE_ADD_SPORT_DAY_COLUMN =
				"ALTER TABLE " + WATER_TABLE_NAME + " ADD COLUMN " + COLUMN_SPORT_DAY +
				" INTEGER DEFAULT 0";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade for databases created at a
		 * lower version.
		 */
		private static final int DATABASE_VERSION = 3;
		Context context;

        WaterOpenHelper(Context context) {
			// The database file is named after the water table, "water".
			super(context, WATER_TABLE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

        @Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(WATER_DATABASE_CREATE);
			db.execSQL(WATER_DATABASE_UPDATE);
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a version-1 database lacks the intake-time table. Every upgrade then runs both
			// ALTER statements.
			if (oldVersion == 1) {
				db.execSQL(WATER_DATABASE_UPDATE);
			}
			db.execSQL(UPGRADE_ADD_TARGET_CUPSCOLUMN);
			db.execSQL(UPGRADE_ADD_SPORT_DAY_COLUMN);
		}
	}
}
