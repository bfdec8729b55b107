/*
 * Runs as a foreground service that checks every half second which app is in front. When that app
 * is in the locked list from DBHelper, it opens AppLockActivity or the pattern screen. onCreate
 * sets up the system managers, the notification, the home package and a receiver before the first
 * list load and the timer start. The receiver can later reload the list, drop one package or stop
 * the service. locked_list is written both by the timer thread and by the receiver, and pack is
 * public and static, holding the package being locked.
 */
package calculator.garrilor.applock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.daltenia.AppLock.Utils;
import com.edmodo.cropper.R;
import com.example.daltenia.Calculator_Activity;
import com.example.daltenia.ResetActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyAppLockService extends Service {

    public static final int NOTIFICATION_ID = 11259186;
    public static boolean isRunning;
    public static Thread th;
    /**
     * Set once a lock screen is launched and cleared when the launcher next comes to the front.
     */
    private static boolean lockShown;
    public static int BuildV = 0;
    /**
     * Packages whose stored state is true; replaced by refreshList and the timer task, and shrunk
     * in memory by ACTION_REMOVE_APP.
     */
    public static ArrayList<String> locked_list;
    TimerTask timerTask;
    Timer timer;
    String currentHomePackage;
    /**
     * True only after doStopSelf, telling onDestroy the receiver is already unregistered and no
     * restart broadcast should be sent.
     */
    boolean mAllowDestroy;
    SharedPreferences prefs;
    /**
     * Package that most recently triggered a lock screen, set just before the screen is launched.
     */
    public static String pack;
    public static boolean isLauncher;
    ActivityManager manager;
    PowerManager pmanager;
    BroadcastReceiver mReciever;
    private boolean mShowNotification;
    public boolean run = true;
    /**
     * Cleared on every tick while the screen is on and set by refreshList, so a screen-off period
     * reloads the list only on its first tick.
     */
    private boolean isRefreshedList;
    UsageStatsManager mUsageStatsManager;
static {
    BuildV = Build.VERSION.SDK_INT;
}
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        pmanager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // UsageStatsManager only exists from LOLLIPOP on; below that the field stays null and null
        // is what Utils.getProcess receives.
        if (BuildV >= Build.VERSION_CODES.LOLLIPOP) {
            mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        }
        // Goes foreground before the rest of setup runs.
        startNotification();

        // getCurrentHomePackage
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(startMain, PackageManager.MATCH_DEFAULT_ONLY);
        // Default launcher package; reaching it counts as leaving a locked app, and it is never
        // locked itself.
        currentHomePackage = resolveInfo.activityInfo.packageName;

        mReciever = new ActionReceiver();
        IntentFilter filter = new IntentFilter(Utils.ACTION_UPDATE);
        filter.addAction(Utils.ACTION_STOP_SELF);
        filter.addAction(Utils.ACTION_REMOVE_APP);
        // From TIRAMISU on, a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReciever, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReciever, filter);
        }

        // Must run after registerReceiver, because an empty list calls doStopSelf, which
        // unregisters the receiver.
        refreshList();
        timerTask = new LockMonitorTask();
        timer = new Timer();
        // First tick after 500 ms, then every 500 ms, on the Timer's own background thread.
        timer.schedule(timerTask, 500, 500);

        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        try {
            timer.cancel();
            timerTask.cancel();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // a requested stop has already unregistered the receiver; otherwise unregister it here and
        // ask to be restarted
        if (!mAllowDestroy) {
            unregisterReceiver(mReciever);
            sendBroadcast(new Intent("sure.unstoppable.service"));
        }
    }

    /**
     * If the database returns no locked packages, the service stops itself, and the flag is still
     * set afterwards.
     */
    public void refreshList() {
        DBHelper db = new DBHelper(getApplicationContext());
        locked_list = db.getApsHasStateTrue();
        if (locked_list.size() == 0)
            doStopSelf();
        isRefreshedList = true;

    }

    @SuppressLint("InlinedApi")
    private void startForegroundWithNotification() {

        Intent notificationIntent = new Intent(this, Calculator_Activity.class);

        PendingIntent pi = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        String title = getString(R.string.app_name);
        String content = getString(R.string.app_name);


        NotificationCompat.Builder nb;

        nb = new NotificationCompat.Builder(this);
            nb.setSmallIcon(com.garrilor.dalteNia.R.drawable.ic_transparent);

        nb.setContentTitle(title);
        nb.setContentText(content);
        nb.setWhen(System.currentTimeMillis());
        nb.setContentIntent(pi);
        nb.setOngoing(true);
        nb.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Notification notification = nb.build();
        startForeground(NOTIFICATION_ID, notification);

    }


    /**
     * Goes foreground first, then asks HelperService to remove the notification unless
     * mShowNotification is set.
     */
    private void startNotification() {
        startForegroundWithNotification();
        if (!mShowNotification)
            HelperService.removeNotification(this);

    }

    /**
     * The flag is set before stopSelf so that onDestroy skips its own unregister and the restart
     * broadcast.
     */
    private void doStopSelf() {
        mAllowDestroy = true;
        unregisterReceiver(mReciever);
        stopForeground(true);
        stopSelf();
    }

    @SuppressLint("NewApi")
    class LockMonitorTask extends TimerTask {
        @Override
        @SuppressLint("NewApi")
        public void run() {

            if (Utils.isScreenOn(pmanager)) {
                isRefreshedList = false;
                String info = "";
                try {
                    // Any exception here is ignored and leaves info as the empty string it started
                    // with.
                    info = Utils.getProcess(mUsageStatsManager, getApplicationContext());
                } catch (Exception e) {
                }
                if (info != null) {
                    // Example: locked app X opens, the lock screen shows, then the user goes home;
                    // with "immediately" on (the default), reloading from the database brings back
                    // any package that ACTION_REMOVE_APP removed only in memory.
                    if (lockShown) {
                        if (info.equals(currentHomePackage)) {
                            if (prefs.getBoolean("immediately", true))
                                locked_list = new DBHelper(getApplicationContext()).getApsHasStateTrue();
                            lockShown = false;
                        }

                    }
                    if (!info.equals(currentHomePackage) && locked_list.contains(info)) {
                        // From M on, a lock also needs the newest usage event to show this package
                        // moving to the foreground.
                        if (BuildV >= Build.VERSION_CODES.M) {
                            long endTime = System.currentTimeMillis();

                            // only lock when the last event in the past 10 seconds brought this app to the foreground
                            UsageEvents usageEvents = mUsageStatsManager.queryEvents(endTime - 10000, endTime);
                            UsageEvents.Event event = new UsageEvents.Event();
                            // getNextEvent overwrites the same object, so after the loop it holds
                            // only the last event in the 10-second window.
                            while (usageEvents.hasNextEvent())
                                usageEvents.getNextEvent(event);
                            // With no event in the window, the event's package does not match, so
                            // an app that has stayed in front a while is not locked again.
                            if (info.equals(event.getPackageName()))
                                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                    // Set before launching so the lock screen can read which
                                    // package it guards.
                                    pack = info;
                                    if (prefs.getBoolean("isPattern", false)) {
                                        confirmPattern(info);
                                    } else {
                                        Intent it = new Intent(getApplicationContext(), AppLockActivity.class);
                                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(it);
                                    }
                                    lockShown = true;
                                }
                        } else {
                            pack = info;
                            if (prefs.getBoolean("isPattern", false)) {
                                confirmPattern(info);
                            } else {
                                Intent it = new Intent(getApplicationContext(), AppLockActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(it);
                            }
                            lockShown = true;
                        }


                    }

                }
            } else {
                // Screen off: reload the list once, which also stops the service if nothing is
                // locked any more.
                if (!isRefreshedList)
                    refreshList();
            }
        }
    }

    /**
     * Opens LockPatternActivity in compare mode with the package name and the stealth setting, and
     * attaches a ResetActivity PendingIntent for a forgotten pattern; FLAG_CANCEL_CURRENT replaces
     * any earlier one with the same request code.
     */
    private void confirmPattern(String packName) {
        Intent tempIntent = new Intent(getApplicationContext(),
                ResetActivity.class);
        tempIntent.putExtra("isFromReset", true);

        PendingIntent tempPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 12345, tempIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intent lockPatternActivity = new Intent(
                LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                getApplicationContext(), LockPatternActivity.class);
        lockPatternActivity.putExtra("packName", packName);
        lockPatternActivity.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));

        lockPatternActivity.putExtra("isFromLock", true);

        // A Service context has no task of its own, so a new task is required to start an
        // activity.
        lockPatternActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockPatternActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        lockPatternActivity.putExtra(
                LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN,
                tempPendingIntent);

        startActivity(lockPatternActivity);
    }

    private void removeAppFromLockedList(String packName) {
        // Changes only the in-memory list; the database is untouched, so the next reload restores
        // the package.
        locked_list.remove(packName);
    }

    /**
     * Dispatches the three actions registered in onCreate; it runs on the main thread while the
     * timer task reads locked_list.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Utils.ACTION_UPDATE)) {
                refreshList();
            } else if (intent.getAction().equals(Utils.ACTION_STOP_SELF)) {
                doStopSelf();
            } else if (intent.getAction().equals(Utils.ACTION_REMOVE_APP)) {
                removeAppFromLockedList(intent.getStringExtra("packName"));
            }
        }
    }

}
