// Stand-in for Android's media store (authority "media") under Robolectric: images and videos in
// SQLite. Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

	private static final int IMAGES = 1;
	private static final int IMAGES_ID = 2;
	private static final int VIDEO = 3;
	private static final int VIDEO_ID = 4;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/images/media", IMAGES);
		MATCHER.addURI("media", "external/images/media/#", IMAGES_ID);
		MATCHER.addURI("media", "external/video/media", VIDEO);
		MATCHER.addURI("media", "external/video/media/#", VIDEO_ID);
	}

	// Column 1 is _data: the screens read the file path as column 1 of a full projection.
	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
			+ " bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT, title TEXT, _display_name TEXT)";

	private SQLiteOpenHelper helper;

	static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// A null database name keeps the tables in memory, so rows last only as long as this
			// provider, unlike the platform store.
			super(context, null, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE images " + COLUMNS);
			db.execSQL("CREATE TABLE video " + COLUMNS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	private static String table(int match) {
		switch (match) {
		case IMAGES:
		case IMAGES_ID:
			return "images";
		case VIDEO:
		case VIDEO_ID:
			return "video";
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
	}

	// The selection goes in parentheses, so "1) GROUP BY 1,(2" becomes "(1) GROUP BY 1,(2)".
	private static String where(int match, String selection) {
		String where = selection == null ? null : "(" + selection + ")";
		if (match == IMAGES_ID || match == VIDEO_ID)
			where = where == null ? "_id = ?" : where + " AND _id = ?";
		return where;
	}

	private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
		if (match != IMAGES_ID && match != VIDEO_ID)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0)
			System.arraycopy(selectionArgs, 0, args, 0, n);
		args[n] = uri.getLastPathSegment();
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = MATCHER.match(uri);
		return helper.getReadableDatabase().query(table(match), projection, where(match, selection),
				whereArgs(match, uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		ContentValues row = new ContentValues(values);
		File file = new File(row.getAsString("_data"));
		File parent = file.getParentFile();
		if (!row.containsKey("bucket_display_name"))
			row.put("bucket_display_name", parent.getName());
		if (!row.containsKey("bucket_id"))
			row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
		if (!row.containsKey("_display_name"))
			row.put("_display_name", file.getName());
		if (!row.containsKey("datetaken"))
			row.put("datetaken", System.currentTimeMillis());
		long id = helper.getWritableDatabase().insert(table(match), null, row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		return helper.getWritableDatabase().delete(table(match), where(match, selection),
				whereArgs(match, uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always throws here, whereas the platform media store updates the matching rows.
		throw new UnsupportedOperationException("No caller updates the media store");
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the platform store gives the MIME type for the URI.
		return null;
	}
}
