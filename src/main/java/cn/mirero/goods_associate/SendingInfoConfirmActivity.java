/*
 * Shows the basket of picked stock items held in the shared InfoSelectedConstant list and collects
 * departure details (destination point, plate, driver, door numbers) before sending them through
 * PickStockModel. The list's first row is a header with the input fields and a totals line, and
 * each later row shows one picked item, which is removed when its choice area is tapped. Tapping
 * the destination field or the plate icon asks the model for a list, and a successful reply in
 * OnMessageResponse opens a dialog fragment; showPoint and showCarNo then take the chosen value.
 * Choosing a plate starts a driver lookup that fills the name and mobile fields. Confirming checks
 * the required fields, joins the order numbers with "^", and on a success reply clears the shared
 * list and opens SendingOKActivity.
 */
package cn.mirero.goods_associate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.goods_associate.entity.PickStockItem;
import cn.mirero.model.PickStockModel;
import cn.mirero.utils.System_Out;

import com.BeeFramework.BeeFrameworkApp;
import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.android.yizitont.R;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendingInfoConfirmActivity extends BaseActivity implements View.OnClickListener,BusinessResponse  {
    private XListView xListView;
    private Button sendingCarConfirm;
    private Button cancelSending;
    private Button continue_to_pick;
    /**
     * These header widgets are assigned in getView when the header row is inflated, not in
     * onCreate, so anything that reads them assumes the header row has been built.
     */
    private EditText other_side_door_no_field;
    private TextView dest_point_field;
    private ImageView car_no_field_choice;
    private EditText driver_name_field;
    private EditText car_no_field;
    private EditText tail_door_no_field;
    private EditText driver_mobile_field;
    /**
     * Last plate chosen through showCarNo; it is written back into the plate field each time the
     * header row is bound.
     */
    private String strCarNo;
    private TextView summary;





    private PickedStockItemsAdapter adapter;
    private PickStockModel pickStockModel;
    private BeeFrameworkApp beeFrameworkApp;
    /**
     * Both dialog fragments are created anew in OnMessageResponse on each successful list reply
     * and stay null until then.
     */
    private PointDialogFragment pointDialogFragment;
    private CarNoDialogFragment carNoDialogFragment;


    /**
     * Last destination point chosen through showPoint; it is reapplied to the header each time the
     * header row is bound.
     */
    private String strPointName;
    private InfoSelectedConstant infoSelectedConstant;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sending_info_confirm);
        xListView = (XListView) findViewById(R.id.listview);
        sendingCarConfirm = (Button)findViewById(R.id.sending_confirm);
        cancelSending = (Button)findViewById(R.id.cancel_sending);
        // The list only shows the local basket, so load-more and pull-to-refresh are both switched
        // off.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);

        beeFrameworkApp = BeeFrameworkApp.getInstance();
        infoSelectedConstant = BeeFrameworkApp.getInstance().getInfoSelectedConstant();
        pickStockModel = new PickStockModel(this);
        // Registering the activity routes every model reply to OnMessageResponse, which tells the
        // requests apart by URL.
        pickStockModel.addResponseListener(this);

        adapter = new PickedStockItemsAdapter();

        sendingCarConfirm.setOnClickListener(this);
        cancelSending.setOnClickListener(this);
        System_Out.systemOut("SendingInfoConfirmActivity-->size()-->"+infoSelectedConstant.choicedListData.size());
        xListView.setAdapter(adapter);
    }

    @Override
    public void setupView() {

    }

    @Override
    public void initValue() {

        openActivityBack();
        setActivityTitleValue("发车信息确认");
    }

    @Override
    public void setListener() {

    }
    /**
     * Deletes one basket item by index; the index comes from the view tag that getView sets to
     * position-1, so the row at position 3 carries tag 2 and removes the third item.
     */
    class DeleteStockItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            infoSelectedConstant.choicedListData.remove(Integer.parseInt(v.getTag().toString()));
            // Invalidating rebuilds every row, including the header, so the totals line is
            // recomputed after the removal.
            adapter.notifyDataSetInvalidated();
            System_Out.systemOut("Delete-->size()-->"+infoSelectedConstant.choicedListData.size());
        }
    }
    private class PickedStockItemsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // one extra row for the driver info and summary header
            return infoSelectedConstant.choicedListData.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return infoSelectedConstant.choicedListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header (type 0) and every other position is an item row (type 1);
            // with two view types the list recycles each kind only into rows of the same kind.
            return position > 0? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            int viewType = getItemViewType(position);
            switch (viewType){
                case 0:
                    if (convertView == null){
                        viewHolder = new ViewHolder();
                        // A newly inflated header overwrites the activity's widget fields, so
                        // those fields always refer to the latest header view.
                        convertView = View.inflate(SendingInfoConfirmActivity.this,R.layout.sending_info_confrim_driver_info_and_summery,null);
                        viewHolder = null;
                        dest_point_field = (TextView)convertView.findViewById(R.id.dest_point_field);
                        other_side_door_no_field = (EditText)convertView.findViewById(R.id.other_side_door_no_field);
                        driver_name_field = (EditText)convertView.findViewById(R.id.driver_name_field);
                        car_no_field = (EditText)convertView.findViewById(R.id.car_no_field);
                        car_no_field_choice = (ImageView)convertView.findViewById(R.id.choice_car_no_icon);
                        tail_door_no_field = (EditText)convertView.findViewById(R.id.tail_door_no_field);
                        driver_mobile_field = (EditText)convertView.findViewById(R.id.driver_mobile_field);
                        summary = (TextView)convertView.findViewById(R.id.summary);
                        continue_to_pick = (Button) convertView.findViewById(R.id.continue_to_pick);

                        continue_to_pick.setOnClickListener(SendingInfoConfirmActivity.this);
                    }else{

                        viewHolder = (ViewHolder)convertView.getTag();
                    }

                    // Stored choices are written back on every bind, so a rebuilt header does not
                    // lose the chosen point or plate.
                    if (!TextUtils.isEmpty(strPointName)){
                        dest_point_field.setText(strPointName);
                    }
                    if (!TextUtils.isEmpty(strCarNo)){
                        car_no_field.setText(strCarNo);
                        // Each bind of the header with a stored plate sends another driver lookup
                        // to the model.
                        autoInput(strCarNo);
                    }
                    // Both click handlers are set again on every bind of the header.
                    dest_point_field.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            pickStockModel.getPointData(beeFrameworkApp.getUser_2().getDeptid());
                        }
                    });
                    car_no_field_choice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            pickStockModel.getCarNo(beeFrameworkApp.getUser_2().getDeptid(), beeFrameworkApp.getUser_2().getUsername());
                        }
                    });
                    if (position == 0){
                        if (infoSelectedConstant.choicedListData.size()>0){
                            // Totals are float sums; for two items weighing 10 and 5.5 with
                            // volumes 1 and 2, the text reads "共计2票15.5KG/3.0方".
                            summary.setText("篮子货物明细：共计"+infoSelectedConstant.choicedListData.size()+"票"+summaryWeight(infoSelectedConstant.choicedListData)+"KG/"+summaryVolume(infoSelectedConstant.choicedListData)+"方");
                        }else{
                            summary.setText("篮子货物明细：共计0票  0KG/0方");
                        }
                    }
                    break;
                case 1:
                    if (convertView == null){
                        viewHolder = new ViewHolder();
                        convertView = View.inflate(SendingInfoConfirmActivity.this,R.layout.already_picked_stock_item,null);
                        viewHolder.transportOrderNo = (TextView)convertView.findViewById(R.id.transport_order_no);
                        viewHolder.firstNetPoint = (TextView)convertView.findViewById(R.id.first_net_point);
                        viewHolder.countWeightCube = (TextView)convertView.findViewById(R.id.count_weight_cube);
                        viewHolder.goodsName = (TextView)convertView.findViewById(R.id.goodsname);
                        viewHolder.destStation = (TextView)convertView.findViewById(R.id.dest_point);
                        viewHolder.terminalPoint = (TextView)convertView.findViewById(R.id.terminal_point);
                        viewHolder.choiceArea = (RelativeLayout)convertView.findViewById(R.id.choice_area);

                        convertView.setTag(viewHolder);
                    }else{
                        viewHolder = (ViewHolder)convertView.getTag();
                    }
                    if (position > 0){
                        // Item rows are shifted by one for the header, so row position p shows
                        // basket item p-1.
                        final PickStockItem stockItem = infoSelectedConstant.choicedListData.get(position-1);

                        // The tag holds the basket index that DeleteStockItemClickListener parses
                        // and removes.
                        viewHolder.choiceArea.setTag(position-1);
                        viewHolder.choiceArea.setOnClickListener(new DeleteStockItemClickListener());

                        viewHolder.transportOrderNo.setText("运单号："+stockItem.getTransport_order_no());
                        viewHolder.firstNetPoint.setText("开单网点："+stockItem.getFirst_net_point());
                        viewHolder.countWeightCube.setText("件数/重量/体积："+stockItem.getCount_weight_cube());
                        viewHolder.goodsName.setText("品名包装："+stockItem.getGoodsname());
                        viewHolder.destStation.setText("目的站："+stockItem.getDest_point());
                        viewHolder.terminalPoint.setText("终端网点："+stockItem.getTerminal_point());
                    }
                    break;

            }
             return convertView;
        }
        /**
         * Caches the item row's views on the row through setTag, so recycled rows skip the
         * findViewById lookups.
         */
        private class ViewHolder{
            TextView transportOrderNo;
            TextView firstNetPoint;
            TextView countWeightCube;
            TextView goodsName;
            TextView destStation;
            TextView terminalPoint;
            TextView summary;
            RelativeLayout choiceArea;
        }
    }

    // 以下是实现得到网点返回数据的回调
    public void dismissDialog(){
        // pointDialogFragment is only assigned after a successful getPointData reply, so this
        // relies on that dialog having been shown.
        pointDialogFragment.dismiss();
    }
    public void showPoint(String strPointName){
        // Storing the name lets later header rebinds reapply it; the field is also set right away.
        this.strPointName = strPointName;
        dest_point_field.setText(strPointName);
    }

    // 以下是实现得到车牌号的回调
    public void dismissCarNoDialog(){
        // carNoDialogFragment is only assigned after a successful getCarNo reply, so this relies
        // on that dialog having been shown.
        carNoDialogFragment.dismiss();
    }
    public void showCarNo(String strCarNo){
        this.strCarNo = strCarNo;
        car_no_field.setText(strCarNo);
        // Picking a plate also starts the driver lookup, so the driver name and mobile can be
        // filled without typing.
        autoInput(strCarNo);
    }

    // 以下代码是自动填入司机信息

    private void autoInput(String strCarNo){
        // Sends the department id, user name and plate to the model; the driver fields are only
        // filled later, when a reply whose URL contains getDriverInfo arrives.
        pickStockModel.autoInputDriverInfo(beeFrameworkApp.getUser_2().getDeptid(), beeFrameworkApp.getUser_2().getUsername(), strCarNo);
    }

    /**
     * Adds up getCube over the list as a float; an empty list gives 0.
     */
    private float summaryVolume(ArrayList<PickStockItem> listItem){
        float fVolume = 0;
        for (int i=0;i<listItem.size();i++){
            fVolume += listItem.get(i).getCube();
        }
        return fVolume;
    }
    /**
     * Adds up getWeight over the list as a float; an empty list gives 0.
     */
    private float summaryWeight(ArrayList<PickStockItem> listItem){
        float fWeight = 0;
        for (int i=0;i<listItem.size();i++){
            fWeight += listItem.get(i).getWeight();
        }
        return fWeight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sending_confirm:
                // Reading these fields relies on the header row having been inflated, since that
                // is where they are assigned.
                String str_dest_point_field = dest_point_field.getText().toString().trim();
                String str_driver_name_field = driver_name_field.getText().toString().trim();
                String str_car_no_field = car_no_field.getText().toString().trim();
                String str_driver_mobile_field = driver_mobile_field.getText().toString().trim();
                String str_tail_door_no_field = tail_door_no_field.getText().toString().trim();
                String str_other_side_door_no_field = other_side_door_no_field.getText().toString().trim();
                String strIds = "";
                if (infoSelectedConstant.choicedListData.size()>0){
                    for (int i=0;i<infoSelectedConstant.choicedListData.size();i++){
                        // Each order number is followed by "^"; for orders A1 and B2 this builds
                        // "A1^B2^", and the next line cuts the trailing separator to give "A1^B2".
                        strIds += infoSelectedConstant.choicedListData.get(i).getTransport_order_no().toString()+"^";
                    }
                    strIds = strIds.substring(0,strIds.length()-1);
                }else{
                    strIds = "";
                }
                System_Out.systemOut("beeFrameworkApp.getUser().getDeptid()-->"+beeFrameworkApp.getUser_2().getDeptid());
                System_Out.systemOut("beeFrameworkApp.getUser().getUsername()-->"+beeFrameworkApp.getUser_2().getUsername());
                System_Out.systemOut("str_dest_point_field-->"+str_dest_point_field);
                System_Out.systemOut("str_driver_name_field-->"+str_driver_name_field);
                System_Out.systemOut("str_car_no_field-->"+str_car_no_field);
                System_Out.systemOut("str_driver_mobile_field-->"+str_driver_mobile_field);
                System_Out.systemOut("str_tail_door_no_field-->"+str_tail_door_no_field);
                System_Out.systemOut("str_other_side_door_no_field-->"+str_other_side_door_no_field);
                System_Out.systemOut("strIds-->"+strIds);
                // Destination, driver name, plate and mobile are required; tail door and other
                // side door may be empty and are sent as they are.
                if (TextUtils.isEmpty(str_dest_point_field) || TextUtils.isEmpty(str_driver_name_field) || TextUtils.isEmpty(str_car_no_field) || TextUtils.isEmpty(str_driver_mobile_field)){
                    Toast.makeText(this,"发车信息不完整",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(strIds)){
                    Toast.makeText(this,"请选择库存",Toast.LENGTH_SHORT).show();
                }else{
                    pickStockModel.sendCarConfim(beeFrameworkApp.getUser_2().getDeptid(), beeFrameworkApp.getUser_2().getUsername(), str_dest_point_field, str_car_no_field, str_driver_name_field,
                            str_driver_mobile_field, str_tail_door_no_field, str_other_side_door_no_field, strIds);
                }
                break;
            case R.id.cancel_sending:

                // Cancel discards the whole shared selection before closing, while
                // continue_to_pick below closes and keeps it.
                infoSelectedConstant.choicedListData.clear();
                finish();
                break;
            case R.id.continue_to_pick:
                finish();
                break;

        }
    }
    /**
     * Only logs; this and doNegativeClick take no other action.
     */
    public void doPositiveClick() {
        Log.i("FragmentAlertDialog", "doPositiveClick()");
    }

    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "doNegativeClick()");
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Replies are matched by substrings of the URL in separate if blocks, so a URL containing
        // more than one key would run each matching branch.
        if (url.contains("sendCarConfim")){
            if (jo.optString("state","").equals("success")){
                System_Out.systemOut("sendCarConfim-->url-->"+url);
                System_Out.systemOut("sendCarConfim-->jo-->"+jo);
                // On success the shared basket is cleared and the list refreshed before
                // SendingOKActivity opens with HandoverNumber, which defaults to an empty string
                // if missing.
                infoSelectedConstant.choicedListData.clear();
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(this,SendingOKActivity.class);
                intent.putExtra("HandoverNumber",jo.optString("HandoverNumber",""));
                startActivity(intent);
            }else{
                // On failure the dataList value is shown as the message text.
                Toast.makeText(this,jo.optString("dataList",""),Toast.LENGTH_SHORT).show();
            }
        }
        if (url.contains("getPointData")){
            if (jo.optString("state","").equals("success")){
                // The dialog is built from pickStockModel.strPointData; a reply that is not a
                // success opens no dialog and shows no message.
                pointDialogFragment = PointDialogFragment.newInstance(this, pickStockModel.strPointData, 1);
                pointDialogFragment.show(getSupportFragmentManager(), "网点列表");
            }

        }
        if (url.contains("getCarNo")){
            if (jo.optString("state","").equals("success")){
                // The dialog is built from pickStockModel.strCarNoData; a reply that is not a
                // success opens no dialog.
                carNoDialogFragment = CarNoDialogFragment.newInstance(pickStockModel.strCarNoData);
                carNoDialogFragment.show(getSupportFragmentManager(), "车牌列表");
            }

        }
        if (url.contains("getDriverInfo")){
            // A reply without a driver object (no driver known for the plate) leaves the fields as they are
            if (jo.optString("state","").equals("success") && jo.optJSONObject("dataList") != null){
                // Missing driver or drivertel keys set the field to an empty string, which
                // overwrites anything typed there.
                driver_name_field.setText(jo.optJSONObject("dataList").optString("driver",""));
                driver_mobile_field.setText(jo.optJSONObject("dataList").optString("drivertel",""));
        }

        }
    }
}
