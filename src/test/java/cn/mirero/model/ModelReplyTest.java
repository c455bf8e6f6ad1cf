/*
 * Checks that model requests reach their response listener with a reply object, both when the
 * request cannot connect and when the server answers success without any data fields. noServer
 * points the shared base URL at a closed port before a test's requests. reply registers a
 * listener, sends one request and spins the main looper until the listener runs, and fails adds
 * that the reply's state is not success. The last test instead routes five stub paths to a bare
 * success reply and checks that the models' result fields stay empty.
 */
package cn.mirero.model;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import cn.mirero.StubServerTest;
import cn.mirero.utils.ApiInterface;

import com.BeeFramework.model.BaseModel;

import java.net.ServerSocket;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Every model request tells its listeners when the request fails or the reply carries nothing to read. */
public class ModelReplyTest extends StubServerTest {

	/**
	 * A plain activity used as each model's context; a new one is built before every test.
	 */
	private Activity screen;

	@Before
	public void screen() {
		screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** Points the app at a loopback port that nothing listens on, so every request fails. */
	private static void noServer() throws Exception {
		// Binding to port 0 takes a free port from the system; the socket closes at the end of the
		// try, so that port has no listener and connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			// BASEURL is a static field, so every model request sent after this goes to the closed
			// port.
			ApiInterface.BASEURL = "http://127.0.0.1:" + socket.getLocalPort() + "/app/";
		}
	}

	/** Sends the model's request and returns the reply its listener hears, failing if none comes within 3 s. */
	private static <M extends BaseModel> JSONObject reply(M model, Consumer<M> request) throws Exception {
		// One-element arrays let the lambda, which may only capture effectively final locals,
		// record that it ran and what it received.
		final boolean[] heard = new boolean[1];
		final JSONObject[] reply = new JSONObject[1];
		// The listener is added before the request is sent, so a fast reply cannot arrive unheard.
		model.addResponseListener((url, jo, status) -> {
			heard[0] = true;
			reply[0] = jo;
		});
		request.accept(model);
		// Polls every 10 ms for up to 3000 ms; each pass idles the main looper so callbacks posted
		// there run, and the assert fails the test once the deadline passes without the listener
		// having run.
		for (long end = System.currentTimeMillis() + 3000; !heard[0]; Thread.sleep(10)) {
			assertTrue("the listener never heard of the reply", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
		// Being heard is not enough: a null reply object also fails the test.
		assertNotNull("the listener got no reply object", reply[0]);
		return reply[0];
	}

	/** The request fails, and its listener hears a reply that is not "success". */
	private static <M extends BaseModel> void fails(M model, Consumer<M> request) throws Exception {
		// optString gives a default when state is absent, so a reply with no state at all also
		// passes this check.
		assertNotEquals("success", reply(model, request).optString("state"));
	}

	@Test
	public void everyRequestOfTheStaffJobsReportsAFailedRequest() throws Exception {
		// Every request below goes to the closed port, so each one fails at connection.
		noServer();
		// Each call builds a fresh model, so a listener added for one request never hears another
		// request's reply.
		fails(new UserModel(screen), m -> m.getAppUserList("gz01", ""));
		fails(new UserModel(screen), m -> m.userLogin("张三", "123456", "gz01", ""));
		fails(new UserModel(screen), m -> m.getPushMessage("1001", "张三", "", false));
		fails(new UserModel(screen), m -> m.searchFtpAddress());
		fails(new BusinessDailyModel(screen), m -> m.getBusinessDailyList("1001", "2026-12-10"));
		fails(new FormsModel(screen), m -> m.getFormsList("1001", "张三", 1, 30));
		fails(new FormsModel(screen), m -> m.getAmountReport("1002", "王师傅", "2026-12"));
		fails(new ProhibitedGoodsModel(screen), m -> m.getForbiddenStatementList());
		fails(new SettingModel(screen), m -> m.getSettingWeb("1001"));
		fails(new SettingModel(screen), m -> m.setSettingWeb("1001", "声明"));
		fails(new LinePriceModel(screen), m -> m.getLinePriceSearch("广东省", "1001", "", false));
		fails(new LinePriceModel(screen), m -> m.getLinePriceInfo("1", "1", "1"));
		fails(new TransportOrderQueryModel(screen), m -> m.getTransportOrderList("WB20001"));
		fails(new TaskOrderModel(screen), m -> m.orderSearch("1001", "1", false));
		fails(new TaskOrderModel(screen), m -> m.orderAcceptance("1001", "DD1", "张三"));
		fails(new TaskOrderModel(screen), m -> m.sendOrderError("1001", "DD1", "张三"));
		fails(new TaskOrderModel(screen), m -> m.cancleOrder("1001", "DD1", "张三", "客户取消"));
		fails(new TaskOrderModel(screen), m -> m.orderConfirm("1001", "DD1", "张三"));
		fails(new TaskOrderModel(screen), m -> m.orderFinsh("1001", "DD1", "张三", "WB1", ""));
		fails(new TaskOrderModel(screen), m -> m.getCancleOrderReason("1001", "张三", false));
	}

	@Test
	public void everyRequestOfTheGoodsAndExceptionJobsReportsAFailedRequest() throws Exception {
		// The same closed-port setup, here for the goods, handover, pick stock and exception
		// models.
		noServer();
		fails(new CheckGoodsModel(screen), m -> m.getAllArriveOrderList("1002"));
		fails(new CheckGoodsModel(screen), m -> m.getHandOverInfo("JJ1"));
		fails(new CheckGoodsModel(screen), m -> m.allSignedOrderList("1002"));
		fails(new CheckGoodsModel(screen), m -> m.cancleSignedOrder("1002", "JJ1", "赵六"));
		fails(new CheckGoodsModel(screen), m -> m.signOrder("1002", "JJ1", "赵六", 1));
		fails(new PickStockModel(screen), m -> m.getPickStockList("1001"));
		fails(new PickStockModel(screen), m -> m.getSendCarRecord("1001"));
		fails(new PickStockModel(screen), m -> m.getHandOverInfo("JJ1"));
		fails(new PickStockModel(screen), m -> m.sendCarConfim("1001", "张三", "武汉分部", "粤A12345", "王强", "13700000001", "W1", "D1", "WB1"));
		fails(new PickStockModel(screen), m -> m.cancleSendCar("1001", "JJ1", "张三"));
		fails(new PickStockModel(screen), m -> m.getPointData("1001"));
		fails(new PickStockModel(screen), m -> m.getCarNo("1001", "张三"));
		fails(new PickStockModel(screen), m -> m.autoInputDriverInfo("1001", "张三", "粤A12345"));
		fails(new ExceptionModel(screen), m -> m.addAbnormalEntry("1001", "张三", "WB1", "破损", "武汉分部", "1", "外箱破损", ""));
		fails(new ExceptionModel(screen), m -> m.getALlAbnormal("1001", false));
		fails(new ExceptionModel(screen), m -> m.getAllAbnormalNeedHandle("1001", false));
		fails(new ExceptionModel(screen), m -> m.addAbnormalHandlePropose("1001", "张三", "WB1", "赔付"));
		fails(new ExceptionModel(screen), m -> m.abnormalResultEntry("1001", "张三", "WB1", "已赔付", ""));
		fails(new ExceptionModel(screen), m -> m.getAllDept("1001", false));
		fails(new ExceptionModel(screen), m -> m.getAbnomalType("1001", "张三", false));
	}

	@Test
	public void everyRequestOfTheTerminalAndInstallerJobsReportsAFailedRequest() throws Exception {
		// The same closed-port setup, for the terminal and installer models.
		noServer();
		fails(new TerminalTaskModel(screen), m -> m.getAllTaskInSearch("1002", "", "赵六", false));
		fails(new TerminalTaskModel(screen), m -> m.getTerminalSupplierList("1002", "赵六", false));
		fails(new TerminalTaskModel(screen), m -> m.addOutGoingEntrty("1002", "赵六", "顺达", "WF1", "027", "武汉", "10", "5", "0", "", "WB1"));
		fails(new TerminalTaskModel(screen), m -> m.terminalSignEntry("1002", "赵六", "吴先生", "身份证", "420100", "", 1, "WB1"));
		fails(new TerminalTaskModel(screen), m -> m.orderSign("1002", "WB1", "吴先生", "身份证", "420100", 1, "", "王师傅"));
		fails(new ThirdModel(screen), m -> m.getAllThirdListTask("1002", "王师傅", false));
		fails(new ThirdModel(screen), m -> m.getAllThirdListDoneTask("1002", "王师傅", 1, false));
		fails(new ThirdModel(screen), m -> m.cancelTask("1002", "王师傅", "WB1", "客户取消", false));
		fails(new ThirdModel(screen), m -> m.confirmTask("1002", "王师傅", "WB1", false));
		fails(new ThirdModel(screen), m -> m.prepareInallTask("1002", "王师傅", "WB1", "2026-12-20 09:30:00", false));
		fails(new ThirdModel(screen), m -> m.refuseSign("1002", "王师傅", "WB1", "货物破损", "30", false));
		fails(new ThirdModel(screen), m -> m.getCancelTaskType(false));
		fails(new ThirdModel(screen), m -> m.getRefuseSignType(false));
		fails(new ThirdModel(screen), m -> m.repairSign("1002", "WB1", "王师傅", "50", false));
	}

	@Test
	public void aReplyWithoutItsDataStillReachesTheListeners() throws Exception {
		// Each of these paths answers state success and nothing else, so the models must cope with
		// their data keys being absent.
		for (String path : new String[] {"forbidden/getForbiddenStatement", "manageReport/getManageReport",
				"order/getAllArriveOrder", "order/getHandOverInfo", "order/allSignedOrder"}) {
			server.route(path, p -> new JSONObject().put("state", "success"));
		}
		ProhibitedGoodsModel statement = new ProhibitedGoodsModel(screen);
		// The statement text stays empty when the reply carries no statement.
		reply(statement, m -> m.getForbiddenStatementList());
		assertTrue(statement.strForbiddenStatement.isEmpty());
		reply(new SettingModel(screen), m -> m.getSettingWeb("1001"));
		BusinessDailyModel daily = new BusinessDailyModel(screen);
		reply(daily, m -> m.getBusinessDailyList("1001", "2026-12-10"));
		// The daily list stays empty instead of failing on the missing rows.
		assertTrue(daily.listBusinessDaily.isEmpty());
		// The remaining calls check only delivery; reply itself already asserts that the reply
		// object is not null.
		reply(new CheckGoodsModel(screen), m -> m.getAllArriveOrderList("1002"));
		reply(new CheckGoodsModel(screen), m -> m.getHandOverInfo("JJ1"));
		reply(new CheckGoodsModel(screen), m -> m.allSignedOrderList("1002"));
		reply(new PickStockModel(screen), m -> m.getHandOverInfo("JJ1"));
	}
}
