/*
 * Gives activities four image-loading helpers that currently behave the same. Each passes the URL
 * and an ImageAware target to the shared image loader, so the target decides how the image is
 * shown.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 带网络图片加载的Activity基类
 */
public class NetBaseActivity extends Activity
{
	// 营业执照等三张图片和店铺图片都按控件给定的尺寸加载
	public void asyncLoadImageZheng(ImageAware imageAware, String url)
	{
		ImageLoader.getInstance().displayImage(url, imageAware);
	}

	/**
	 * Makes the same call as asyncLoadImageZheng. The different names change nothing in behavior.
	 */
	public void asyncLoadImageFan(ImageAware imageAware, String url)
	{
		ImageLoader.getInstance().displayImage(url, imageAware);
	}

	public void asyncLoadImageYing(ImageAware imageAware, String url)
	{
		ImageLoader.getInstance().displayImage(url, imageAware);
	}

	public void asyncLoadImageBigList(ImageAware imageAware, String url)
	{
		ImageLoader.getInstance().displayImage(url, imageAware);
	}
}
