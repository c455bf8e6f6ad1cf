/*
 * Shows one exception record passed in the "data" extra and lets the current department add to it.
 * initValue builds the whole body in code from the map, then adds edit sections whose editability
 * depends on the login type. The submit button wired in setListener sends either a handling
 * proposal (type 1) or a handling result with uploaded photo addresses (type 2) through
 * ExceptionModel. Photos are taken with the system camera into a file whose path is given to
 * MyCameraView before launch, and onActivityResult tells that view to pick it up. Submit replies
 * arrive in OnMessageResponse and are shown as a toast.
 */
package cn.mirero.exception;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mirero.activity.GalleryImageActivity;
import cn.mirero.model.ExceptionModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.ExpandGridView;
import cn.mirero.views.MyCameraView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.WebImageView;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionDetailActivity extends BaseActivity implements
		BusinessResponse {

	/**
	 * Record received from the caller; each shown key is read with toString, so every key used
	 * below must be present in it.
	 */
	private HashMap<String, Object> map;
	private BeeFrameworkApp app;
	private ExceptionModel dataModel;

	private LinearLayout bodyLayout;

	private EditText handleProcessEt;
	private EditText fddeptCommrltEt;

	/**
	 * handleEditType and resultEditType are the modes passed to the two edit fields; they swap
	 * between the two login types, and with any other type both stay 0.
	 */
	private int type;//1 为责任网点登陆，2为反馈网点登录
	private int handleEditType;
	private int resultEditType;

	private ExceptionDetailLayout layoutUtil;
	private MyCameraView myCameraView;
	private HorizontalScrollView horizontalScrollView;
	private Button exception_detail_btn;

	/**
	 * Request code that identifies the camera's return in onActivityResult.
	 */
	private static final int OPEN_CAMERA_REQUEST = 0X64;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so its views already exist while the base class
		// runs its own creation steps.
		setContentView(R.layout.activity_exception_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		bodyLayout = (LinearLayout) findViewById(R.id.exception_detail_ll);
		exception_detail_btn = (Button) findViewById(R.id.exception_detail_btn);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("异常详情");
		app = BeeFrameworkApp.getInstance();
		// 初始化
		dataModel = new ExceptionModel(this);
		dataModel.addResponseListener(this);
		layoutUtil = new ExceptionDetailLayout(this);

		// 接受数据
		map = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");
		System_Out.systemOut("map="+map.toString());
		// A missing extra gives -1, which matches neither branch; both edit modes stay 0 and the
		// submit button sends nothing.
		type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			handleEditType = 1;
			resultEditType = 2;
		} else if (type == 2) {
			handleEditType = 2;
			resultEditType = 1;
		} 

		// The header names the responsible outlet when DutyDept is present and otherwise falls
		// back to the feedback outlet.
		if (map.get("DutyDept") != null) {
			bodyLayout.addView(layoutUtil
					.createBodyTextView("责任网点："
							+ map.get("DutyDept").toString()));
		} else {
			bodyLayout.addView(layoutUtil
					.createBodyTextView("反馈网点："
							+ map.get("FeedbackDept").toString()));
		}
		// 目的网点
		bodyLayout.addView(layoutUtil.createBodyTextView("目的网点："
				+ map.get("Station").toString()));
		// 反馈时间
		bodyLayout.addView(layoutUtil.createBodyTextView("反馈时间："
				+ map.get("FeedbackTime").toString()));
		bodyLayout.addView(layoutUtil.createLineView());
		
		// 异常项目
		bodyLayout.addView(layoutUtil.createBodyTextView("异常项目："
				+ map.get("ExceType").toString()));
		// 异常件数
		bodyLayout.addView(layoutUtil.createBodyTextView("异常件数："
				+ map.get("ExceNumber").toString()));
		// 处理状态
		bodyLayout.addView(layoutUtil.createBodyTextView("处理状态："
				+ map.get("Prostate").toString()));
		
		
		//异常描述
		bodyLayout.addView(layoutUtil.createTypeTextView("异常描述"));
		bodyLayout.addView(layoutUtil.createBodyTextView(map.get("AbnormalInfo")
				.toString()));
		String imageResultUrl = map.get("ImageAddress").toString();
		// An empty address string skips the picture section entirely.
		if(!TextUtils.isEmpty(imageResultUrl)){
			System_Out.systemOut("ImageAddress="+imageResultUrl);
			ExpandGridView expandGridView = layoutUtil.createLookPicture();
			// Addresses are joined by '|', which is escaped because split takes a regular
			// expression; for example "a.jpg|b.jpg" gives two grid cells.
			final String[] data = imageResultUrl.split("\\|");
			expandGridView.setAdapter(new MyExpandGridAdapter(data));
			bodyLayout.addView(expandGridView);
			
			expandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent imageIntent = new Intent(ExceptionDetailActivity.this,
							GalleryImageActivity.class);
					// The gallery receives every address plus the tapped position, so it can open
					// on that picture and page to the others.
					imageIntent.putExtra("urls", data);
					imageIntent.putExtra("index", position);
					startActivity(imageIntent);
				}

			});
		}
		
		
		// 对应显示的数据
		bodyLayout.addView(layoutUtil.createTypeTextView("责任网点处理意见"));
		// The last argument is the edit mode chosen from the login type, so the same field is
		// editable for one type and not for the other.
		handleProcessEt = layoutUtil.createEditText("请输入责任网点处理意见、、、", map.get("Dtdeptcomment").toString(),
				handleEditType);
		bodyLayout.addView(handleProcessEt);
		
		
		// The result field and camera strip exist only for type 2, the only type whose submit uses
		// them.
		if(type == 2){
			bodyLayout.addView(layoutUtil.createTypeTextView("处理结果录入"));
			fddeptCommrltEt = layoutUtil.createEditText("请录入处理结果、、、", map.get(
					"fbdeptcommrlt").toString(), resultEditType);
			bodyLayout.addView(fddeptCommrltEt);

			// 展示拍照照片列表
			bodyLayout.addView(layoutUtil.createTypeTextView("结果图片"));
			horizontalScrollView = layoutUtil
					.createCameraView(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openCamera();
						}
					});
			// The cast takes the scroll view's first child as the camera strip that openCamera and
			// the submit handler use.
			myCameraView = (MyCameraView) horizontalScrollView.getChildAt(0);
			bodyLayout.addView(horizontalScrollView);
		}
		
		//仲裁信息
		bodyLayout.addView(layoutUtil.createTypeTextView("仲裁信息"));
		bodyLayout.addView(layoutUtil.createBodyTextView(map.get("OpcenterComment")
				.toString()));
		
		
	}

	@Override
	public void setListener() {

		exception_detail_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {// 责任网点登录，添加处理意见
					String handlePropose = handleProcessEt.getText().toString();
					// An empty proposal is refused with a toast and nothing is sent.
					if (TextUtils.isEmpty(handlePropose)) {
						showToast("责任网点处理意见不能为空");
					} else {
						dataModel.addAbnormalHandlePropose(app.getUser_2()
								.getDeptid(), app.getUser_2().getUsername(),
								map.get("waybillid").toString(), handlePropose);
					}
				} else if (type == 2) {// 反馈网点登录，添加处理结果
					String fddeptCommrlt = fddeptCommrltEt.getText().toString();
					// The result text is sent as typed; only the upload state gates the request,
					// and the addresses are read before that check.
					String imageAddrs = myCameraView.getHasUploadImageUrl();
					if(myCameraView.isFinishUpload()){
						dataModel.abnormalResultEntry(app.getUser_2()
								.getDeptid(), app.getUser_2().getUsername(),
								map.get("waybillid").toString(), fddeptCommrlt,
								imageAddrs);
					}else{
						showToast("图片没有上传完成");
					}
					
				}
			}
		});
	}

	private void openCamera() {
		// 调用系统相机拍照的逻辑
		Intent intent = new Intent();
		// intent要跟MediaStore相关联
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建相片存放的容器，并生成相应的文件
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		// The file name is a 14-digit timestamp followed by the waybill id and ".png", placed in
		// the public DCIM folder.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String fileName = dateFormat.format(date)
				+ map.get("waybillid").toString();

		File picFile = new File(path, fileName + ".png");
		
		// The path is handed to the camera strip before launch because, with EXTRA_OUTPUT, the
		// camera writes straight to that file and the returned intent need not carry the image.
		myCameraView.setCurrentOpenCameraFile(picFile.getAbsolutePath());

		Uri uriFile = Uri.fromFile(picFile);
		// 生成文件完毕
		// 指定拍照完成后图片保存的文件位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);

		startActivityForResult(intent, OPEN_CAMERA_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures are ignored; only an OK return makes the strip take up the new file.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case OPEN_CAMERA_REQUEST:
				myCameraView.onCameraPageBack();
				// The scroll runs 500 ms later on the main thread, giving the strip time to lay
				// out the new content before it scrolls to its right end.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
					}
				}, 500);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		System_Out.systemOut(jo.toString());
		// Both submit requests share this handler; on failure the dataList field is shown as the
		// error text, which is empty if the field is absent.
		if (jo.optString("state", "").equals("success")) {
			showToast("提交成功");
		}else{
			showToast(jo.optString("dataList", ""));
		}
	}
	/**
	 * Grid adapter over the array of image addresses, one cell per address.
	 */
	private class MyExpandGridAdapter extends BaseAdapter{
		String[] dataList;
		
		public MyExpandGridAdapter(String[] dataList) {
			this.dataList = dataList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new image view is built on every call; convertView is not reused.
			return createListItemView(getItem(position));
		}

		private WebImageView createListItemView(String url) {
			WebImageView imageView = new WebImageView(ExceptionDetailActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Cells fill the column width and take their height from a dimension resource.
			AbsListView.LayoutParams para = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) getResources()
							.getDimension(R.dimen.phone_frame_height));
			System_Out.systemOut("imageurl--url-->" + url);
			// The default drawable is passed as the placeholder for the download from this
			// address.
			imageView.setImageWithURL(ExceptionDetailActivity.this, url, getResources()
					.getDrawable(R.drawable.default_image));
			imageView.setLayoutParams(para);

			return imageView;
		}

		@Override
		public int getCount() {
			return dataList.length;
		}

		@Override
		public String getItem(int position) {
			return dataList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
}
