/*
 * Demo screen that shows a fixed list of image URLs in a swipeable gallery and toasts the page
 * index whenever the current page changes.
 */
package ru.truba.touchgallery;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryUrlActivity extends Activity {
    private GalleryViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Six entries, all the same address, so every page loads the same image.
        String[] urls = new String[] {
        		"http://img8.tiboo.cn/1305/1402380_0003850033.jpg",
        		"http://img8.tiboo.cn/1305/1402380_0003850033.jpg",
        		"http://img8.tiboo.cn/1305/1402380_0003850033.jpg",
        		"http://img8.tiboo.cn/1305/1402380_0003850033.jpg",
        		"http://img8.tiboo.cn/1305/1402380_0003850033.jpg",
        		"http://img8.tiboo.cn/1305/1402380_0003850033.jpg"
        };

        List<String> resources = new ArrayList<String>();
        // The adapter takes a List, so the array is copied into an ArrayList.
        Collections.addAll(resources, urls);

        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, resources);
        // The listener is set on the adapter before the adapter is attached to the pager.
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                Toast.makeText(GalleryUrlActivity.this, "Current item is " + currentPosition, Toast.LENGTH_SHORT).show();
            }
        });

        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps three pages on each side of the current one, so nearby pages need not be rebuilt
        // when swiped back to.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
    }
}
