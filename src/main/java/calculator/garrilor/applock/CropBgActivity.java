/*
 * Lets the user crop the image whose file path arrives in the path extra, and saves the crop as
 * lock_bg.jpg. onCreate starts LoadBackgroundTask, which decodes the file off the main thread,
 * bounded by Utils.screenWidth and Utils.screenHeight minus 100, and hands the bitmap to the
 * CropImageView; if nothing was decoded, it closes the screen with a toast. The tick button crops
 * and passes the bitmap to SaveBackgroundTask, which writes a JPEG to the app's files directory,
 * clears the clr1 preference and finishes with a result that shows whether the write succeeded.
 */
package calculator.garrilor.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * API level 11 is declared for the onCreateView overload that takes a parent view.
 */
@TargetApi(11)
public class CropBgActivity extends Activity {
    CropImageView civ;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_bg);

        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView tick = (ImageView) findViewById(R.id.arrow);
        civ = (CropImageView) findViewById(R.id.CropImageView);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cropping runs on the main thread; only the file write moves to the background.
                saveBg(civ.getCroppedImage());
            }
        });
        new LoadBackgroundTask().execute();
    }

    public void saveBg(Bitmap bmp) {
        new SaveBackgroundTask(bmp).execute();
    }


    class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {

        private final Bitmap bitmap;
        /**
         * Stays false if the stream cannot be opened or the write throws, which makes
         * onPostExecute report RESULT_CANCELED.
         */
        private boolean saved;

        SaveBackgroundTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(CropBgActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The JPEG is written at quality 100 and replaces any earlier lock_bg.jpg.
                FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/" + "lock_bg.jpg"));
                // compress returns false if encoding fails without throwing; clr1 is still cleared
                // in that case, because only an IOException skips the following lines.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // a background colour chosen earlier would hide the new image
                PreferenceManager.getDefaultSharedPreferences(CropBgActivity.this).edit().putBoolean("clr1", false).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // RESULT_OK only when the image was written; the caller then reports it as set.
            setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        }

    }


    class LoadBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Built together with the task object in onCreate, shown in onPreExecute and dismissed in
         * onPostExecute whether or not decoding worked.
         */
        ProgressDialog pd = new ProgressDialog(CropBgActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("please wait..");
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return Utils.decodeBitmapFromFile(getIntent().getStringExtra("path"), Utils.screenWidth, Utils.screenHeight - 100);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            pd.dismiss();
            // A null bitmap closes the screen without setResult, so the caller receives
            // RESULT_CANCELED.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "could not find image", Toast.LENGTH_SHORT).show();
                finish();
            } else
                civ.setImageBitmap(result);
        }
    }
}
