package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlaria.quicksdk.SDKManager;
import com.norvetor.sdklm.FragmentWeb;
import com.norvetor.sdklm.pay.yeepay.config.PayConstants;
import com.norvetor.sdklm.utils.SdkConfig;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests: a fresh stand-in server on 127.0.0.1 per test, with every address of the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected PlatformServer server;

	@Before
	public void startServer() throws Exception {
		server = start();
		// SDKManager is a static singleton: each test starts from a fresh one, as a new process would
		Field manager = SDKManager.class.getDeclaredField("sManager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the stand-in and points the SDK, the ads host, the card gateway, the game server and the web portal at it. */
	public static PlatformServer start() throws Exception {
		PlatformServer server = PlatformServer.start();
		SdkConfig.debugMode = false;
		SdkConfig.sdkUrl = server.url();
		SdkConfig.testUrl = server.url();
		SdkConfig.advUrlPrimary = server.url() + "/ads";
		SdkConfig.advUrlSecondary = server.url() + "/ads2";
		PayConstants.cardPayUrl = server.url() + "/card/pay";
		SDKManager.ORDER_URL = server.url() + "/action/wamai/createOrder";
		FragmentWeb.baseUrl = server.url() + "/portal";
		return server;
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
