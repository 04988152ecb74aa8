/*
 * Draws the current image as a center-cropped circle inside the padded area, with an optional ring
 * border from the border_width and border_color attributes. onDraw turns the drawable into a
 * bitmap only when the drawable changes. It then scales and centers that bitmap through a shader
 * matrix so it covers the circle. It fills a circle shrunk by the border width and strokes the
 * border in the band that remains.
 */
package com.jalmetor.hemabusiness.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmetor.hemabusiness.R;

/**
 * 圆形头像：图片裁成圆形，外面一圈边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;

	/**
	 * The code-only constructor keeps the defaults: a border of zero width, in black.
	 */
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The bitmap conversion is cached and redone only when a different Drawable object is set.
		if (drawable != mShaderDrawable) {
			mShaderDrawable = drawable;
			mBitmap = getBitmapFromDrawable(drawable);
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn if the conversion failed or the padded area has no room.
		if (mBitmap == null || w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// The radius is half the shorter side, so the circle fits inside the padded area.
		float radius = Math.min(w, h) / 2f;

		// 居中裁剪：短边铺满圆
		float scale = Math.max(2 * radius / mBitmap.getWidth(), 2 * radius / mBitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		// Example: a 200×100 bitmap in a 100×100 area gives radius 50 and scale max(0.5, 1) = 1.
		// The offset is 50 - 100 = -50 across and 0 down, so the middle 100 pixels fill the
		// circle.
		mShaderMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		// The image circle shrinks by the full border width so the stroke does not cover the
		// picture.
		canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);

		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centered on its path, so this radius keeps the ring between radius -
			// width and radius. For example, radius 50 and width 4 draw the ring from 46 to 50.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable already holds a bitmap, so it is reused without copying pixels.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Drawables without a fixed size, such as a plain color, report -1. A 2×2 bitmap still
		// captures their color.
		if (width <= 0 || height <= 0) {
			// 纯色等没有固定大小的图片
			width = 2;
			height = 2;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
