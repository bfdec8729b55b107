/*
 * Screen where the user turns the fake cover off or on, and where laying the phone face down can
 * trigger an action while the screen is open. Tapping the first icon clears isFakeCover at once.
 * Tapping the second starts CoverTrialActivity with request code 131, and only a RESULT_OK answer
 * in onActivityResult sets the preference and moves the tick. If faceDown is set, an accelerometer
 * listener registered in onCreate is registered again in onResume and removed in onStop, and
 * isOpened allows one action per visit. Each onStop also schedules a one-shot timer task that may
 * finish this and other open screens.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;
import com.example.daltenia.Calculator_Activity;
import com.example.daltenia.MainActivity;
import com.example.daltenia.SettingActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The onCreateView overload that takes a parent view comes from API level 11, which this
 * annotation declares for the class.
 */
@TargetApi(11)
public class CoverActivity extends Activity {
    SensorManager sensorManager;
    Sensor accelerometerSensor;
    /**
     * Set to the running instance in onCreate so that CoverTrialActivity's timer task can finish
     * this screen from outside.
     */
    public static CoverActivity act;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    PowerManager manager;
    TelephonyManager tmanager;
    /**
     * Face-down action read from selectedPos: 0 opens the home screen, 1 launches the stored
     * package and 2 opens the stored URL; any other value does nothing.
     */
    public int newPosition;
    /**
     * Guard so one face-down episode runs at most one action: the listener sets it and only
     * onResume clears it, so repeated face-down readings do not restart the action on every sensor
     * event.
     */
    boolean isOpened;
    FrameLayout iconFrame0, iconFrame1;
    ImageView tickImage0, tickImage1;
    String URLInput;
    View vNightMode;

    private SensorEventListener accelerometerListener = new CoverFaceDownListener();

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onPause() {
        // Gives the screen being left the R.anim.exit animation and the incoming one none.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_fake_cover);

        // The banner ad is requested once per creation; resuming does not reload it.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Keeps the display on and hides the status bar while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        act = this;
        vNightMode = findViewById(R.id.viewNightMode);
        Utils.setViewNightMode(vNightMode);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is kept and reused; each change below calls commit(), which writes
        // synchronously before the toast or tick update that follows.
        edit = prefs.edit();
        TextView t1 = (TextView) findViewById(R.id.tvfake);
        ImageView back = (ImageView) findViewById(R.id.ivback);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        t1.setTypeface(Utils.tf);
        manager = (PowerManager) getSystemService(POWER_SERVICE);
        tmanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        iconFrame0 = (FrameLayout) findViewById(R.id.flIcon0);
        iconFrame1 = (FrameLayout) findViewById(R.id.flIcon1);
        tickImage0 = (ImageView) findViewById(R.id.ivTick0);
        tickImage1 = (ImageView) findViewById(R.id.ivTick1);

        // Only the enabled state is applied here; when isFakeCover is false or missing, the ticks
        // keep the visibility the layout gives them.
        if (prefs.getBoolean("isFakeCover", false)) {
            tickImage0.setVisibility(View.GONE);
            tickImage1.setVisibility(View.VISIBLE);
        }

        // Any exception here, such as get(0) on an empty sensor list, is swallowed and the screen
        // then works without the face-down action.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                // selectedPos is read only once, so a change made elsewhere takes effect the next
                // time this screen is created.
                newPosition = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                accelerometerSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        iconFrame0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickImage0.setVisibility(View.VISIBLE);
                tickImage1.setVisibility(View.GONE);
                // Disabling takes effect at once with no confirmation step, unlike enabling below.
                edit.putBoolean("isFakeCover", false).commit();
                Toast.makeText(getApplicationContext(), "Fake Cover Disabled", Toast.LENGTH_SHORT).show();
            }
        });

        iconFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling is deferred: the preference is written only when CoverTrialActivity
                // answers request 131 with RESULT_OK.
                startActivityForResult(new Intent(getApplicationContext(), CoverTrialActivity.class), 131);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: a long enough swipe in CoverTrialActivity returns RESULT_OK and turns the cover
        // on, while leaving it with back returns the default RESULT_CANCELED and only shows the
        // prompt. Other request codes go straight to the superclass.
        if (requestCode == 131 && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "Fake Cover has been set", Toast.LENGTH_SHORT).show();
            edit.putBoolean("isFakeCover", true).commit();
            tickImage0.setVisibility(View.GONE);
            tickImage1.setVisibility(View.VISIBLE);
        } else if (requestCode == 131 && resultCode != RESULT_OK) {
            Toast.makeText(getApplicationContext(), "Please complete action to apply cover.", Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * One instance is held in accelerometerListener and passed to both register and unregister;
     * unregisterListener only removes the same object that was registered.
     */
    class CoverFaceDownListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is acceleration along the axis out of the screen in m/s². A phone
                // lying flat face down reads about -9.81, so -9.8 passes while -8.5 from a tilted
                // phone does not.
                float z_value = event.values[2];
                // reacts only when the device lies face down
                if (z_value > -10 && z_value < -9) {
                    // The flag is set before the action starts, so if the launch throws, the catch
                    // swallows it and nothing is retried until onResume clears the flag.
                    if (!isOpened) {
                        isOpened = true;
                        if (newPosition == 1) {
                            // Package_Name and URL_Name are read from preferences at trigger time,
                            // unlike selectedPos.
                            Utils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (newPosition == 2) {
                            URLInput = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(URLInput)));
                        }
                        if (newPosition == 0) {
                            Intent it_Home = new Intent(Intent.ACTION_MAIN);
                            it_Home.addCategory(Intent.CATEGORY_HOME);
                            // NEW_TASK starts the launcher in its own task, which leaves this
                            // screen stopped behind it, so onStop and the lock check run.
                            it_Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(it_Home);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onStop() {
        try {
            // Set only when faceDown was on in onCreate; without that preference there is nothing
            // to unregister.
            if (sensorManager != null)
                sensorManager.unregisterListener(accelerometerListener);
        } catch (Exception e) {

        }
        // The check runs once, 1000 ms after this stop, on the Timer's own thread; every stop
        // creates a new Timer.
        if (tmanager != null) {
            new Timer().schedule(new CoverLockCheckTask(), 1000);
        }
        super.onStop();
    }

    /**
     * Runs two independent checks, and both can fire in one pass. Each closes this and the other
     * tracked screens, checking each static reference for null because those screens may never
     * have been opened. The second, taken when Utils.isScreenOn returns false, then starts
     * Calculator_Activity with CLEAR_TOP, so the screens above an existing copy of it in its task
     * are removed.
     */
    class CoverLockCheckTask extends TimerTask {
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
                    if (SettingActivity.act != null)
                        SettingActivity.act.finish();
                    if (MainActivity.main != null)
                        MainActivity.main.finish();

                    Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Failures are only printed, and the screens stay open.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // Registers again after onStop unregistered. On the first resume this repeats onCreate's
        // registration with the same listener. A face-down action that ran before leaving is
        // armed again for this return.
        isOpened = false;
        try {
            if (sensorManager != null)
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

        }
        // Plays R.anim.activitychange for this screen coming in and the platform fade_out for the
        // screen leaving.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }
}
