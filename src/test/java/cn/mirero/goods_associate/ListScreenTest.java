package cn.mirero.goods_associate;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.StubServerTest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Reads and taps the rows of the stock, dispatch and check-in lists as they are drawn. */
public abstract class ListScreenTest extends StubServerTest {

	/**
	 * Runs queued main-looper work after setup, so anything the screen posts on start has run
	 * before the test reads it.
	 */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The text of every row (headers included) the list draws, its text views joined. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A screen may not have set an adapter yet. Such a list yields no rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(text(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The first row that shows the text, or "". */
	protected static String row(ListView list, String text) {
		for (String row : rows(list)) {
			if (row.contains(text)) {
				return row;
			}
		}
		return "";
	}

	protected static boolean shows(ListView list, String text) {
		return !row(list, text).isEmpty();
	}

	/** Whether the pull header still shows, as until the reply stops the refresh. */
	protected static boolean refreshing(ListView list) {
		// Takes row 0 to be the pull header and its first child to be the refresh indicator.
		return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Taps the view of the first row that shows the text. */
	protected static void tapRow(ListView list, String text, int viewId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is drawn anew from the adapter, not taken from the list's children, so rows
			// scrolled out of view are found too.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(text)) {
				row.findViewById(viewId).performClick();
				// Runs what the click posts before the caller checks the result.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Lists every drawn row, so the failure shows what was there instead.
		fail("no row shows " + text + " in " + rows(list));
	}

	protected static String text(View view) {
		if (view instanceof TextView) {
			// The trailing space keeps neighbouring texts apart: "A" and "B" read "A B ", not
			// "AB".
			return ((TextView) view).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		// Views that are neither text nor group add nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return s.toString();
	}
}
