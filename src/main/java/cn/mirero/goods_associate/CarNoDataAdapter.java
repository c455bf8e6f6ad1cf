/*
 * Lists car numbers for the picker dialog, one name per row. Tapping a row closes the picker and
 * passes that car number to the host activity. The click handler casts the context to
 * SendingInfoConfirmActivity2, so the context given must be that activity. setData swaps in a new
 * list, such as the dialog's filtered results, and the caller then redraws with
 * notifyDataSetChanged.
 */
package cn.mirero.goods_associate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yizitont.R;

import java.util.ArrayList;

public class CarNoDataAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private Context mContext;

    private ArrayList<CarNoData> listData;
    public CarNoDataAdapter(Context context, ArrayList<CarNoData> data){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        listData = data;
    }

    /**
     * Replaces the list without notifying the list view, so the caller must call
     * notifyDataSetChanged afterwards, as the dialog's text filter does.
     */
    public void setData(Context context, ArrayList<CarNoData> data){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        listData = data;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On a recycled view, this fresh holder is replaced by the one stored in the view's tag.
        ViewHolder myViewHolder = new ViewHolder();
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.point_item_layout, null);
            myViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.id_point_list_item);
            myViewHolder.textViewPointName = (TextView) convertView.findViewById(R.id.id_point_list_item_name);
            convertView.setTag(myViewHolder);
        }
        else{
            myViewHolder = (ViewHolder) convertView.getTag();
        }

        final CarNoData data = listData.get(position);
        // A null entry leaves the row's text as it was.
        if (data != null){
            myViewHolder. textViewPointName.setText(data.getCar_no());
        }

        // The dialog is dismissed first, and then the host receives the car number captured for
        // this position.
        myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((SendingInfoConfirmActivity2) mContext).dismissCarNoDialog();
                ((SendingInfoConfirmActivity2) mContext).showCarNo(data.getCar_no());
            }
        });
        myViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so it is reported as not
                // handled.
                return false;
            }
        });
        return convertView;
    }

    class ViewHolder{
        LinearLayout itemLayout;
        TextView textViewPointName;
    }
}
