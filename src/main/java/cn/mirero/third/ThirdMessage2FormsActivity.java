/*
 * Shows one month's settlement report for the signed-in user's department: a list of waybills with
 * receiver, install date, item type and settled money, plus a row count and a money total. The
 * month is kept as a yyyy-MM string, starting at the current month, and the left and right buttons
 * step it back or forward by one. Each request goes through a FormsModel that reports to this
 * activity. The adapter reads straight from the current model's listForms, and a success reply
 * redraws the list and sets both totals from that model.
 */
package cn.mirero.third;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.model.FormsModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方申请-报表 
 *
 */
public class ThirdMessage2FormsActivity extends BaseActivity implements View.OnClickListener,BusinessResponse {
    private BeeFrameworkApp app;
    private FormsModel dataModel;
    
    private Button leftBtn;
    private Button rightBtn;
    private TextView currentDateTv;
    private ListView listView;
    private TextView itemCountTv;
    private TextView allMoneyTv;
    
    /**
     * The month shown, as yyyy-MM. getUpMonth and getNextMonth split it on '-' and need exactly
     * that form.
     */
    private String month;
    /**
     * Holds no list of its own and reads whatever dataModel points to at draw time.
     */
    private MyAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_2_forms1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupView() {
        leftBtn = (Button) findViewById(R.id.forms_left_btn);
        rightBtn = (Button) findViewById(R.id.forms_right_btn);
        currentDateTv = (TextView) findViewById(R.id.forms_current_date_tv);
        listView = (ListView) findViewById(R.id.listview);
        itemCountTv = (TextView) findViewById(R.id.forms_all_account_tv);
        allMoneyTv = (TextView) findViewById(R.id.forms_all_money_tv);
    }
    
    @Override
    public void initValue() {
        openActivityBack();
        setActivityTitleValue("报表");
        app = BeeFrameworkApp.getInstance();
        
        // Starts at the current month from the device clock.
        month = getCurrentMonth();
        currentDateTv.setText(month);
        dataModel = new FormsModel(this);
        dataModel.addResponseListener(this);
        String deptId = app.getUser_2().getDeptid();
        String userName = app.getUser_2().getUsername();
        // The first request. The list and totals fill in only when its reply arrives.
        dataModel.getAmountReport(deptId, userName, month);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.forms_left_btn:
            // Each tap asks on a model of its own, which the list and totals then read, so a slower
            // earlier reply fills only its own model's list and not the month now shown.
            month = getUpMonth(month);
            currentDateTv.setText(month);
            dataModel = new FormsModel(this);
            dataModel.addResponseListener(this);
            // Redraws at once from the new model's list, before that model has replied.
            mAdapter.notifyDataSetChanged();
            dataModel.getAmountReport(app.getUser_2().getDeptid(), app.getUser_2().getUsername(), month);
            break;
        case R.id.forms_right_btn:
            // Same steps as the left button, one month forward.
            month = getNextMonth(month);
            currentDateTv.setText(month);
            dataModel = new FormsModel(this);
            dataModel.addResponseListener(this);
            mAdapter.notifyDataSetChanged();
            dataModel.getAmountReport(app.getUser_2().getDeptid(), app.getUser_2().getUsername(), month);
            break;

        default:
            break;
        }
    }
    
    /**
     * @return 返回 "2015-06" 格式的当前月份
     */
    private String getCurrentMonth() {
        Date curDate = new Date();
        // The default-locale formatter pads the month to two digits, which the month stepping
        // relies on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String curMonth = sdf.format(curDate);
        return curMonth;
    }
    
    /**
     * @param month ,当"2015-06"时，返回上一个月 "2015-05"
     */
    private String getUpMonth(String month) {
        // Month 01 wraps to 12 of the year before. Any other month drops by one and %02d restores
        // the leading zero, so 10 becomes 09.
        String upMonth = null;
        String[] yearAndMonth = month.split("-");//2015-06
        if(yearAndMonth[1].equals("01")){
            upMonth = (Integer.parseInt(yearAndMonth[0])-1) + "-" + "12";
        }else {
            upMonth = yearAndMonth[0] + "-" + String.format("%02d", Integer.parseInt(yearAndMonth[1]) - 1);
        }
        return upMonth;
    }
    
    /**
     * @param month ,当"2015-06"时，返回下一个月 "2015-07"
     */
    private String getNextMonth(String month) {
        // Month 12 wraps to 01 of the next year. Any other month rises by one and is padded to two
        // digits, so 09 becomes 10. The string compare works only when the month is written with
        // two digits.
        String nextMonth = null;
        String[] yearAndMonth = month.split("-");//2015-06
        if(yearAndMonth[1].equals("12")){
            nextMonth = (Integer.parseInt(yearAndMonth[0])+1) + "-" + "01";
        }else {
            nextMonth = yearAndMonth[0] + "-" + String.format("%02d", Integer.parseInt(yearAndMonth[1]) + 1);
        }
        return nextMonth;
    }
    
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        System_Out.systemOut(jo.toString());
        // A failed response leaves the list empty and the totals of the previous month, while the
        // date label already shows the new month.
        if (jo.optString("state", "").equals("success")) {
            // The list and the totals both read the current dataModel, which is not always the
            // model whose reply triggered this call.
            mAdapter.notifyDataSetChanged();
            // The count is the number of rows in the current list. The money comes from the
            // model's allMoney as it stands.
            itemCountTv.setText("总计："+dataModel.listForms.size());
            allMoneyTv.setText("总结算金额："+dataModel.allMoney+"元");
        } 
    }
    
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the current model on every call, so replacing dataModel and notifying is
            // enough to change the rows.
            return dataModel.listForms.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return dataModel.listForms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null) {
                holder = new ViewHolder();
                convertView = View.inflate(ThirdMessage2FormsActivity.this, R.layout.fragment_forms1_list_item, null);
                holder.yid = (TextView) convertView.findViewById(R.id.yid_tv);
                holder.manAndDate = (TextView) convertView.findViewById(R.id.man_and_date_tv);
                holder.project = (TextView) convertView.findViewById(R.id.project_tv);
                holder.money = (TextView) convertView.findViewById(R.id.money_tv);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, Object> map = getItem(position);
            holder.yid.setText(map.get("waybillid").toString());
            String fixTime = map.get("fixtime").toString();
            // A fixtime longer than 11 characters keeps only its first 11; a 19-character value,
            // for example, shows 11. Shorter values are shown whole.
            if(fixTime.length()>11) {
                // Receiver and install time share one text view, on two lines.
                holder.manAndDate.setText(map.get("receiver").toString() + "\n" + fixTime.substring(0,11));
            }else {
                holder.manAndDate.setText(map.get("receiver").toString() + "\n" + fixTime);
            }
            holder.project.setText(map.get("itemtype").toString());
            // The settled amount is shown exactly as the map holds it, with no unit or formatting
            // added.
            holder.money.setText(map.get("jsmoney").toString());
            return convertView;
        }
        
        private class ViewHolder {
            TextView yid,manAndDate,project,money;
        }
    }
}
