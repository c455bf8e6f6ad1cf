/*
 * Checks the phone's carrier store. Three saves, one name used twice, come back newest first.
 * Deleting by name removes both rows with that name and returns 2. Deleting by id returns 1, then
 * 0 for the same id, after which the store is empty.
 */
package cn.mirero.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutboundCarrierDaoTest {

	@Test
	public void keepsCarriersNewestFirstAndDeletesByNameOrId() {
		OutboundCarrierDao dao = new OutboundCarrierDao(RuntimeEnvironment.getApplication());
		dao.saveData("老王's货运", "13700000001", "汉口");
		dao.saveData("江城快运", "027-86661234", "东西湖");
		dao.saveData("老王's货运", "13700000003", "武昌");
		List<OutboundCarrier> kept = dao.queryDatas();
		assertEquals(3, kept.size());
		assertEquals("13700000003", kept.get(0).getPhone());
		assertEquals("武昌", kept.get(0).getAddress());
		assertEquals(2, dao.deleteData("老王's货运"));
		assertEquals(1, dao.deleteData(kept.get(1).getId()));
		assertEquals(0, dao.deleteData(kept.get(1).getId()));
		assertTrue(dao.queryDatas().isEmpty());
	}
}
