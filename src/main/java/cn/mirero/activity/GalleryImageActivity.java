/*
 * Shows the string array from the "urls" extra as swipeable full-screen pages. It opens on the
 * page given by the "index" extra, or on the first page when that extra is absent.
 */
package cn.mirero.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

import com.android.yizitont.R;

/**
 * Full-screen pager over the "urls" extra, opened at "index" (as in GalleryUrlActivity).
 */
public class GalleryImageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String[] urls = getIntent().getStringArrayExtra("urls");
		GalleryViewPager viewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps three pages built on each side of the current one, so nearby images stay loaded
		// while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new UrlPagerAdapter(this, Arrays.asList(urls)));
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
