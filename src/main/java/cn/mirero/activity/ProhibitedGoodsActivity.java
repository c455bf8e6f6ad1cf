/*
 * Requests the prohibited goods statement when the screen opens. When the response arrives, it
 * shows the statement text read from the model's strForbiddenStatement field, or the server's
 * message if the request failed.
 */
package cn.mirero.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.mirero.model.ProhibitedGoodsModel;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the prohibited goods statement fetched by ProhibitedGoodsModel.
 */
public class ProhibitedGoodsActivity extends BaseActivity implements BusinessResponse {

	private TextView statementTv;
	private ProhibitedGoodsModel dataModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_prohibited_goods);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		statementTv = (TextView) findViewById(R.id.prohibited_goods_tv);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("禁运品声明");
		dataModel = new ProhibitedGoodsModel(this);
		dataModel.addResponseListener(this);
		dataModel.getForbiddenStatementList();
	}

	@Override
	public void setListener() {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Responses are matched by URL, and any other request's response is ignored.
		if (url.contains("getForbiddenStatementList")) {
			if (jo.optString("state", "").equals("success")) {
				statementTv.setText(dataModel.strForbiddenStatement);
			} else {
				// On failure the server's message text sits in dataList and is shown as a toast;
				// the toast is empty when that field is missing.
				showToast(jo.optString("dataList", ""));
			}
		}
	}
}
