/*
 * Base for fragments that build their screen in three steps once the host activity is created,
 * each step receiving the fragment's root view.
 */
package cn.mirero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Fragment 基类：视图创建后依次调用 setupView、initValue、setListener
 */
public abstract class BaseFragment extends Fragment {

	public abstract void setupView(View view);

	public abstract void initValue(View view);

	public abstract void setListener(View view);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is the view returned by onCreateView; if that returned none, it is null and is
		// passed on as is.
		View view = getView();
		setupView(view);
		initValue(view);
		setListener(view);
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
