/*
 * Checks the BaiduHelper platform layer through PlatformHelper's static calls, against a BDGameSDK
 * that logs each call under the tag BDGameSDK. Each test begins with a set-up SiriusActivity and a
 * new BaiduHelper, then asserts the helper's states, ids and flags and the order of SDK calls that
 * sdkCalls reads back. Work the helper posts to the main looper only happens on idle, and
 * fromGameThread makes a call from a separate thread, the way the game calls in.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	ActivityController<SiriusActivity> controller;

	@Before
	public void launch() {
		// setup runs onCreate through onResume, which fills the helper slot; the next line then
		// replaces that helper with a fresh one.
		controller = Robolectric.buildActivity(SiriusActivity.class).setup();
		// The helper's state lives as long as the process: a new one stands for a fresh start.
		PlatformHelper.helper = new BaiduHelper();
	}

	/** The game calls the platform layer from its own thread, as here. */
	static void fromGameThread(Runnable call) throws InterruptedException {
		// join makes the call return before the test continues, while anything it posted still
		// waits on the main looper until idle.
		Thread t = new Thread(call);
		t.start();
		t.join();
	}

	static void idle() {
		// Runs every task queued on the main looper, which is when posted SDK work takes place.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> sdkCalls() {
		List<String> calls = new ArrayList<String>();
		// ShadowLog holds every log line since the test began, so counts cover all calls made so
		// far.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BDGameSDK")) {
			calls.add(item.msg);
		}
		return calls;
	}

	static void initAndLogin() {
		// Both calls run on the test thread with no idle; the login test still expects state 1
		// straight after.
		PlatformHelper.InitSDK(true);
		PlatformHelper.Login(true);
	}

	@Test
	public void initSdkIsPendingThenSucceedsOnce() throws Exception {
		// Cleared so the check below shows that this init registered both listeners.
		BDGameSDK.changeAccountListener = null;
		BDGameSDK.sessionInvalidListener = null;
		fromGameThread(() -> PlatformHelper.InitSDK(true));
		// 2 shows the init is still queued after the game thread has returned.
		assertEquals(2, PlatformHelper.GetInitState());
		idle();
		// After idle the SDK's init answer of 0 has arrived, and the state reads 1.
		assertEquals(1, PlatformHelper.GetInitState());
		assertTrue(sdkCalls().contains("getAnnouncementInfo"));
		assertTrue(BDGameSDK.changeAccountListener != null && BDGameSDK.sessionInvalidListener != null);

		fromGameThread(() -> PlatformHelper.InitSDK(true));
		idle();
		// A second InitSDK after success must not call the SDK's init again, so exactly one init
		// line is logged.
		assertEquals(1, sdkCalls().stream().filter("init"::equals).count());
	}

	@Test
	public void loginTakesTheSdkAccount() {
		// Raised beforehand so the test can see Login clear it.
		PlatformHelper.need_login_flag = true;
		initAndLogin();
		assertEquals(1, PlatformHelper.GetLoginState());
		// The helper takes the uid and token the SDK issued; each SDK login makes a new uid from a
		// counter and a random token.
		assertEquals(BDGameSDK.getLoginUid(), PlatformHelper.GetUserId());
		assertEquals(BDGameSDK.getLoginAccessToken(), PlatformHelper.GetSessionId());
		assertFalse(PlatformHelper.need_login_flag);
		assertTrue(sdkCalls().contains("showFloatView"));
	}

	@Test
	public void logoutSignsOutAndKeepsIds() {
		initAndLogin();
		String uid = PlatformHelper.GetUserId();
		PlatformHelper.Logout();
		assertEquals(0, PlatformHelper.GetLoginState());
		assertTrue(PlatformHelper.need_login_flag);
		assertNull(BDGameSDK.getLoginUid());
		// Logout signs the SDK out but leaves the helper's stored user id unchanged.
		assertEquals(uid, PlatformHelper.GetUserId());
	}

	@Test
	public void floatingWindowAccountSwitchTakesTheNewAccount() {
		initAndLogin();
		String uid = PlatformHelper.GetUserId();
		PlatformHelper.need_login_flag = false;
		// Signs a second account in directly through the SDK, giving it a new uid, before the
		// switch listener fires.
		BDGameSDK.login((code, desc, none) -> { });
		// Fires the listener the helper registered during init, as the SDK would after an account
		// switch in its floating window.
		BDGameSDK.changeAccountListener.onResponse(0, "login success", null);
		assertNotEquals(uid, PlatformHelper.GetUserId());
		assertEquals(BDGameSDK.getLoginUid(), PlatformHelper.GetUserId());
		assertEquals(BDGameSDK.getLoginAccessToken(), PlatformHelper.GetSessionId());
		assertTrue(PlatformHelper.need_login_flag);
	}

	@Test
	public void sessionExpiryClearsTheAccount() {
		initAndLogin();
		// On session expiry the helper keeps empty strings rather than null, and the SDK account
		// is signed out.
		BDGameSDK.sessionInvalidListener.onResponse(0, "session invalid", null);
		assertEquals("", PlatformHelper.GetUserId());
		assertEquals("", PlatformHelper.GetSessionId());
		assertEquals(0, PlatformHelper.GetLoginState());
		assertNull(BDGameSDK.getLoginUid());
	}

	@Test
	public void lifecycleReachesTheSdkOnlyAfterInit() {
		// Before init, neither pause nor resume may reach the SDK.
		controller.pause().resume();
		assertFalse(sdkCalls().contains("onPause") || sdkCalls().contains("onResume"));
		PlatformHelper.InitSDK(true);
		controller.pause().resume().pause().stop().destroy();
		// The second pause logs onPause, stop logs nothing, and destroy logs only closeFloatView.
		assertEquals(List.of("initApplication", "init", "getAnnouncementInfo", "onPause", "onResume",
				"onPause", "closeFloatView"), sdkCalls());
	}

	@Test
	public void quitReturnsAtOnceThenFinishesAndExits() throws Exception {
		boolean[] quit = new boolean[1];
		// The game-thread call answers true at once; the finish and exit are posted for later.
		fromGameThread(() -> quit[0] = PlatformHelper.Quit());
		assertTrue(quit[0]);
		int[] exit = {-1};
		SecurityManager none = System.getSecurityManager();
		// Turns System.exit into an exception that records the status; checkPermission is left
		// empty so that everything else, including installing this manager, stays allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}
			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// The posted exit work runs here, and the SecurityException it raises is the expected
			// outcome.
			idle();
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so later tests run without the exit trap.
			System.setSecurityManager(none);
		}
		assertEquals(0, exit[0]);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void purchaseBuildsTheOrderAndTakesTheSdkAnswer() {
		initAndLogin();
		PlatformHelper.SetExtraData("pid", "10299");
		PlatformHelper.SetExtraData("usrid", "u1");
		PlatformHelper.server_id = 3;
		String purchase = "{\"id\":7,\"product\":\"Gems\",\"price\":6}";
		PlatformHelper.Purchase(purchase);
		// The receipt joins pid 10299, usrid u1, server_id 3 and the order id 7 with dashes, then
		// the current time in seconds.
		assertEquals("10299-u1-3-7-" + System.currentTimeMillis() / 1000, PlatformHelper.GetPurchaseReceipt());
		String pay = sdkCalls().get(sdkCalls().size() - 1);
		// The logged order shows the product name, the price 6 as 600 cents, and extInfo built
		// from the user id, product and price.
		assertTrue(pay, pay.contains(" Gems 600 cents " + PlatformHelper.GetUserId() + "-Gems-6 "));
		assertTrue(pay, pay.endsWith(": unpaid"));
		// The SDK's unpaid answer of -31 leaves the purchase state at -1.
		assertEquals(-1, PlatformHelper.GetPurchaseState());

		PlatformHelper.ClearPurchaseState();
		assertEquals(0, PlatformHelper.GetPurchaseState());
		BDGameSDK.paid = true;
		try {
			PlatformHelper.Purchase(purchase);
		} finally {
			// Reset in finally so that a failure here cannot carry a paying SDK into other tests.
			BDGameSDK.paid = false;
		}
		assertEquals(1, PlatformHelper.GetPurchaseState());

		// A name that is not JSON also ends in state -1.
		PlatformHelper.Purchase("Gems");
		assertEquals(-1, PlatformHelper.GetPurchaseState());
	}

	@Test
	public void platformFlags() {
		assertTrue(PlatformHelper.EnableLogin());
		assertTrue(PlatformHelper.EnablePayment());
		assertFalse(PlatformHelper.GetDebugMode());
		PlatformHelper.Purchase("{}");
		// With InitStoreSDK never called, the store state reads -1.
		assertEquals(-1, PlatformHelper.GetInitStoreState());
	}
}
