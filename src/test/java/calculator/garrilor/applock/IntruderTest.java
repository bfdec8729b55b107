package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.daltenia.AppIntruderActivity;
import com.example.daltenia.ExpandIntruderActivity;
import com.example.daltenia.IntruderSettingActivity;
import com.example.daltenia.MainActivity;
import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

public class IntruderTest extends LockTest {

	/**
	 * Registers a camera of the given facing with the shadow camera.
	 */
	private static void camera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private int photos() {
		return new DbIntruderData(app).getAllPath().size();
	}

	/** Wrong passcodes on a lock guarding the app. */
	private void wrong(int times) {
		// Each call builds a new lock screen guarding VICTIM and enters "0000" the given number of
		// times.
		AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class,
				new Intent().putExtra("packName", VICTIM)).setup().get();
		for (int i = 0; i < times; i++)
			type(lock, "0000");
	}

	/** Opens the photo in the given row of the list and deletes it there. */
	private void delete(RecyclerView rv, int row) throws Exception {
		rv.findViewHolderForAdapterPosition(row).itemView.performClick();
		ExpandIntruderActivity expand = start(shadowOf(app).getNextStartedActivity());
		assertTrue(((TextView) expand.findViewById(R.id.tvInfo)).getText().toString().contains(VICTIM));
		expand.findViewById(R.id.btnDelete).performClick();
		idle();
	}

	@Test
	public void photoAfterWrongTriesIsListedOpenedAndDeleted() throws Exception {
		// tryCount 2 means a photo is due after 2 wrong passcodes.
		prefs().edit().putString("password", "1234").putInt("tryCount", 2).commit();
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		// With only a back camera, wrong tries take no photo.
		wrong(2);
		assertEquals(0, photos());
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// One wrong try is below the count of 2.
		wrong(1);
		assertEquals(0, photos());
		wrong(2);
		assertEquals(1, photos());
		Thread.sleep(5); // photos are named by the millisecond they were taken
		wrong(2);
		assertEquals(2, photos());
		File[] taken = new File(app.getFilesDir(), "intruder").listFiles();
		assertTrue(prefs().getBoolean("isNew", false));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppIntruderActivity list = start(nextStarted(main));
		assertFalse(prefs().getBoolean("isNew", true));
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview);
		// Under the header: the newest photo's row, then the older one's.
		View newest = rv.findViewHolderForAdapterPosition(1).itemView;
		// The older row is deleted first, so the newest photo must keep row 1.
		delete(rv, 2);
		assertEquals(1, photos());
		assertSame(newest, rv.findViewHolderForAdapterPosition(1).itemView);
		// llDemo stays hidden while any photo is left and shows once the list is empty.
		assertEquals(View.GONE, list.findViewById(R.id.llDemo).getVisibility());
		delete(rv, 1);
		assertFalse(taken[0].exists() || taken[1].exists());
		assertEquals(0, photos());
		assertEquals(View.VISIBLE, list.findViewById(R.id.llDemo).getVisibility());

		list.findViewById(R.id.setting).performClick();
		IntruderSettingActivity set = start(nextStarted(list));
		// One click turns the detector off, rlSound mutes it, and the dialog item lv333 sets the
		// count to 3.
		set.findViewById(R.id.rlEnable).performClick();
		assertEquals("Intruder Detector is turned OFF",
				((TextView) set.findViewById(R.id.tvIntruder)).getText().toString());
		set.findViewById(R.id.rlSound).performClick();
		set.findViewById(R.id.rl_tryCount).performClick();
		inDialog(R.id.lv333).performClick();
		assertFalse(prefs().getBoolean("isSelfie", true));
		assertFalse(prefs().getBoolean("isMute", true));
		assertEquals(3, prefs().getInt("tryCount", 0));
		// With the detector off, even 3 wrong tries take no photo.
		wrong(3);
		assertEquals(0, photos());
	}
}
