/*
 * Robolectric tests of the main screen apart from measuring: the microphone permission flow and
 * its tip dialog, the drawer's about and rate items, opening and closing the drawer, the theme
 * stored on leaving, and the toolbar menu. Each test starts MainActivity through Phone and reads
 * the outcome from views, started intents, dialogs or preferences.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenvaro.android.xmlparser.GiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Phone {

	/**
	 * The only permission asked for, in the array form that onRequestPermissionsResult takes.
	 */
	private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

	/** Denies the last request for the microphone and taps a button of the tip that follows. */
	private static ShadowActivity.PermissionsRequest deny(MainActivity activity, int button) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(MICROPHONE[0], request.requestedPermissions[0]);
		// Answers as the system would, with the request code 1 that Phone.start also uses; the
		// denial is what brings up the tip dialog.
		activity.onRequestPermissionsResult(1, MICROPHONE, new int[]{PackageManager.PERMISSION_DENIED});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs whatever the button posted to the main looper, such as a new request, a started
		// settings screen or finishing.
		ShadowLooper.idleMainLooper();
		return request;
	}

	@Test
	public void deniedMicrophoneShowsTipWhoseButtonsAskAgainOpenSettingsOrExit() {
		MainActivity activity = start(false);
		// The tip's negative button finishes the activity.
		deny(activity, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		activity = start(false);
		// While a rationale may be shown, the positive button asks for the microphone again, so a
		// new request replaces the first one and the activity stays open.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MICROPHONE[0], true);
		ShadowActivity.PermissionsRequest first = deny(activity, DialogInterface.BUTTON_POSITIVE);
		assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
		assertFalse(activity.isFinishing());

		// Once no rationale would be shown, the positive button opens this package's details in
		// system settings and finishes the activity.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MICROPHONE[0], false);
		deny(activity, DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:cn.fenvaro.tools.soundmeter", settings.getDataString());
		assertTrue(activity.isFinishing());
	}

	private static int aboutTextColor() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The about text is the first child of the dialog's custom view container.
		FrameLayout custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
		return ((TextView) custom.getChildAt(0)).getCurrentTextColor();
	}

	@Test
	public void aboutOpensFromDrawerAndLevelTextInTheThemeShowing() {
		MainActivity activity = start(true);
		drawer(activity, R.id.nav_about);
		assertEquals(0xff424242, aboutTextColor());

		tap(activity, R.id.black_white_img);
		// Tapping the level text opens the about dialog again, now in the text colour of the theme
		// just switched to.
		tap(activity, R.id.level_tv);
		assertEquals(0xffd3d3d3, aboutTextColor());
	}

	private static void tapNavigationIcon(MainActivity activity) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1).performClick();
		slide(activity);
	}

	/** Draws the screen while the drawer slides. */
	private static void slide(MainActivity activity) {
		// Thirty frames of 16 ms, about half a second, give the drawer's slide time to finish
		// while the screen is drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 30; frame++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void drawerOpensAndClosesFromToolbarIconAndBackClosesIt() {
		MainActivity activity = start(true);
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		tapNavigationIcon(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertEquals(View.GONE, activity.findViewById(R.id.promotion_play_icon_layout).getVisibility());
		tapNavigationIcon(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		tapNavigationIcon(activity);
		// Back while the drawer is open closes only the drawer, not the activity.
		activity.onBackPressed();
		slide(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.START) || activity.isFinishing());
	}

	@Test
	public void backWithDrawerClosedStoresThemeAndLeaves() {
		MainActivity activity = start(true);
		tap(activity, R.id.black_white_img);
		// Leaving with back stores the toggled theme as isLight.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(activity.getSharedPreferences("soundmeter", 0).getBoolean("isLight", false));
	}

	@Test
	public void rateOpensTheStorePage() {
		MainActivity activity = start(true);
		drawer(activity, R.id.nav_rate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=cn.fenvaro.tools.soundmeter", rate.getDataString());
	}

	@Test
	public void giftMenuItemOpensGiftScreen() {
		MainActivity activity = start(true);
		menu(activity, R.id.ml_menu_gift);
		assertEquals(GiftActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
