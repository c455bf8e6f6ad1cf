/*
 * Completes an order. The user fills in the waybill number by typing it or by scanning it with
 * MipcaActivityCapture, takes photos that MyCameraView uploads to newUploadOrderImage.action, and
 * then presses the finish button to send orderFinsh with the uploaded image addresses. The camera
 * and the scanner are both started for a result and are told apart by request code in
 * onActivityResult. Submission is blocked while MyCameraView reports unfinished uploads. A success
 * reply closes the screen with RESULT_OK, and any other reply shows its dataList text.
 */
package cn.mirero.taskOrder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.mirero.activity.MipcaActivityCapture;
import cn.mirero.model.TaskOrderModel;
import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.System_Out;
import cn.mirero.views.MyCameraView;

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
 * 订单制单
 */
public class GenerateOrderActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{
	
	private TextView orderIdTv;
	private EditText yidEt;
	private Button scannerBtn;
	private Button noneBtn;
	private Button overBtn;
	private HorizontalScrollView hScrollView;
	private MyCameraView myCameraView;
	/**
	 * Request codes that separate camera results (100) from scanner results (200) in
	 * onActivityResult.
	 */
	private final static int OPEN_CAMERA_REQUEST = 100,REQUEST_SCAN_CODE = 200;
	private String orderId;
	private BeeFrameworkApp app;
	private TaskOrderModel dataModel;
	private String deptId,userName;
	/**
	 * Upload endpoint for the photos, built from the shared base URL and handed to MyCameraView in
	 * initValue.
	 */
	private String ImageUrl = ApiInterface.BASEURL + "newUploadOrderImage.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_generate_order);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {

		orderIdTv = (TextView)findViewById(R.id.generate_order_orderid_tv);
		yidEt = (EditText)findViewById(R.id.generate_order_yid_tv);
		scannerBtn = (Button)findViewById(R.id.generate_order_scanner_btn);
		noneBtn = (Button)findViewById(R.id.generate_order_none_btn);
		overBtn = (Button)findViewById(R.id.generate_order_over_btn);
		hScrollView = (HorizontalScrollView)findViewById(R.id.generate_order_hs);
		myCameraView = (MyCameraView)findViewById(R.id.generate_order_carema_ll);
	}

	@Override
	public void initValue() {

		openActivityBack();
		setActivityTitleValue("揽货制单");
		app = BeeFrameworkApp.getInstance();
		orderId = getIntent().getStringExtra("orderId");
		deptId = app.getUser_2().getDeptid();
		userName = app.getUser_2().getUsername();
		orderIdTv.setText("订单号："+orderId);
		// The upload URL and the camera-button callback are set here, before the user can take a
		// photo.
		myCameraView.setUploadServiceUrl(ImageUrl);
		myCameraView.addCameraBtn(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openCamera();
			}
		});
		dataModel = new TaskOrderModel(this);
		dataModel.addResponseListener(this);
	}

	@Override
	public void setListener() {

		scannerBtn.setOnClickListener(this);
		noneBtn.setOnClickListener(this);
		overBtn.setOnClickListener(this);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		System_Out.systemOut(jo.toString());
		// orderFinsh is the only request this screen sends, so every reply is treated as its
		// result.
		if (jo.optString("state","").equals("success")) {
			
			setResult(RESULT_OK);
			showToast("制单成功");
			finish();
		}else{
			
			showToast(jo.optString("dataList",""));
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// A cancelled camera or scanner return is ignored and leaves the photos and waybill field
		// unchanged.
		if(resultCode == RESULT_OK){
			
			switch (requestCode) {
			case OPEN_CAMERA_REQUEST:
				
				myCameraView.onCameraPageBack();
				// fullScroll works from the content width measured at the last layout. The scroll
				// is therefore posted 500 ms later, so it runs after the strip has been laid out
				// with what onCameraPageBack changed.
				new Handler().postDelayed(new Runnable(){  
				    public void run() {  
				    	hScrollView.fullScroll(View.FOCUS_RIGHT);  
				    } 
				}, 500);
				break;
				
			case REQUEST_SCAN_CODE :
				
				// The scanner returns its text under the "result" extra, and that text replaces
				// whatever was typed.
				Bundle bundle = intent.getExtras();
				/**显示扫描到的内容 */
				yidEt.setText(bundle.getString("result"));
				
				break;
				
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.generate_order_scanner_btn:
			
			Intent intent = new Intent();
			intent.setClass(GenerateOrderActivity.this, MipcaActivityCapture.class);	
			// With CLEAR_TOP, if a scanner is already running in this task, the activities above
			// it are closed instead of a second scanner being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_SCAN_CODE);
			break;
		case R.id.generate_order_over_btn:
			
			// Submission waits until every photo is uploaded, so imageAddrs holds every picture
			// taken.
			boolean finishUpload = myCameraView.isFinishUpload();
			String waybillId = yidEt.getText().toString();
			String imageAddrs = myCameraView.getHasUploadImageUrl();
			// waybillId is sent even when it is empty. Only the upload state decides whether the
			// request goes out.
			if (finishUpload) {
				dataModel.orderFinsh(deptId, orderId, userName, waybillId, imageAddrs);
			} else {
				showToast("图片还没有上传完成");
			}
			
			System_Out.systemOut("finishUpload="+finishUpload+"/url="+myCameraView.getHasUploadImageUrl());
			
			break;

		default:
			break;
		}
		
	}

	private void openCamera() {
		Intent getImageByCamera = new Intent();
		getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		File parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// The file name is the 14-digit timestamp from this format followed by orderId. For order
		// A1 it is 14 digits plus "A1.png", so a name only repeats for two shots of the same order
		// within one second.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String name = df.format(date)+orderId;
		File picFile = new File(parentPath, name+".png");
		// The camera writes the full image to the EXTRA_OUTPUT URI and does not return a path.
		// MyCameraView therefore gets the path here, before the camera starts.
		myCameraView.setCurrentOpenCameraFile(picFile.getAbsolutePath());
		Uri uriFile = Uri.fromFile(picFile);
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
		startActivityForResult(getImageByCamera, OPEN_CAMERA_REQUEST);
	}

}
