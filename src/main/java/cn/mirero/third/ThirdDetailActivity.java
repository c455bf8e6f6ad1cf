/*
 * Shows the details of one installation task, which arrives as a field map in the intent extra
 * "data", and offers the actions allowed by its taskstate. Those actions are cancel or accept for
 * 未受理, scheduling an install for 已受理, and normal, repair or refused signing for 已预约. Requests go
 * through ThirdModel, and every reply returns to OnMessageResponse, which routes it by a substring
 * of the request url. Most successful replies set RESULT_OK and close the screen. setupView must
 * run before initValue, because initValue fills the layouts and buttons that setupView looks up.
 * setListener must come after both, because it reads taskstate.
 */
package cn.mirero.third;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.mirero.activity.LocationNavigationActivity;
import cn.mirero.model.ThirdModel;
import cn.mirero.terminal.FeedbackExceptionActivity;
import cn.mirero.terminal.SignEnteringActivity;
import cn.mirero.terminal.TerminalLayoutUtil;
import cn.mirero.utils.System_Out;
import cn.mirero.views.DateTimePickerDialog;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdDetailActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, BusinessResponse {

	/**
	 * The task's field map from the intent. fillViews, the exception-feedback button and the
	 * repair submission all read it.
	 */
	private HashMap<String, Object> data;
	private LinearLayout inforLayout, chargeLayout, btnLayout;
	private Button button1, button2, button3;

	/**
	 * These lists are built in code, not from the layout. Their ids 1 and 2 are what onItemClick
	 * switches on to decide which reason field to fill.
	 */
	private ListView listViewCancelTaskType, listViewRefuseSignType;
	/**
	 * etReason and etRefuse are assigned only when the cancel or refuse dialog is built, and
	 * onItemClick writes into them.
	 */
	private EditText etReason, etRepair, etRefuse;

	/**
	 * Holds the most recently shown dropdown so that onItemClick can dismiss it after a pick.
	 */
	private PopupWindow popupWindow;

	/**
	 * Kept as fields so that their own button listeners, and the repairSign reply, can dismiss
	 * them.
	 */
	private AlertDialog dialogRepair, dialogCancel, dialogRefuse;
	private TerminalLayoutUtil layoutUtil;// 布局工具
	/**
	 * taskstate decides which buttons show, what each click does and whether the feedback button
	 * appears. strReceiver is filled in fillViews and passed on to the signing screen.
	 */
	private String taskstate, waybillid, userName, deptId, strReceiver;// 任务状态;

	private ThirdModel dataModel;
	private BeeFrameworkApp app;

	/**
	 * Matched in onActivityResult to recognise the return from the signing screen.
	 */
	private int ACTIVITY_REQUEST_SIGN_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_third_detail);
		super.onCreate(savedInstanceState);

	}

	// / 初始化界面
	@Override
	public void setupView() {
		// Every later step uses these views, so this lookup must come first.
		inforLayout = (LinearLayout) findViewById(R.id.third_detail_infor_ll);
		chargeLayout = (LinearLayout) findViewById(R.id.third_detail_charge_ll);
		btnLayout = (LinearLayout) findViewById(R.id.third_detail_btn_ll);
		button1 = (Button) findViewById(R.id.third_detail_button1);
		button2 = (Button) findViewById(R.id.third_detail_button2);
		button3 = (Button) findViewById(R.id.third_detail_button3);

		listViewCancelTaskType = new ListView(this);
		listViewRefuseSignType = new ListView(this);
		// The same numbers are the case labels in onItemClick.
		listViewCancelTaskType.setId(1);
		listViewRefuseSignType.setId(2);
		listViewCancelTaskType.setBackgroundColor(Color.parseColor("#cccccc"));
		listViewRefuseSignType.setBackgroundColor(Color.parseColor("#cccccc"));
		listViewCancelTaskType.setOnItemClickListener(this);
		listViewRefuseSignType.setOnItemClickListener(this);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void initValue() {
		setActivityTitleValue("任务详情");
		openActivityBack();

		app = BeeFrameworkApp.getInstance();

		// The department and user name identify the operator in each ThirdModel request sent from
		// this screen.
		deptId = app.getUser_2().getDeptid();
		userName = app.getUser_2().getUsername();

		// The extra must be a HashMap of String to Object; the cast is not checked at runtime
		// beyond HashMap itself.
		data = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");

		// Every key read here and in fillViews must be in the map. A missing key throws a
		// NullPointerException from toString.
		taskstate = data.get("taskstate").toString();
		waybillid = data.get("waybillid").toString();

		System_Out.systemOut("taskstate-->" + taskstate);
		System_Out.systemOut("waybillid-->" + waybillid);

		layoutUtil = new TerminalLayoutUtil(this);
		// Called after layoutUtil is created, because every row is built through it.
		fillViews(data, taskstate);

		// The button texts set here must match the dispatch in onClick, which tests the same
		// states and button ids. For example, in 已预约 all three buttons show and map to normal,
		// repair and refused signing. In any other state the whole button bar is hidden, so the
		// screen is read-only.
		if (taskstate.equals("未受理")) {
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.GONE);

			button1.setText("取消任务");
			button2.setText("受理任务");

		} else if (taskstate.equals("已受理")) {
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);

			button1.setText("预约安装");

		} else if (taskstate.equals("已预约")) {
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);

			button1.setText("正常签收");
			button2.setText("修复签收");
			button3.setText("拒绝签收");
		} else {
			btnLayout.setVisibility(View.GONE);
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);
		}
		// Both reason lists are requested at start so their adapters are usually filled before the
		// user opens a dialog. The replies arrive in the getCancelTaskType and getRefuseSignType
		// branches.
		dataModel = new ThirdModel(this);
		dataModel.addResponseListener(this);
		dataModel.getCancelTaskType(false);
		dataModel.getRefuseSignType(false);

	}

	// / 显示界面数据
	private void fillViews(HashMap<String, Object> map, String type) {
		String strWaybillNo = map.get("waybillid").toString();
		String strCreateTime = map.get("Uptime").toString();
		String strOperateTime = map.get("Fixtime").toString();
		String strFee = map.get("fixcost").toString();
		String strState = map.get("taskstate").toString();
		// Each array element becomes one line of text, built by layoutUtil. A divider line follows
		// each block.
		inforLayout.addView(layoutUtil.createContentTextView(new String[] {
				"运单号：" + strWaybillNo, "任务下发时间：" + strCreateTime,
				"预约安装时间：" + strOperateTime, "安装费用：" + strFee,
				"任务状态：" + strState, }));

		inforLayout.addView(layoutUtil.createLineView());

		final String loadTel = map.get("pickuptel").toString();
		final String loadAddress = map.get("pickupaddr").toString();
		// The pickup phone and address appear only once the task has left 未受理, with a call icon
		// and a navigation icon.
		if (!"未受理".equals(type)) {
			inforLayout.addView(layoutUtil.createNaviView(new String[] {
					"提货电话：" + loadTel, "提货地址：" + loadAddress },
					R.drawable.call_icon, new OnClickListener() {
						// Each listener keeps its own final copy of the number or address it was
						// built with.
						public void onClick(View v) {
							startCallPhone(loadTel);
						}
					}, R.drawable.navigation_icon, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									ThirdDetailActivity.this,
									LocationNavigationActivity.class);
							intent.putExtra("address", loadAddress);
							startActivity(intent);
						}
					}));
			inforLayout.addView(layoutUtil.createLineView());
		}

		// The receiver block is shown in every state.
		final String ReceiverAddress = map.get("receaddr").toString();
		// Stored in a field because normallySign sends it to the signing screen.
		strReceiver = map.get("receiver").toString();
		final String ReceiveTel = map.get("receivetel").toString();
		inforLayout.addView(layoutUtil.createNaviView(new String[] {
				"收货人：" + strReceiver, "收货电话：" + ReceiveTel,
				"收货地址：" + ReceiverAddress }, R.drawable.call_icon,
				new OnClickListener() {
					public void onClick(View v) {
						startCallPhone(ReceiveTel);
					}
				}, R.drawable.navigation_icon, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ThirdDetailActivity.this,
								LocationNavigationActivity.class);
						intent.putExtra("address", ReceiverAddress);
						startActivity(intent);
					}
				}));
		inforLayout.addView(layoutUtil.createLineView());

		String goodname = map.get("goodname").toString();
		String pack = map.get("pack").toString();
		String Number = map.get("pkgcount").toString();
		String Weight = map.get("Weight").toString();
		String Volume = map.get("Volume").toString();

		// The goods name is wrapped in a font tag with a red colour value. It only shows red if
		// createContentTextView renders its text as HTML.
		chargeLayout.addView(layoutUtil.createContentTextView(new String[] {
				"货品名称：<font color='#dd0101'>" + goodname + "<font>",
				"包装：" + pack, "件数：" + Number + "件", "重量：" + Weight + "千克",
				"体积：" + Volume + "立方" }));
		chargeLayout.addView(layoutUtil.createLineView());
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, for example with
	 * tel:12345. Android requires the CALL_PHONE permission for this.
	 */
	private void startCallPhone(String phone) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	@Override
	public void setListener() {

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		// The exception-feedback button is offered only before the task is scheduled, that is in
		// 未受理 or 已受理.
		if (taskstate.equals("未受理") || taskstate.equals("已受理")) {
			setRightButton("异常反馈", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ThirdDetailActivity.this,
							FeedbackExceptionActivity.class);
					intent.putExtra("waybillid",
							data.get("waybillid").toString());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by state first and button id second. For example, in 已受理 only button1 is
		// visible, and pressing it opens the install time picker.
		if (taskstate.equals("未受理")) {
			switch (v.getId()) {
			case R.id.third_detail_button1:
				cancelTask();
				break;
			case R.id.third_detail_button2:
				confirmTask();
				break;
			default:
				break;
			}
		} else if (taskstate.equals("已受理")) {
			switch (v.getId()) {
			case R.id.third_detail_button1:
				preparedInstall();
				break;
			default:
				break;
			}
		} else if (taskstate.equals("已预约")) {
			switch (v.getId()) {
			case R.id.third_detail_button1:
				normallySign();
				break;

			case R.id.third_detail_button2:
				repairSign();
				break;
			case R.id.third_detail_button3:
				refuseSign();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the signing screen reports success, this screen passes RESULT_OK up and closes. Any
		// other result leaves it open. The repair path also ends here, because it continues
		// through normallySign.
		if (requestCode == ACTIVITY_REQUEST_SIGN_CODE
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	// / 取消任务，弹出取消原因
	private void cancelTask() {
		cancel(this);// 显示取消原因 框

	}

	// / 受理任务
	private void confirmTask() {
		// The reply is handled in the confirmTask branch of OnMessageResponse.
		dataModel.confirmTask(deptId, userName, waybillid, true);
	}

	// / 预约安装
	private void preparedInstall() {
		// The EditText is only a target for the picker and is never added to a layout.
		EditText editText = new EditText(this);
		new DateTimePickerDialog(this, "预约安装").dateTimePickDialog(editText, 0);// 弹出日期选择框
	}

	// / 提交预约安装时间
	public void install(String strDateTime) {
		// The reply is handled in the prepareInallTask branch.
		dataModel.prepareInallTask(deptId, userName, waybillid, strDateTime,
				true);
	}

	// / 正常签收，跳转到签收录入画面
	private void normallySign() {
		// Started for a result so that onActivityResult can close this screen after signing.
		Intent intent = new Intent(this, SignEnteringActivity.class);
		intent.putExtra("Receiver", strReceiver);
		intent.putExtra("waybillid", waybillid);
		startActivityForResult(intent, ACTIVITY_REQUEST_SIGN_CODE);
	}

	/**
	 * / 修复签收,输入维修费用
	 */
	private void repairSign() {
		repair(this);

	}

	// / 拒绝签收,弹出拒绝签收选项卡
	private void refuseSign() {
		refuse(this);

	}

	// /服务端回调相应信息
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// The contains checks are case-sensitive, so a url with getCancelTaskType does not fall
		// into the cancelTask branch. Likewise, getRefuseSignType does not match refuseSign.
		System_Out.systemOut(jo.toString());

		if (url.contains("cancelTask")) {// 取消任务
			// Success means the state field equals "success"; a missing state reads as "" and
			// counts as failure. The dataList text is shown as the message in both cases.
			if (jo.optString("state", "").equals("success")) {
				showToast(jo.optString("dataList", ""));
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(jo.optString("dataList", ""));
			}
		} else if (url.contains("confirmTask")) {// 受理任务
			if (jo.optString("state", "").equals("success")) {
				// Accepting does not finish at once. The confirm dialog waits for the user's OK
				// before closing the screen.
				confirm();
			} else {
				showToast(jo.optString("dataList", ""));
			}
		} else if (url.contains("prepareInallTask")) {// 预约安装
			if (jo.optString("state", "").equals("success")) {
				showToast(jo.optString("dataList", ""));
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(jo.optString("dataList", ""));
			}
		} else if (url.contains("refuseSign")) {// 拒绝签收
			if (jo.optString("state", "").equals("success")) {
				showToast(jo.optString("dataList", ""));
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(jo.optString("dataList", ""));
			}
		} else if (url.contains("getCancelTaskType")) {// 取消原因

			// The adapter wraps the model's array. onItemClick indexes that same array by
			// position, so a list row and its text stay aligned.
			listViewCancelTaskType.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_1,
					dataModel.cancelTaskType));
		} else if (url.contains("getRefuseSignType")) {// 拒绝签收原因
			listViewRefuseSignType.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_1,
					dataModel.refuseSignType));
		} else if (url.contains("repairSign")) {// 修复签收
			if (jo.optString("state", "").equals("success")) {
				// A successful repair closes its dialog and moves on to normal signing for the
				// same waybill. The screen itself closes only later, through onActivityResult.
				dialogRepair.dismiss();

				normallySign();

			} else {
				showToast("修复签收失败");
			}

		}

	}

	// / 取消任务，填写取消原因
	private void cancel(Context context) {

		// A new dialog is built on each call, replacing dialogCancel and etReason.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.cancel_task_custom_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		dialogCancel = builder.create();
		dialogCancel.show();

		final RelativeLayout reasonLayout = (RelativeLayout) layout
				.findViewById(R.id.id_cancel_task_dialog_edit);
		etReason = (EditText) layout
				.findViewById(R.id.id_cancel_task_dialog_edit_text);
		ImageView ivIcon = (ImageView) layout
				.findViewById(R.id.id_cancel_task_dialog_edit_icon);
		Button buttonNegative = (Button) layout
				.findViewById(R.id.id_cancel_task_dialog_button_negative);
		Button buttonPositive = (Button) layout
				.findViewById(R.id.id_cancel_task_dialog_button_position);

		ivIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dropdown opens under the reason row and takes its width.
				showDropList(listViewCancelTaskType, reasonLayout);// 显示下拉列表
			}
		});

		buttonNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogCancel.dismiss();
			}
		});
		buttonPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The reason may be typed or picked from the dropdown. If it is empty, a toast is
				// shown and the dialog stays open. Otherwise the dialog closes as soon as the
				// request is sent, and a failed reply only shows a toast.
				String strReason = etReason.getText().toString();
				if (TextUtils.isEmpty(strReason)) {
					showToast("请选择或填写原因");
				} else {
					dataModel.cancelTask(deptId, userName, waybillid,
							strReason, true);
					dialogCancel.dismiss();
				}
			}
		});

	}

	// / 拒绝签收原因
	private void refuse(Context context) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.refuse_sign_custom_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		dialogRefuse = builder.create();
		dialogRefuse.show();

		final RelativeLayout refuseLayout = (RelativeLayout) layout
				.findViewById(R.id.id_refuse_sign_dialog_edit);
		etRefuse = (EditText) layout
				.findViewById(R.id.id_refuse_sign_dialog_edit_text);
		ImageView ivIcon = (ImageView) layout
				.findViewById(R.id.id_refuse_sign_dialog_edit_icon);
		// Local and final, because only the confirm listener below reads it.
		final EditText etFee = (EditText) layout
				.findViewById(R.id.id_refuse_sign_dialog_fee_text);
		Button buttonNegative = (Button) layout
				.findViewById(R.id.id_refuse_sign_dialog_button_negative);
		Button buttonPositive = (Button) layout
				.findViewById(R.id.id_refuse_sign_dialog_button_position);

		ivIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDropList(listViewRefuseSignType, refuseLayout);
			}
		});

		buttonNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogRefuse.dismiss();
			}
		});

		buttonPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strReason = etRefuse.getText().toString();
				String strFee = etFee.getText().toString();
				// The reason is checked before the fee, and both must be non-empty. The fee is
				// sent as typed text without a numeric check.
				if (TextUtils.isEmpty(strReason)) {
					showToast("请选择或填写原因");
				} else if (TextUtils.isEmpty(strFee)) {
					showToast("请输入上门费用");
				} else {

					dataModel.refuseSign(deptId, userName, waybillid,
							strReason, strFee, true);
					dialogRefuse.dismiss();
				}
			}
		});

	}

	// / 修复签收，输入维修费用
	private void repair(Context context) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.repair_sign_custom_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		dialogRepair = builder.create();
		dialogRepair.show();

		final EditText etFee = (EditText) layout
				.findViewById(R.id.id_repair_sign_dialog_fee_text);
		Button buttonNegative = (Button) layout
				.findViewById(R.id.id_repair_sign_dialog_button_negative);
		Button buttonPositive = (Button) layout
				.findViewById(R.id.id_repair_sign_dialog_button_position);

		buttonNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogRepair.dismiss();
			}
		});
		buttonPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike cancel and refuse, this dialog stays open after sending. Only a
				// successful repairSign reply dismisses it, and a failure keeps it open under the
				// toast.
				String strFee = etFee.getText().toString();
				if (TextUtils.isEmpty(strFee)) {
					showToast("请输入修复费用");
				} else {

					dataModel.repairSign(app.getUser_2().getDeptid(), data.get(
							"waybillid").toString(), app.getUser_2()
							.getUsername(), strFee, true);
				}
			}
		});

	}

	// / 受理任务完成
	private void confirm() {
		// The dialog cannot be cancelled by back or an outside touch. Only its button closes it,
		// which also finishes with RESULT_OK.
		new AlertDialog.Builder(this)
				.setMessage("任务已经受理，请注意 提货通知信息哦")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						setResult(RESULT_OK);
						finish();

					}
				}).setCancelable(false).show();
	}

	private void showDropList(ListView listView, View view) {
		// A new PopupWindow is made on each call, while the ListView itself is reused. Its width
		// matches the anchor view.
		popupWindow = new PopupWindow(listView, view.getWidth(),
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// On older Android versions an outside touch dismisses the popup only when a background
		// drawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The ids 1 and 2 were assigned in setupView. The popup is dismissed whichever list the
		// pick came from.
		switch (parent.getId()) {
		case 1:
			etReason.setText(dataModel.cancelTaskType[position]);
			break;
		case 2:
			etRefuse.setText(dataModel.refuseSignType[position]);
			break;
		}

		popupWindow.dismiss();
	}

}
