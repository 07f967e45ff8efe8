package cn.fenvaro.tools.soundmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a phone would: the microphone request is allowed, the
 * microphone plays the WAV file named by -Dmicrophone.wav, and after -Dseconds (default 3) the main
 * screen is printed and saved to -Dscreenshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SoundMeterStart {

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = controller.create().start().resume().visible().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
				new int[]{PackageManager.PERMISSION_GRANTED});
		long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		System.out.println("current: " + digits(activity, R.id.current_tv_layout) + " dB");
		System.out.println("min: " + digits(activity, R.id.min_tv_layout) + " dB, avg: "
				+ digits(activity, R.id.avg_tv_layout) + " dB, max: " + digits(activity, R.id.max_tv_layout) + " dB");
		System.out.println("level: " + text(activity, R.id.level_tv) + " " + text(activity, R.id.calibrate_tv));
		System.out.println("timer: " + text(activity, R.id.time_tv));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		String path = System.getProperty("screenshot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + path);
		controller.pause().stop().destroy();
	}

	/** Reads a row of digit images back from their resource names, as a person reads the screen. */
	static String digits(MainActivity activity, int id) {
		LinearLayout row = activity.findViewById(id);
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			int resId = shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId();
			String name = activity.getResources().getResourceEntryName(resId);
			digits.append(name.charAt(name.length() - 1));
		}
		return digits.toString();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
