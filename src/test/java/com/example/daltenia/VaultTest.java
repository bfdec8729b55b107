package com.example.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrilor.dalteNia.R;
import com.garrilor.dalteNia.AppTest;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Steps shared by the vault tests: typing on the calculator, following screens, making files. */
public abstract class VaultTest extends AppTest {

	/**
	 * A key's position here selects its button in IDS, so the two lists must keep the same order.
	 * C clears and < deletes. A key missing from this string gives indexOf -1, and the array
	 * lookup throws.
	 */
	static final String KEYS = "0123456789.+-*/%=C<";
	static final int[] IDS = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
			R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnPoint, R.id.btnAdd, R.id.btnSub, R.id.btnMul, R.id.btnDiv,
			R.id.btnPercent, R.id.btnEqual, R.id.btnClear, R.id.btnDel };

	/** Presses the keys on the calculator and returns what its display shows. */
	static String press(Activity calc, String keys) {
		for (char k : keys.toCharArray())
			calc.findViewById(IDS[KEYS.indexOf(k)]).performClick();
		return text(calc, R.id.tvDisplay);
	}

	/**
	 * The password is stored before the build, so the calculator sees it from its first screen.
	 */
	Calculator_Activity calculator(String pass) {
		prefs().edit().putString("mpass", pass).commit();
		return Robolectric.buildActivity(Calculator_Activity.class).setup().get();
	}

	/** Opens the vault the way the owner does: the password typed on the calculator. */
	MainActivity vault() throws Exception {
		final MainActivity main = follow(calculator("1234"), "1234");
		// The list adapter is set some time after the screen is built. Waiting for it keeps tests
		// from reading an empty list.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.adapter != null;
			}
		});
		return main;
	}

	/** Presses the keys, then builds the screen the activity started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, String keys) throws Exception {
		press(from, keys);
		return (T) follow(from);
	}

	/** Clicks the view, then builds the screen the activity started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, int id) throws Exception {
		click(from, id);
		return (T) follow(from);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		// The queued work may be what starts the next screen, so it runs first.
		idle();
		Intent it = nextStarted(from);
		assertNotNull("nothing started", it);
		// The started intent is passed to the new screen, so its extras arrive as on a device.
		return (T) Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
	}

	/** Checks that the activity asked to start the given screen. */
	static void started(Activity from, Class<?> cls) {
		idle();
		Intent it = nextStarted(from);
		assertNotNull("nothing started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void answer(Activity parent, Activity child) {
		// The child's own intent is passed as the request, along with the result code and data the
		// child set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** Robolectric sizes floating dialog windows unlike a device, so only "shown" is checked. */
	static void clickInDialog(int id) {
		View v = inDialog(id);
		assertTrue(v.isShown());
		v.performClick();
		idle();
	}

	/** Clicks the view, which must be on screen with a size a finger can hit. */
	static void tap(View v) {
		idle();
		// A view that is gone, hidden or of zero size fails here instead of taking a click no user
		// could make.
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		v.performClick();
		idle();
	}

	static void item(AdapterView<?> list, int pos) {
		// No row view is passed, and the position doubles as the row id.
		list.performItemClick(null, pos, pos);
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events or an input method.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static File write(File f, String content) throws Exception {
		// Missing folders are created first. The content is written in the platform's default
		// charset.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes());
		out.close();
		return f;
	}

	/** Position of the named item in the vault list. */
	static int at(String name) {
		for (int i = 0; i < MainActivity.list_dirs.size(); i++)
			if (MainActivity.list_dirs.get(i).fileName.equals(name))
				return i;
		// Gives -1 when no item has that name.
		return -1;
	}

	/** A file in the vault root. */
	File inVault(String name) {
		return new File(app.getFilesDir(), "locker1762/" + name);
	}

	/** A gallery file in DCIM/Camera with its row in the media store. */
	File inGallery(String name, Uri media) throws Exception {
		File f = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name), "data");
		ContentValues row = new ContentValues();
		// Only _data is given. The registered provider fills in the bucket, display name and date
		// from the path.
		row.put("_data", f.getPath());
		app.getContentResolver().insert(media, row);
		return f;
	}
}
