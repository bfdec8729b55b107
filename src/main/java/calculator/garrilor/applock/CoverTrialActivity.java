/*
 * Confirmation screen that CoverActivity starts with request code 131. It shows a demo of the
 * gesture and finishes with RESULT_OK only after a left-to-right swipe on the frame that is long
 * enough. MaxWidthRunnable measures the frame after layout, SwipeTouchListener compares the
 * touch-down and touch-up x positions against that measurement, and a plain tap only shows a hint
 * toast. While open, it repeats CoverActivity's face-down sensor handling and one-shot lock check
 * on stop, and its check also finishes CoverActivity.
 */
package calculator.garrilor.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;
import com.example.daltenia.Calculator_Activity;
import com.example.daltenia.MainActivity;
import com.example.daltenia.SettingActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CoverTrialActivity extends Activity {
    SensorManager sensorManager;
    Sensor accelerometerSensor;
    SharedPreferences prefs;
    PowerManager manager;
    TelephonyManager tmanager;
    /**
     * Face-down action from selectedPos, with the same 0/1/2 meaning as in CoverActivity.
     */
    public int newPosition;
    /**
     * Cleared in onResume and set by the listener, so each return to this screen allows one
     * face-down action.
     */
    boolean isOpened;
    String URLInput;

    private SensorEventListener accelerometerListener = new CoverTrialFaceDownListener();

    @TargetApi(11)
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    ImageView ivDemo;
    /**
     * firstX and lastX are view-relative x positions in pixels recorded by the touch listener;
     * maxWidth is the required swipe distance and stays 0 until MaxWidthRunnable runs.
     */
    int firstX, lastX, maxWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_fake_cover_trial);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        manager = (PowerManager) getSystemService(POWER_SERVICE);
        tmanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ivDemo = (ImageView) findViewById(R.id.imageView1);

        View btnDemo = findViewById(R.id.button2);
        // The animation is loaded once, and the same instance is replayed on every tap.
        btnDemo.setOnClickListener(new DemoAnimationClickListener(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left_to_right)));

        FrameLayout btn1 = (FrameLayout) findViewById(R.id.frame);
        // post defers the measurement until after the first layout pass; read directly in
        // onCreate, the width would still be 0.
        btn1.post(new MaxWidthRunnable(btn1));
        btn1.setOnClickListener(new SwipeHintClickListener());
        // The click listener and the touch listener both stay active because onTouch returns
        // false.
        btn1.setOnTouchListener(new SwipeTouchListener());

        try {
            // Errors such as an empty accelerometer list are swallowed, and the screen then has no
            // face-down action.
            if (prefs.getBoolean("faceDown", false)) {
                newPosition = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                accelerometerSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // Same exit animation that CoverActivity plays on pause.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item goes through onBackPressed, which finishes with the default
        // RESULT_CANCELED, so CoverActivity shows its reminder instead of enabling the cover.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    class CoverTrialFaceDownListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Gravity is about 9.81 m/s², so a phone flat on its face reads near -9.81 on z
                // and falls inside the open range below; an upright phone reads near 0 and does
                // not.
                float z_value = event.values[2];
                // reacts only when the device lies face down
                if (z_value > -10 && z_value < -9) {
                    // The flag is set before launching, so a launch that throws is swallowed by
                    // the catch and is not retried until onResume.
                    if (!isOpened) {
                        isOpened = true;
                        if (newPosition == 1) {
                            Utils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (newPosition == 2) {
                            URLInput = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(URLInput)));
                        }
                        // 0 is also getInt's default, so a missing selectedPos opens the home
                        // screen.
                        if (newPosition == 0) {
                            Intent it_Home = new Intent(Intent.ACTION_MAIN);
                            it_Home.addCategory(Intent.CATEGORY_HOME);
                            it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it_Home);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    class DemoAnimationClickListener implements View.OnClickListener {
        private final Animation anim;

        DemoAnimationClickListener(Animation anim) {
            this.anim = anim;
        }

        @Override
        public void onClick(View v) {
            // The image is shown before it is animated; nothing hides it again after the animation
            // ends.
            ivDemo.setVisibility(View.VISIBLE);
            ivDemo.startAnimation(anim);
        }
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(accelerometerListener);
        } catch (Exception e) {

        }
        if (tmanager != null) {
            // Runs the lock check once, 1000 ms after this stop, on a new Timer thread.
            new Timer().schedule(new CoverTrialLockCheckTask(), 1000);
        }
        super.onStop();
    }

    /**
     * Differs from CoverActivity's check only by also finishing CoverActivity.act, which started
     * this screen. Both branches can fire in one run; when Utils.isScreenOn returns false,
     * Calculator_Activity is started last with CLEAR_TOP.
     */
    class CoverTrialLockCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // close the vault screens when a call rings or another app is in front
                if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {
                    finish();
                    if (ListApplicationActivity.act != null)
                        ListApplicationActivity.act.finish();
                    if (ApplockSettingActivity.act != null)
                        ApplockSettingActivity.act.finish();
                    if (CoverActivity.act != null)
                        CoverActivity.act.finish();
                    if (SettingActivity.act != null)
                        SettingActivity.act.finish();
                    if (MainActivity.main != null)
                        MainActivity.main.finish();
                }
                if (!Utils.isScreenOn(manager)) {
                    finish();
                    if (ListApplicationActivity.act != null)
                        ListApplicationActivity.act.finish();
                    if (ApplockSettingActivity.act != null)
                        ApplockSettingActivity.act.finish();
                    if (CoverActivity.act != null)
                        CoverActivity.act.finish();
                    if (SettingActivity.act != null)
                        SettingActivity.act.finish();
                    if (MainActivity.main != null)
                        MainActivity.main.finish();

                    Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Exceptions are only printed, so a failed check leaves the screens open.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // A face-down action that ran before leaving is armed again for this return.
        isOpened = false;
        try {
            // sensorManager is non-null only if faceDown was on at onCreate, so without that
            // preference resuming registers nothing.
            if (sensorManager != null)
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

        }
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    class MaxWidthRunnable implements Runnable {

        private final FrameLayout button;

        MaxWidthRunnable(FrameLayout button) {
            this.button = button;
        }

        @Override
        public void run() {
            // Integer arithmetic truncates: a 601-pixel frame gives 601 * 45 / 100 = 270, so a
            // swipe must cover at least 45% of the frame's width.
            maxWidth = button.getWidth() * 45 / 100;
        }
    }

    class SwipeHintClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap only shows this hint and never sets a result.
            Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
        }
    }

    class SwipeTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only down and up are inspected and moves are ignored, so only the net horizontal
            // distance between press and release counts.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    firstX = (int) event.getX();
                    // Fallback for when the width is not measured yet (still 0) or the frame is
                    // 111 pixels wide or less (45% is under 50): the swipe then needs 200 pixels.
                    if (maxWidth < 50) {
                        maxWidth = 200;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    lastX = (int) event.getX();
                    // Example: with maxWidth 270, pressing at x 20 and releasing at x 300 gives
                    // 280, which succeeds. A right-to-left swipe gives a negative distance and
                    // never passes.
                    if (lastX - firstX >= maxWidth) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
            }
            // Returning false lets the view's own touch handling run. Because the frame is
            // clickable, it keeps receiving the events after ACTION_DOWN and can still fire the
            // hint toast on a tap.
            return false;
        }

    }
}
