/*
 * Form fragment for filing an exception record against a waybill. The form takes a waybill id
 * (prefilled from the "waybillid" argument when present), a type from a server-loaded drop-down, a
 * responsible site picked in a dialog, a count, remarks and camera photos. ExceptionModel sends
 * the requests and reports back through OnMessageResponse, which tells the replies apart by URL
 * substring. The two list views are created in initValue, so setListener must run after initValue.
 * Submission waits until MyCameraView reports that all photos are uploaded, then sends their URLs
 * along with the form text.
 */
package cn.mirero.fragment;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mirero.goods_associate.PointDialogFragment;
import cn.mirero.model.ExceptionModel;
import cn.mirero.utils.System_Out;
import cn.mirero.views.MyCameraView;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionFragment1 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BusinessResponse {
    /**
     * Request code that onActivityResult matches to recognise the camera's return.
     */
    private static final int OPEN_CAMERA_REQUEST = 100;
    private EditText exceptionYidEt, exceptionNumberEt, exceptionRemarkEt;
    private TextView exceptionTypeTv, exceptionWebsiteTv;
    private Button okBtn;

    private HorizontalScrollView hScrollView;
    private MyCameraView myCameraView;

    private ListView listViewType, listViewWebSite;
    private PopupWindow pw;

    /**
     * Sends the requests and holds exceptionTypeData, which the type reply handler and onItemClick
     * read by index.
     */
    private ExceptionModel dataModel;
    private BeeFrameworkApp app;

    private PointDialogFragment pointDialogFragment;
    private String strPointName;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exception1, container, false);
    }

    @Override
    public void setupView(View v) {
        hScrollView = (HorizontalScrollView) v.findViewById(R.id.exception_hs);
        myCameraView = (MyCameraView) v.findViewById(R.id.exception_carema_ll);
        exceptionYidEt = (EditText) v.findViewById(R.id.exception_yid_et);
        exceptionNumberEt = (EditText) v.findViewById(R.id.exception_number_et);
        exceptionRemarkEt = (EditText) v.findViewById(R.id.exception_remark_et);
        exceptionTypeTv = (TextView) v.findViewById(R.id.exception_type_et);
        exceptionWebsiteTv = (TextView) v.findViewById(R.id.exception_website_et);
        okBtn = (Button) v.findViewById(R.id.exception_ok_btn);
    }

    @Override
    public void initValue(View v) {
        //初始化expceptionYidET的值
        if (getArguments() != null) {
            String waybillid = getArguments().getString("waybillid");
            if (!TextUtils.isEmpty(waybillid)) {
                exceptionYidEt.setText(waybillid);
                exceptionYidEt.setSelection(waybillid.length());
            }
        }

        // The button callback launches the camera; the camera view keeps track of the photos.
        myCameraView.addCameraBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        listViewType = new ListView(getActivity());
        // Ids 1 and 2 are how onItemClick tells the two lists apart, since both share this
        // fragment as their listener.
        listViewType.setId(1);
        listViewType.setBackgroundColor(Color.parseColor("#cccccc"));
        listViewWebSite = new ListView(getActivity());
        listViewWebSite.setId(2);
        listViewWebSite.setBackgroundColor(Color.parseColor("#cccccc"));

        dataModel = new ExceptionModel(getActivity());
        dataModel.addResponseListener(this);
        app = BeeFrameworkApp.getInstance();
        // The type list is requested right away; its reply sets the default type and the drop-down
        // adapter.
        dataModel.getAbnomalType(app.getUser_2().getDeptid(),app.getUser_2().getUsername(),false);
    }

    @Override
    public void setListener(View v) {
        exceptionTypeTv.setOnClickListener(this);
        exceptionWebsiteTv.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        listViewType.setOnItemClickListener(this);
        listViewWebSite.setOnItemClickListener(this);
    }

    private void openCamera() {
        Intent intent = new Intent();
        // The camera app writes its image to the file passed in EXTRA_OUTPUT, so the returned
        // intent data is not read.
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        File saveDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // The photo is named from the current time down to the second (a 14-digit name plus
        // ".png") and saved in the public DCIM directory.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String photoName = formatter.format(date);

        File file = new File(saveDir, photoName + ".png");
        // The path is handed to the camera view before launch so it has the file once
        // onActivityResult reports success.
        myCameraView.setCurrentOpenCameraFile(file.getAbsolutePath());
        Uri uriFile = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
        startActivityForResult(intent, OPEN_CAMERA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures are ignored, but super is still called for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case OPEN_CAMERA_REQUEST:
                    myCameraView.onCameraPageBack();
                    // The 500 ms delay gives the strip time to lay out its change before it
                    // scrolls to the right end.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 500);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the type list updates a field, but a tap in any list still closes the current
        // popup.
        switch (parent.getId()) {
            case 1:
                // position indexes the same exceptionTypeData array the adapter was built from.
                exceptionTypeTv.setText(dataModel.exceptionTypeData[position]);
                break;
        }
        pw.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exception_type_et:
                showDropList(listViewType, v);
                break;
            case R.id.exception_website_et:
                // This only sends the request; the site dialog opens when the reply reaches
                // OnMessageResponse.
                dataModel.getAllDept(app.getUser_2().getDeptid(), false);
                break;
            case R.id.exception_ok_btn:
                // Field text is sent as typed, without trimming or validation. While photos are
                // still uploading, the button only shows a warning.
                if (myCameraView.isFinishUpload()) {
                    String deptId = app.getUser_2().getDeptid();
                    String userName = app.getUser_2().getUsername();
                    String wayBillId = exceptionYidEt.getText().toString();
                    String abnormalType = exceptionTypeTv.getText().toString();
                    String dutyDept = exceptionWebsiteTv.getText().toString();
                    String abnormalNumber = exceptionNumberEt.getText().toString();
                    String abnormalInfo = exceptionRemarkEt.getText().toString();
                    String imageAddrs = myCameraView.getHasUploadImageUrl();
                    dataModel.addAbnormalEntry(deptId, userName, wayBillId, abnormalType, dutyDept, abnormalNumber, abnormalInfo, imageAddrs);
                } else {
                    showToast("图片还没有上传完成");
                }
                break;
        }
    }

    public void showDropList(ListView listView, View anchor) {
        // A new popup is built on each call and kept in pw so onItemClick can dismiss it; its
        // width matches the anchor field.
        pw = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);// 点击窗口外面窗口消失
        pw.setFocusable(true);
        // On older Android releases, a background drawable is what lets outside touches dismiss
        // the popup.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAsDropDown(anchor);
    }

    public void dismissDialog() {
        // Requires a site-list reply to have created the dialog first.
        pointDialogFragment.dismiss();
    }

    /**
     * Fills the site field with the chosen name and also keeps the name in strPointName.
     */
    public void showPoint(String strPointName) {
        this.strPointName = strPointName;
        exceptionWebsiteTv.setText(strPointName);
    }

    public void doPositiveClick() {
        Log.i("FragmentAlertDialog", "doPositiveClick()");
    }

    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "doNegativeClick()");
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        System_Out.systemOut(jo.toString());
        // The dialog gets the raw JSON and code 100 and is shown on the activity's fragment
        // manager.
        if (url.contains("getAllDeptAA")) {
            pointDialogFragment = PointDialogFragment.newInstance(this, jo.toString(), 100);
            pointDialogFragment.show(getActivity().getSupportFragmentManager(), "网点列表");
        } else if (url.contains("getAbnomalTypeBB")) {
            // The first type becomes the default choice, so the array must have at least one
            // entry.
            exceptionTypeTv.setText(dataModel.exceptionTypeData[0]);
            listViewType.setAdapter(new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_list_item_1,
                    dataModel.exceptionTypeData));
        } else {
            // Any other URL is taken as the submit reply. Only a "state" of "success" counts as
            // success, and a missing state reads as failure.
            if (jo.optString("state", "").equals("success")) {
                showToast("提交异常成功");
            } else {
                showToast("提交发生异常");
            }
        }
    }
}
