/*
 * Shows a horizontal strip of picture thumbnails: pictures from the network, which are only
 * viewed, and photos taken on this phone, which are uploaded one at a time. A photo comes in
 * through setCurrentOpenCameraFile followed by onCameraPageBack, which adds its thumbnail and
 * starts an upload when none is running. Each result returns through getHttpPostResult to
 * OnMessageResponse on the UI thread, which records the picture and starts the next one.
 * selectPictureFile, uploadPicturePosition and hasUploadPictureFile are shared by these steps and
 * by the delete buttons, and setUploadServiceUrl must be called before the first upload.
 */
package cn.mirero.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.activity.GalleryImageActivity;
import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.CompressBitmapUtil;
import cn.mirero.utils.System_Out;
import cn.mirero.utils.UploadFileProgressUtil;

import com.BeeFramework.view.RectangeWebImageView;
import com.android.yizitont.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MyCameraView extends LinearLayout implements UploadFileProgressUtil.UploadPicProgressCallBack {
	private Context mContext;
	private View.OnClickListener cameraBtnClickListener;
	private boolean isAddCameraBtn;
	private String currentOpenfilePath;
	private String uploadServiceUrl;
	/**
	 * Index in selectPictureFile of the next picture to upload; the pictures before it are the
	 * uploaded ones, so it also counts them.
	 */
	private int uploadPicturePosition;
	/**
	 * True from the start of an upload until its result is handled in OnMessageResponse.
	 */
	private boolean isUploading;
	/**
	 * Progress TextView of each thumbnail, keyed by the path given to addImageItem and handed to
	 * the upload of that path.
	 */
	private HashMap<String, TextView> uploadImagePbMap = new HashMap<String, TextView>();
	
	/**
	 * Paths of photos on this phone, in the order they were added; uploads go through the list in
	 * this order.
	 */
	private ArrayList<String> selectPictureFile = new ArrayList<String>();
	/**
	 * Server-side names of uploaded photos, each FTPIMAGEPATH, a backslash and the file name, in
	 * upload order.
	 */
	private ArrayList<String> hasUploadPictureFile = new ArrayList<String>();
	private HashMap<String, Object> hasUploadPictureIds = new HashMap<String, Object>();
	private HashMap<String, String> hasUploadPictureUrls = new HashMap<String, String>();
	private ArrayList<String> networkImageUrl = new ArrayList<String>();
	
	/**
	 * Count of network pictures added so far; it is also the viewer index of the first local
	 * photo.
	 */
	private int networkIndex;
	
	public MyCameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public MyCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MyCameraView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		setGravity(Gravity.CLIP_VERTICAL);
		setOrientation(HORIZONTAL);
		mContext = context;
	}
	
	public void addImageItem(String imagePath, boolean isNetworkPicture) {
		if(isAddCameraBtn) {
			// The camera button is kept last: it is taken off here and added back after the new
			// item at the end.
			removeViewAt(getChildCount() - 1);
		}
		Bitmap bitmap = CompressBitmapUtil.getCompressBitmap(imagePath, 75, 75);
		FrameLayout fl = new FrameLayout(mContext);
		fl.setPadding(0, 0, 5, 0);
		fl.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		View view = View.inflate(mContext, R.layout.modify_state_image_item, null);
		RectangeWebImageView iv = (RectangeWebImageView) view.findViewById(R.id.image_item_iv);
		ImageButton imageButton = (ImageButton) view.findViewById(R.id.image_item_ib);
		
		if(isNetworkPicture) {
			imageButton.setVisibility(View.GONE);
			iv.setImageWithURL(mContext, imagePath, R.drawable.default_image);
			networkImageUrl.add(imagePath);
			// Copied when the item is added, so each network picture keeps its own place in the
			// viewer array.
			final int currentIndex = networkIndex;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent imageIntent = new Intent(mContext, GalleryImageActivity.class);
					String[] imageUrls = getShowImageArray();
					imageIntent.putExtra("urls", imageUrls);
					imageIntent.putExtra("index", currentIndex); 
					mContext.startActivity(imageIntent);
				}
			});
			networkIndex++;
		}else {
			imageButton.setVisibility(View.VISIBLE);
			iv.setImageBitmap(bitmap);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent imageIntent = new Intent(mContext, GalleryImageActivity.class);
					String[] imageUrls = getShowImageArray();
					imageIntent.putExtra("urls", imageUrls);
					// Worked out at click time so that deletions are counted; with 2 network
					// pictures and this photo second in selectPictureFile, the viewer opens at
					// index 3.
					imageIntent.putExtra("index", networkIndex + selectPictureFile.indexOf(imagePath)); 
					mContext.startActivity(imageIntent);
				}
			});
		}
		
		
		TextView pb  = (TextView) view.findViewById(R.id.image_item_tv);
		uploadImagePbMap.put(imagePath, pb);
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(fl);
				selectPictureFile.remove(imagePath);
				// Uploaded pictures are recorded by server name, so the match is rebuilt from the
				// file name.
				String uploadedPath = ApiInterface.FTPIMAGEPATH + "\\" + new File(imagePath).getName();
				if(hasUploadPictureFile.contains(uploadedPath)) {
					hasUploadPictureFile.remove(uploadedPath);
					// An uploaded picture sat before uploadPicturePosition, so the position moves
					// back one to stay on the same next picture.
					uploadPicturePosition--;
					hasUploadPictureUrls.remove(imagePath);
					hasUploadPictureIds.remove(imagePath);
				}
			}
		});
		
		fl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		fl.addView(view);
		addView(fl);
		
		if(isAddCameraBtn) {
			addCameraBtn(cameraBtnClickListener);
		}
	}
	
	private String[] getShowImageArray() {
		// Network URLs come first and the strip's photos, as files on this phone, after them. With 2
		// URLs and 3 photos the array length is 5 and index 3 reads selectPictureFile[1].
		int imageLength = networkImageUrl.size() + selectPictureFile.size();
		String urls[] = new String[imageLength];
		for (int i = 0; i < imageLength; i++) {
			if(i < networkImageUrl.size()) {
				urls[i] = networkImageUrl.get(i);
			}else {
				urls[i] = selectPictureFile.get(i - networkImageUrl.size());
			}
		}
		return urls;
	}
	
	public void setCurrentOpenCameraFile(String filePath) {
		currentOpenfilePath = filePath;
	}
	
	public void onCameraPageBack() {
		// The thumbnail must be added first, since it creates the progress view that uploadPicture
		// looks up by this path.
		addImageItem(currentOpenfilePath, false);
		selectPictureFile.add(currentOpenfilePath);
		// An upload starts here only when none is running; otherwise the success handler in
		// OnMessageResponse picks the new picture up. After a failed upload this starts again
		// at the failed picture.
		if(!isUploading) {
			uploadPicture(currentOpenfilePath);
		}
	}
	
	private void uploadPicture(String filePath) {
		try {
			// The picture sent is read from selectPictureFile at uploadPicturePosition; when the
			// position has reached the end, nothing is sent and isUploading keeps its value.
			if(uploadPicturePosition < selectPictureFile.size()) {
				String file = selectPictureFile.get(uploadPicturePosition);
				// A compressed copy of the picture is what gets uploaded.
				File image = CompressBitmapUtil.imageCompression(file);
				// The progress view is that of the picture uploaded, the one at uploadPicturePosition.
				UploadFileProgressUtil fileUpload = new UploadFileProgressUtil(uploadImagePbMap.get(file), MyCameraView.this);
				fileUpload.execute(image.getAbsolutePath(), uploadServiceUrl);
				isUploading = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OnMessageResponse(String url, String jsonString) throws JSONException {
		// 成功返回以下结果
		System_Out.systemOut("onmessage=" + url);
		isUploading = false;
		if(jsonString.equals("上传成功")) {
			// The server name is rebuilt from the URL's last segment: for ".../upload/IMG_1.jpg",
			// subStr becomes FTPIMAGEPATH, a backslash and IMG_1.jpg.
			int lastIndex  = url.lastIndexOf("/");
			String subStr = url.substring(lastIndex + 1, url.length());
			subStr = "\\" + subStr;
			subStr = ApiInterface.FTPIMAGEPATH + subStr;
			System_Out.systemOut("subStr==" + subStr);
			// A picture deleted while it was uploading is no longer at the position and is not counted.
			if(uploadPicturePosition < selectPictureFile.size() && subStr.equals(ApiInterface.FTPIMAGEPATH + "\\"
					+ new File(selectPictureFile.get(uploadPicturePosition)).getName())) {
				hasUploadPictureFile.add(subStr);
				uploadPicturePosition++;
			}
			// 继续上传下一张（如果还有）
			if(uploadPicturePosition < selectPictureFile.size()) {
				uploadPicture(selectPictureFile.get(uploadPicturePosition));
			}
		} else {
			// Any other response text is shown as a toast, and the position stays on the failed
			// picture.
			Toast.makeText(mContext, jsonString, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 添加上传按钮
	public void addCameraBtn(OnClickListener clickListener) {
		// Only the first listener given is kept, so addImageItem can re-add the button with it
		// after each new item.
		isAddCameraBtn = true;
		View camera = View.inflate(mContext, R.layout.camera_btn_layout, null);
		camera.setOnClickListener(clickListener);
		if(cameraBtnClickListener == null) {
			cameraBtnClickListener = clickListener;
		}
		addView(camera);
	}
	
	@Override
	public void getHttpPostResult(final String result, final String fileUrl) {
		// Called on the upload's worker thread; the result is handled on the UI thread, where the
		// toast can show and the next upload can start.
		post(new Runnable() {
			@Override
			public void run() {
				try {
					OnMessageResponse(fileUrl, result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setUploadServiceUrl(String serviceUrl) {
		uploadServiceUrl = serviceUrl;
	}

	// 是否全部上传完毕
	public boolean isFinishUpload() {
		// Compares counts only: true when each picture in the strip has been uploaded, and also
		// when the strip is empty.
		return selectPictureFile.size() == hasUploadPictureFile.size();
	}

	// 获取已经上传的图片路径
	public String getHasUploadImageUrl() {
		// Joins the uploaded server names with FTPIMAGEDIVIDE; two names a and b give a, the
		// divider, then b.
		String images = "";
		for (int i = 0; i < hasUploadPictureFile.size(); i++) {
			images += hasUploadPictureFile.get(i) + ApiInterface.FTPIMAGEDIVIDE;
		}
		if(!TextUtils.isEmpty(images)) {
			// Drops the trailing separator, which assumes FTPIMAGEDIVIDE is exactly one character.
			images = images.substring(0, images.length() - 1);
		}
		return images;
	}
	
	// 获取已经上传的图片ID
	public String getHasUploadImageId() {
		// IDs are looked up by server name, in upload order, and joined with commas.
		String ids = "";
		for (int i = 0; i < hasUploadPictureFile.size(); i++) {
			ids +=  hasUploadPictureIds.get(hasUploadPictureFile.get(i)) + ",";
		}
		if(!TextUtils.isEmpty(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}
	
}
