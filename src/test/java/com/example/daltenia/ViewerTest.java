package com.example.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.daltenia.Service.ClearCacheService;
import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.Callable;

/** The photo viewer and the video player, opened from the vault list. */
public class ViewerTest extends VaultTest {

	/** Opens the viewer on a.jpg, or on the first image when first is set. */
	private ViewImageActivity open(boolean first) throws Exception {
		// There are two photos. The row of a.jpg is found by name because the app decides the list
		// order.
		write(inVault("a.jpg"), "a");
		write(inVault("b.jpg"), "b");
		MainActivity main = vault();
		item(main.listView, first ? 0 : at("a.jpg"));
		return follow(main);
	}

	/**
	 * Closing can follow background work, so this polls instead of checking once.
	 */
	private static void finished(final ViewImageActivity v) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.isFinishing();
			}
		});
	}

	@Test
	public void rotatesAndShowsSlides() throws Exception {
		// An interval of one second keeps the slideshow wait short.
		prefs().edit().putInt("interval", 1).commit();
		// A third photo keeps the show running for a while after the second one comes.
		write(inVault("c.jpg"), "c");
		final ViewImageActivity v = open(true);
		click(v, R.id.flRLeft);
		// The pages are tagged iv0, iv1 by position. Left rotates the shown page by -90 degrees,
		// and right brings it back to 0.
		assertEquals(-90f, v.viewPager.findViewWithTag("iv0").getRotation(), 0);
		click(v, R.id.flRRight);
		assertEquals(0f, v.viewPager.findViewWithTag("iv0").getRotation(), 0);

		// Timed from before the tap. For example, 1000 ms passes, but 2000 ms fails, as it would
		// with a two-second interval.
		long start = System.currentTimeMillis();
		click(v, R.id.btn_slideshow);
		assertTrue(shown(v, R.id.btn_pause));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.viewPager.getCurrentItem() == 1;
			}
		});
		// The next photo comes after the set interval of one second, not after two.
		long shownAfter = System.currentTimeMillis() - start;
		assertTrue(shownAfter >= 900 && shownAfter < 1900);
		// The top bar must be hidden while the show runs.
		assertFalse(shown(v, R.id.rlTop));
		View page = v.viewPager.findViewWithTag("iv1");
		// A short tap on the page, down and up 50 ms apart at one point, must make the pause
		// button clickable again.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		click(v, R.id.btn_pause);
		assertTrue(shown(v, R.id.btn_slideshow));
	}

	@Test
	public void sharesCopyThatIsClearedLater() throws Exception {
		ViewImageActivity v = open(false);
		// Sharing first copies the photo outside the vault, and the chooser is checked only once
		// that copy exists.
		final File copy = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + app.getPackageName() + "/.noMedia/a.jpg");
		click(v, R.id.flShare);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return copy.exists();
			}
		});
		idle();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(v).getAction());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The clearing service comes from the PendingIntent of the next scheduled alarm.
		Intent clear = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ClearCacheService.class.getName(), clear.getComponent().getClassName());
		// The service runs now instead of when the alarm fires. It must remove the shared copy and
		// keep the vault file.
		Robolectric.buildService(ClearCacheService.class, clear).create().startCommand(0, 1);
		assertFalse(copy.exists());
		assertTrue(inVault("a.jpg").exists());
	}

	@Test
	public void exportsToChosenFolderAndDeletes() throws Exception {
		ViewImageActivity v = open(false);
		click(v, R.id.rlExport);
		ListView dirs = (ListView) inDialog(R.id.lvDirs);
		// The first folder the dialog offers is taken as the target.
		String dest = (String) dirs.getAdapter().getItem(0);
		item(dirs, 0);
		finished(v);
		assertTrue(new File(dest, "a.jpg").exists());
		assertFalse(inVault("a.jpg").exists());
		// Only b.jpg is left in the list.
		assertEquals(1, MainActivity.list_dirs.size());

		// The vault screen is reached through its static, since open() kept its own reference.
		item(MainActivity.main.listView, 0);
		v = follow(MainActivity.main);
		assertEquals("b.jpg", v.list.get(v.index).fileName);
		click(v, R.id.rlDelete);
		clickInDialog(R.id.rlConfirm);
		finished(v);
		assertFalse(inVault("b.jpg").exists());
		assertTrue(MainActivity.list_dirs.isEmpty());
	}

	@Test
	public void playsVideo() throws Exception {
		File video = write(inVault("v.mp4"), "v");
		MainActivity main = vault();
		// The video is the only file, so it is row 0.
		item(main.listView, 0);
		VideoViewNEWActivity player = follow(main);
		ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(video.getPath(), shadow.getVideoPath());
		// The player must be started on the vault path itself.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	@Test
	public void exportThatFailsKeepsThePhoto() throws Exception {
		final ViewImageActivity v = open(false);
		click(v, R.id.rlExport);
		ListView dirs = (ListView) inDialog(R.id.lvDirs);
		// A folder of the photo's name in the chosen folder: the photo cannot be written there.
		new File((String) dirs.getAdapter().getItem(0), "a.jpg").mkdirs();
		item(dirs, 0);
		// This waits for either outcome, so a finish is caught too, and the checks below then
		// require the failure.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.isFinishing() || ShadowToast.showedToast("Exception,File Export failed..");
			}
		});
		assertFalse(v.isFinishing());
		assertTrue(inVault("a.jpg").exists());
		// Both photos stay in the list.
		assertEquals(2, MainActivity.list_dirs.size());
	}

	@Test
	public void slideshowStopsWhenViewerCloses() throws Exception {
		prefs().edit().putInt("interval", 1).commit();
		write(inVault("a.jpg"), "a");
		write(inVault("b.jpg"), "b");
		MainActivity main = vault();
		item(main.listView, 0);
		ActivityController<ViewImageActivity> c = Robolectric.buildActivity(ViewImageActivity.class,
				nextStarted(main)).setup();
		click(c.get(), R.id.btn_slideshow);
		// Once the viewer is destroyed, waiting past the one-second interval must not move the
		// pager off page 0.
		c.pause().stop().destroy();
		Thread.sleep(1500);
		idle();
		assertEquals(0, c.get().viewPager.getCurrentItem());
	}
}
