package com.example.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.garrilor.dalteNia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Delete, restore and move of the items selected in the vault list. */
public class SelectionTest extends VaultTest {

	/** Opens the vault holding a.jpg and Trips/b.jpg; long-presses the first name, checks the others. */
	private MainActivity select(String... names) throws Exception {
		write(inVault("a.jpg"), "a");
		write(inVault("Trips/b.jpg"), "b");
		MainActivity main = vault();
		ListView list = (ListView) ImportTest.listed(main, R.id.listView1);
		// A long press starts selecting with the first name checked; the row view is not needed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at(names[0]), 0);
		idle();
		for (int i = 1; i < names.length; i++)
			list.getChildAt(at(names[i])).findViewById(R.id.cbSelect).performClick();
		assertTrue(shown(main, R.id.header_edit));
		return main;
	}

	private static void emptied() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.list_dirs.isEmpty();
			}
		});
	}

	@Test
	public void deletesSelected() throws Exception {
		MainActivity main = select("a.jpg", "Trips");
		click(main, R.id.rlDelete);
		clickInDialog(R.id.rlConfirm);
		emptied();
		assertFalse(inVault("a.jpg").exists());
		assertFalse(inVault("Trips").exists());
		assertFalse(main.selecting);
	}

	@Test
	public void nothingSelectedIsRefused() throws Exception {
		MainActivity main = select("a.jpg");
		((ListView) main.listView).getChildAt(at("a.jpg")).findViewById(R.id.cbSelect).performClick();
		click(main, R.id.rlDelete);
		clickInDialog(R.id.rlConfirm);
		assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
		click(main, R.id.rlMove);
		// Move with nothing selected starts no screen.
		assertNull(nextStarted(main));
		assertTrue(inVault("a.jpg").exists());
	}

	@Test
	public void restoresSelectedToChosenFolder() throws Exception {
		MainActivity main = select("Trips", "a.jpg");
		click(main, R.id.rlRestore);
		ListView dirs = (ListView) inDialog(R.id.lvDirs);
		// The first folder offered is the restore target.
		String dest = (String) dirs.getAdapter().getItem(0);
		item(dirs, 0);
		emptied();
		assertTrue(new File(dest, "a.jpg").exists());
		// A folder is restored with its contents.
		assertTrue(new File(dest, "Trips/b.jpg").exists());
		assertEquals(0, inVault("").list().length);
	}

	@Test
	public void movesSelectedIntoFolder() throws Exception {
		MainActivity main = select("a.jpg");
		MoveFileActivity move = follow(main, R.id.rlMove);
		item(ImportTest.listed(move, R.id.listView1), 0);
		click(move, R.id.rlMove);
		assertTrue(move.isFinishing());
		answer(main, move);
		assertTrue(inVault("Trips/a.jpg").exists());
		assertFalse(inVault("a.jpg").exists());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.list_dirs.size() == 1;
			}
		});
	}

	@Test
	public void moveScreenGoesUpThenCancels() throws Exception {
		MainActivity main = select("a.jpg");
		MoveFileActivity move = follow(main, R.id.rlMove);
		AbsListView list = ImportTest.listed(move, R.id.listView1);
		item(list, 0);
		// Opening Trips lists b.jpg; back goes up to Trips, and back again at the top closes
		// without moving anything.
		shows(list, "b.jpg");
		move.onBackPressed();
		shows(list, "Trips");
		move.onBackPressed();
		assertTrue(move.isFinishing());
		answer(main, move);
		assertTrue(inVault("a.jpg").exists());
	}

	@Test
	public void listKeepsItsRowsWhileSelectedAreDeleted() throws Exception {
		MainActivity main = select("a.jpg", "Trips");
		click(main, R.id.rlDelete);
		inDialog(R.id.rlConfirm).performClick();
		agreesWhenGone(main.listView);
		emptied();
	}

	@Test
	public void listKeepsItsRowsWhileSelectedAreRestored() throws Exception {
		MainActivity main = select("Trips", "a.jpg");
		click(main, R.id.rlRestore);
		((ListView) inDialog(R.id.lvDirs)).performItemClick(null, 0, 0);
		agreesWhenGone(main.listView);
		emptied();
	}

	/**
	 * Once the work in the background has emptied the vault, and before the screen hears that it
	 * is done, the list view and the adapter it shows still count the same rows.
	 */
	private void agreesWhenGone(ListView list) throws Exception {
		// Polls up to 500 × 20 ms = 10 s for the vault to empty, without idling, so the screen has
		// not yet heard the work is done.
		for (int i = 0; i < 500 && inVault("").list().length > 0; i++)
			Thread.sleep(20);
		// Gives the background work time after the last file goes.
		Thread.sleep(200);
		// A ListView whose row count differs from its adapter's fails on its next layout.
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	private static void shows(final AbsListView list, final String first) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 0 && first.equals(((ImageModel) list.getItemAtPosition(0)).fileName);
			}
		});
	}
}
