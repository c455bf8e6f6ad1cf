/*
 * Builds a car-number picker dialog from a JSON reply passed in as a string. newInstance stores
 * the string in the fragment arguments. onCreateDialog parses the reply's "dataList" entries into
 * listCarNoData, shows them through CarNoDataAdapter and narrows the visible rows as the user
 * types. Choosing a row is handled in the adapter, while the cancel button calls back into the
 * host SendingInfoConfirmActivity2.
 */
package cn.mirero.goods_associate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.yizitont.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarNoDialogFragment extends DialogFragment{
    private ListView listView;
    private EditText editText;

    private CarNoDataAdapter carNoDataAdapter;
    private ArrayList<CarNoData> listCarNoData = new ArrayList<CarNoData>();

    /**
     * The raw string is kept in the arguments bundle, which the framework restores when it
     * recreates the fragment, and onCreateDialog reads it from there.
     */
    public static CarNoDialogFragment newInstance(String strResultData){
        CarNoDialogFragment frag = new CarNoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("carNoData", strResultData);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.point_dialog_layout,
                (ViewGroup)getActivity().findViewById(R.id.id_point_dialog));

        String strResultData = getArguments().getString("carNoData").toString();
        try {
            JSONObject jbRoot = new JSONObject(strResultData);
            // A reply without a "dataList" array throws JSONException here: the dialog opens empty.
            JSONArray array = jbRoot.getJSONArray("dataList");
            for (int i = 0; i < array.length(); i++) {
                // Each entry is parsed again from its string form; a missing "car_no" becomes an
                // empty string, which still matches an empty filter.
                JSONObject jsonObject = new JSONObject(array.get(i).toString());
                CarNoData data = new CarNoData();
                data.setCar_no(jsonObject.optString("car_no", ""));
                listCarNoData.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listView = (ListView) dialogView.findViewById(R.id.id_point_dialog_listview);
        editText = (EditText) dialogView.findViewById(R.id.id_point_dialog_edit);

        // The adapter starts with the full list; afterTextChanged later swaps in filtered copies,
        // while listCarNoData itself stays unchanged.
        carNoDataAdapter = new CarNoDataAdapter(getActivity(), listCarNoData);
        listView.setAdapter(carNoDataAdapter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed before filtering, so typing " a1 " filters the
                // same as "a1".
                String str = editText.getText().toString().trim();
                ArrayList<CarNoData> filterData = filterData(str);
                // Filtering always starts from the full listCarNoData, so deleting characters
                // brings back earlier matches. For example, "a1" narrows the list, and "a" widens
                // it again.
                carNoDataAdapter.setData(getActivity(), filterData);
                carNoDataAdapter.notifyDataSetChanged();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.beelogo)
                .setTitle("选择车牌")
                .setView(dialogView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel delegates to the host activity's doNegativeClick, so this dialog must
                    // be shown from a SendingInfoConfirmActivity2.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((SendingInfoConfirmActivity2) getActivity()).doNegativeClick();
                    }
                })
                .create();
    }

    /**
     * Returns a new list of the entries whose car number contains the filter, ignoring case. An
     * empty filter keeps every entry, because every string contains "". For example, "A1"
     * lowercases to "a1" and matches "xa12" but not "xb12".
     */
    private ArrayList<CarNoData> filterData(String strFilter) {
        ArrayList<CarNoData> arrayList = new ArrayList<CarNoData>();
        for (int i = 0; i < listCarNoData.size(); i++) {
            CarNoData item = listCarNoData.get(i);
            // Both the car number and the filter are lowercased with the same locale, so the match
            // ignores case consistently.
            String carNo = item.getCar_no().toLowerCase(Locale.CHINA);
            if (carNo.contains(strFilter.toLowerCase(Locale.CHINA))) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }
}
