package zenvovik.water;

import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WaterTest {

	@Test
	public void startShowsTodayWithEightEmptyCupsAndHelpOnFirstRun() {
		Water water = Robolectric.buildActivity(Water.class).setup().get();

		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
				((TextView) water.findViewById(R.id.TextViewDateDisplayed)).getText().toString());
		GridView grid = (GridView) water.findViewById(R.id.GridView01);
		assertEquals(8, grid.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			assertFalse(((CheckTime) grid.getAdapter().getItem(i)).isCheck());
		}
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(161, water.getSharedPreferences(Water.WATER_PREFERENCES, 0).getInt("key_version", -1));
	}
}
