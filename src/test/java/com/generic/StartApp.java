package com.generic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.mirotia.Activities.StartupController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher activity under Robolectric, with
 * the host's part done by AppHost, and writes a PNG and the visible texts of the screen it reaches
 * under target/screens. Not named *Test, so the test run leaves it out; run it with
 * mvn -B test -Dtest=StartApp [-Dserver.port=8085] [-Dfix=39.7990,-89.6000].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.start();
		String[] fix = System.getProperty("fix", "39.7990,-89.6000").split(",");
		AppHost.fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), 0, 25);
		ActivityController<StartupController> launcher = Robolectric.buildActivity(StartupController.class).setup();
		Activity startup = launcher.get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		// as Android does, the launcher is destroyed once it has finished, and its window leaves
		if (startup.isFinishing()) launcher.pause().stop().destroy();
		Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(started, next).setup().get();
		AppHost.await(() -> false, Long.getLong("wait", 3000));
		File dir = new File("target/screens");
		dir.mkdirs();
		String name = screen.getClass().getSimpleName();
		List<String> texts = new ArrayList<>();
		Bitmap shot = capture(screen.getWindow().getDecorView(), texts);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(new File(dir, name + ".txt").toPath(), texts, StandardCharsets.UTF_8);
		System.out.println("Screen " + name + " (target/screens/" + name + ".png):");
		texts.forEach(t -> System.out.println("  " + t));
	}

	/** Draws every window (activity first, dialogs centred over it) and collects their shown texts. */
	static Bitmap capture(View activityRoot, List<String> texts) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		activityRoot.draw(canvas);
		collect(activityRoot, texts);
		for (String root : wm.getViewRootNames()) {
			View view = wm.getRootView(root);
			if (view == null || view == activityRoot || view.getWidth() == 0) continue;
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((w - view.getWidth()) / 2f, (h - view.getHeight()) / 2f);
			view.draw(canvas);
			canvas.restore();
			collect(view, texts);
		}
		return bitmap;
	}

	static void collect(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
