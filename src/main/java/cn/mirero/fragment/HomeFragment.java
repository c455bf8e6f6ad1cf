/*
 * Home screen of nine tiles, each opening one feature screen. setupView makes this fragment the
 * click listener of the nine tile views. onClick maps each tile id to the activity it starts.
 * initValue and setListener do nothing here.
 */
package cn.mirero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mirero.activity.BusinessDailyActivity;
import cn.mirero.activity.ProhibitedGoodsActivity;
import cn.mirero.checkgoods.CheckGoodsActivity;
import cn.mirero.exception.ExceptionActivity;
import cn.mirero.goods_associate.PickStockActivity;
import cn.mirero.linePrice.LinePriceActivity;
import cn.mirero.taskOrder.TaskOrderActivity;
import cn.mirero.terminal.TerminalTaskActivity;
import cn.mirero.transport_order_query.TransportOrderQueryActivity;

import com.android.yizitont.R;

/**
 * 首页
 * 
 *
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void setupView(View view) {
		// Tile ids run row by row and column by column, from row1 to row3 and column 1 to 3; all
		// nine share this fragment as their listener.
		view.findViewById(R.id.main_body_row11_ll).setOnClickListener(this);
		view.findViewById(R.id.main_body_row12_ll).setOnClickListener(this);
		view.findViewById(R.id.main_body_row13_ll).setOnClickListener(this);
		
		view.findViewById(R.id.main_body_row21_ll).setOnClickListener(this);
		view.findViewById(R.id.main_body_row22_ll).setOnClickListener(this);
		view.findViewById(R.id.main_body_row23_ll).setOnClickListener(this);
		
		view.findViewById(R.id.main_body_row31_ll).setOnClickListener(this);
		view.findViewById(R.id.main_body_row32_ll).setOnClickListener(this);
		view.findViewById(R.id.main_body_row33_ll).setOnClickListener(this);
	}

	@Override
	public void initValue(View view) {

	}

	@Override
	public void setListener(View view) {

	}
	
	@Override
	public void onClick(View v) {
		// Each case starts its activity with a plain explicit Intent and no extras. The case order
		// differs from the grid order, but each of the nine ids maps to exactly one activity.
		switch (v.getId()) {
		case R.id.main_body_row11_ll:
			Intent taskOrderIntent = new Intent(getActivity(), TaskOrderActivity.class);
			startActivity(taskOrderIntent);
			break;
		case R.id.main_body_row23_ll:
			Intent pickStockIntent = new Intent(getActivity(), PickStockActivity.class);
			startActivity(pickStockIntent);
			break;
		case R.id.main_body_row13_ll:
			Intent checkGoods = new Intent(getActivity(), CheckGoodsActivity.class);
			startActivity(checkGoods);
			break;
		case R.id.main_body_row12_ll:
			Intent terminalIntent = new Intent(getActivity(), TerminalTaskActivity.class);
			startActivity(terminalIntent);
			break;
		case R.id.main_body_row21_ll:
			Intent exceptionIntent = new Intent(getActivity(), ExceptionActivity.class);
			startActivity(exceptionIntent);
			break;
		case R.id.main_body_row22_ll:
			Intent transportOrderQuery = new Intent(getActivity(), TransportOrderQueryActivity.class);
			startActivity(transportOrderQuery);
			break;
		case R.id.main_body_row31_ll:
			Intent linePriceIntent = new Intent(getActivity(), LinePriceActivity.class);
			startActivity(linePriceIntent);
			break;
		case R.id.main_body_row32_ll:
			Intent prohibitedIntent = new Intent(getActivity(), ProhibitedGoodsActivity.class);
			startActivity(prohibitedIntent);
			break;
		case R.id.main_body_row33_ll:
			Intent businessDailyIntent = new Intent(getActivity(), BusinessDailyActivity.class);
			startActivity(businessDailyIntent);
			break;
		// Any id other than the nine tiles lands here and does nothing.
		default:
			break;
		}
	}

}
