/*
 * Robolectric tests of measuring. Each test plays a square wave through Phone, lets sampling run,
 * and then reads the digit images, level text, calibration text and timer on the main screen.
 * Together they pin amplitude 1000 to 60 dB and 10000 to 80 dB, and they cover pause and start,
 * refresh, the theme, calibration and the level bands.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest extends Phone {

	/**
	 * Current, minimum, average and maximum readings, separated by spaces.
	 */
	private static String values(MainActivity activity) {
		return digits(activity, R.id.current_tv_layout) + " " + digits(activity, R.id.min_tv_layout) + " "
				+ digits(activity, R.id.avg_tv_layout) + " " + digits(activity, R.id.max_tv_layout);
	}

	@Test
	public void soundIsShownAsDecibelsWithMinAvgMaxLevelAndTimer() throws Exception {
		// 1.2 s at amplitude 1000, then 10000; after 0.4 s only the quieter part has been heard.
		play(1.2, 1000, 10000);
		MainActivity activity = start(true);
		listen(400);
		assertEquals("60 60 60 60", values(activity));
		assertEquals(activity.getString(R.string.level_60), text(activity, R.id.level_tv));
		assertEquals("(60+0)dB", text(activity, R.id.calibrate_tv));

		// By 1.8 s the louder part plays, so current and maximum reach 80, the minimum stays at 60
		// and the average lies between the two.
		listen(1400);
		String[] values = values(activity).split(" ");
		assertEquals("80 60 80", values[0] + " " + values[1] + " " + values[3]);
		assertTrue(values[2], Integer.parseInt(values[2]) > 60 && Integer.parseInt(values[2]) < 80);
		assertEquals("00:01", text(activity, R.id.time_tv));
	}

	@Test
	public void pauseStopsAndDeletesRecordingAndStartRecordsAgain() throws Exception {
		play(3, 1000);
		MainActivity activity = start(true);
		File recording = new File(activity.getFilesDir(), "temp.amr");
		listen(300);
		tap(activity, R.id.pause_img);
		// Pause stops recording and removes temp.amr from the files folder.
		assertFalse(recording.exists());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.start_img).getVisibility());
		// A calibration tap while paused leaves the shown offset at +0 until recording starts
		// again, when it reads +1.
		tap(activity, R.id.calibrate_add_btn);
		listen(300);
		assertEquals("(60+0)dB", text(activity, R.id.calibrate_tv));

		tap(activity, R.id.start_img);
		assertTrue(recording.exists());
		listen(300);
		assertEquals("(60+1)dB", text(activity, R.id.calibrate_tv));
	}

	@Test
	public void refreshRestartsTimerStartTimeAndStatistics() throws Exception {
		play(0.6, 10000, 1000);
		MainActivity activity = start(true);
		listen(1200);
		// Kept so the test can check that refresh replaces the start time.
		long startTime = activity.startTime;
		assertEquals("00:01", text(activity, R.id.time_tv));
		menu(activity, R.id.action_refresh);
		listen(300);
		assertEquals("00:00", text(activity, R.id.time_tv));
		assertNotEquals(startTime, activity.startTime);
		// Statistics from before the refresh are dropped, so all four values agree again.
		assertEquals("80 80 80 80", values(activity));
	}

	@Test
	public void themeTogglesAndReturnsAfterBackAndRestart() throws Exception {
		play(3, 1000);
		MainActivity activity = start(true);
		tap(activity, R.id.black_white_img);
		// The background colour string follows the theme, and the choice survives back and a
		// restart.
		assertEquals("#222125", activity.mainBackgroundColor);
		listen(300);
		assertEquals("60 60 60 60", values(activity));
		activity.onBackPressed();

		activity = restart(true);
		assertEquals("#222125", activity.mainBackgroundColor);
		tap(activity, R.id.black_white_img);
		assertEquals("#f2f2f2", activity.mainBackgroundColor);
	}

	@Test
	public void calibrationOkKeepsCancelRestoresAndOffsetSurvivesRestart() throws Exception {
		play(5, 1000);
		MainActivity activity = start(true);
		View panel = activity.findViewById(R.id.calibrate_layout);
		drawer(activity, R.id.nav_calibrate);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Two + taps and OK keep an offset of 2, raising the 60 dB reading to 62.
		tap(activity, R.id.calibrate_add_btn);
		tap(activity, R.id.calibrate_add_btn);
		tap(activity, R.id.calibrate_ok_btn);
		assertEquals(View.GONE, panel.getVisibility());
		listen(300);
		assertEquals("(60+2)dB", text(activity, R.id.calibrate_tv));
		assertEquals("62", digits(activity, R.id.current_tv_layout));

		drawer(activity, R.id.nav_calibrate);
		// Five - taps from +2 give -3, which shows at once; cancel then restores the +2 kept by
		// OK, and that value survives a restart.
		for (int i = 0; i < 5; i++) {
			tap(activity, R.id.calibrate_reduce_btn);
		}
		listen(300);
		assertEquals("(60-3)dB", text(activity, R.id.calibrate_tv));
		tap(activity, R.id.calibrate_cancel_btn);

		activity = restart(true);
		listen(300);
		assertEquals("(60+2)dB", text(activity, R.id.calibrate_tv));
	}

	@Test
	public void levelBandsAreTenDecibelsWideWithUpperBoundsExcluded() throws Exception {
		MainActivity activity = start(false);
		// getLevelText is private, so the test reaches it by reflection.
		Method level = MainActivity.class.getDeclaredMethod("getLevelText", float.class);
		level.setAccessible(true);
		// Bands are ten dB wide and exclude their upper bound: 5 and 29.9 give level_20, 30 gives
		// level_30, and everything from 120 up gives level_120.
		float[] values = {5, 29.9f, 30, 69.9f, 70, 109.9f, 110, 120, 150};
		int[] levels = {R.string.level_20, R.string.level_20, R.string.level_30, R.string.level_60,
				R.string.level_70, R.string.level_100, R.string.level_110, R.string.level_120, R.string.level_120};
		for (int i = 0; i < values.length; i++) {
			assertEquals("at " + values[i], activity.getString(levels[i]), level.invoke(activity, values[i]));
		}
	}
}
