/*
 * Returns the display's current width and height in pixels, from the context's resources.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;

public class DeviceUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
