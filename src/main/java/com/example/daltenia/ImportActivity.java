package com.example.daltenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * What can be added to the vault folder being shown (Utils.TMP_DIRECTORY): gallery images or
 * videos, which are moved in and taken out of the media store, a new note, or a new folder.
 * Anything added answers RESULT_OK so MainActivity reloads.
 */
public class ImportActivity extends Activity {

	/**
	 * This is a static handle so NewVideoAlbumActivity's timer task can finish this screen when it
	 * closes the flow.
	 */
	public static Activity act;

	/**
	 * These codes tell apart the three results handled in onActivityResult.
	 */
	private static final int REQ_IMAGES = 501, REQ_VIDEOS = 502, REQ_NOTE = 503;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		act = this;
		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);


		findViewById(R.id.rlImages).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), NewImageAlbumActivity.class), REQ_IMAGES);
			}
		});
		findViewById(R.id.rlVideos).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), NewVideoAlbumActivity.class), REQ_VIDEOS);
			}
		});
		findViewById(R.id.rlNote).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewNoteActivity creates the file and renames it after the note's first words
				// when it is saved.
				Intent it = new Intent(getApplicationContext(), ViewNoteActivity.class);
				// The timestamp keeps each new note's name unique within the vault folder.
				it.putExtra("filePath", Utils.TMP_DIRECTORY + "/Note_" + System.currentTimeMillis() + ".txt");
				it.putExtra("isnew", true);
				startActivityForResult(it, REQ_NOTE);
			}
		});
		findViewById(R.id.rlFolder).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewFolderDialog();
			}
		});
	}

	private void showNewFolderDialog() {
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setHint("Folder name");
		new AlertDialog.Builder(this)
				.setTitle("New folder")
				.setView(input)
				.setPositiveButton("Create", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						// A name of only spaces is trimmed to empty and refused.
						if (name.length() == 0) {
							Toast.makeText(getApplicationContext(), "Please enter a folder name", Toast.LENGTH_LONG).show();
						} else if (new File(Utils.TMP_DIRECTORY, name).mkdir()) {
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "Could not create the folder", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves this screen open with nothing changed.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQ_IMAGES) {
			// The media URI decides which media store table loses the rows of the chosen paths.
			new HideFilesTask(data.getStringArrayListExtra("paths"),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI).execute();
		} else if (requestCode == REQ_VIDEOS) {
			new HideFilesTask(data.getStringArrayListExtra("paths"),
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI).execute();
		} else if (requestCode == REQ_NOTE) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Moves the chosen gallery files into the vault folder and deletes their media store rows, so
	 * the gallery no longer lists them.
	 */
	class HideFilesTask extends AsyncTask<Void, Void, Void> {
		private final ArrayList<String> paths;
		private final Uri mediaUri;
		ProgressDialog pd;

		HideFilesTask(ArrayList<String> paths, Uri mediaUri) {
			this.paths = paths;
			this.mediaUri = mediaUri;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ImportActivity.this);
			pd.setMessage("Hiding files...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (String path : paths) {
				File src = new File(path);
				File dst = new File(Utils.TMP_DIRECTORY, src.getName());
				// A file of the same name already in the vault is kept: the new one gets a prefix.
				if (dst.exists())
					dst = new File(Utils.TMP_DIRECTORY, System.currentTimeMillis() + "_" + src.getName());
				// renameTo fails across file systems, so a copy followed by a delete is tried
				// next.
				if (!src.renameTo(dst)) {
					try {
						Utils.moveFile(src, dst);
					} catch (IOException e) {
						// A file that could not be moved keeps its media store row and stays
						// listed in the gallery.
						continue;
					}
				}
				try {
					// The row is matched by its original path, which is why path and not dst is
					// passed.
					getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
				} catch (Exception e) {
					// The file is hidden already; a media store that refuses the delete only
					// leaves a stale gallery row.
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// RESULT_OK is answered even when some files were skipped, so MainActivity always
			// reloads.
			pd.dismiss();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A second after stopping: a call, another app in front or the screen going off closes
		// the vault screens.
		new Timer().schedule(new VaultScreenCheck(this), 1000);
	}
}
