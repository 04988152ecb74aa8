/*
 * Gives fragments one helper that passes a URL and a target view to the shared image loader
 * configured at app start.
 */
package com.jalmetor.hemabusiness.activity;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 带网络图片加载的Fragment基类
 */
public class BaseFragment extends Fragment
{
	public void asyncLoadImageGird(ImageView imageView, String url)
	{
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
