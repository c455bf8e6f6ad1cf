/*
 * Records the signing of a waybill: who signed, ID type and number, a sign type taken from a
 * toggle, and photos taken with the camera and uploaded through MyCameraView. The ID-type field
 * opens a popup list of fixed types. The camera button starts the system camera with a timestamped
 * file under DCIM, and the returned photo goes back to MyCameraView. On confirm the code checks
 * that uploads are finished and that an ID number is given, then sends one of two
 * TerminalTaskModel requests depending on the user type. A success answer returns RESULT_OK to the
 * caller and closes the activity.
 */
package cn.mirero.terminal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mirero.model.TerminalTaskModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.MyCameraView;
import cn.mirero.views.MyToggleView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签收录入
 */
public class SignEnteringActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, BusinessResponse, MyToggleView.MyToggleChangeListener {

	/**
	 * Request code matched in onActivityResult to recognize the camera's result.
	 */
	private static final int OPEN_CAMERA_REQUEST = 100;
	
	private HorizontalScrollView hScrollView;
	private MyCameraView myCameraView;
	private EditText signManEt, certificateNoEt;
	private TextView certificateTypeTv;
	private Button signOkBtn;
	private MyToggleView myToggleView;
	private TerminalTaskModel dataModel;

	private String[] certificateData;
	private PopupWindow pw;
	private ListView listView;
	private BeeFrameworkApp app;
	
	private String waybillid;
	/**
	 * 1 while the toggle is checked and 2 while it is not, as set in changeState; sent with either
	 * submit request.
	 */
	private int signType = 1;//签收类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because setupView looks its views up with findViewById.
		setContentView(R.layout.activity_sign_entering);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		hScrollView = (HorizontalScrollView) findViewById(R.id.sign_entering_hs);
		myCameraView = (MyCameraView) findViewById(R.id.sign_entering_carema_ll);
		signManEt = (EditText) findViewById(R.id.sign_entering_man_et);
		certificateNoEt = (EditText) findViewById(R.id.sign_entering_certificat_no_et);
		certificateTypeTv = (TextView) findViewById(R.id.sign_entering_certificat_type_tv);
		signOkBtn = (Button) findViewById(R.id.sign_entering_ok_btn);
		myToggleView = (MyToggleView)findViewById(R.id.sign_entering_toggle_ev);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("签收录入");
		
		app = BeeFrameworkApp.getInstance();
		
		dataModel = new TerminalTaskModel(this);
		dataModel.addResponseListener(this);// 设置监听

		myCameraView.addCameraBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});

		listView = new ListView(SignEnteringActivity.this);
		certificateData = new String[] { "身份证", "驾驶证", "居住证", "其它" };
		// Shows the first type as the default, so the ID type sent is never empty.
		certificateTypeTv.setText(certificateData[0]);
		listView.setAdapter(new ArrayAdapter<String>(
				SignEnteringActivity.this,
				android.R.layout.simple_list_item_1, certificateData));
		listView.setBackgroundColor(Color.parseColor("#cccccc"));
		
		
		//预设收货人
		String Receiver = getIntent().getStringExtra("Receiver");
		// waybillid ends up in photo file names and in both submit requests.
		waybillid = getIntent().getStringExtra("waybillid");
		if (!TextUtils.isEmpty(Receiver)) {
			signManEt.setText(Receiver);
			signManEt.setSelection(Receiver.length());
		}
		
		// setListener runs later, so this initial toggle does not call changeState, and signType
		// keeps its default of 1.
		myToggleView.setToggle();
	}

	@Override
	public void setListener() {
		signOkBtn.setOnClickListener(this);
		certificateTypeTv.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		myToggleView.setMyToggleChangeListener(this);
	}

	private void openCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		File fileP = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		// The name is the 14-digit yyyyMMddHHmmss time followed by waybillid, with a .png suffix
		// added below.
		String file = sdf.format(date)+waybillid;
		File targetFile = new File(fileP, file + ".png");

		// The path is handed over before the camera starts because the camera writes to the
		// EXTRA_OUTPUT file, and MyCameraView must know that path when the result returns.
		myCameraView.setCurrentOpenCameraFile(targetFile.getAbsolutePath());

		Uri fileUri = Uri.fromFile(targetFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, OPEN_CAMERA_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; super.onActivityResult is still called for every
		// result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case OPEN_CAMERA_REQUEST:// 调用相机
				myCameraView.onCameraPageBack();
				// 滚动加号到末尾
				Handler handler = new Handler();
				// The 500 ms delay lets the view update with the new photo before fullScroll
				// scrolls to the right end.
				handler.postDelayed(new Runnable() {
					public void run() {
						hScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
					}
				}, 500);

				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showCertificateList() {
		// A new popup is built on every open, as wide as the type field; outside touch plus a
		// background drawable lets a tap elsewhere close it.
		pw = new PopupWindow(listView, certificateTypeTv.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(certificateTypeTv);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes certificateData, which works because the adapter was built from that
		// same array.
		certificateTypeTv.setText(certificateData[position]);
		pw.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_entering_certificat_type_tv:// 证件类型
			showCertificateList();
			break;
		case R.id.sign_entering_ok_btn:// 录入确认
			String deptId = app.getUser_2().getDeptid();
			String userName = app.getUser_2().getUsername();
			String signMan = signManEt.getText().toString();//实际签收人
			String IDtype = certificateTypeTv.getText().toString();//证件类型
			String IDno = certificateNoEt.getText().toString();//证件号码
			String imageAddrs = myCameraView.getHasUploadImageUrl();
			
			// Upload completion is checked before the ID number, so an unfinished upload shows its
			// own message even when the number is empty.
			if (myCameraView.isFinishUpload()) {
				if (TextUtils.isEmpty(IDno)) {
					showToast("请填写证件号码");
				} else {
					// The user type text selects the request: 普通用户 uses terminalSignEntry, and
					// every other type uses orderSign, whose parameters come in a different order.
					if (app.getUser_2().getType().equals("普通用户")) {
						
						dataModel.terminalSignEntry(deptId, userName, signMan, IDtype, IDno, imageAddrs,
								signType,waybillid);
					} else {
						
						dataModel.orderSign(deptId,waybillid,  signMan, IDtype, IDno, signType, imageAddrs, userName);
					}
				}
			}else {
				showToast("图片没有上传完成");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		System_Out.systemOut(jo.toString());
		// Both requests are judged by the same state field; on failure the server's dataList text
		// is shown and the form stays open.
		if (jo.optString("state", "").equals("success")) {
			showToast("录入成功");
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			showToast(jo.optString("dataList", ""));
		}
	}

	@Override
	public void changeState(boolean check) {
		if (check) {
			signType = 1;
		}else {
			signType = 2;
		}
	}
}
