/*
 * Runs the waybill query screen, opened from the login screen's header button, against the stub
 * server and reads what its result list shows. search types a number, taps search and waits for a
 * new toast as the sign that a reply has arrived. It then flattens every adapter row into one
 * string through text, which walks views depth first and joins each TextView's text with '|'. The
 * tests compare these strings with the expected trace and goods lines, also after the stored trace
 * or the server's reply has been changed.
 */
package cn.mirero.transport_order_query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.StubServerTest;
import cn.mirero.model.TerminalTaskModel;

import com.android.yizitont.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

public class TransportOrderQueryActivityTest extends StubServerTest {

	/** Types a waybill number, taps 搜索 and, once the reply is in, returns the text of the list's rows. */
	private static String search(TransportOrderQueryActivity query, String number) throws Exception {
		// The search box is a group whose first child is the input and whose second is the search
		// button.
		ViewGroup search = query.findViewById(R.id.exception_search_ev);
		((EditText) search.getChildAt(0)).setText(number);
		// The toast count before the tap is the baseline; the wait below ends once a newer toast
		// has been shown.
		int toasts = ShadowToast.shownToastCount();
		search.getChildAt(1).performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		ListView list = query.findViewById(R.id.listview);
		StringBuilder text = new StringBuilder();
		// Each row is built with getView and no recycled view; with no adapter set yet the result
		// is an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			text(list.getAdapter().getView(i, null, list), text);
		}
		return text.toString();
	}

	private static void text(View view, StringBuilder into) {
		// A TextView is read even when hidden, while a group that is not VISIBLE is skipped with
		// all its children, so hidden sections add no text.
		if (view instanceof TextView) {
			into.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	@Test
	public void waybillQueryFromTheLoginScreenShowsGoodsAndTrace() throws Exception {
		TransportOrderQueryActivity query = Robolectric.buildActivity(TransportOrderQueryActivity.class,
				tap(startLogin(), R.id.base_header_right_btn)).setup().get();
		String rows = search(query, "WB20001");
		// Trace lines come as date|time|remark, oldest first, before the goods block.
		assertTrue(rows, rows.contains("跟踪信息|2026-12-08|14:00:00|广州分部已开单|2026-12-11|16:00:00|武汉分部已点到入库|货物信息|"
				+ "目的站：武汉|货名：热水器|货物状态：完好|回单状态：签字回单1份，未签收|代收货款：0元|终端网点：武汉分部|"
				+ "取货电话：027-82345678|取货地址：武汉市江岸区解放大道200号|共2件，重量30公斤，体积0.3立方|"));

		search(query, "WB99999");
		assertEquals("运单不存在：WB99999", ShadowToast.getTextOfLatestToast());

		// 武汉分部 signs the waybill (terminal signing), and the query shows the new trace line last
		new TerminalTaskModel(query).terminalSignEntry("1002", "赵六", "吴先生", "身份证", "420100199001011234", "", 1, "WB20001");
		// The signing request runs asynchronously, so the search waits until the store records
		// SIGNED.
		await(() -> "SIGNED".equals(server.store.waybill("WB20001").getString("status")));
		assertTrue(search(query, "WB20001").contains("|武汉分部已签收，签收人：吴先生|货物信息|"));
	}

	@Test
	public void aTraceLineWithoutItsTimeStillShows() throws Exception {
		for (Store.Trace t : server.store.traces) {
			if (t.waybillid.equals("WB20001")) {
				// Only the first trace of WB20001 loses its time, which the expected row shows as
				// an empty date and time pair before 广州分部已开单.
				t.tracetime = "";
				break;
			}
		}
		TransportOrderQueryActivity query = Robolectric.buildActivity(TransportOrderQueryActivity.class,
				tap(startLogin(), R.id.base_header_right_btn)).setup().get();
		String rows = search(query, "WB20001");
		assertTrue(rows, rows.contains("跟踪信息|||广州分部已开单|2026-12-11|16:00:00|武汉分部已点到入库|"));

		// a reply without the trace list (no tracking records) still shows the goods
		StubServer.Handler waybill = server.handler("order/wayBillSearch");
		// The normal handler is kept so the rerouted path can wrap its reply and drop just list2
		// from dataList.
		server.route("order/wayBillSearch", p -> {
			JSONObject reply = waybill.handle(p);
			reply.getJSONObject("dataList").remove("list2");
			return reply;
		});
		rows = search(query, "WB20001");
		assertTrue(rows, rows.contains("跟踪信息|货物信息|目的站：武汉|"));
	}
}
