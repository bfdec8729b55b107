package calculator.garrilor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.garrilor.dalteNia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

/**
 * Native graphics make JPEG encoding and decoding produce real pixel sizes, which the width checks
 * rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsTest extends LockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A JPEG of the given size, far smaller than the bundled ones. */
	private File image(File dir, String name, int w, int h) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// An empty ARGB bitmap compressed at quality 90. Only its size matters.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private File lockBg() {
		return new File(app.getFilesDir(), "lock_bg.jpg");
	}

	private int lockBgWidth() {
		return BitmapFactory.decodeFile(lockBg().getPath()).getWidth();
	}

	private BackGroundsActivity backgrounds() throws Exception {
		ApplockSettingActivity s = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		s.findViewById(R.id.rl_lock_themes).performClick();
		return start(nextStarted(s));
	}

	private static void pick(BackGroundsActivity bg, int pos) {
		GridView gv = (GridView) bg.findViewById(R.id.gridView1);
		// Clicks by position. The item view is not needed.
		gv.performItemClick(null, pos, pos);
	}

	/** The background of both lock screens when they guard the app. */
	private Drawable[] lockBackgrounds() {
		// The same intent serves both lock screens. isFromLock and packName make them guard the
		// app.
		Intent it = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN).putExtra("isFromLock", true)
				.putExtra("packName", VICTIM);
		Activity pattern = Robolectric.buildActivity(LockPatternActivity.class, it).setup().get();
		Activity passcode = Robolectric.buildActivity(AppLockActivity.class, it).setup().get();
		return new Drawable[] { pattern.findViewById(R.id.lock_pattern_root).getBackground(),
				((ViewGroup) passcode.findViewById(android.R.id.content)).getChildAt(0).getBackground() };
	}

	@Test
	public void colourThenBundledImageBecomeTheLockBackground() throws Exception {
		ApplockSettingActivity s = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
		s.findViewById(R.id.rlbackground).performClick();
		GridView colours = (GridView) inDialog(R.id.grid);
		// The colour at position 3 sets clr1 and stores its value in clr.
		colours.performItemClick(null, 3, 3);
		assertTrue(prefs().getBoolean("clr1", false));
		int colour = prefs().getInt("clr", 0);
		for (Drawable d : lockBackgrounds())
			assertEquals(colour, ((ColorDrawable) d).getColor());

		final BackGroundsActivity bg = backgrounds();
		pick(bg, 0);
		waitUntil(bg::isFinishing);
		assertFalse(prefs().getBoolean("clr1", true));
		// The bundled image at position 0 is 360 pixels wide. It is copied to lock_bg.jpg and
		// shown by both lock screens.
		assertEquals(360, lockBgWidth());
		for (Drawable d : lockBackgrounds())
			assertEquals(360, ((BitmapDrawable) d).getBitmap().getWidth());
	}

	@Test
	public void onlineWallpaperAppearsDownloadsAndBecomesTheLockBackground() throws Exception {
		// The 40×30 image the stub server lists as an online wallpaper.
		File online = image(tmp.getRoot(), "online.jpg", 40, 30), away = new File(tmp.getRoot(), "away");
		StubServer server = new StubServer(tmp.getRoot(), tmp.newFile("outbox"), 80);
		server.start();
		try {
			final BackGroundsActivity bg = backgrounds();
			// the answer may come while the screen opens: count what the app bundles, not the list
			final int bundled = app.getAssets().list("bg").length;
			// The list grows by one row once the server's answer arrives.
			waitUntil(() -> bg.adapter.getCount() == bundled + 1);
			// gone from the server before it is fetched: it stays to be downloaded
			online.renameTo(away);
			pick(bg, bundled);
			// The progress dialog closes when the fetch fails.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(bg.list.get(bundled).isAvailable);
			away.renameTo(online);
			// The first pick once the file is back downloads it. The next pick applies it.
			pick(bg, bundled);
			waitUntil(() -> bg.list.get(bundled).isAvailable);
			assertTrue(new File(app.getFilesDir(), "BackGround/online.jpg").exists());
			pick(bg, bundled);
			waitUntil(bg::isFinishing);
			// The served image was 40 wide, so the background came from the download.
			assertEquals(40, lockBgWidth());
		} finally {
			server.stop();
		}
	}

	@Test
	public void galleryImageIsCroppedIntoTheLockBackground() throws Exception {
		File photo = image(tmp.getRoot(), "photo.jpg", 60, 80);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getPath());
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		// clr1 is set first so the test shows that a gallery pick clears it.
		prefs().edit().putBoolean("clr1", true).commit();
		BackGroundsActivity bg = backgrounds();
		bg.findViewById(R.id.rlBtnGallery).performClick();
		Intent pick = nextStarted(bg);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery returns a content URI. The screen resolves it to the file path through the
		// DATA column before asking for the crop.
		shadowOf(bg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent asked = nextStarted(bg);
		assertEquals(photo.getPath(), asked.getStringExtra("path"));
		final CropBgActivity crop = start(asked);
		waitUntil(() -> crop.civ.getCroppedImage() != null);
		crop.findViewById(R.id.arrow).performClick();
		waitUntil(crop::isFinishing);
		answer(bg, asked, crop);
		assertTrue(bg.isFinishing());
		assertTrue(lockBgWidth() <= 60); // the crop of the photo
		assertFalse(prefs().getBoolean("clr1", true));
	}
}
