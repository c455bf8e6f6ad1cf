/*
 * Instrumentation tests that each build an OutboundCarrierDao on the test context and drive one
 * operation: saving a sample carrier, printing the address of every stored carrier, and calling
 * deleteData with 1. None of them asserts anything, so a test fails only if an exception is
 * thrown.
 */
package cn.mirero.test;

import android.test.AndroidTestCase;

import cn.mirero.terminal.OutboundCarrier;
import cn.mirero.terminal.OutboundCarrierDao;
import cn.mirero.utils.System_Out;

import java.util.List;

public class OutboundTest extends AndroidTestCase {

	public void testInsert()throws Exception{
		OutboundCarrierDao outboundCarrierDao = new OutboundCarrierDao(getContext());
		outboundCarrierDao.saveData("示例货运", "13000000000", "深圳");
	}
	
	public void testQuery() throws Exception{
		OutboundCarrierDao outboundCarrierDao = new OutboundCarrierDao(getContext());
		List<OutboundCarrier> queryDatas = outboundCarrierDao.queryDatas();
		// An empty result prints nothing and still passes.
		for(int i =  0; i<queryDatas.size();i++){
			System_Out.systemOut(queryDatas.get(i).getAddress());
		}
	}
	
	public void testDelete() throws Exception{
		OutboundCarrierDao outboundCarrierDao = new OutboundCarrierDao(getContext());
		outboundCarrierDao.deleteData(1);
	}
}
