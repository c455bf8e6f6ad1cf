/*
 * Shows one waybill task passed in the intent as a serializable map under data and a type string
 * under type. fillViews turns the map entries into text blocks, divider lines and a call row built
 * with TerminalLayoutUtil, filling an information section and a charges section. The two bottom
 * buttons open the outward-sign and sign-entry screens with the waybill id, and the right title
 * button opens exception feedback. When sign entry returns RESULT_OK, this screen returns
 * RESULT_OK to its own caller and closes.
 */
package cn.mirero.terminal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;

import java.util.HashMap;

public class TerminalTaskDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private TerminalLayoutUtil layoutUtil;

	private TextView yidTv;
	private TextView orderStateTv;

	private LinearLayout inforLayout;
	private LinearLayout chargeLayout;
	private LinearLayout btnLayout;

	private Button outBtn;
	private Button inBtn;
	private HashMap<String, Object> map;

	/**
	 * Kept by fillViews so that the sign-entry button can pass the receiver name on.
	 */
	private String Receiver; // 收件人

	/**
	 * Links the startActivityForResult call in onClick to the check in onActivityResult.
	 */
	private int ACTIVITY_REQUEST_SIGN_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_terminal_task_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		yidTv = (TextView) findViewById(R.id.terminal_task_detail_yid_tv);
		orderStateTv = (TextView) findViewById(R.id.terminal_task_detail_state_tv);
		inforLayout = (LinearLayout) findViewById(R.id.terminal_task_detail_infor_ll);
		chargeLayout = (LinearLayout) findViewById(R.id.terminal_task_detail_charge_ll);
		btnLayout = (LinearLayout) findViewById(R.id.terminal_task_detail_btn_ll);
		outBtn = (Button) findViewById(R.id.terminal_task_detail_out_btn);
		inBtn = (Button) findViewById(R.id.terminal_task_detail_in_btn);
	}

	@Override
	public void initValue() {
		setActivityTitleValue("任务详情");
		openActivityBack();
		map = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		String type = getIntent().getStringExtra("type");
		layoutUtil = new TerminalLayoutUtil(this);
		fillViews(map, type);
		// Type 2 hides both sign buttons; fillViews shows 未签收 only for type 1 and 已签收 for any
		// other value.
		if (type.equals("2")) {
			btnLayout.setVisibility(View.GONE);
		}
	}

	private void fillViews(final HashMap<String, Object> map, String type) {
		// Every key read here must map to a non-null value, or toString throws
		// NullPointerException; values are shown as their toString, without formatting.
		String waybillid = map.get("waybillid").toString();// 运单号
		yidTv.setText("运单号：" + waybillid);
		if (type.equals("1")) {
			orderStateTv.setText("未签收");
		} else {
			orderStateTv.setText("已签收");
		}
		String Station = map.get("Station").toString();// 目的网点
		inforLayout.addView(layoutUtil
				.createContentTextView(new String[] { "开单网点：",
						"目的网点：" + Station }));
		inforLayout.addView(layoutUtil.createLineView());

		String ReceiverAddress = map.get("ReceiverAddress").toString();// 收货地址
		Receiver = map.get("Receiver").toString();// 收件人
		// Final so that the anonymous listener below can capture it for the call.
		final String ReceiveTel = map.get("ReceiveTel").toString();// 联系电话
		String ArriveTime = map.get("ArriveTime").toString();// 到达时间
		// The receiver details share a row with a call icon, and a click on that icon dials
		// ReceiveTel.
		inforLayout
				.addView(layoutUtil.createNaviView(
						new String[] { "收货地址：" + ReceiverAddress,
								"收货人：" + Receiver, "联系电话：" + ReceiveTel,
								"到达时间：" + ArriveTime }, R.drawable.call_icon,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								startCallPhone(ReceiveTel);
							}
						}));
		inforLayout.addView(layoutUtil.createLineView());
		String Number = map.get("Number").toString();// 开单件数
		String ArriveNumber = map.get("ArriveNumber").toString();// 到达件数
		String Weight = map.get("Weight").toString();// 重量
		String Volume = map.get("Volume").toString();// 体积

		inforLayout
				.addView(layoutUtil.createContentTextView(new String[] {
						"开单件数/已到件数：" + Number + "/" + ArriveNumber,
						"重量/体积：" + Weight + "/" + Volume }));
		inforLayout.addView(layoutUtil.createLineView());
		String ReceipType = map.get("ReceipType").toString();// 回单类型
		String GoodsState = map.get("GoodsState").toString();// 货物状态

		// Body rows pass through Html.fromHtml, so the font tag shows the goods state in red.
		inforLayout
				.addView(layoutUtil.createContentTextView(new String[] {
						"回单类型：" + ReceipType,
						"货物状态：<font color='#dd0101'>" + GoodsState + "<font>" }));

		// 填充账目view
		String ReceTotal = map.get("ReceTotal").toString();// 应收总费用
		String ReceFreight = map.get("ReceFreight").toString();// 应收费用
		String ReceCollection = map.get("ReceCollection").toString();// 应收货款
		String ReceOther = map.get("ReceOther").toString();// 应收其它
		chargeLayout.addView(layoutUtil
				.createContentTextView(new String[] {
						"应收总费用：<font color='#dd0101'>" + ReceTotal + "元<font>",
						"应收费用：" + ReceFreight, "应收货款：" + ReceCollection,
						"应收其它：" + ReceOther }));
		chargeLayout.addView(layoutUtil.createLineView());

		String SettlementIncome = map.get("SettlementIncome").toString();// 结算收入
		// Added as a bare row, without the padded white block that wraps the other entries.
		chargeLayout.addView(layoutUtil.createBodyTextView("结算收入："
				+ SettlementIncome));
	}

	private void startCallPhone(String phone) {
		Intent intent = new Intent();
		// ACTION_CALL places the call directly instead of opening the dialer, and Android requires
		// the CALL_PHONE permission for it.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone)); 
		startActivity(intent);
	}

	@Override
	public void setListener() {
		outBtn.setOnClickListener(this);
		inBtn.setOnClickListener(this);
		setRightButton("反馈异常", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent exceptionIntent = new Intent(
						TerminalTaskDetailActivity.this,
						FeedbackExceptionActivity.class);
				// The exception-feedback screen receives only the waybill id.
				exceptionIntent.putExtra("waybillid", map.get("waybillid")
						.toString());
				startActivity(exceptionIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.terminal_task_detail_out_btn:
			Intent outwardIntent = new Intent(TerminalTaskDetailActivity.this,
					OutwardSignActivity.class);
			outwardIntent
					.putExtra("waybillid", map.get("waybillid").toString());
			startActivity(outwardIntent);
			break;
		case R.id.terminal_task_detail_in_btn:
			Intent signIntent = new Intent(TerminalTaskDetailActivity.this,
					SignEnteringActivity.class);
			// Sign entry gets the receiver name as well as the waybill id, and unlike the
			// outward-sign screen it is started for a result.
			signIntent.putExtra("Receiver", Receiver);
			signIntent.putExtra("waybillid", map.get("waybillid").toString());
			startActivityForResult(signIntent, ACTIVITY_REQUEST_SIGN_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, such as a cancelled sign entry, leaves this screen open.
		if (requestCode == ACTIVITY_REQUEST_SIGN_CODE
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
