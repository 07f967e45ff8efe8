/*
 * Checks that the setting screen's switch, opened from the main drawer through the intent
 * MainActivity sends, decides whether the main screen holds a wake lock. The lock is held by
 * default, released after the switch is turned off, and held again after it is turned back on.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends Phone {

	@Test
	public void keepScreenOnSwitchDecidesWhetherMainScreenHoldsWakeLock() {
		MainActivity main = start(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		drawer(main, R.id.nav_setting);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		Switch screenOn = Robolectric.buildActivity(SettingActivity.class, intent).setup().get()
				.findViewById(R.id.screen_on_switch);
		assertTrue(screenOn.isChecked());

		// The main screen is paused and resumed around each tap, as when the user goes to the
		// setting screen and back; the wake lock follows the switch only after that resume.
		main.onPause();
		screenOn.performClick();
		main.onResume();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		main.onPause();
		screenOn.performClick();
		main.onResume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
