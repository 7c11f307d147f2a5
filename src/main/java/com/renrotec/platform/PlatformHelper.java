/*
 * The shared platform layer that the game calls. Each public static call forwards to the hook of
 * the helper in use, which SiriusActivity sets to BaiduHelper's static instance.
 * The game sets server_id and the extra data that helpers read when they build orders.
 */
package com.renrotec.platform;

import android.util.Log;

import java.util.HashMap;

/**
 * Every public static call below dereferences helper, so it must be assigned before the game calls
 * in; while it is still null each call throws NullPointerException.
 */
public abstract class PlatformHelper {
	/**
	 * Package-private, so SiriusActivity and the tests in this package assign it directly; one
	 * static slot means one active helper per process.
	 */
	static PlatformHelper helper = null;

	/**
	 * Login is the only place in this class that changes it, and only to clear it; PlatformTest
	 * expects Logout and a floating-window account switch to raise it again.
	 */
	public static boolean need_login_flag = false;
	/**
	 * The game writes it directly; the purchase test shows it as the third dash-separated part of
	 * the receipt, as in 10299-u1-3-7-<seconds>.
	 */
	public static int server_id = 0;
	/**
	 * One map for the whole process: a second SetExtraData with the same key replaces the value,
	 * and GetExtraData gives null for a key never set.
	 */
	private static final HashMap<String, String> extra_data = new HashMap<String, String>();

	/**
	 * Logs the given name under the tag Sirius each time a subclass instance is built.
	 */
	protected PlatformHelper(String name) {
		Log.i("Sirius", "PlatformHelper " + name);
	}

	public static void SetExtraData(String key, String value) {
		extra_data.put(key, value);
	}
	public static String GetExtraData(String key) {
		return extra_data.get(key);
	}

	/**
	 * Each imp_ hook backs the public static call of the same name; Login and Purchase are the
	 * only wrappers that add a check before forwarding.
	 */
	protected abstract boolean imp_EnableLogin();
	protected abstract void imp_InitSDK(boolean is_release);
	protected abstract void imp_InitStoreSDK(boolean is_release);
	protected abstract void imp_Login(boolean is_release);
	protected abstract void imp_Logout();
	protected abstract void imp_Destroy();
	protected abstract void imp_Pause();
	protected abstract void imp_Resume();
	protected abstract void imp_Stop();
	protected abstract boolean imp_Quit();
	protected abstract void imp_EnterUserCenter();
	protected abstract int imp_GetLoginState();
	protected abstract int imp_GetInitState();
	protected abstract int imp_GetInitStoreState();
	protected abstract void imp_SetUserId(String value);
	protected abstract String imp_GetUserId();
	protected abstract String imp_GetSessionId();
	protected abstract boolean imp_GetDebugMode();
	protected abstract boolean imp_EnablePayment();
	protected abstract void imp_Purchase(String name);
	protected abstract String imp_GetPurchaseReceipt();
	protected abstract int imp_GetPurchaseState();
	protected abstract void imp_GameEntry();
	protected abstract void imp_UpdateInfo(String openudid);
	protected abstract void imp_ClearPurchaseState();

	/**
	 * Asks the helper on every call and caches nothing, so assigning a different helper takes
	 * effect at once.
	 */
	public static boolean EnableLogin() {
		return helper.imp_EnableLogin();
	}
	public static void InitSDK(boolean is_release) {
		helper.imp_InitSDK(is_release);
	}
	public static void InitStoreSDK(boolean is_release) {
		helper.imp_InitStoreSDK(is_release);
	}
	/**
	 * Re-enters login, so a raised need_login_flag is cleared.
	 */
	public static void Login(boolean is_release) {
		// When the helper refuses login, need_login_flag stays as it was and imp_Login is never
		// reached.
		if (helper.imp_EnableLogin()) {
			// Cleared before the hook runs, so a flag raised by anything imp_Login triggers during
			// the call is kept; in the other order it would always end false.
			need_login_flag = false;
			helper.imp_Login(is_release);
		}
	}
	public static void Logout() {
		helper.imp_Logout();
	}
	public static void Destroy() {
		helper.imp_Destroy();
	}
	public static void Pause() {
		helper.imp_Pause();
	}
	public static void Resume() {
		helper.imp_Resume();
	}
	public static void Stop() {
		helper.imp_Stop();
	}
	/**
	 * PlatformTest expects true straight away, with the finish and process exit happening later on
	 * the main looper.
	 */
	public static boolean Quit() {
		return helper.imp_Quit();
	}
	public static void EnterUserCenter() {
		helper.imp_EnterUserCenter();
	}
	/**
	 * PlatformTest reads 1 after a successful login and 0 after logout or session expiry.
	 */
	public static int GetLoginState() {
		return helper.imp_GetLoginState();
	}
	/**
	 * PlatformTest reads 2 while the SDK start is still queued on the main looper, then 1 once it
	 * has run.
	 */
	public static int GetInitState() {
		return helper.imp_GetInitState();
	}
	public static int GetInitStoreState() {
		return helper.imp_GetInitStoreState();
	}
	public static void SetUserId(String value) {
		helper.imp_SetUserId(value);
	}
	public static String GetUserId() {
		return helper.imp_GetUserId();
	}
	public static String GetSessionId() {
		return helper.imp_GetSessionId();
	}
	public static boolean GetDebugMode() {
		return helper.imp_GetDebugMode();
	}
	public static boolean EnablePayment() {
		return helper.imp_EnablePayment();
	}
	public static void Purchase(String name) {
		// Checked on every purchase; when payment is off the call does nothing and the purchase
		// state keeps its previous value.
		if (helper.imp_EnablePayment()) {
			helper.imp_Purchase(name);
		}
	}
	public static String GetPurchaseReceipt() {
		return helper.imp_GetPurchaseReceipt();
	}
	/**
	 * PlatformTest reads -1 after an unpaid or unparsable order, 1 after a paid one and 0 after
	 * ClearPurchaseState.
	 */
	public static int GetPurchaseState() {
		return helper.imp_GetPurchaseState();
	}
	public static void GameEntry() {
		helper.imp_GameEntry();
	}
	public static void UpdateInfo(String openudid) {
		helper.imp_UpdateInfo(openudid);
	}
	public static void ClearPurchaseState() {
		helper.imp_ClearPurchaseState();
	}
}
