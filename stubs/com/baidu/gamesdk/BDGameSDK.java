/*
 * Stand-in for the Baidu game SDK (sign-in and billing service, not rebuilt here). init answers
 * 0; login signs in a new account with a uid and token made here; logout signs it out; pay always
 * answers unpaid (-31) unless code among the tests sets paid; gameExit acts as the exit dialog
 * confirmed. The change-account and session-invalid listeners are kept so that the SDK's side can
 * fire them. The float view, announcement, pause, resume and initApplication calls only log.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	public static IResponse<Void> changeAccountListener;
	public static IResponse<Void> sessionInvalidListener;
	public static boolean paid = false;

	private static int accounts = 0;
	private static String uid;
	private static String token;

	private static void log(String call) {
		Log.d("BDGameSDK", call);
	}

	public static void initApplication(Application application) {
		log("initApplication");
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		log("init");
		response.onResponse(0, "init success", null);
	}

	public static void getAnnouncementInfo(Activity activity) {
		log("getAnnouncementInfo");
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void login(IResponse<Void> response) {
		uid = String.valueOf(++accounts);
		token = UUID.randomUUID().toString();
		log("login " + uid);
		response.onResponse(0, "login success", null);
	}

	public static String getLoginUid() {
		return uid;
	}

	public static String getLoginAccessToken() {
		return token;
	}

	public static void logout() {
		log("logout " + uid);
		uid = null;
		token = null;
	}

	public static void showFloatView(Activity activity) {
		log("showFloatView");
	}

	public static void closeFloatView(Activity activity) {
		log("closeFloatView");
	}

	public static void onPause(Activity activity) {
		log("onPause");
	}

	public static void onResume(Activity activity) {
		log("onResume");
	}

	public static void gameExit(Activity activity, OnGameExitListener listener) {
		log("gameExit");
		listener.onGameExit();
	}

	public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		log("pay " + order + (paid ? ": paid" : ": unpaid"));
		if (paid) {
			response.onResponse(0, "pay success", order);
		} else {
			response.onResponse(-31, "pay failure", order);
		}
	}
}
