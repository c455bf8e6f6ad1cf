/*
 * Loads one day's receivables, payments and balances for a department and shows four figures.
 * Arguments set by newInstance are copied in onCreate. The first onCreateView marks the activity's
 * isFragment3Create flag, inflates the view, creates a model registered to this fragment and sends
 * the first request. OnMessageResponse hides the progress layout and shows either row 0's figures
 * or the empty layout. initViewValue3 repeats the request for a new day through the class-wide
 * model and department id.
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

import cn.mirero.activity.BusinessDailyActivity;
import cn.mirero.model.BusinessDailyModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDaily3Fragment extends Fragment implements BusinessResponse
{
	private static final String FRAGMENT_POSITION = "position";
	private static final String FRAGMENT_ID = "id";
	private static final String FRAGMENT_DAY = "day";
	private View businessDaily3View;
	private int position;
	private String nowDay;
	/**
	 * Shared by every instance of this class and overwritten in each onCreate; it is the
	 * department initViewValue3 asks for.
	 */
	private static String depId;
	private RelativeLayout businessDaily3Layout;
	private RelativeLayout businessDaily3ProgressLayout;
	private RelativeLayout businessDaily3NoneLayout;
	private TextView tvItem1;
	private TextView tvItem2;
	private TextView tvItem3;
	private TextView tvItem4;
	
	/**
	 * Null until an instance builds its view; then the same object as that instance's dailyModel.
	 */
	private static BusinessDailyModel businessDailyModel;
	// this instance's own model, whose list its replies are read from
	private BusinessDailyModel dailyModel;
	
	/**
	 * Inputs travel in the argument Bundle, which the framework restores when it re-creates the
	 * fragment.
	 */
	public static BusinessDaily3Fragment newInstance(Context context, int position, String depId, String nowDay) {  
        BusinessDaily3Fragment f = new BusinessDaily3Fragment();  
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
          
        // getArguments() is null for a fragment not made through newInstance, so this line would
        // throw for it.
        position = getArguments().getInt(FRAGMENT_POSITION);
        depId = getArguments().getString(FRAGMENT_ID);
        nowDay = getArguments().getString(FRAGMENT_DAY);
        System_Out.systemOut("BusinessDaily3Fragment-->onCreate()-->position-->" + position);
        System_Out.systemOut("BusinessDaily3Fragment-->onCreate()-->depId-->" + depId);
        System_Out.systemOut("BusinessDaily3Fragment-->onCreate()-->nowDay-->" + nowDay);
    }  
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){  
    	System_Out.systemOut("3-->onCreateView-->1");
    	
    	// the view is built once and reused on later calls
    	if (businessDaily3View== null) {
    		// Set only on the first build of this instance's view, before inflation.
    		BusinessDailyActivity.isFragment3Create = true;
    		businessDaily3View = inflater.inflate(R.layout.business_daily_fragment3_layout, container, false);
    		businessDaily3Layout = (RelativeLayout) businessDaily3View.findViewById(R.id.id_business_daily3_layout);
    		businessDaily3ProgressLayout = (RelativeLayout) businessDaily3View.findViewById(R.id.id_business_daily3_ing);
    		businessDaily3NoneLayout = (RelativeLayout) businessDaily3View.findViewById(R.id.id_business_daily3_none);
    		businessDaily3Layout.setVisibility(View.GONE);
    		
    		tvItem1 = (TextView) businessDaily3View.findViewById(R.id.id_business_daily3_item1_text);
    		tvItem2 = (TextView) businessDaily3View.findViewById(R.id.id_business_daily3_item2_text);
    		tvItem3 = (TextView) businessDaily3View.findViewById(R.id.id_business_daily3_item3_text);
    		tvItem4 = (TextView) businessDaily3View.findViewById(R.id.id_business_daily3_item4_text);
    		
    		// Listener added before the request so the reply for the arguments' day comes back to
    		// this fragment.
    		businessDailyModel = dailyModel = new BusinessDailyModel(getActivity());
    		dailyModel.addResponseListener(this);
    		dailyModel.getBusinessDailyList(depId, nowDay);
    	}
    	
		// The cached view is detached from any earlier parent, because adding a view that already
		// has one throws IllegalStateException.
		ViewGroup parent = (ViewGroup) businessDaily3View.getParent();  
        if (parent != null) {  
            parent.removeView(businessDaily3View);  
        }  
          
        return businessDaily3View;  
    }
    
    /**
     * Requires that some instance has already built its view; otherwise businessDailyModel is
     * null.
     */
    public static void initViewValue3(String day) {
    	
    	businessDailyModel.getBusinessDailyList(depId, day);
    }
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		// Only replies whose URL contains the list method name are handled.
		if (url.contains("getBusinessDailyList")) {
			
			// A non-success or missing state changes no layout.
			if(!jo.optString("state", "").equals("success")) {
				
			} else {
				// A day without rows shows the empty layout in place of the figures.
				boolean none = dailyModel.listBusinessDaily.isEmpty();
				// For example, one returned row shows the figures with that row's four values;
				// zero rows show the empty layout and return before any text is set.
				businessDaily3ProgressLayout.setVisibility(View.GONE);
				businessDaily3Layout.setVisibility(none ? View.GONE : View.VISIBLE);
				businessDaily3NoneLayout.setVisibility(none ? View.VISIBLE : View.GONE);
				if (none) {
					return;
				}
				
				// Only row 0 is shown.
				HashMap<String, Object> mapBusinessDaily = dailyModel.listBusinessDaily.get(0);
				
				// Values come from row 0 by key and are shown through toString, so each key must
				// be present.
				tvItem1.setText(mapBusinessDaily.get("TotalReceivables").toString());
	    		tvItem2.setText(mapBusinessDaily.get("TotalPay").toString());
	    		tvItem3.setText(mapBusinessDaily.get("CashBalance").toString());
	    		tvItem4.setText(mapBusinessDaily.get("BankBalance").toString());
			}
		}
	}
}
