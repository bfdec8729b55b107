package com.daltenia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

/**
 * Started by the alarm ViewImageActivity sets when it shares an image: deletes the shared copies
 * left in the ".noMedia" folder and stops.
 */
public class ClearCacheService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
				+ getPackageName() + "/.noMedia");
		File[] files = dir.listFiles();
		// listFiles gives null when the folder does not exist. Only files directly in it are
		// deleted.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		stopSelf();
		// If killed before finishing, the service is not restarted.
		return START_NOT_STICKY;
	}
}
