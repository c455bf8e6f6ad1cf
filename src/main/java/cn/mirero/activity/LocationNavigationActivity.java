/*
 * Shows the address from the "address" extra and asks the device's map app to search for it. It
 * does this once as soon as the screen opens, and again on each press of the navigation button.
 */
package cn.mirero.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

/**
 * Shows the "address" extra and hands it to the device's map app with a geo: search.
 */
public class LocationNavigationActivity extends BaseActivity {

	private TextView addressTv;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location_navigation);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		addressTv = (TextView) findViewById(R.id.location_navigation_address_tv);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("导航");
		address = getIntent().getStringExtra("address");
		addressTv.setText(address);
		navigate();
	}

	@Override
	public void setListener() {
		findViewById(R.id.location_navigation_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigate();
			}
		});
	}

	private void navigate() {
		// A geo URI with coordinates 0,0 and a q= query asks the map app to search by text.
		// Uri.encode escapes spaces and other characters so the address stays a single query
		// value.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast("未找到地图应用");
		}
	}
}
