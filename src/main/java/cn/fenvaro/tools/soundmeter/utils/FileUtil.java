package cn.fenvaro.tools.soundmeter.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static File folder;

	/**
	 * Makes a new empty file of that name in the app's folder, replacing an old one; null when it
	 * can't be made.
	 */
	public static File createFile(String name) {
		File file = new File(folder, name);
		try {
			if (file.exists() && !file.delete()) {
				return null;
			}
			return file.createNewFile() ? file : null;
		} catch (IOException e) {
			return null;
		}
	}
}
