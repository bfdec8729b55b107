package calculator.garrilor.applock;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.garrilor.dalteNia.R;

/**
 * Takes MyAppLockService's notification away: this service goes to the foreground with the same
 * notification id and leaves it again removing the notification, so the lock service keeps
 * running without an icon in the status bar.
 */
public class HelperService extends Service
{
	public static void removeNotification(Context context)
	{
		context.startService(new Intent(context, HelperService.class));
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
		nb.setSmallIcon(R.drawable.ic_transparent);
		nb.setContentTitle(getString(R.string.app_name));
		Notification notification = nb.build();
		// Uses the same id as MyAppLockService's notification, so this one takes its place.
		startForeground(MyAppLockService.NOTIFICATION_ID, notification);
		// true removes the notification as the foreground state ends, and the service stops right
		// after.
		stopForeground(true);
		stopSelf();
		// Not restarted if killed; there is nothing left to do.
		return START_NOT_STICKY;
	}
}
