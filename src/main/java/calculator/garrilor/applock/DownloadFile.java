/*
 * Downloads the file at a URL into the "BackGround" folder under the app's internal files
 * directory on an AsyncTask worker thread, then reports the outcome to the FileDownloadListener
 * given at construction. Each doDownloadFile call starts a new DownloadTask. The task builds and
 * shows a non-cancelable translucent dialog on the UI thread before the download starts. It
 * updates the dialog's percentage label as bytes arrive, then dismisses the dialog and calls
 * exactly one listener method.
 */
package calculator.garrilor.applock;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garrilor.dalteNia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile
{
	Activity act;
	FileDownloadListener mListener;

	public DownloadFile(Activity act,FileDownloadListener mListener)
	{
		this.act=act;
		this.mListener=mListener;
	}

	public void doDownloadFile(String imageUrl){
		new DownloadTask(imageUrl).execute();
	}

	class DownloadTask extends AsyncTask<Void, String, Boolean>{
		Dialog pdDownload;
		TextView tvProgress;
		private final String imageUrl;
		DownloadTask(String imageUrl){
			this.imageUrl=imageUrl;
		}
		@Override
		protected void onPreExecute()
		{
			pdDownload=new Dialog(act,android.R.style.Theme_Translucent_NoTitleBar);
			View view = act.getLayoutInflater().inflate(R.layout.download_progress_dialog, null);
			tvProgress=(TextView)view.findViewById(R.id.tvDownloading);
			pdDownload.setContentView(view);
			pdDownload.setCancelable(false);
			pdDownload.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The folder is not created here, so it must already exist; otherwise opening the
			// output stream throws and the task returns false. The saved name is the last path
			// segment of the URL string, e.g. ".../img/sky.jpg" gives "sky.jpg".
			String fDirPic = act.getFilesDir() + "/BackGround";

			try {
				URL url = new URL(imageUrl);
				URLConnection conection = url.openConnection();
				conection.connect();

				// The length comes from the first connection, while the bytes are read through a
				// second stream from url.openStream(). A result of -1 (no length sent) skips all
				// progress updates.
				int lenghtOfFile = conection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(),8192);
				OutputStream output = new FileOutputStream(new File(fDirPic + "/" + new File(imageUrl).getName()));
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					if (lenghtOfFile > 0) {
						// Computed in long arithmetic so 100 * total cannot overflow on large
						// files; e.g. 524288 of 1048576 bytes gives 50.
						int i = (int) (100L * total / lenghtOfFile);
						publishProgress(i + "");
					}
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		@Override
		protected void onProgressUpdate(String... values)
		{
			Log.d("donna", values[0]);
			tvProgress.setText(values[0]+"%");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Any exception from dismiss or from the listener callback is swallowed.
			try {
				pdDownload.dismiss();
				if (result)
					mListener.onFileDownloadComplete();
				else
					mListener.onConnectionError();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
	
	public interface FileDownloadListener{
		public void onFileDownloadComplete();
		public void onConnectionError();
	}
	

}
