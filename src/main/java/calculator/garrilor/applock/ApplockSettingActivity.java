/*
 * Builds the App Lock settings screen. It fills toggles and labels from the default
 * SharedPreferences, and most toggles, dialog choices and returned results write back through one
 * shared editor with an immediate commit. Lock-type changes start other screens for a result with
 * distinct request codes, and onActivityResult uses those codes to update the isPattern flag and
 * switch between the pattern and passcode rows. Freezing schedules an AlarmManager broadcast to
 * AlarmReciever and asks the lock service to stop, while re-enabling cancels that alarm. A delayed
 * check after onStop can finish this and related screens, and an optional face-down sensor
 * listener opens a chosen target.
 */
package calculator.garrilor.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garrilor.dalteNia.R;
import com.daltenia.AppLock.Utils;
import com.daltenia.Service.AlarmReciever;
import com.example.daltenia.AppIntruderActivity;
import com.example.daltenia.Calculator_Activity;
import com.example.daltenia.MainActivity;
import com.example.daltenia.SettingActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/*
 * The settings screen for AppLock.
 */
public class ApplockSettingActivity extends Activity {
    /**
     * Request code for creating a passcode. onActivityResult matches it to set isPattern to false
     * and show the passcode row.
     */
    final private int selectPasscodeType = 987;
    /**
     * Request code for creating a pattern. A RESULT_OK answer sets isPattern to true and shows the
     * pattern row.
     */
    final private int selectPatternType = 654;
    TextView tvLockType;
    SharedPreferences prefs;
    SensorManager sensorManager;
    ToggleButton sound, vib, uninstallBtn, lockNewBtn, stealthMode;
    Sensor accelerometerSensor;
    /**
     * Chooses the face-down action read from selectedPos in onCreate: 0 opens the home screen, 1
     * launches Package_Name and 2 opens URL_Name.
     */
    public int newPosition;
    String URLInput;
    PowerManager manager;
    Dialog dialog;
    FrameLayout locknew, access, fack_cover, introduer, changepassword, background;
    private SensorEventListener accelerometerListener = new AccelerometerListener();
    /**
     * isAccessibilityOn is read in onCreate and re-read in each onStart, and it decides whether
     * the lock service gets started or stopped. isOpened makes the face-down action fire once
     * until onResume clears it.
     */
    boolean isAccessibilityOn, isOpened;
    /**
     * One editor from prefs is shared by all listeners, and each change is followed by commit(),
     * so values are written synchronously before the handler returns.
     */
    SharedPreferences.Editor edit;
    /**
     * Request code for confirming the current pattern before it may be replaced. A RESULT_OK
     * answer leads straight into startPatternCreateActivity.
     */
    private int confirm_pattern = 998;
    SharedPreferences sharedPref;
    TelephonyManager tmanager;
    color_adapter adpt;
    /**
     * Static handle set in onCreate. onStop's timer passes it to Utils.getInActivityProcess, and
     * onActivityResult uses it as the toast context.
     */
    public static ApplockSettingActivity act;
    FrameLayout uninstall;
    View vNightMode, llPattern, llPasscode;
    TextView tvFreezeTime, tvImmediate, tvAccesibility, tvNewFakeCover, tvNewIntruder;
    /**
     * Loaded in onCreate and shown as soon as its onAdLoaded callback fires.
     */
    InterstitialAd mInterstitialAd;


    /**
     * Values offered in the background grid. showColorDialog hands the array to color_adapter and
     * stores the entry at the tapped index under clr. The same value may appear at more than one
     * index.
     */
    int[] color1 = {-14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528,
            -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292, -6381922,
            -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190, -16725933, -16540699,
            -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155};


    /**
     * Replaces the default exit animation with R.anim.exit before the base class pauses.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);

        // The banner and the interstitial each get their own AdRequest. The interstitial's ad unit
        // id comes from a string resource.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));
        AdRequest ad = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(ad);
        // The listener is attached after loadAd is called. onAdLoaded checks isLoaded again before
        // calling show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }


        });

        /*** keep the screen on and go fullscreen ** */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_FULLSCREEN is set with itself as the mask, so only that bit changes and other
        // window flags stay as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        vNightMode = findViewById(R.id.viewNightMode);
        // The night-mode overlay is applied before anything reads preferences, so its look does
        // not depend on the state loaded below.
        Utils.setViewNightMode(vNightMode);
        prefs = PreferenceManager.getDefaultSharedPreferences(ApplockSettingActivity.this);
        act = this;
        manager = (PowerManager) getSystemService(POWER_SERVICE);
        tmanager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The editor is created once here and reused by every handler in this activity, including
        // the inner listener classes.
        edit = prefs.edit();
        tvLockType = (TextView) findViewById(R.id.textView6);
        TextView tvFakeCoverLabel, tvFakeLabel, tvIntruderLabel,
                tvUnlockPreventLabel, tvRequireLabel, tvFreezeLabel,
                tvRelockLabel, tvLockNewLabel, tvLockNew1Label, tvAccessLabel,
                tvPatternLabel, passcodeLabel, textView41Label, textVLabel;

        tvFakeCoverLabel = (TextView) findViewById(R.id.tvfakecover);
        tvFakeLabel = (TextView) findViewById(R.id.tvfake);
        tvIntruderLabel = (TextView) findViewById(R.id.tvIntruder);
        tvUnlockPreventLabel = (TextView) findViewById(R.id.tvUnlockPrevent);
        tvRequireLabel = (TextView) findViewById(R.id.tvRequire);
        tvFreezeLabel = (TextView) findViewById(R.id.tvFreeze);
        tvRelockLabel = (TextView) findViewById(R.id.tvRelock);
        tvLockNewLabel = (TextView) findViewById(R.id.tvLockNew);
        tvLockNew1Label = (TextView) findViewById(R.id.tvLockNew1);
        tvAccessLabel = (TextView) findViewById(R.id.tvAccess);
        tvPatternLabel = (TextView) findViewById(R.id.tpattren);
        passcodeLabel = (TextView) findViewById(R.id.passcode);
        textView41Label = (TextView) findViewById(R.id.textView41);
        textVLabel = (TextView) findViewById(R.id.textV);

        // isPattern defaults to false, so a fresh install shows Passcode as the lock type with the
        // passcode row visible.
        boolean isPattern = prefs.getBoolean("isPattern", false);

        tvLockType.setText(isPattern ? "Pattern" : "Passcode");
        changepassword = (FrameLayout) findViewById(R.id.rl_changePassword);
        View rlApplockType = findViewById(R.id.rl_LockType);
        background = (FrameLayout) findViewById(R.id.rlbackground);
        llPattern = findViewById(R.id.llPattern);
        llPasscode = findViewById(R.id.llPasscode);

        // Only one of the two rows is visible at a time. onActivityResult flips the pair again
        // whenever a new lock type is saved.
        llPattern.setVisibility(isPattern ? View.VISIBLE : View.GONE);
        llPasscode.setVisibility(isPattern ? View.GONE : View.VISIBLE);
        View rl_Pattern = findViewById(R.id.rl_changePattern);

        rl_Pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the pattern first asks the user to match the current one. fromReset and
                // isStealthMode are extras read by LockPatternActivity, and the result comes back
                // under confirm_pattern.
                Intent i = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, getApplicationContext(), LockPatternActivity.class);
                i.putExtra("isStealthMode", false);
                i.putExtra("fromReset", true);
                startActivityForResult(i, confirm_pattern);
            }
        });

        View rlBackgraund = findViewById(R.id.rl_lock_themes);
        // Read here for the label and the accessibility row's click handler. onStart reads it
        // again so a change made in system settings shows on return.
        isAccessibilityOn = Utils.isAccessibilitySettingsOn(getApplicationContext());
        introduer = (FrameLayout) findViewById(R.id.rl_intruder);
        fack_cover = (FrameLayout) findViewById(R.id.rl_fakecover);
        access = (FrameLayout) findViewById(R.id.rlAccess);
        locknew = (FrameLayout) findViewById(R.id.rlLockNew);
        tvFreezeTime = (TextView) findViewById(R.id.tvFreezeTime);
        tvImmediate = (TextView) findViewById(R.id.tvImmediately);
        tvAccesibility = (TextView) findViewById(R.id.tvAccessibility);

        FrameLayout hint = (FrameLayout) findViewById(R.id.rlHint);
        // Shows the hint layout as a dialog that closes when its root layout li is tapped.
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog di = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflaterdialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View deleteDialogView = inflaterdialog.inflate(R.layout.hint, null);
                LinearLayout l1 = (LinearLayout) deleteDialogView.findViewById(R.id.li);
                di.setContentView(deleteDialogView);
                di.show();
                l1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        di.dismiss();

                    }
                });

            }
        });
        tvAccesibility.setText(isAccessibilityOn ? "Enabled" : "Turn on Accessibility Service");
        tvNewFakeCover = (TextView) findViewById(R.id.tvNewFakeCover);
        tvNewIntruder = (TextView) findViewById(R.id.tvNewIntruder);
        // The new-feature badges default to visible. Their rows' click handlers store false, so
        // each badge disappears for good after its row is first opened.
        tvNewFakeCover.setVisibility(prefs.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        tvNewIntruder.setVisibility(prefs.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);
        // Check if freeze was set
        if (prefs.getBoolean("isFrozen", false))
            tvFreezeTime.setText("Disabled until " + prefs.getString("frozenTime", ""));

        // immediately defaults to true. The relock dialog below is the only place on this screen
        // that rewrites it.
        tvImmediate.setText(prefs.getBoolean("immediately", true) ? "Immediately" : "After screen turns off");

        TextView tv = (TextView) findViewById(R.id.setting);
        tv.setTypeface(Utils.tf);

        TextView tvAppLabel = (TextView) findViewById(R.id.tvapp);

        sound = (ToggleButton) findViewById(R.id.sound_btn);
        vib = (ToggleButton) findViewById(R.id.vib_btn);
        stealthMode = (ToggleButton) findViewById(R.id.stealth_btn);
        // Initial states are set before the listeners are attached, so restoring them does not
        // fire a commit.
        stealthMode.setChecked(prefs.getBoolean("stealthMode", false));
        sound.setChecked(prefs.getBoolean("sound_flag_app", true));
        vib.setChecked(prefs.getBoolean("vib_flag_app", false));

        sound.setOnCheckedChangeListener(new SoundCheckListener());
        vib.setOnCheckedChangeListener(new VibCheckListener());
        stealthMode.setOnCheckedChangeListener(new StealthCheckListener());
        // Each row's click handler only flips its ToggleButton, and the button's check listener
        // does the saving. This keeps persistence in a single place per setting.
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        findViewById(R.id.rl_stealth).setOnClickListener(new StealthRowClickListener());
        findViewById(R.id.rlSound).setOnClickListener(new SoundRowClickListener());
        findViewById(R.id.rlVib).setOnClickListener(new VibRowClickListener());

        uninstallBtn = (ToggleButton) findViewById(R.id.uninstall_btn);
        // Restored before its listener is attached for the same reason, so opening the screen does
        // not rewrite the DB row or the locked lists.
        uninstallBtn.setChecked(prefs.getBoolean("uninstallProtection", false));

        lockNewBtn = (ToggleButton) findViewById(R.id.lock_new_btn);
        lockNewBtn.setChecked(prefs.getBoolean("instaLock", false));
        lockNewBtn.setOnCheckedChangeListener(new LockNewCheckListener());

        // Besides saving the flag, this marks the system package installer as locked or unlocked
        // in DBHelper and in the in-memory locked list. The running lock service therefore sees
        // the change without reloading.
        uninstallBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                edit.putBoolean("uninstallProtection", isChecked);
                edit.commit();
                DBHelper db = new DBHelper(getApplicationContext());

                // From Build.VERSION_CODES.M onward a different installer package name is used, so
                // the same DB row and list entry must use the name chosen here.
                String packName = "com.android.packageinstaller";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    packName = "com.google.android.packageinstaller";
                }
                // The flag is stored as 1 for locked and 0 for unlocked.
                db.updateApp(packName, isChecked == true ? 1 : 0);

                // MyAppLockService's static list is updated when it is non-null. Otherwise the
                // list in WindowChangeDetectingService is used. If both are null, only the DB and
                // the preference change.
                if (isChecked) {
                    if (MyAppLockService.locked_list != null) {
                        MyAppLockService.locked_list.add(packName);
                    } else if (WindowChangeDetectingService.locked_list != null) {
                        WindowChangeDetectingService.locked_list.add(packName);
                    }
                } else {
                    if (MyAppLockService.locked_list != null) {
                        MyAppLockService.locked_list.remove(packName);
                    } else if (WindowChangeDetectingService.locked_list != null) {
                        WindowChangeDetectingService.locked_list.remove(packName);
                    }
                }

            }
        });

        // The freeze dialog offers a re-enable row (lv1) and five disable rows (lv2 to lv6) for 1,
        // 3, 6, 9 and 12 hours.
        findViewById(R.id.rlFreeze).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Dialog di = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflaterdialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View deleteDialogView = inflaterdialog.inflate(R.layout.freeze, null);
                LinearLayout l1 = (LinearLayout) deleteDialogView.findViewById(R.id.lv1);
                LinearLayout l2 = (LinearLayout) deleteDialogView.findViewById(R.id.lv2);
                LinearLayout l3 = (LinearLayout) deleteDialogView.findViewById(R.id.lv3);
                LinearLayout l4 = (LinearLayout) deleteDialogView.findViewById(R.id.lv4);
                LinearLayout l5 = (LinearLayout) deleteDialogView.findViewById(R.id.lv5);
                LinearLayout l6 = (LinearLayout) deleteDialogView.findViewById(R.id.lv6);
                di.setContentView(deleteDialogView);
                di.show();
                l1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request code 1 and the AlarmReciever intent match the ones
                        // scheduleAlarm uses, so this PendingIntent refers to the alarm it set,
                        // and cancelling it removes any pending freeze end.
                        PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        pIntent.cancel();
                        AlarmManager alarm = (android.app.AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        alarm.cancel(pIntent);
                        tvFreezeTime.setText("App Lock Enabled");
                        // startApplock and isFrozen are always written as an opposite pair.
                        // onCreate reads isFrozen to decide whether to show the stored frozenTime.
                        edit.putBoolean("startApplock", true);
                        edit.putBoolean("isFrozen", false);
                        edit.commit();
                        // Without accessibility, locking depends on MyAppLockService, so it is
                        // started again and told to refresh through ACTION_UPDATE. With
                        // accessibility on, no service is started here.
                        if (!isAccessibilityOn) {
                            startService(new Intent(getApplicationContext(), MyAppLockService.class));
                            sendBroadcast(new Intent(Utils.ACTION_UPDATE));
                        }
                        di.dismiss();

                    }
                });
                l2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3600000 ms is one hour. scheduleAlarm also writes frozenTime and the
                        // label, and then the freeze flags are saved and ACTION_STOP_SELF asks the
                        // lock service to stop until the alarm fires.
                        scheduleAlarm(System.currentTimeMillis() + (3600000));
                        edit.putBoolean("startApplock", false);
                        edit.putBoolean("isFrozen", true);
                        edit.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        di.dismiss();

                    }
                });
                l3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3600000 * 3 = 10,800,000 ms, three hours. The largest choice, 3600000 *
                        // 12 = 43,200,000, still fits in an int before being added to the long
                        // timestamp.
                        scheduleAlarm(System.currentTimeMillis() + (3600000 * 3));

                        edit.putBoolean("startApplock", false);
                        edit.putBoolean("isFrozen", true);
                        edit.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        di.dismiss();

                    }
                });
                l4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scheduleAlarm(System.currentTimeMillis() + (3600000 * 6));

                        edit.putBoolean("startApplock", false);
                        edit.putBoolean("isFrozen", true);
                        edit.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        di.dismiss();


                    }
                });
                l5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scheduleAlarm(System.currentTimeMillis() + (3600000 * 9));

                        edit.putBoolean("startApplock", false);
                        edit.putBoolean("isFrozen", true);
                        edit.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        di.dismiss();


                    }
                });
                l6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scheduleAlarm(System.currentTimeMillis() + (3600000 * 12));

                        edit.putBoolean("startApplock", false);
                        edit.putBoolean("isFrozen", true);
                        edit.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        di.dismiss();


                    }
                });
            }
        });

        // Relock choice. tvimm stores immediately as true and tvturn stores it as false, and the
        // summary label is updated to match.
        findViewById(R.id.rlRelock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Dialog di = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflaterdialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View deleteDialogView = inflaterdialog.inflate(R.layout.relock, null);
                LinearLayout timm = (LinearLayout) deleteDialogView.findViewById(R.id.tvimm);
                LinearLayout tturn = (LinearLayout) deleteDialogView.findViewById(R.id.tvturn);


                di.setContentView(deleteDialogView);
                di.show();
                timm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edit.putBoolean("immediately", true);
                        edit.commit();
                        tvImmediate.setText("Immediately");
                        di.dismiss();

                    }
                });
                tturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edit.putBoolean("immediately", false);
                        edit.commit();
                        tvImmediate.setText("After screen turns off");
                        di.dismiss();

                    }
                });
            }
        });

        uninstall = (FrameLayout) findViewById(R.id.rlUninstallProtection);

        // Registered only when the faceDown preference is set. On a device with no accelerometer,
        // get(0) throws, the catch swallows it, and no listener is registered here.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                newPosition = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // The first accelerometer in the list is kept so onResume can register the same
                // sensor again after onStop unregisters it.
                accelerometerSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(accelerometerListener,
                        accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }


        // Lock-type dialog. Each choice starts the matching create screen only if it differs from
        // the current type and otherwise shows a toast. The new type is saved only when
        // onActivityResult receives RESULT_OK.
        rlApplockType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog di = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflaterdialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View deleteDialogView = inflaterdialog.inflate(R.layout.lock_type, null);
                LinearLayout tpass = (LinearLayout) deleteDialogView.findViewById(R.id.tvpasscode);
                LinearLayout tpattern = (LinearLayout) deleteDialogView.findViewById(R.id.tvpattern);


                di.setContentView(deleteDialogView);
                di.show();
                tpass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When the current type is pattern, choosing passcode opens
                        // SetAppPwdActivity under selectPasscodeType.
                        if (isLockTypePattern()) {

                            startPasscodeCreateActivity();
                        } else {
                            Toast.makeText(getApplicationContext(), "Passcode Already set", 2000).show();
                        }
                        di.dismiss();

                    }
                });
                tpattern.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirror of the passcode branch: a pattern is created only when the
                        // current type is passcode.
                        if (isLockTypePattern()) {
                            Toast.makeText(getApplicationContext(), "Pattern lock Already set", 2000).show();
                        } else {
                            startPatternCreateActivity();
                        }

                        di.dismiss();
                    }
                });

            }
        });


        // Opens the fake-cover screen and, on the first visit, hides and stores away its new
        // badge.
        fack_cover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CoverActivity.class));
                // The badge check makes the preference write happen at most once per screen
                // instance, because the badge is already gone on later taps.
                if (tvNewFakeCover.getVisibility() == View.VISIBLE) {
                    tvNewFakeCover.setVisibility(View.GONE);
                    edit.putBoolean("tvNewFakeCover", false);
                    edit.commit();
                }
            }
        });


        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showColorDialog();

            }
        });


        introduer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
                if (tvNewIntruder.getVisibility() == View.VISIBLE) {
                    tvNewIntruder.setVisibility(View.GONE);
                    edit.putBoolean("tvNewIntruder", false);
                    edit.commit();
                }
            }
        });

        // Row taps flip the toggle, and uninstallBtn's check listener then performs the DB and
        // list updates.
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallBtn.setChecked(!uninstallBtn.isChecked());
            }
        });
        locknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockNewBtn.setChecked(!lockNewBtn.isChecked());
            }
        });
        // If accessibility is on, a confirmation dialog leads to system settings. Otherwise
        // settings open directly. Either way openForSettings is set before leaving.
        access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAccessibilityOn) {
                    showDisableDialog();
                } else {
                    // Setting this first keeps onStop's delayed check from finishing these screens
                    // while system settings is in front. onStart clears it on return.
                    openForSettings = true;
                    startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    Toast.makeText(getApplicationContext(), "Tap on Calculaltor", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Changing the password opens SetAppPwdActivity with isFromReset under request code 121.
        // onActivityResult only reacts to a result other than RESULT_OK for that code.
        changepassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), SetAppPwdActivity.class);
                it.putExtra("isFromReset", true);
                startActivityForResult(it, 121);

            }
        });


        rlBackgraund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));

            }
        });

    }

    /**
     * True only from the moment system accessibility settings are opened until the next onStart.
     * It suppresses the auto-finish in onStop.
     */
    boolean openForSettings;

    /**
     * Shows a full-screen translucent dialog with a grid of the color1 values. A tap stores the
     * chosen entry and closes the dialog, and tapping the root layout rl closes it without saving.
     */
    protected void showColorDialog() {
        dialog = new Dialog(ApplockSettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflaterdialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflaterdialog.inflate(R.layout.custom_colorbox, null);
        dialog.setContentView(v);

        RelativeLayout r1 = (RelativeLayout) v.findViewById(R.id.rl);
        GridView gv = (GridView) v.findViewById(R.id.grid);
        // A new adapter is built on every open. Utils.colopo, set on selection, is shared state
        // the adapter can read when it redraws.
        adpt = new color_adapter(this, color1);
        gv.setAdapter(adpt);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The static index is set before notifyDataSetChanged so the grid redraws with the
                // new position. For example, tapping position 3 stores color1[3] under clr.
                Utils.colopo = position;
                adpt.notifyDataSetChanged();


                sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                SharedPreferences.Editor editor = sharedPref.edit();
                // clr1 is set to true alongside the value so readers can tell that a grid choice
                // has been made.
                editor.putInt("clr", color1[position]);
                editor.putBoolean("clr1", true);
                editor.commit();
                Toast.makeText(getApplicationContext(), "Lock Background set", 2000).show();
                dialog.dismiss();

            }

        });
        dialog.show();
        // The listener is attached after show() and closes the dialog when the root layout is
        // tapped.
        r1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Stops face-down detection while the screen is hidden. After 500 ms it checks whether the
     * user left for another app or the screen went off, and if so closes this screen and its
     * related screens.
     */
    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        } catch (Exception e) {
        }
        // tmanager is set in onCreate, so the timer is scheduled on every stop of a created
        // activity. The 500 ms delay lets the next foreground app or a screen-off state be seen
        // first.
        if (tmanager != null) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Also true while the phone is ringing. Exceptions from these checks are
                        // printed and the screen-off check still runs.
                        if (Utils.isRinging(tmanager) || !Utils.getInActivityProcess(act).equals(getPackageName())) {
                            // Returning from accessibility settings must not close the settings
                            // chain, so the finish is skipped when openForSettings is set.
                            if (!openForSettings) {
                                if (MainActivity.main != null) {
                                    MainActivity.main.finish();
                                }
                                if (SettingActivity.act != null) {
                                    SettingActivity.act.finish();
                                }
                                if (ListApplicationActivity.act != null) {
                                    ListApplicationActivity.act.finish();
                                }
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not openForSettings is set. With the screen off,
                    // Calculator_Activity is started and the settings screens are closed, so the
                    // next view after unlocking is the calculator.
                    if (!Utils.isScreenOn(manager)) {
                        startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                        if (MainActivity.main != null) {
                            MainActivity.main.finish();
                        }
                        if (SettingActivity.act != null) {
                            SettingActivity.act.finish();
                        }
                        if (ListApplicationActivity.act != null) {
                            ListApplicationActivity.act.finish();
                        }
                        finish();

                    }


                }
            }, 500);


        }


        super.onStop();
    }

    /**
     * When accessibility is on, leaving the screen broadcasts ACTION_STOP_SELF so the
     * service-based lock does not keep running next to the accessibility one.
     */
    @Override
    protected void onDestroy() {

        if (isAccessibilityOn) {
            sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
        }
        super.onDestroy();
    }

    /**
     * Runs on the first start and on every return, including from system settings. It refreshes
     * the accessibility label and stores the state under isAccess for other components.
     */
    @Override
    protected void onStart() {
        isAccessibilityOn = Utils.isAccessibilitySettingsOn(getApplicationContext());
        tvAccesibility.setText(isAccessibilityOn ? "Enabled" : "Turn on Accessibility Service");
        edit.putBoolean("isAccess", isAccessibilityOn);
        edit.commit();
        // The flag is cleared first so only the first onStart after a settings visit takes this
        // path.
        if (openForSettings) {
            openForSettings = false;
            if (isAccessibilityOn) {
                // Accessibility service is on; ask the lock service to stop
                sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
            }


        }


        super.onStart();
    }

    /**
     * Routes by request code: 121 for a password change, selectPasscodeType and selectPatternType
     * for saving a new lock type, and confirm_pattern for the step before a pattern is replaced.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // A successful password change (RESULT_OK) matches no branch and passes silently to
         // super.
         if (requestCode == 121 && resultCode != RESULT_OK) {
            Toast.makeText(ApplockSettingActivity.act, "Password did not changed ", Toast.LENGTH_LONG).show();
        } else if (requestCode == selectPasscodeType) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();

                edit.putBoolean("isPattern", false);
                edit.commit();
                tvLockType.setText("Passcode");
                llPattern.setVisibility(View.GONE);
                llPasscode.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == selectPatternType) {
            if (resultCode == Activity.RESULT_OK) {
                edit.putBoolean("isPattern", true);
                edit.commit();
                tvLockType.setText("Pattern");
                llPattern.setVisibility(View.VISIBLE);
                llPasscode.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        } else if(requestCode==confirm_pattern){
            if(resultCode==RESULT_OK){
                startPatternCreateActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A plain start with no extras, unlike the change-password path, which passes isFromReset.
     */
    public void startPasscodeCreateActivity() {
        Intent i = new Intent(getApplicationContext(), SetAppPwdActivity.class);
        startActivityForResult(i,selectPasscodeType);
    }

    /**
     * The pattern screen's create action, with the result returned under selectPatternType.
     */
    public void startPatternCreateActivity() {
        Intent i = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
        startActivityForResult(i, selectPatternType);
    }

    /**
     * Reads the stored value on each call rather than caching it, so it reflects any commit made
     * by onActivityResult.
     */
    public boolean isLockTypePattern() {
        return prefs.getBoolean("isPattern", false);
    }

    /**
     * List-dialog form of the freeze choices. Items 1 to 5 map through time[] to 1, 3, 6, 9 and 12
     * hours.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFreezeAlertDialog() {
        CharSequence items[] = {
                "Enable App Lock",
                "Disable for 1 hour",
                "Disable for 3 hour",
                "Disable for 6 hour",
                "Disable for 9 hour",
                "Disable for 12 hour"
        };
        final long time[] = new long[6];
        time[1] = 3600000; // 1hr
        time[2] = 3600000 * 3; // 3hrs
        time[3] = 3600000 * 6; // 6hrs
        time[4] = 3600000 * 9; // 9hrs
        time[5] = 3600000 * 12; // 12hrs
        // On API 21 and above a Material light alert theme is used. Older versions get the default
        // builder.
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(this);
        builder.setTitle("Set Time");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        pIntent.cancel();
                        AlarmManager alarm = (android.app.AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        alarm.cancel(pIntent);
                        tvFreezeTime.setText("App Lock Enabled");
                        edit.putBoolean("startApplock", true);
                        edit.putBoolean("isFrozen", false);
                        edit.commit();
                        if (!isAccessibilityOn) {
                            startService(new Intent(getApplicationContext(), MyAppLockService.class));
                            sendBroadcast(new Intent(Utils.ACTION_UPDATE));
                        }
                        break;
                }

                scheduleAlarm(System.currentTimeMillis() + time[item]);
                edit.putBoolean("startApplock", false);
                edit.putBoolean("isFrozen", true);
                edit.commit();
                sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
            }
        });
        builder.create().show();
    }

    /**
     * List-dialog form of the relock choice. Item 0 stores immediately as true and item 1 stores
     * false, with a single commit after the switch.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showRelockAppsDialog() {
        CharSequence items[] = {
                "Immediately",
                "After screen turns off"
        };
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(this);
        ;
        builder.setTitle("Re-Lock App");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        edit.putBoolean("immediately", true);
                        tvImmediate.setText("Immediately");
                        break;
                    case 1:
                        edit.putBoolean("immediately", false);
                        tvImmediate.setText("After screen turns off");
                        break;
                }
                edit.commit();
            }
        });
        builder.create().show();
    }

    /**
     * Schedules the broadcast to {@link AlarmReciever} at the given time and shows that time as the freeze end.
     *
     * @param time Alarm will fire at this time.
     */
    public void scheduleAlarm(long time) {
        // The system alarm service is fetched through this activity, while the PendingIntent is
        // built on the application context.
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT with request code 1 replaces any earlier freeze alarm instead of
        // adding a second one. The freeze dialog's re-enable row cancels this same PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP counts wall-clock time and wakes the device, so the freeze ends on time even
        // when it is asleep.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        // hh:mm aa is a 12-hour clock with an AM/PM marker. An alarm at quarter past three in the
        // afternoon shows as 03:15 PM. The string is kept under frozenTime so onCreate can show it
        // again.
        String formattedDate = new SimpleDateFormat("hh:mm aa").format(new Date(time));
        tvFreezeTime.setText("Disabled until " + formattedDate);
        edit.putString("frozenTime", formattedDate);
        edit.commit();
    }


    /**
     * Watches the z axis of gravity to detect the phone lying screen-down and then runs the action
     * chosen by newPosition.
     */
    class AccelerometerListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is the z acceleration in m/s². Flat face up it is near +9.8 and flat
                // face down near -9.8.
                float z = event.values[2];
                // Readings in the band (9, 10) are ignored. Only the band (-10, -9) counts as face
                // down, so z = -9.8 fires while a tilted -7 does not.
                if (!(z > 9 && z < 10)) {
                    // Phone turned face down
                    if (z > -10 && z < -9 && isOpened != true) {

                        // Set before launching anything, so further sensor events during the
                        // launch do nothing. onResume clears it when the user returns.
                        isOpened = true;
                        // With 1, launchApp receives the stored Package_Name. With 2, an
                        // ACTION_VIEW intent opens URL_Name. With 0, a new-task home intent is
                        // sent. Exceptions are swallowed by the catch.
                        if (newPosition == 1) {

                            Utils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (newPosition == 2) {
                            URLInput = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLInput)));
                        }
                        if (newPosition == 0) {

                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onResume() {
        // A face-down action that ran before leaving is armed again for this return.
        isOpened = false;
        // Only a sensorManager created in onCreate, when faceDown was on, is registered again.
        // Otherwise nothing happens.
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Confirmation shown before sending the user to accessibility settings. rlExit opens settings
     * and rlCancel only closes the dialog.
     */
    private void showDisableDialog() {
        final Dialog d = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        View exitView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        d.setContentView(exitView);
        TextView tvDialogText = (TextView) exitView.findViewById(R.id.tv_dialogText);
        // The value from convertDpToPixel for 10 is passed to setTextSize, which reads it as
        // scaled pixels.
        tvDialogText.setTextSize(Utils.convertDpToPixel(10, getApplicationContext()));
        tvDialogText.setText("Disable accessibily service for app lock?");

        exitView.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving, as in the access row handler, so onStop's timer leaves the
                // screens open and onStart re-reads the state on return.
                openForSettings = true;
                startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
                Toast.makeText(getApplicationContext(), "Turn on for Calculator", Toast.LENGTH_LONG).show();
                d.dismiss();
            }
        });


        exitView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Saves sound_flag_app whenever the sound toggle changes, whether from the button itself or
     * from SoundRowClickListener.
     */
    class SoundCheckListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            edit.putBoolean("sound_flag_app", isChecked);
            edit.commit();

        }
    }

    ;

    class VibCheckListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            edit.putBoolean("vib_flag_app", isChecked);
            edit.commit();

        }
    }

    ;

    /**
     * Saves stealthMode on each change. The change-pattern flow passes isStealthMode as false on
     * its own, regardless of this value.
     */
    class StealthCheckListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            edit.putBoolean("stealthMode", isChecked);
            edit.commit();

        }
    }

    ;

    /**
     * The back row behaves like the system back button, which ends in onPause's exit animation.
     */
    class BackClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    ;

    /**
     * A tap on the row flips the toggle, and StealthCheckListener does the saving. The sound and
     * vibration rows follow the same pattern.
     */
    class StealthRowClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            stealthMode.setChecked(!stealthMode.isChecked());

        }
    }

    ;

    class SoundRowClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            sound.setChecked(!sound.isChecked());

        }
    }

    ;

    class VibRowClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            vib.setChecked(!vib.isChecked());

        }
    }

    ;

    /**
     * Saves instaLock, reached either through the toggle itself or through the locknew row, which
     * flips it.
     */
    class LockNewCheckListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            edit.putBoolean("instaLock", isChecked);
            edit.commit();

        }
    }

    ;

}
