package com.example.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Adding to the vault: gallery photos and videos, notes and folders. */
public class ImportTest extends VaultTest {

	@Test
	public void hidesPhotoFromGallery() throws Exception {
		hide(R.id.rlImages, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", R.id.toggleButton1);
	}

	@Test
	public void hidesVideoFromGallery() throws Exception {
		hide(R.id.rlVideos, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "VID_1.mp4", R.id.rlSelectAll);
	}

	/**
	 * Picks the file through the album screens (select is a grid item's check or a header button);
	 * a vault file of the same name stays beside it.
	 */
	private void hide(int choice, Uri media, String name, int select) throws Exception {
		File gallery = inGallery(name, media);
		// A second gallery file gives the grid two items and shows that only the chosen one leaves
		// the gallery.
		inGallery("other.dat", media);
		// A vault file with the same name must survive the import.
		write(inVault(name), "kept");
		final MainActivity main = vault();
		final ImportActivity imp = follow(main, R.id.add_btn);
		Activity albums = follow(imp, choice);
		AbsListView list = listed(albums, R.id.listView);
		item(list, 0);
		Activity files = follow(albums);
		AbsListView grid = listed(files, R.id.gridview);
		assertEquals(2, grid.getCount());
		// Grid order is not fixed, so the chosen file's position is looked up.
		int pick = name.equals(((ImagesImageModel) grid.getItemAtPosition(0)).fileName) ? 0 : 1;
		if (select == R.id.rlSelectAll) {
			click(files, select);
			// Select all, then uncheck the other item, so only the chosen file stays selected.
			grid.getChildAt(1 - pick).findViewById(R.id.toggleButton1).performClick();
		} else {
			grid.getChildAt(pick).findViewById(select).performClick();
		}
		click(files, R.id.rlGetSelected);
		// Results go back by hand, newest screen first: files to albums, then albums to import.
		answer(albums, files);
		answer(imp, albums);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return imp.isFinishing();
			}
		});
		answer(main, imp);
		// Two entries show the imported file was put beside the same-named vault file, not over
		// it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.list_dirs.size() == 2;
			}
		});
		assertFalse(gallery.exists());
		assertEquals("kept", new String(Files.readAllBytes(inVault(name).toPath())));
		Cursor rows = app.getContentResolver().query(media, null, null, null, null);
		// Only the file that was not chosen is left in the gallery.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertTrue(rows.getString(1).endsWith("other.dat"));
		rows.close();
	}

	/** Waits until the screen's list has its rows. */
	static AbsListView listed(Activity a, int id) throws Exception {
		final AbsListView list = (AbsListView) a.findViewById(id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for row views, not just adapter items, because callers use getChildAt.
				return list.getChildCount() > 0;
			}
		});
		return list;
	}

	@Test
	public void notesAreWrittenEditedAndEmptyRefused() throws Exception {
		MainActivity main = vault();
		ImportActivity imp = follow(main, R.id.add_btn);
		ViewNoteActivity note = follow(imp, R.id.rlNote);
		click(note, R.id.rlBtnSave);
		assertFalse(note.isFinishing());
		assertEquals("Can not create empty notes", ShadowToast.getTextOfLatestToast());
		click(note, R.id.rlBtnCancel);
		// Cancel writes nothing, so the vault stays empty.
		assertEquals(0, inVault("").list().length);

		note = follow(imp, R.id.rlNote);
		type(note, R.id.etText, "Shopping list");
		click(note, R.id.rlBtnSave);
		answer(imp, note);
		assertTrue(imp.isFinishing());
		answer(main, imp);
		// The name is the note's first eight characters: "Shopping list" gives "Shopping.txt".
		File saved = inVault("Shopping.txt");
		assertEquals("Shopping list", new String(Files.readAllBytes(saved.toPath())));
		assertEquals(1, listed(main, R.id.listView1).getCount());

		item(main.listView, 0);
		note = follow(main);
		// A reopened note shows its text with a trailing newline.
		assertEquals("Shopping list\n", text(note, R.id.etText));
		type(note, R.id.etText, "Shopping list: milk");
		click(note, R.id.rlBtnSave);
		assertEquals("Shopping list: milk", new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void foldersAreMadeOpenedAndSorted() throws Exception {
		write(inVault("a.txt"), "a");
		final MainActivity main = vault();
		ImportActivity imp = follow(main, R.id.add_btn);
		newFolder(imp, "Trips");
		assertTrue(inVault("Trips").isDirectory());
		assertTrue(imp.isFinishing());
		answer(main, imp);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.list_dirs.size() == 2;
			}
		});
		// Folders come first by default.
		assertEquals("Trips", MainActivity.list_dirs.get(0).fileName);

		click(main, R.id.rlSort);
		main.window.getContentView().findViewById(R.id.radioFiles).performClick();
		assertEquals("a.txt", MainActivity.list_dirs.get(0).fileName);
		// The default of true means this passes only if false was stored.
		assertFalse(prefs().getBoolean("foldersFirst", true));

		click(main, R.id.grid_style);
		assertTrue(shown(main, R.id.gridView1));
		assertFalse(shown(main, R.id.listView1));
		assertTrue(prefs().getBoolean("isGrid", false));

		click(main, R.id.rlSort);
		main.window.getContentView().findViewById(R.id.radioNew).performClick();
		String[] names = { "alpha", "bravo", "charlie", "delta", "echo" };
		for (int i = 0; i < names.length; i++)
			write(inVault("Trips/" + names[i] + ".txt"), names[i])
					.setLastModified(System.currentTimeMillis() - (10 - i) * 86400000L);
		// With files first, a.txt is at 0 and Trips at 1.
		item(main.gridView, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The folder is open once the current directory is Trips and its five notes are
				// listed.
				return Utils.TMP_DIRECTORY.endsWith("Trips") && MainActivity.list_dirs.size() == 5;
			}
		});
		assertEquals("echo delta charlie bravo alpha", names());
		click(main, R.id.rlSort);
		main.window.getContentView().findViewById(R.id.radioOld).performClick();
		assertEquals("alpha bravo charlie delta echo", names());
		main.onBackPressed();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.list_dirs.size() == 2;
			}
		});
		// Back inside a folder goes up one level instead of leaving.
		assertFalse(main.isFinishing());
		assertTrue(Utils.TMP_DIRECTORY.endsWith("locker1762"));
		click(main, R.id.list_style);
		assertTrue(shown(main, R.id.listView1));
		assertFalse(prefs().getBoolean("isGrid", true));
	}

	@Test
	public void folderNeedsNewName() throws Exception {
		inVault("Trips").mkdirs();
		ImportActivity imp = follow(vault(), R.id.add_btn);
		// A name of only a space counts as empty.
		newFolder(imp, " ");
		assertEquals("Please enter a folder name", ShadowToast.getTextOfLatestToast());
		// A folder that already exists cannot be made again.
		newFolder(imp, "Trips");
		assertEquals("Could not create the folder", ShadowToast.getTextOfLatestToast());
		assertFalse(imp.isFinishing());
	}

	/** The names in the vault list, without their extension. */
	private static String names() {
		StringBuilder s = new StringBuilder();
		for (ImageModel m : MainActivity.list_dirs)
			s.append(' ').append(m.fileName.replace(".txt", ""));
		return s.toString().trim();
	}

	private static void newFolder(ImportActivity imp, String name) {
		click(imp, R.id.rlFolder);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void notesOfATakenNameOrWithASlashAreKept() throws Exception {
		write(inVault("Shopping.txt"), "bread");
		ImportActivity imp = follow(vault(), R.id.add_btn);
		ViewNoteActivity note = follow(imp, R.id.rlNote);
		type(note, R.id.etText, "Shopping list");
		click(note, R.id.rlBtnSave);
		note = follow(imp, R.id.rlNote);
		type(note, R.id.etText, "1/2 cup sugar");
		click(note, R.id.rlBtnSave);
		assertEquals("bread", new String(Files.readAllBytes(inVault("Shopping.txt").toPath())));
		// "1/2 cup sugar" takes its first eight characters, "1/2 cup ", and the slash becomes "-".
		assertEquals("1/2 cup sugar", new String(Files.readAllBytes(inVault("1-2 cup .txt").toPath())));
		// Three files: the old note, the new Shopping note under another name, and the sugar note.
		assertEquals(3, inVault("").list().length);
	}

	@Test
	public void noteThatCannotBeWrittenStaysOpen() throws Exception {
		ImportActivity imp = follow(vault(), R.id.add_btn);
		ViewNoteActivity note = follow(imp, R.id.rlNote);
		type(note, R.id.etText, "Shopping list");
		// Removing the vault directory makes the save fail.
		Utils.deleteQuietly(inVault(""));
		click(note, R.id.rlBtnSave);
		assertFalse(note.isFinishing());
		assertEquals("Could not save the note", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyAlbumButtonsDoNothing() throws Exception {
		emptyAlbum(NewImagePhotoActivity.class, "0 Picture(s)");
		Activity videos = emptyAlbum(NewVidePhotoActivity.class, "0 Video(s)");
		click(videos, R.id.rlGetSelected);
		assertEquals("must select atleast One Video", ShadowToast.getTextOfLatestToast());
		assertFalse(videos.isFinishing());
	}

	/** Opens the album screen on an album with no files and presses select all and deselect all. */
	private Activity emptyAlbum(Class<? extends Activity> screen, final String count) throws Exception {
		// The album named Empty has no files, so both buttons have nothing to act on.
		final Activity a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("albumName", "Empty")).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count.equals(text(a, R.id.tv_count));
			}
		});
		click(a, R.id.rlSelectAll);
		click(a, R.id.rlDeselectAll);
		return a;
	}
}
