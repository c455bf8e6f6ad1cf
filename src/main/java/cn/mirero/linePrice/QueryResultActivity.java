/*
 * Shows the detail of one line-price result chosen in LinePriceActivity. initValue reads DataTyp,
 * Line_id and Data_id from the map passed as "data" and asks LinePriceModel for the details.
 * OnMessageResponse then appends a fixed sequence of labelled text views, built by
 * ExceptionDetailLayout, to bodyLayout from the fields of the dataList object. Views are only
 * appended and never cleared, so each successful response adds another full set below the previous
 * one.
 */
package cn.mirero.linePrice;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.mirero.exception.ExceptionDetailLayout;
import cn.mirero.model.LinePriceModel;
import cn.mirero.utils.MyJSONObjectUtil;
import cn.mirero.utils.System_Out;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultActivity extends BaseActivity implements BusinessResponse{
	private LinePriceModel dataModel;
	private LinearLayout bodyLayout;
	private ExceptionDetailLayout layoutUtil;
	private HashMap<String, Object> map;

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate for the same reason as in LinePriceActivity, so
		// bodyLayout can be found in setupView.
		this.setContentView(R.layout.activity_query_result);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		bodyLayout = (LinearLayout) findViewById(R.id.query_result_ll);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("查询结果");
		layoutUtil = new ExceptionDetailLayout(this);
		
		dataModel = new LinePriceModel(this);
		dataModel.addResponseListener(this);
		
		// All three keys must be present with non-null values, because toString is called on each
		// value directly.
		map = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		String dataType = map.get("DataTyp").toString();
		String lineId = map.get("Line_id").toString();
		String dataId = map.get("Data_id").toString();
		dataModel.getLinePriceInfo(dataType, lineId, dataId);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		System_Out.systemOut(jo.toString());
		if(jo.optString("state", "").equals("success")){
			JSONObject object = jo.optJSONObject("dataList");
			bodyLayout.addView(layoutUtil.createBodyTextView("时效："+MyJSONObjectUtil.transferJSONData(object, "aging")));
			bodyLayout.addView(layoutUtil.createBodyTextView("运货费："+MyJSONObjectUtil.transferJSONData(object, "SendCost")));
			bodyLayout.addView(layoutUtil.createBodyTextView("中转城市："+MyJSONObjectUtil.transferJSONData(object, "TranCity")));
			bodyLayout.addView(layoutUtil.createLineView());
			bodyLayout.addView(layoutUtil.createBodyTextView("终端网点："+MyJSONObjectUtil.transferJSONData(object, "TerminalDeptid")));
			bodyLayout.addView(layoutUtil.createBodyTextView("终端电话："+MyJSONObjectUtil.transferJSONData(object, "TerminalTel")));
			bodyLayout.addView(layoutUtil.createBodyTextView("终端地址："+MyJSONObjectUtil.transferJSONData(object, "TerminalAddress")));
			
			
			String WeightPrice = MyJSONObjectUtil.transferJSONData(object, "WeightPrice");
			// An empty weight price skips the whole section, heading included.
			if(!TextUtils.isEmpty(WeightPrice)){
				bodyLayout.addView(layoutUtil.createTypeTextView("重量价格"));
				// split takes a regex, so the pipes are escaped to match a literal "||"; for
				// example, "a||b||c" yields three body lines.
				String[] weightSplit = WeightPrice.split("\\|\\|");
				for(int i = 0;i < weightSplit.length;i++){
					bodyLayout.addView(layoutUtil.createBodyTextView(weightSplit[i]));
				}
			}
			
			// Volume prices follow the same skip and split rules as weight prices.
			String VolumePrice = MyJSONObjectUtil.transferJSONData(object, "VolumePrice");
			if(!TextUtils.isEmpty(VolumePrice)){
				bodyLayout.addView(layoutUtil.createTypeTextView("体积价格"));
				String[] volumeSplit = VolumePrice.split("\\|\\|");
				for(int i = 0;i < volumeSplit.length;i++){
					bodyLayout.addView(layoutUtil.createBodyTextView(volumeSplit[i]));
				}
			}
			
			bodyLayout.addView(layoutUtil.createBodyTextView("最低一票："+MyJSONObjectUtil.transferJSONData(object, "MinCostticket")));
			
			// A heading with empty text is placed between the price rows and the remark line.
			bodyLayout.addView(layoutUtil.createTypeTextView(""));
			bodyLayout.addView(layoutUtil.createBodyTextView("备注："+MyJSONObjectUtil.transferJSONData(object, "Remark")));
		}else{
			// On failure dataList is read as the message text, and nothing is added to the body.
			showToast(jo.optString("dataList", ""));
		}
	}
	
}
