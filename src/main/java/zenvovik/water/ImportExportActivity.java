/*
 * Backs up and restores the app's database file, named water, between the app's data directory and
 * a DrinkingWater.db file at the external storage root. Each button first gets the package name
 * from the PackageManager. It then calls exportToSD or importFromSD, which build the path data
 * directory + /data/<package>/databases/water. Export copies straight away, or first asks through
 * copyDbToSdWithAlert when a backup already exists. Import always asks before overwriting and
 * closes the shared WaterDatabase first. Results and errors are shown as long Toasts.
 */
package zenvovik.water;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImportExportActivity extends Activity {
	/**
	 * One file name serves both directions, resolved against the external storage root; the export
	 * success message also shows it.
	 */
	private static String DB_FILE_NAME = "DrinkingWater.db";

	/**
	 * Created in the constructor, before onCreate runs, with this activity as its argument; the
	 * restore path closes it before replacing its file.
	 */
	WaterDatabase wdb;

	Button exportButton;
	Button importButton;

	public ImportExportActivity() {
		wdb = new WaterDatabase(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_export_layout);

		TextView brTextView = (TextView) findViewById(R.id.backup_restore_text);
		brTextView
				.setText(Html
						.fromHtml("<b>Backup</b> - backup the database to a file on the SD card root (DrinkingWater.db).<br>"
								+ "<b>Restore</b> - restore the database from a file named <i>DrinkingWater.db</i> located on the SD card root.<br>"
								+ "<b>NOTE:</b> when restoring all existing data will be deleted and replaced with the restored data"));
		
		exportButton = (Button) this.findViewById(R.id.exportDB);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// exportToSD throws NoSuchFieldException when the storage root is not
					// writable, which becomes the "Cannot write" toast; NameNotFoundException
					// comes from the package lookup.
					exportToSD(getPackageNameFromManifest());
				} catch (PackageManager.NameNotFoundException e) {
					Toast.makeText(ImportExportActivity.this,
							"Error exporting DB to SD Card", Toast.LENGTH_LONG)
							.show();
				} catch (NoSuchFieldException e) {
					Toast.makeText(ImportExportActivity.this,
							"Cannot write to SD Card", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		importButton = (Button) this.findViewById(R.id.importDB);
		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					importFromSD(getPackageNameFromManifest());
				} catch (PackageManager.NameNotFoundException e) {
					Toast.makeText(ImportExportActivity.this,
							"Error importing DB to SD Card", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * Writability is checked before anything else. When DrinkingWater.db already exists, the copy
	 * waits for the dialog's Yes, so it may happen after this method returns.
	 */
	public void exportToSD(String packageName) throws NoSuchFieldException {
		File sd = Environment.getExternalStorageDirectory();
		if (sd.canWrite()) {
			File backupDB = new File(sd, DB_FILE_NAME);

			if (backupDB.exists()) {
				copyDbToSdWithAlert(packageName, backupDB);
			} else {
				copyDbToSd(packageName, backupDB);
			}
		} else {
			throw new NoSuchFieldException();
		}
	}

	public void importFromSD(final String thisPackageName) {
		final File sd = Environment.getExternalStorageDirectory();
		final File data = Environment.getDataDirectory();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("This will REPLACE all current data. Are you sure?")
				.setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Restore")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Relative to Environment.getDataDirectory(); for package zenvovik.water
						// with a data directory of /data, this resolves to
						// /data/data/zenvovik.water/databases/water.
						String currentDBPath = "/data/" + thisPackageName
								+ "/databases/water";

						try {
							// The database handle is closed before its underlying file is
							// overwritten.
							wdb.close();
							File newDb = new File(sd, DB_FILE_NAME);
							File oldDb = new File(data, currentDBPath);
							if (newDb.exists()) {
								// The output stream on the current database is opened only after
								// the backup is known to exist, so a missing backup leaves the
								// current file untouched.
								try (FileInputStream backup = new FileInputStream(newDb)) {
									copyFile(backup, new FileOutputStream(oldDb));
								}
								wdb.close();
							} else {
								Toast.makeText(ImportExportActivity.this,
										"No backup file on SD Card", Toast.LENGTH_LONG).show();
								return;
							}
						} catch (IOException e) {
							Toast.makeText(ImportExportActivity.this,
									"IO Error importing DB to SD Card",
									Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(ImportExportActivity.this,
								"DB imported successfully", Toast.LENGTH_LONG)
								.show();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling only dismisses the dialog; no file is touched and no toast is
						// shown.
						dialog.cancel();
					}
				});
		builder.show();

	}

	/**
	 * When the current database file is absent, no copy is made and no IOException can arise here.
	 */
	private void copyDbToSd(String packageName, File backupDB) {
		File data = Environment.getDataDirectory();
		try {
			String currentDBPath = "/data/" + packageName + "/databases/water";
			File currentDB = new File(data, currentDBPath);
			if (currentDB.exists()) {
				// transferFrom requests src.size() bytes starting at position 0 of the
				// destination, and both channels are closed when the block exits.
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
						FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					dst.transferFrom(src, 0, src.size());
				}
			}
		} catch (IOException e) {
			Toast.makeText(this, "IO Error exporting DB to SD Card",
					Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this,
				"DB exported to SD Card (sdcard:" + DB_FILE_NAME + ")",
				Toast.LENGTH_LONG).show();
	}

	private void copyDbToSdWithAlert(final String thisPackageName,
			final File thisBackupDb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Backup file already exist on SD card. Replace?")
				.setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Backup")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Runs the same copy as the no-conflict path, overwriting the existing
						// backup.
						copyDbToSd(thisPackageName, thisBackupDb);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * The copy is a single channel transfer of the whole source size. The nested finally blocks
	 * close the destination channel even if closing the source channel throws.
	 */
	private void copyFile(FileInputStream fromFile, FileOutputStream toFile)
			throws IOException {
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			fromChannel = fromFile.getChannel();
			toChannel = toFile.getChannel();
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally {
			try {
				if (fromChannel != null) {
					fromChannel.close();
				}
			} finally {
				if (toChannel != null) {
					toChannel.close();
				}
			}
		}
	}

	/**
	 * Looks up PackageInfo for getPackageName() with no flags and returns its packageName.
	 * NameNotFoundException propagates to the button handlers, which turn it into a toast.
	 */
	private String getPackageNameFromManifest() throws PackageManager.NameNotFoundException {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		return info.packageName;
	}

	@SuppressWarnings("unused")
	private String getApplicationName() throws PackageManager.NameNotFoundException {
		PackageManager manager = this.getPackageManager();
		ApplicationInfo ai = manager.getApplicationInfo(getPackageName(),
				PackageManager.GET_META_DATA);
		CharSequence appLabel = manager.getApplicationLabel(ai);
		return appLabel.toString();
	}

}
