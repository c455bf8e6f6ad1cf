/*
 * Shows one day's business figures for a department in nine text fields. newInstance stores
 * position, department id and day as fragment arguments, and onCreate copies them into fields. The
 * first onCreateView inflates the layout, creates a BusinessDailyModel with this fragment as its
 * listener and requests the list. OnMessageResponse then replaces the progress layout with the
 * figures or an empty layout. Later days go through the static initViewValue1, which uses the
 * static model and department id left by the most recent instance.
 */
package cn.mirero.businessdaily;

import android.app.Activity;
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

public class BusinessDaily1Fragment extends Fragment implements BusinessResponse
{
	private static final String FRAGMENT_POSITION = "position";
	private static final String FRAGMENT_ID = "id";
	private static final String FRAGMENT_DAY = "day";
	private View businessDaily1View;
	private int position;
	private String nowDay;
	/**
	 * Static, so all instances of this class share one value, overwritten by whichever instance
	 * ran onCreate last; initViewValue1 queries with it.
	 */
	private static String depId;
	private RelativeLayout businessDaily1Layout;
	private RelativeLayout businessDaily1ProgressLayout;
	private RelativeLayout businessDaily1NoneLayout;
	private TextView tvItem1;
	private TextView tvItem2;
	private TextView tvItem3;
	private TextView tvItem4;
	private TextView tvItem5;
	private TextView tvItem6;
	private TextView tvItem7;
	private TextView tvItem8;
	private TextView tvItem9;
	private TextView tvBusinessDaily1None;
	
	/**
	 * Set in onCreateView to the same object as dailyModel; null until some instance has built its
	 * view.
	 */
	private static BusinessDailyModel businessDailyModel;
	// this instance's own model, whose list its replies are read from
	private BusinessDailyModel dailyModel;
	
	/**
	 * Values go into the argument Bundle rather than fields because the framework keeps arguments
	 * when it re-creates the fragment, while fields set here would be lost.
	 */
	public static BusinessDaily1Fragment newInstance(Context context, int position, String depId, String nowDay) {  
		BusinessDaily1Fragment f = new BusinessDaily1Fragment();  
        Bundle b = new Bundle();  
        b.putInt(FRAGMENT_POSITION, position);
        b.putString(FRAGMENT_ID, depId);
        b.putString(FRAGMENT_DAY, nowDay);
          
        f.setArguments(b);  
        return f;  
    }  
	
	@Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
    }  
      
    @Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);  
          
        // getArguments() is null unless setArguments ran, so a fragment not built through
        // newInstance throws here.
        position = getArguments().getInt(FRAGMENT_POSITION);
        depId = getArguments().getString(FRAGMENT_ID);
        nowDay = getArguments().getString(FRAGMENT_DAY);
        System_Out.systemOut("BusinessDaily1Fragment-->onCreate()-->position-->" + position);
        System_Out.systemOut("BusinessDaily1Fragment-->onCreate()-->depId-->" + depId);
        System_Out.systemOut("BusinessDaily1Fragment-->onCreate()-->nowDay-->" + nowDay);
    }  
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){  
    	
    	// the view is built once and reused on later calls
    	if (businessDaily1View== null) {
    		
    		businessDaily1View = inflater.inflate(R.layout.business_daily_fragment1_layout, container, false);
    		businessDaily1Layout = (RelativeLayout) businessDaily1View.findViewById(R.id.id_business_daily1_layout);
    		businessDaily1ProgressLayout = (RelativeLayout) businessDaily1View.findViewById(R.id.id_business_daily1_ing);
    		businessDaily1NoneLayout = (RelativeLayout) businessDaily1View.findViewById(R.id.id_business_daily1_none);
    		businessDaily1Layout.setVisibility(View.GONE);
    		
    		tvItem1 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item1_text);
    		tvItem2 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item2_text);
    		tvItem3 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item3_text);
    		tvItem4 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item4_text);
    		tvItem5 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item5_text);
    		tvItem6 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item6_text);
    		tvItem7 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item7_text);
    		tvItem8 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item8_text);
    		tvItem9 = (TextView) businessDaily1View.findViewById(R.id.id_business_daily1_item9_text);
    		
    		
    		// The static model is replaced here; initViewValue1 goes to whichever instance
    		// last built its view.
    		businessDailyModel = dailyModel = new BusinessDailyModel(getActivity());
    		// Registered before the request is sent so the reply is delivered to this fragment.
    		dailyModel.addResponseListener(this);
    		dailyModel.getBusinessDailyList(depId, nowDay);
    	}
    	
		// Because the cached view can still sit in the container of an earlier call, it is
		// detached first; adding a view that already has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) businessDaily1View.getParent();  
        if (parent != null) {  
            parent.removeView(businessDaily1View);  
        }  
          
        return businessDaily1View;  
    }
    
    /**
     * Must run only after some instance has built its view, since businessDailyModel is assigned
     * only there; the reply goes to that model's listener and updates that instance's text views.
     */
    public static void initViewValue1(String day) {
    	
    	businessDailyModel.getBusinessDailyList(depId, day);
    }
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		// The URL is matched by substring, so only replies to the daily-list request are handled;
		// any other reply is ignored.
		if (url.contains("getBusinessDailyList")) {
			
			// A reply whose state is anything but "success", including a missing state read as "",
			// leaves every layout as it was.
			if(!jo.optString("state", "").equals("success")) {
				
			} else {
				
				// A day without rows shows the empty layout in place of the figures.
				boolean none = dailyModel.listBusinessDaily.isEmpty();
				// Example: a reply with three rows hides the progress layout and shows the figures
				// from row 0; a reply with zero rows shows the empty layout and sets no text.
				businessDaily1ProgressLayout.setVisibility(View.GONE);
				businessDaily1Layout.setVisibility(none ? View.GONE : View.VISIBLE);
				businessDaily1NoneLayout.setVisibility(none ? View.VISIBLE : View.GONE);
				
				System_Out.systemOut("1-->url-->" + url);
				System_Out.systemOut("1-->jo-->" + jo);
				System_Out.systemOut("1-->businessDailyModel.listBusinessDaily-->" + dailyModel.listBusinessDaily.size());
				if (none) {
					return;
				}
				
				// Only the first row is read.
				HashMap<String, Object> mapBusinessDaily = dailyModel.listBusinessDaily.get(0);
				
				// Each of the nine keys must be present in the row, since its value is shown
				// through toString.
				tvItem1.setText(mapBusinessDaily.get("TotalVotes").toString());
	    		tvItem2.setText(mapBusinessDaily.get("TotalWeight").toString());
	    		tvItem3.setText(mapBusinessDaily.get("TotalVolume").toString());
	    		tvItem4.setText(mapBusinessDaily.get("TotalNumber").toString());
	    		tvItem5.setText(mapBusinessDaily.get("NetTurnover").toString());
	    		tvItem6.setText(mapBusinessDaily.get("Cashmoney").toString());
	    		tvItem7.setText(mapBusinessDaily.get("Resignmoney").toString());
	    		tvItem8.setText(mapBusinessDaily.get("Arrpaymoney").toString());
	    		tvItem9.setText(mapBusinessDaily.get("Owemoney").toString());
			}
		}
	}
}
