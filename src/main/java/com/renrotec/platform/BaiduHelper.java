/*
 * Adapts the Baidu game SDK to the PlatformHelper hooks: init, login, logout, lifecycle
 * forwarding, exit and payment all call BDGameSDK. The SDK's asynchronous callbacks write their
 * results into integer state fields, and the getters return those fields. Callers poll
 * imp_GetInitState, imp_GetLoginState and imp_GetPurchaseState rather than receiving events, so
 * each action first sets a pending value that a callback later replaces. Pause and resume are
 * forwarded only after init succeeds. The account id and token captured at login feed both the
 * user and session getters and the payment order.
 */
package com.renrotec.platform;

import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduHelper extends PlatformHelper{
	protected BaiduHelper() {
		super("Baidu");
	}
	static BaiduHelper instance = new BaiduHelper();
	static final String kVersion = "1.0";
	static final String kGameName = "连击无双";
	static final String kGameID = "915";
	static final String kPid = "10299";
	
	/**
	 * Passed to BDGameSDKSetting together with kAppKey when initialisation runs.
	 */
	private static final Integer kAppId = 0;	/// Application ID
	private static final String kAppKey = "YOUR_BAIDU_APP_KEY";	/// Application Key
	
	///初始化状态（1:已初始化，0:未初始化）
	private int init_state_ = 0;
	
	///登录状态（1:已登录，0:未登录）
	private int login_state_ = 0;
	///购买状态（2:购买中，1:购买成功，0:未购买，-1:购买失败）
	private int purchase_state_ = 0;
	
	///合作商标识符
	private String pid_ = "";
	
	///用户登录账号id
	private String account_id_ = "";
	///用户会话id
	private String token_ = "";
	
	///订单信息
	private String receipt_ = "";
	
	/**
	 * Always reports login as available, so the shared layer may call imp_Login.
	 */
	@Override
	protected boolean imp_EnableLogin() {
		return true;
	}
	@Override
	protected void imp_InitSDK(boolean is_release) {
		// Skips the call only once init has succeeded (1), so a pending (2) or failed (-1) state
		// lets a repeated call start initialisation again.
		if (init_state_ != 1) {
			printLog("imp_InitSDK");
			// Pending value: polling sees neither 0 nor 1 until the SDK callback answers.
			init_state_ = 2; //正在初始化
			
			// Setup is posted to the UI thread, so this method returns before initialisation even
			// starts and the outcome arrives only through the callback.
			SiriusActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Application-level call must come before BDGameSDK.init below.
					BDGameSDK.initApplication(SiriusActivity.instance.getApplication());
					
					
			        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();

			        mBDGameSDKSetting.setAppID(kAppId);
			        mBDGameSDKSetting.setAppKey(kAppKey);
			        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
			        mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
			        BDGameSDK.init(SiriusActivity.instance, mBDGameSDKSetting ,new IResponse<Void>() {
						@Override
						public void onResponse(int resultCode, String resultDesc, Void extraData) {
							// Only code 0 counts as success; any other code leaves init_state_ at
							// -1.
							switch (resultCode) {
							case 0: // 初始化成功
								init_state_ = 1;
								printLog("Init Success");
								
								// The announcement is requested only after a successful init.
								BDGameSDK.getAnnouncementInfo(SiriusActivity.instance);
								break;
							default:
								init_state_ = -1;
								printLog("Init Fail");
								break;
							}
						}
			        });
					// Both listeners are registered as soon as init is requested, without waiting
					// for its result.
					setSuspendWindowChangeAccountListener();
					setSessionInvalidListener();
				}
			});
		}
	}
	
	/**
	 * 浮动框切换账号监听
	 */
	private void setSuspendWindowChangeAccountListener() {

		// Fires when the player switches account from the floating window. On code 0 it refreshes
		// the id and token and sets need_login_flag so the shared layer re-enters login.
		// login_state_ is left unchanged, and the fail (-21) and cancel (-20) codes only log.
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				switch (resultCode) {
				case 0: // 登录成功
					printLog("WindowChangeAccountListener:ResultCode.LOGIN_SUCCESS");
					
					// 取出登录信息
					account_id_ = BDGameSDK.getLoginUid();
					token_ = BDGameSDK.getLoginAccessToken();
					
			        PlatformHelper.need_login_flag = true;
					break;
				case -21: // 登录失败
					printLog("WindowChangeAccountListener:ResultCode.LOGIN_FAIL");
					break;
				case -20: // 取消登录
					printLog("WindowChangeAccountListener:ResultCode.LOGIN_CANCEL");
					break;
				}
			}
		});
	}
	   /**
     * session过期监听
     */
    private void setSessionInvalidListener() {
        // On code 0 it clears the id, token and login state, then logs out of the SDK. Any other
        // code is ignored.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                switch (resultCode) {
                    case 0: // session过期
                    	printLog("setSessionInvalidListener:ResultCode.SESSION_INVALID");
                    	
        				imp_InitStoreSDK(false);
        				
        				account_id_ = "";
        				token_ = "";
        				login_state_ = 0;
        				
        				BDGameSDK.logout();
                    	break;
                }

            }
        });
    }
	@Override
	protected void imp_InitStoreSDK(boolean is_release) {
	}
		/// 登录
	@Override
	protected void imp_Login(boolean is_release) {
		printLog("imp_Login");
		
		// Stays 2 until the callback sets 1 on success, 0 on cancel (-20) or -1 for any other
		// code.
		login_state_ = 2; //正在登录
		
		_Login();
	}
	private void _Login() {
		BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.d("login", "this resultCode is " + resultCode);
				switch (resultCode) {
				case 0: // 登录成功
					// On success the id and token are read back from the SDK, and the floating
					// view is shown only in this branch.
					account_id_ = BDGameSDK.getLoginUid();
					token_ = BDGameSDK.getLoginAccessToken();
					login_state_ = 1;
					printLog("Login Success");
					
					 // 登录成功后，显示悬浮窗
					 BDGameSDK.showFloatView(SiriusActivity.instance);
					break;
				case -20: // 取消登录
					login_state_ = 0;
					printLog("Login Cancel");
					break;
				default:
					login_state_ = -1;
					printLog("Login Fail");
					break;
				}
			}
		});
	}
	/// 登出
	@Override
	protected void imp_Logout() {
        // The shared need_login_flag is raised before the SDK logout. account_id_ and token_ are
        // not cleared here, so imp_GetUserId and imp_GetSessionId keep returning the previous
        // values.
        login_state_ = 0;
        PlatformHelper.need_login_flag = true;
        
        BDGameSDK.logout();
	}
	@Override
	protected void imp_Destroy() {
		
		// 关闭悬浮窗 
		BDGameSDK.closeFloatView(SiriusActivity.instance);
	}
	@Override
	protected void imp_Pause() {
		// Forwarded only after a successful init, so the SDK is not touched while init is pending
		// or after it has failed.
		if(init_state_ == 1)
		{
			BDGameSDK.onPause(SiriusActivity.instance);
		}
	}
	@Override
	protected void imp_Resume() {
		if(init_state_ == 1)
		{
			BDGameSDK.onResume(SiriusActivity.instance);
		}
	}
	@Override
	protected void imp_Stop() {
		
	}
	@Override
	protected boolean imp_Quit() {
		// Returns true at once. The actual exit happens later, when the SDK's exit flow calls
		// onGameExit, which finishes the activity and ends the process with System.exit(0).
		SiriusActivity.instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	BDGameSDK.gameExit(SiriusActivity.instance, new OnGameExitListener() {
		    		@Override
					public void onGameExit() {
						SiriusActivity.instance.finish();
						System.exit(0);
					}
		    	});
		    }
		});
		return true;
	}
	@Override
	protected void imp_EnterUserCenter() {
	}
	
		/// 状态
	@Override
	protected int imp_GetLoginState() {
		return login_state_;
	}
	@Override
	protected int imp_GetInitState() {
		return init_state_;
	}
	@Override
	protected int imp_GetInitStoreState() {
		return purchase_state_;
	}
	
		/// 用户ID
	@Override
	protected void imp_SetUserId(String value) {
		
	}
	@Override
	protected String imp_GetUserId() {
		return account_id_;
	}
	
		/// 会话ID
	@Override
	protected String imp_GetSessionId() {
		return token_;
	}
	
		/// 调试模式
	@Override
	protected boolean imp_GetDebugMode() {
		// Reports false whatever BuildConfig.DEBUG says.
		return false;
	}
	
	/// 商店SDK
	@Override
	protected boolean imp_EnablePayment() {
		return true;
	}
	
	/// 付款
	@Override
	protected void imp_Purchase(String name) {
		// name must be a JSON object with integer "id", string "product" and integer "price".
		// Malformed JSON or a missing key jumps to the catch block, which sets -1.
		purchase_state_ = 2;
		try {
			JSONObject jObject = new JSONObject(name);
			int id = jObject.getInt("id");
			String product = jObject.getString("product");
			int price = jObject.getInt("price");
			
		//组装订单
		//订单号：合作商id-用户id-服id-商品id-时间戳
		String pid = PlatformHelper.GetExtraData("pid");
		String usrid = PlatformHelper.GetExtraData("usrid");

		// Example: pid "10299", usrid "u1", server 3, id 7 and a clock of 1700000000123 ms give
		// "10299-u1-3-7-1700000000". The time part is in whole seconds.
		String orderSerial = pid + "-" + usrid+ "-" + server_id + "-" + id + "-" + System.currentTimeMillis()/1000;
			
			printLog("Purchase ID: " + id);
			printLog("Purchase Name: " + name);
			printLog("Purchase Price: " + price);
			printLog("Purchase Order: " + orderSerial);
			
			// Extra info has the form account-product-price, for example "abc-Gems-6".
			String extinfo = this.account_id_ + "-"
							+ product + "-"
							+ price;
			

			PayOrderInfo payOrderInfo = new PayOrderInfo();
			//请务必保证此订单号的唯一性  【必填】
			payOrderInfo.setCooperatorOrderSerial(orderSerial);
			payOrderInfo.setProductName(product); //  【必填】
			// price is in whole units and is converted to cents, so a price of 6 becomes 600.
			payOrderInfo.setTotalPriceCent(price*100); // 总价，以分为单位 【必填】
			
			//--------根据需要选择添加(非必填参数)----------------------------
			payOrderInfo.setExtInfo(extinfo); // 【选填】 自定义数据
			payOrderInfo.setCpUid(account_id_); // 【选填】游戏厂商自定义字段

			purchase_state_ = 2; //正在购买
			
			BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {
				@Override
				public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
					// A waiting (-32) result or any unlisted code leaves the state at 2.
					switch (resultCode) {
					case 0: // 支付成功
						purchase_state_ = 1;
						printLog("Pay Success");
						break;
					case -30: // 取消支付
						purchase_state_ = 0;
						printLog("Pay Cancel");
						break;
					case -31: // 支付失败
						purchase_state_ = -1;
						printLog("Pay Failure");
						break;
					case -32: // 支付等待中
						printLog("Pay Waiting");
						break;
					}
				}
			});
			// The serial is stored right after pay is requested and before any result, so the
			// receipt is returned even for cancelled or failed payments.
			receipt_ = orderSerial;
		} catch (JSONException e) {
			purchase_state_ = -1;
			printLog("Pay Failure");
			e.printStackTrace();
		}
	}

	@Override
	protected String imp_GetPurchaseReceipt() {
		return receipt_;
	}
	
	@Override
	protected int imp_GetPurchaseState() {
		return purchase_state_;
	}
	
	
	@Override
	protected void imp_GameEntry() {	
	}
	
	//// 杂项方法
	
	@Override
	protected void imp_UpdateInfo(String openudid) {
	}
	@Override
	protected void imp_ClearPurchaseState() {
		// Resets to 0 so the next poll does not see the previous purchase's result.
		purchase_state_ = 0;
	}
	
    /**
     * Every message in this class uses the "Baidu" tag.
     */
    private static void printLog(String logStr) {
		Log.d("Baidu", logStr);
	}
}
