package calculator.garrilor.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltenia.garrilor.Adapter.SelfieModel;

import java.util.ArrayList;

/**
 * The intruder photos the lock screens took: the file, when it was taken (as shown) and the name
 * of what the intruder tried to open.
 */
public class DbIntruderData extends SQLiteOpenHelper
{
	private static final String DB_NAME = "intruder.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_SELFIE = "selfie";
	private static final String COL_ID = "_id";
	private static final String COL_PATH = "path";
	private static final String COL_TIME = "time";
	private static final String COL_APP = "appName";

	public DbIntruderData(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Rows are found by path when deleted. _id only gives the insertion order.
		db.execSQL("CREATE TABLE " + TABLE_SELFIE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_PATH + " TEXT, " + COL_TIME + " TEXT, " + COL_APP + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public void insertSelfie(String path, String time, String appName)
	{
		ContentValues values = new ContentValues();
		values.put(COL_PATH, path);
		values.put(COL_TIME, time);
		values.put(COL_APP, appName);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_SELFIE, null, values);
		db.close();
	}

	public void deleteSelfie(String path)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row with this path. The photo file itself is not touched here.
		db.delete(TABLE_SELFIE, COL_PATH + " = ?", new String[] { path });
		db.close();
	}

	/**
	 * All photos, the oldest first.
	 */
	public ArrayList<SelfieModel> getAllPath()
	{
		ArrayList<SelfieModel> list = new ArrayList<SelfieModel>();
		SQLiteDatabase db = getReadableDatabase();
		// AUTOINCREMENT ids grow with each insert, so ascending _id gives the order taken. The
		// time text, day first, would not sort by date.
		Cursor c = db.query(TABLE_SELFIE, new String[] { COL_PATH, COL_TIME, COL_APP }, null, null,
				null, null, COL_ID + " ASC");
		while (c.moveToNext())
			list.add(new SelfieModel(c.getString(0), c.getString(1), c.getString(2)));
		c.close();
		db.close();
		return list;
	}
}
