/*
 * Inflates a home panel and turns three of its rows into shortcuts. setupView points each row's
 * clicks at this fragment, and onClick maps the tapped row's id to one activity and starts it.
 */
package cn.mirero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mirero.exception.ExceptionActivity;
import cn.mirero.third.ThirdActivity;
import cn.mirero.transport_order_query.TransportOrderQueryActivity;

import com.android.yizitont.R;

public class HomeFragment2 extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home2, container, false);
	}

	@Override
	public void setupView(View v) {
		// All three rows share this one listener, so onClick tells them apart by view id.
		v.findViewById(R.id.main_body_row20_ll).setOnClickListener(this);
		v.findViewById(R.id.main_body_row21_ll).setOnClickListener(this);
		v.findViewById(R.id.main_body_row22_ll).setOnClickListener(this);

	}

	@Override
	public void initValue(View v) {

	}

	@Override
	public void setListener(View v) {

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// An id outside the three rows falls through to default and starts nothing.
		switch (v.getId()) {
		case R.id.main_body_row20_ll:
			intent = new Intent(getActivity(), ThirdActivity.class);
			startActivity(intent);
			break;
		case R.id.main_body_row21_ll:
			intent = new Intent(getActivity(), ExceptionActivity.class);
			startActivity(intent);
			break;
		case R.id.main_body_row22_ll:
			intent = new Intent(getActivity(), TransportOrderQueryActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
