package cn.fenvaro.tools.soundmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import cn.fenvaro.tools.soundmeter.db.MyDB;

/** What the tests do as the phone and its user: sound for the microphone, start, allow, tap, wait. */
abstract class Phone {

	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	/** Plays each amplitude for the given seconds, as a square wave. */
	static void play(double seconds, int... amplitudes) throws Exception {
		int frames = (int) (seconds * 8000);
		byte[] bytes = new byte[amplitudes.length * frames * 2];
		for (int i = 0; i < bytes.length / 2; i++) {
			int sample = i % 2 == 0 ? amplitudes[i / frames] : -amplitudes[i / frames];
			bytes[2 * i] = (byte) sample;
			bytes[2 * i + 1] = (byte) (sample >> 8);
		}
		File file = File.createTempFile("sound", ".wav");
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / 2),
				AudioFileFormat.Type.WAVE, file);
		System.setProperty("microphone.wav", file.getPath());
	}

	MainActivity start(boolean allow) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		started.add(controller);
		MainActivity activity = controller.setup().get();
		if (allow) {
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
			activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
					new int[]{PackageManager.PERMISSION_GRANTED});
		}
		return activity;
	}

	/** Closes the app as the system does, then starts it again. */
	MainActivity restart(boolean allow) {
		close();
		return start(allow);
	}

	private void close() {
		for (ActivityController<MainActivity> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
	}

	/** Lets the sampling thread run while the main looper and its clock keep up. */
	static void listen(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	static void tap(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void drawer(MainActivity activity, int item) {
		((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
	}

	static void menu(MainActivity activity, int item) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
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

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@After
	public void destroy() throws Exception {
		close();
		System.clearProperty("microphone.wav");
		// the database is a singleton, which would outlive the application of this test
		Field instance = MyDB.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
