package com.garrilor.dalteNia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app the way a launcher does: resolves the MAIN/LAUNCHER activity from the manifest,
 * starts it under Robolectric and saves a screenshot of its screen to target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The first launcher entry is used. With no entry, get(0) throws.
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		// The class is named explicitly, so the intent targets the resolved activity the way a
		// launcher's does.
		launch.setClassName(context, launcher.getName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Pending main-thread work runs first, so the screenshot shows the settled screen.
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// A relative path: the target folder must exist under the working directory, or the stream
		// cannot be opened.
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Started " + launcher.getName() + ", screen saved to " + out.getAbsolutePath());
	}
}
