/*
 * WebImageView usable from XML that also accepts the placeholder as a drawable resource id,
 * resolving it before loading the URL.
 */
package com.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局里使用的网络图片控件
 */
public class RectangeWebImageView extends WebImageView {

	public RectangeWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, String url, int defaultResId) {
		setImageWithURL(context, url, getResources().getDrawable(defaultResId));
	}
}
