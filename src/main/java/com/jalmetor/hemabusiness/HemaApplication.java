/*
 * Sets up the app-wide Volley request queue and the shared image loader once when the process
 * starts, so every screen can fetch data and pictures through them. Images are cached in memory
 * and on disk by default.
 */
package com.jalmetor.hemabusiness;

import android.app.Application;

import com.jalmetor.hemabusiness.utils.MyVolley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 启动时创建请求队列和图片加载器
 */
public class HemaApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// This must run before any screen calls MyVolley.getRequestQueue(), which throws until the
		// queue exists.
		MyVolley.init(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}
}
