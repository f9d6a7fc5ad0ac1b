/*
 * Tests backup and restore of the SQLite database file "water" to and from DrinkingWater.db in
 * external storage. setUp stores 5 of 8 cups for today and opens the import/export screen from the
 * main menu's Intent. Each test presses the export or import button and answers the confirmation
 * dialog. It then compares the file bytes, the toasts or the cups read back through WaterDatabase.
 */
package zenvovik.water;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportExportActivityTest {

	private File database;
	private File backup;
	private WaterDatabase wdb;
	private ImportExportActivity screen;

	/** The host's part: on a phone <data>/data/zenvovik.water is the app's own data folder. */
	@Before
	public void setUp() throws Exception {
		// The link is deleted first because Files.createSymbolicLink fails when the path already
		// exists. The new link makes a path under Environment.getDataDirectory() reach the data
		// folder Robolectric actually uses.
		File link = new File(Environment.getDataDirectory(), "data/zenvovik.water");
		link.getParentFile().mkdirs();
		Files.deleteIfExists(link.toPath());
		Files.createSymbolicLink(link.toPath(), new File(RuntimeEnvironment.getApplication()
				.getApplicationInfo().dataDir).toPath());
		database = RuntimeEnvironment.getApplication().getDatabasePath("water");
		backup = new File(Environment.getExternalStorageDirectory(), "DrinkingWater.db");
		wdb = new WaterDatabase(RuntimeEnvironment.getApplication());
		wdb.setCupsForDay(new DateManager(), 5, 8, false);

		Water water = Robolectric.buildActivity(Water.class).setup().get();
		shadowOf(water).clickMenuItem(R.id.importexport);
		Intent started = shadowOf(water).getNextStartedActivity();
		screen = Robolectric.buildActivity(ImportExportActivity.class, started).setup().get();
	}

	/**
	 * The main looper is idled after each click, so work posted by the click runs before the test
	 * checks anything.
	 */
	private void click(int id) {
		screen.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Checks the latest dialog's message before pressing the button, so the test answers the
	 * expected question.
	 */
	private static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backupCopiesTheDatabaseAndAsksBeforeReplacingOne() throws Exception {
		click(R.id.exportDB);
		// Byte-for-byte equality means the backup is an exact copy of the database file.
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(backup.toPath()));

		wdb.setCupsForDay(new DateManager(), 6, 8, false);
		// A stale one-byte backup is planted after the database changes, so the second export
		// finds a file and must ask before overwriting it.
		Files.write(backup.toPath(), new byte[] { 1 });
		click(R.id.exportDB);
		answer("Backup file already exist on SD card. Replace?", AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(backup.toPath()));
	}

	@Test
	public void backupToAnUnwritableCardSaysSo() {
		// Removes the external storage folder, which File.delete can only do when it is empty, so
		// the export has nowhere to write.
		Environment.getExternalStorageDirectory().delete();
		click(R.id.exportDB);
		assertEquals("Cannot write to SD Card", ShadowToast.getTextOfLatestToast());
		assertFalse(backup.exists());
	}

	@Test
	public void restoreReplacesTheDatabaseOnlyAfterYes() throws Exception {
		// The backup holds 5 cups. Then 2 are stored, so a restore can be told apart from no
		// restore.
		click(R.id.exportDB);
		wdb.setCupsForDay(new DateManager(), 2, 8, false);

		click(R.id.importDB);
		answer("This will REPLACE all current data. Are you sure?", AlertDialog.BUTTON_NEGATIVE);
		// Answering no must leave the current 2 cups in place.
		assertEquals(2, wdb.getDrankedCupsForDay(new DateManager()).getCupDrunk());

		click(R.id.importDB);
		answer("This will REPLACE all current data. Are you sure?", AlertDialog.BUTTON_POSITIVE);
		assertEquals("DB imported successfully", ShadowToast.getTextOfLatestToast());
		// After yes, today's count is back to the 5 cups in the backup.
		assertEquals(5, wdb.getDrankedCupsForDay(new DateManager()).getCupDrunk());
		Water water = Robolectric.buildActivity(Water.class).setup().get();
		for (int i = 0; i < 8; i++) {
			// A freshly started main screen must show the first 5 of its 8 cups checked and the
			// rest unchecked.
			assertEquals(i < 5, ((CheckTime) ((android.widget.GridView) water.findViewById(R.id.GridView01))
					.getAdapter().getItem(i)).isCheck());
		}
	}
}
