/*
 * Loads one day's settlement figures for a department and shows four of them. The first
 * onCreateView builds the view, gives this instance its own BusinessDailyModel with the fragment
 * as listener and requests the day passed to newInstance. OnMessageResponse then replaces the
 * progress layout with the figures or an empty layout. The static initViewValue2 re-requests
 * another day with the class-wide department id and model, set by the instances that last ran
 * onCreate and onCreateView.
 */
package cn.mirero.businessdaily;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.model.BusinessDailyModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDaily2Fragment extends Fragment implements BusinessResponse
{
	private static final String FRAGMENT_POSITION = "position";
	private static final String FRAGMENT_ID = "id";
	private static final String FRAGMENT_DAY = "day";
	private View businessDaily2View;
	private int position;
	private String nowDay;
	/**
	 * One value for the whole class: each onCreate overwrites it, and initViewValue2 sends it with
	 * every later request.
	 */
	private static String depId;
	private RelativeLayout businessDaily2Layout;
	private RelativeLayout businessDaily2ProgressLayout;
	private RelativeLayout businessDaily2NoneLayout;
	private TextView tvItem1;
	private TextView tvItem2;
	private TextView tvItem3;
	private TextView tvItem4;
	
	/**
	 * Shares its object with the dailyModel of the instance that last built its view; until then
	 * it is null.
	 */
	private static BusinessDailyModel businessDailyModel;
	// this instance's own model, whose list its replies are read from
	private BusinessDailyModel dailyModel;
	
	/**
	 * Arguments are kept by the framework across re-creation, so onCreate reads the inputs from
	 * there.
	 */
	public static BusinessDaily2Fragment newInstance(Context context, int position, String depId, String nowDay) {  
        BusinessDaily2Fragment f = new BusinessDaily2Fragment();  
        Bundle b = new Bundle();  
        b.putInt(FRAGMENT_POSITION, position);
        b.putString(FRAGMENT_ID, depId);
        b.putString(FRAGMENT_DAY, nowDay);
          
        f.setArguments(b);  
        return f;  
    }  
      
    @Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);  
          
        // Throws if the fragment was created without setArguments, because getArguments() then
        // returns null.
        position = getArguments().getInt(FRAGMENT_POSITION);
        depId = getArguments().getString(FRAGMENT_ID);
        nowDay = getArguments().getString(FRAGMENT_DAY);
        System_Out.systemOut("BusinessDaily2Fragment-->onCreate()-->position-->" + position);
        System_Out.systemOut("BusinessDaily3Fragment-->onCreate()-->depId-->" + depId);
        System_Out.systemOut("BusinessDaily2Fragment-->onCreate()-->nowDay-->" + nowDay);
    }  
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){  
    	
    	// the view is built once and reused on later calls
    	if (businessDaily2View== null) {
    		
    		businessDaily2View = inflater.inflate(R.layout.business_daily_fragment2_layout, container, false);
    		businessDaily2Layout = (RelativeLayout) businessDaily2View.findViewById(R.id.id_business_daily2_layout);
    		businessDaily2ProgressLayout = (RelativeLayout) businessDaily2View.findViewById(R.id.id_business_daily2_ing);
    		businessDaily2NoneLayout = (RelativeLayout) businessDaily2View.findViewById(R.id.id_business_daily2_none);
    		businessDaily2Layout.setVisibility(View.GONE);
    		
    		tvItem1 = (TextView) businessDaily2View.findViewById(R.id.id_business_daily2_item1_text);
    		tvItem2 = (TextView) businessDaily2View.findViewById(R.id.id_business_daily2_item2_text);
    		tvItem3 = (TextView) businessDaily2View.findViewById(R.id.id_business_daily2_item3_text);
    		tvItem4 = (TextView) businessDaily2View.findViewById(R.id.id_business_daily2_item4_text);
    		
    		
    		businessDailyModel = dailyModel = new BusinessDailyModel(getActivity());
    		dailyModel.addResponseListener(this);
    		dailyModel.getBusinessDailyList(depId, nowDay);
    		
    	}
    	
		// A cached view may still belong to an earlier container; Android refuses to add a view
		// that has a parent, so it is removed first.
		ViewGroup parent = (ViewGroup) businessDaily2View.getParent();  
        if (parent != null) {  
            parent.removeView(businessDaily2View);  
        }  
          
        return businessDaily2View;  
    }
    
    /**
     * Call only once businessDailyModel is set; the reply reaches that model's listener, so it
     * fills that instance's four fields.
     */
    public static void initViewValue2(String day) {
    	
    	businessDailyModel.getBusinessDailyList(depId, day);
    }
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		if (url.contains("getBusinessDailyList")) {
			
			// Any other state, or none, leaves the progress layout showing.
			if(!jo.optString("state", "").equals("success")) {
				
			} else {
				
				// A day without rows shows the empty layout in place of the figures.
				boolean none = dailyModel.listBusinessDaily.isEmpty();
				// With an empty list the figures stay hidden and the empty layout appears; with,
				// say, two rows the figures show and row 1 is never read.
				businessDaily2ProgressLayout.setVisibility(View.GONE);
				businessDaily2Layout.setVisibility(none ? View.GONE : View.VISIBLE);
				businessDaily2NoneLayout.setVisibility(none ? View.VISIBLE : View.GONE);
				
				System_Out.systemOut("2-->url-->" + url);
				System_Out.systemOut("2-->jo-->" + jo);
				System_Out.systemOut("2-->businessDailyModel.listBusinessDaily-->" + dailyModel.listBusinessDaily.size());
				if (none) {
					return;
				}
				
				// Only row 0 is shown.
				HashMap<String, Object> mapBusinessDaily = dailyModel.listBusinessDaily.get(0);
				
				// The four keys must be present in row 0; each value is shown through toString.
				tvItem1.setText(mapBusinessDaily.get("SettlementIncome").toString());
	    		tvItem2.setText(mapBusinessDaily.get("SettlementCost").toString());
	    		tvItem3.setText(mapBusinessDaily.get("Difference").toString());
	    		tvItem4.setText(mapBusinessDaily.get("Balance").toString());
			}
		}
	}
}
