/*
 * Logs in as staff, opens the prohibited-goods screen from its home tile, and waits until its text
 * equals the statement held in the stub store's embgo field.
 */
package cn.mirero.activity;

import android.widget.TextView;

import cn.mirero.StubServerTest;

import com.android.yizitont.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProhibitedGoodsActivityTest extends StubServerTest {

	@Test
	public void tileShowsTheStatementTheServerKeeps() throws Exception {
		MainActivity main = loginAs("gz01", "123456");
		ProhibitedGoodsActivity screen = Robolectric
				.buildActivity(ProhibitedGoodsActivity.class, tap(main, R.id.main_body_row32_ll)).setup().get();
		final TextView statement = (TextView) screen.findViewById(R.id.prohibited_goods_tv);
		await(() -> statement.getText().toString().equals(server.store.embgo));
	}
}
