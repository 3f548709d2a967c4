package com.ixrito.composer.coreapi.utils;

import android.graphics.drawable.Drawable;

import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.File;

public final class CoreFileUtils {

	private CoreFileUtils(){}

	/**
	 * Determines if a file exists
	 * @param filepath	Path to the file
     * @return	boolean value
	 */
	public static boolean fileExists(final String filepath) {
		// A null path makes the File constructor throw NullPointerException.
		File file = new File(filepath);
		return file.exists();
	}

	/**
	 * Determines if a file exists
	 * @param filepath	Path to the file
     * @return	boolean value
	 */
	public static boolean fileExists(final File filepath) {
		return filepath.exists();
	}

	/**
	 * Check if a file exists from its name, in app directory
	 *
	 * @param fileName name of file to be checked
	 * @return true if file exists
	 */
	public static boolean fileExistsInAppDir(final String fileName) {
		// The name is appended to the app's internal files directory, so "a/b.png" resolves to
		// "<filesDir>/a/b.png".
		String appDirPath = BasePlugin.getPluginContext().getApplication().getFilesDir().getPath();
		File file = new File(appDirPath + File.separator + fileName);
		return file.exists();
	}

	/**
	 * Check if the file refers to a valid drawable
	 * @param fileName name of file to be checked
	 * @return boolean that indicates if the file can be converted into a Drawable
     */
	public static boolean isValidDrawable(final String fileName){
		String appDirPath = BasePlugin.getPluginContext().getApplication().getFilesDir().getPath();
		// This File object is built but never read; only the decode below decides the result.
		File file = new File(appDirPath + File.separator + fileName);
		// Validity means decodability: createFromPath returns null when the file is missing or
		// cannot be decoded as an image.
		Drawable drawable = Drawable.createFromPath(appDirPath + File.separator + fileName);
		if(drawable != null) {
			return true;
		}
		return false;
	}


}
