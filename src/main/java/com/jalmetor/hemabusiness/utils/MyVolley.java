/*
 * Holds one process-wide Volley queue, with a disk cache under the app's cache folder and a
 * HttpURLConnection network stack.
 */
package com.jalmetor.hemabusiness.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 全局唯一的Volley请求队列,由Application在启动时创建
 */
public class MyVolley
{
	private static RequestQueue mRequestQueue;

	public static void init(Context context)
	{
		// HttpURLConnection only: the Apache HTTP client is not on newer platforms
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		// The queue dispatches no requests until it is started.
		mRequestQueue.start();
	}

	public static RequestQueue getRequestQueue()
	{
		// Calling this before init fails with a clear error instead of handing back null.
		if (mRequestQueue == null) {
			throw new IllegalStateException("MyVolley not initialized");
		}
		return mRequestQueue;
	}
}
