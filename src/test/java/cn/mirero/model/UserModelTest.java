/*
 * Checks the user model's login call against the stub server. login builds the model on a fresh
 * activity and registers a listener that keeps only the reply whose URL ends with the login flag.
 * It then starts the call and waits until that reply is set. The two tests read the state, type
 * and data fields of that JSON reply for a right and a wrong password.
 */
package cn.mirero.model;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import cn.mirero.StubServerTest;

import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserModelTest extends StubServerTest {

	private JSONObject reply;

	private JSONObject login(String user, String password) throws Exception {
		// Cleared first so the wait below cannot end on a reply left over from an earlier call.
		reply = null;
		UserModel model = new UserModel(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		model.addResponseListener(new BusinessResponse() {
			@Override
			public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
				// Any other response the model reports is ignored, so only the login reply ends
				// the wait.
				if (url.endsWith("?flag=userLogin")) {
					reply = jo;
				}
			}
		});
		model.userLogin(user, password, "gz01", "");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply != null;
			}
		});
		return reply;
	}

	@Test
	public void rightPasswordLogsInWithTheUsersType() throws Exception {
		JSONObject jo = login("张三", "123456");
		assertEquals("success", jo.getString("state"));
		assertEquals("普通用户", jo.getString("type"));
		assertEquals("广东省", jo.getJSONObject("dataList").getString("province"));
	}

	@Test
	public void wrongPasswordFailsWithTheServersMessage() throws Exception {
		JSONObject jo = login("张三", "wrong");
		assertEquals("fail", jo.getString("state"));
		assertEquals("密码错误", jo.getString("dataList"));
	}
}
