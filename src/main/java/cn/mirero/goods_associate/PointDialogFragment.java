/*
 * Shows a searchable dialog for picking a network point. The factory puts the raw JSON result and
 * a mode number into the fragment arguments. onCreateDialog parses the "dataList" entries into
 * PointData items and binds them to a PointDataAdapter. Each edit in the search box re-filters the
 * full list by department name. The mode, 1 or 100, decides whether the adapter and the Cancel
 * handler use the stored Context and hosting activity or the stored Fragment. mContext and
 * mFragment are static, so the most recent newInstance call sets them for every instance.
 */
package cn.mirero.goods_associate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.mirero.fragment.ExceptionFragment1;

import com.android.yizitont.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDialogFragment extends DialogFragment{
	private View dialogView;
	/**
	 * Holds the full parsed list; filtering builds new lists from it and never changes it, so
	 * clearing the search brings every point back.
	 */
	private ArrayList<PointData> listPointData = new ArrayList<PointData>();
	private PointDataAdapter pointDataAdapter;
	private String strResultData;
	private ListView listView;
	private EditText editText;
	private static Context mContext;
	private static Fragment mFragment;
	private int which;

	/**
	 * Entry point for mode 1: the Context goes into a static field, while the result string and
	 * the mode go into the arguments Bundle.
	 */
	public static PointDialogFragment newInstance(Context context,
			String result, int which) {
		mContext = context;

		PointDialogFragment frag = new PointDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("pointData", result);
		bundle.putInt("which", which);

		frag.setArguments(bundle);

		return frag;
	}

	/**
	 * Entry point for mode 100: same arguments as the Context variant, but it keeps the Fragment
	 * statically for the adapter.
	 */
	public static PointDialogFragment newInstance(Fragment fragment,
			String result, int which) {
		mFragment = fragment;

		PointDialogFragment frag = new PointDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("pointData", result);
		bundle.putInt("which", which);

		frag.setArguments(bundle);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		dialogView = inflater.inflate(
				R.layout.point_dialog_layout,
				(ViewGroup) getActivity().findViewById(R.id.id_point_dialog));

		// The result must be JSON; without a "dataList" array getJSONArray throws JSONException
		// and the dialog opens with no points.
		strResultData = getArguments().getString("pointData").toString();
		which = getArguments().getInt("which");

		try {
			JSONObject outcomeRoot = new JSONObject(strResultData);
			JSONArray array = outcomeRoot.getJSONArray("dataList");
			for (int i = 0; i < array.length(); i++) {
				// Each element is re-parsed from its string form; optString yields "" for a
				// missing Deptid or DeptName, so filtering never sees a null name.
				JSONObject jsonObject = new JSONObject(array.get(i).toString());
				PointData pointData = new PointData();
				pointData.setDeptid(jsonObject.optString("Deptid"));
				pointData.setDeptName(jsonObject.optString("DeptName"));

				listPointData.add(pointData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listView = (ListView) dialogView
				.findViewById(R.id.id_point_dialog_listview);
		editText = (EditText) dialogView
				.findViewById(R.id.id_point_dialog_edit);

		// Only 1 and 100 pick an adapter: 1 hands it the static Context, 100 the static Fragment.
		if(1 == which)
		{
			pointDataAdapter = new PointDataAdapter(mContext, listPointData, which);
		}
		else if(100 == which)
		{
			pointDataAdapter = new PointDataAdapter(mFragment, listPointData, which);
		}
		
		listView.setAdapter(pointDataAdapter);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the box itself rather than s; trim makes "  " filter like the empty
				// string, which every name contains, so all points show.
				String strFilter = editText.getText().toString().trim();
				ArrayList<PointData> arrayList = filterData(strFilter);

				if (1 == PointDialogFragment.this.which) {
					// The adapter gets the filtered list with the same Context or Fragment it was
					// built with, then is told to redraw.
					pointDataAdapter.setData(mContext, arrayList);
				} else if (100 == PointDialogFragment.this.which) {
					pointDataAdapter.setData(mFragment, arrayList);
				}//end -- if
				
				pointDataAdapter.notifyDataSetChanged();
			}
		});

		return new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.beelogo)
				.setTitle("选择网点")
				.setView(dialogView)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							// Cancel is routed by mode: 1 casts the hosting activity to
							// SendingInfoConfirmActivity2 and calls its doNegativeClick, while 100
							// calls doNegativeClick on a newly created ExceptionFragment1.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
								if (1 == PointDialogFragment.this.which) {
									((SendingInfoConfirmActivity2) PointDialogFragment.this
											.getActivity())
											.doNegativeClick();

								} else if (100 == PointDialogFragment.this.which) {
									new ExceptionFragment1().doNegativeClick();
								}

							}
						}).create();
	}

	private ArrayList<PointData> filterData(String strFilter) {
		// Case-insensitive substring match on DeptName, lowercasing both sides with Locale.CHINA
		// and keeping the order of the full list. For example, the filter "AB" keeps a point named
		// "xabc" because "xabc" contains "ab".
		ArrayList<PointData> arrayList = new ArrayList<PointData>();
		for (int i = 0; i < listPointData.size(); i++) {
			PointData data = listPointData.get(i);
			String strDeptName = data.getDeptName().toLowerCase(Locale.CHINA);
			if (strDeptName.contains(strFilter.toLowerCase(Locale.CHINA))) {
				arrayList.add(data);
			}// end -- if
		}// end -- for
		return arrayList;
	}

}
