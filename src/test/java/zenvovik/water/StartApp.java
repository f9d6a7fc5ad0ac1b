/*
 * Not a check but a runner: the single test launches the manifest's launcher activity under
 * Robolectric with native graphics. It prints the shown date, each laid-out cup as full or empty
 * with its time, the last-cup line and any toast. It then draws the whole window into
 * target/screenshot.png.
 */
package zenvovik.water;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: Robolectric plays Android, launches the manifest's
 * launcher activity, prints what the main screen shows and writes target/screenshot.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The class comes from the package's launch Intent, so the activity started is whichever
		// one the manifest marks as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("zenvovik.water");
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Runs posted work, such as dialogs and toasts, before the screen is read.
		ShadowLooper.idleMainLooper();

		System.out.println("Launched: " + cls.getName());
		System.out.println("Date: " + ((TextView) activity.findViewById(R.id.TextViewDateDisplayed)).getText());
		GridView grid = (GridView) activity.findViewById(R.id.GridView01);
		// getChildCount counts only the item views the grid has laid out, which can be fewer than
		// the adapter's cups.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cup = grid.getChildAt(i);
			int image = shadowOf(((android.widget.ImageView) cup.findViewById(R.id.icon_image)).getDrawable())
					.getCreatedFromResId();
			// A cup counts as full when its drawable was created from glass_grey_full; any other
			// image is printed as empty.
			System.out.println("Cup " + (i + 1) + ": " + (image == R.drawable.glass_grey_full ? "full" : "empty")
					+ " " + ((TextView) cup.findViewById(R.id.icon_text)).getText());
		}
		System.out.println(((TextView) activity.findViewById(R.id.Lastcup)).getText());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}

		View screen = activity.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels in a bitmap the size of the window's
		// root view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist.
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath());
	}
}
