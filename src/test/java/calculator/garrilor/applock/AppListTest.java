package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltenia.AppLock.AppListElement;
import com.daltenia.AppLock.Utils;
import com.example.daltenia.MainActivity;
import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class AppListTest extends LockTest {

	/** Clicks the rows of the list; the app to lock is the last row. */
	private static void click(ListApplicationActivity list, String... packages) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// getChildAt(pos) matches the adapter position only while the whole list is laid out with
		// no scrolling.
		for (int pos = 0; pos < lv.getCount(); pos++)
			if (Arrays.asList(packages).contains(((AppListElement) lv.getItemAtPosition(pos)).packageName))
				lv.performItemClick(lv.getChildAt(pos), pos, pos);
	}

	@Test
	public void firstStartAsksPatternThenLocksAppWifiAndBluetooth() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_applock).performClick();
		ListApplicationActivity list = start(nextStarted(main));
		Intent create = nextStarted(list);
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
		LockPatternActivity pattern = start(create);
		draw(pattern, 0, 3, 6, 7, 8);
		draw(pattern, 0, 3, 6, 7, 8);
		// Hands the pattern screen's result back to the list that asked for it.
		answer(list, create, pattern);
		// The pattern is stored as the dot indexes in drawing order: 0, 3, 6, 7, 8 becomes
		// "03678".
		assertEquals("03678", prefs().getString("pattern", null));
		assertTrue(prefs().getBoolean("isPattern", false));

		// "com.wifi" and "com.bt" are rows that also set the wifiLock and btLock flags.
		click(list, "com.wifi", "com.bt", VICTIM);
		assertTrue(prefs().getBoolean("wifiLock", false));
		assertTrue(prefs().getBoolean("btLock", false));
		assertTrue(new DBHelper(app).getApsHasStateTrue().containsAll(Arrays.asList("com.wifi", "com.bt", VICTIM)));
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		ImageView mark = (ImageView) lv.getChildAt(lv.getCount() - 1).findViewById(R.id.applist_item_image);
		assertEquals(R.drawable.locked, shadowOf(mark.getDrawable()).getCreatedFromResId());

		list.findViewById(R.id.rlHint).performClick();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals("Hint (Shortcut)", shadowOf(hint).getTitle());
	}

	@Test
	public void listClosesWithoutPattern() {
		ListApplicationActivity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
		// Without a pattern the list cannot lock anything, so cancelling the pattern finishes it.
		shadowOf(list).receiveResult(nextStarted(list), Activity.RESULT_CANCELED, null);
		assertTrue(list.isFinishing());
	}

	@Test
	public void leavingListStartsLockingOnlyWhileSomethingIsLocked() {
		prefs().edit().putBoolean("passSet", false).commit();
		ActivityController<ListApplicationActivity> c = Robolectric.buildActivity(ListApplicationActivity.class).setup();
		// The first pass locks the app and the second click unlocks the same app, so each pass
		// covers one case.
		for (boolean locked : new boolean[] { true, false }) {
			click(c.get(), VICTIM);
			// Cleared so that only what this pause starts is seen.
			shadowOf(app).clearStartedServices();
			c.pause();
			// The default is the opposite of the expected value, so a missing key fails the check.
			assertEquals(locked, prefs().getBoolean("startApplock", !locked));
			Intent service = shadowOf(app).getNextStartedService();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			if (locked)
				assertEquals(MyAppLockService.class.getName(), service.getComponent().getClassName());
			else
				assertEquals(Utils.ACTION_STOP_SELF, sent.get(sent.size() - 1).getAction());
			// Resumed so the next click acts on a live list.
			c.resume();
		}
	}
}
