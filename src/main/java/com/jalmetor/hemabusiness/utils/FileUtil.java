/*
 * Holds a private folder path under the external storage root, fixed when the class loads, and a
 * public static index that starts at zero.
 */
package com.jalmetor.hemabusiness.utils;

import android.os.Environment;

public class FileUtil 
{
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()  
            + "/goodcanteeon/Portrait/";
	public static int name_index=0;
}
