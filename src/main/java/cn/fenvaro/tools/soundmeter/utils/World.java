/*
 * Keeps the latest dB reading in a static field that SoundDiscView draws from.
 */
package cn.fenvaro.tools.soundmeter.utils;

public class World {

	public static float dbCount = 0;

	public static void setDbCount(float dbValue) {
		dbCount = dbValue;
	}
}
