/*
 * Drives the line-price screen opened from a home tile after logging in as gz01: the origin starts
 * as the user's province, and an empty destination is refused with a toast. It then queries a
 * destination, opens the detail screen for the first carrier and compares its text, picks another
 * origin from the popup list and queries again. text joins the text of a layout's direct TextView
 * children. query types the destination, taps the query button, waits for the list to hold exactly
 * the expected number of rows and returns row 0.
 */
package cn.mirero.linePrice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.StubServerTest;

import com.android.yizitont.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LinePriceActivityTest extends StubServerTest {

	/** The texts of the layout's TextView children, each followed by '|'. */
	private static String text(ViewGroup layout) {
		StringBuilder text = new StringBuilder();
		// Only direct children are read and nested groups add nothing: a layout holding TextViews
		// "A" and "B" and one ImageView gives "A|B|".
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof TextView) {
				text.append(((TextView) layout.getChildAt(i)).getText()).append('|');
			}
		}
		return text.toString();
	}

	/** Types the destination, taps 查询 and returns the first row of the carriers the server lists. */
	private static ViewGroup query(LinePriceActivity prices, String destination, int rows) throws Exception {
		((EditText) prices.findViewById(R.id.exception_type_et)).setText(destination);
		prices.findViewById(R.id.line_price_querybtn).performClick();
		ListView list = prices.findViewById(R.id.listview);
		// The wait is on the exact count the caller passes, so it does not end if the server lists
		// more or fewer rows than that.
		await(() -> list.getAdapter().getCount() == rows);
		// Row 0 is built fresh through getView, so its text can be read without the list being
		// laid out.
		return (ViewGroup) list.getAdapter().getView(0, null, list);
	}

	@Test
	public void linePricesFromTheUsersProvinceAndFromAPickedOne() throws Exception {
		LinePriceActivity prices = Robolectric.buildActivity(LinePriceActivity.class,
				tap(loginAs("gz01", "123456"), R.id.main_body_row31_ll)).setup().get();
		assertEquals("广东省", ((TextView) prices.findViewById(R.id.exception_yid_et)).getText().toString());
		prices.findViewById(R.id.line_price_querybtn).performClick();
		// This tap comes while the destination field is still empty.
		assertEquals("目的不能为空", ShadowToast.getTextOfLatestToast());

		assertEquals("广州分部专线|武汉市|", text(query(prices, "武汉", 2)));
		shadowOf((ListView) prices.findViewById(R.id.listview)).performItemClick(0);
		Intent detail = shadowOf(prices).getNextStartedActivity();
		QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, detail).setup().get();
		ViewGroup body = result.findViewById(R.id.query_result_ll);
		await(() -> body.getChildCount() > 0);
		// A TextView with empty text still adds its '|', which is why "最低一票：50元" is followed by
		// "||".
		assertEquals("时效：2天|运货费：30元|中转城市：长沙|终端网点：武汉分部|终端电话：027-82345678|终端地址：武汉市江岸区解放大道200号|"
				+ "重量价格|100公斤以下：1.2元/公斤|100公斤以上：0.9元/公斤|体积价格|1立方以下：260元/立方|1立方以上：220元/立方|"
				+ "最低一票：50元||备注：送货上门另计|", text(body));

		// another origin, picked from the province list
		prices.findViewById(R.id.exception_yid_et).performClick();
		// The picked position is checked only through the next query, whose single row shows a
		// different origin line than the first query did.
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(16);
		assertEquals("武汉分部专线|广州市|", text(query(prices, "广州", 1)));
	}
}
