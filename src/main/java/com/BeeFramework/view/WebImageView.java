/*
 * Image view that shows a placeholder at once, then loads the URL into itself through AQuery.
 */
package com.BeeFramework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * 异步加载网络图片，加载完成前显示占位图
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, String url, Drawable defaultDrawable) {
		setImageDrawable(defaultDrawable);
		// Only a bitmap drawable can serve as AQuery's preset; any other drawable stays set on the
		// view while loading.
		Bitmap preset = defaultDrawable instanceof BitmapDrawable ? ((BitmapDrawable) defaultDrawable).getBitmap() : null;
		// Memory and file caches are on; the zeros request full size, no fallback image and no
		// animation.
		new AQuery(context).id(this).image(url, true, true, 0, 0, preset, 0);
	}
}
