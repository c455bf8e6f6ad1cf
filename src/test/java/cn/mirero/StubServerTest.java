package cn.mirero;

import static org.junit.Assert.assertTrue;

import cn.mirero.utils.ApiInterface;
import cn.mirero.utils.PreferencesUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Starts the stub backend on loopback and points the app at it, as the BASEURL setting does. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, 0);
		ApiInterface.BASEURL = server.baseUrl();
		PreferencesUtil.saveStr(RuntimeEnvironment.getApplication(), "BASEURL", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
