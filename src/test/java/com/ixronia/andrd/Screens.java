package com.ixronia.andrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part shared by the tests and the start: waits for what the app starts on its
 * own threads, and writes what a screen shows to target/screens.
 */
public class Screens {

	/** The activity the app starts next, waiting up to timeoutMillis for a timer thread. */
	public static android.content.Intent nextStarted(Activity from, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		android.content.Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return intent;
	}

	/** The visible text of the screen, one view a line, indented by depth. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		text(view, 0, out);
		return out.toString();
	}

	private static void text(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				text(group.getChildAt(i), depth + 1, out);
			}
		}
	}

	/** Writes target/screens/name.txt and name.png for the activity's window. */
	public static String dump(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		File dir = new File("target/screens");
		dir.mkdirs();
		String text = activity.getClass().getSimpleName() + "\n" + text(root);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
			out.write(text.getBytes("UTF-8"));
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return text;
	}
}
