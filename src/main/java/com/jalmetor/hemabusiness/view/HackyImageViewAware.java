/*
 * Reports a width and height fixed at construction to Universal Image Loader in place of the
 * ImageView's measured size, so the decode size doesn't depend on layout.
 */
package com.jalmetor.hemabusiness.view;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 给 ImageLoader 一个固定的宽高，图片在控件布局之前也按这个大小解码
 */
public class HackyImageViewAware extends ImageViewAware {

	private int width;
	private int height;

	public HackyImageViewAware(ImageView imageView, int width, int height) {
		super(imageView);
		this.width = width;
		this.height = height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
