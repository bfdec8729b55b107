package calculator.garrilor.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The packages the app lock knows about and their lock state (1 locked, 0 not locked). Wi-Fi and
 * Bluetooth are stored under "com.wifi" and "com.bt" like apps.
 */
public class DBHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "applock.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_APPS = "apps";
	private static final String COL_PACKAGE = "package";
	private static final String COL_STATE = "state";

	public DBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The package is the primary key, so there is one row per package. The conflict modes of
		// insertApp and updateApp depend on this.
		db.execSQL("CREATE TABLE " + TABLE_APPS + " (" + COL_PACKAGE + " TEXT PRIMARY KEY, "
				+ COL_STATE + " INTEGER NOT NULL DEFAULT 0)");
	}

	/**
	 * The database is still at DB_VERSION 1. Raising the version calls this and leaves the table
	 * as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Adds the package with the given state; a package already stored keeps its state.
	 */
	public void insertApp(String packageName, int state)
	{
		ContentValues values = new ContentValues();
		values.put(COL_PACKAGE, packageName);
		values.put(COL_STATE, state);
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_IGNORE leaves an existing row, and its state, untouched.
		db.insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	/**
	 * Stores the state of the package, adding the package when it is not stored yet.
	 */
	public void updateApp(String packageName, int state)
	{
		ContentValues values = new ContentValues();
		values.put(COL_PACKAGE, packageName);
		values.put(COL_STATE, state);
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_REPLACE deletes the old row and inserts the new one, so the state is set
		// whether or not the package was there.
		db.insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
	 * The packages that are locked.
	 */
	public ArrayList<String> getApsHasStateTrue()
	{
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		// Any state other than 1 counts as not locked.
		Cursor c = db.query(TABLE_APPS, new String[] { COL_PACKAGE }, COL_STATE + " = ?",
				new String[] { "1" }, null, null, null);
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		db.close();
		return list;
	}
}
