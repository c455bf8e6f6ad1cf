/*
 * Stand-in for the touch-gallery library's URL adapter (not served by any registry): each page
 * is an ImageView that loads its URL, or a photo's file on this phone (android-query does both).
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		AQuery aq = new AQuery(mContext).id(imageView);
		File file = new File(mResources.get(position));
		if (file.isFile()) {
			aq.image(file, 0);
		} else {
			aq.image(mResources.get(position));
		}
		return imageView;
	}
}
