/*
 * Exposes one public, reassignable folder path under the external storage root.
 */
package com.jalmetor.hemabusiness.utils;

import android.os.Environment;

public class FileUtils 
{
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/Photo_HeMaBrush/";
}
