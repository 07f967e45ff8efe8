package cn.fenvaro.tools.soundmeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a phone would: the microphone request is allowed, the
 * microphone plays the WAV file named by -Dmicrophone.wav, and after -Dseconds (default 3) the main
 * screen is printed and saved to -Dscreenshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SoundMeterStart extends Phone {

	@Test
	public void run() throws Exception {
		MainActivity activity = start(true);
		listen((long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000));
		System.out.println("current: " + digits(activity, R.id.current_tv_layout) + " dB");
		System.out.println("min: " + digits(activity, R.id.min_tv_layout) + " dB, avg: "
				+ digits(activity, R.id.avg_tv_layout) + " dB, max: " + digits(activity, R.id.max_tv_layout) + " dB");
		System.out.println("level: " + text(activity, R.id.level_tv) + " " + text(activity, R.id.calibrate_tv));
		System.out.println("timer: " + text(activity, R.id.time_tv));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String path = System.getProperty("screenshot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + path);
	}
}
