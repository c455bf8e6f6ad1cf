/*
 * Horizontal search bar built in code. It holds a one-line order-number field that fills the width
 * and a fixed blue search button whose click goes to the listener the host supplies.
 */
package cn.mirero.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

// 搜索框：输入框加搜索按钮，点击按钮时回调
public class MySearchView extends LinearLayout {

	private EditText searchEdit;
	private Button searchButton;

	public MySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		searchEdit = new EditText(context);
		searchEdit.setSingleLine(true);
		searchEdit.setHint("请输入单号");
		// Width 0 with weight 1 gives the field all the space the button leaves.
		addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		searchButton = new Button(context);
		searchButton.setText("搜索");
		searchButton.setTextColor(Color.WHITE);
		searchButton.setBackgroundColor(Color.parseColor("#2A7FD4"));
		addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void addSearchListener(OnClickListener listener) {
		// Holds one listener at a time; a later call replaces the earlier one.
		searchButton.setOnClickListener(listener);
	}

	public String getSearchValue() {
		// Leading and trailing spaces are removed, so blank input comes back as "".
		return searchEdit.getText().toString().trim();
	}

	public void setSearchValue(String value) {
		searchEdit.setText(value);
	}
}
