/*
 * Bridges the game's native side to GameSDK. It reads gameSetting.json from assets, starts GameSDK
 * on the UI thread, and forwards each login, logout, payment and store-check callback to the game
 * through MoleUtil.SendUnityEvent as a serialized MoleSDKData record carrying a result_code.
 * onCreate must run first: it stores the Activity and loads the config that later calls read from
 * platform. Login data flows from the listener into SubmitGameData, and m_roleData later supplies
 * role_id for store calls.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.gt.sdk.ipblack.IPTask;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.PaymentVersion;
import com.evvodor.game.sdk.SDKSettings;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.callback.OpenJudgeCallback;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.callback.ResultCallback;
import com.soldaren.sdk.MoleLog;
import com.soldaren.sdk.MoleSDKApi;
import com.soldaren.sdk.MoleSDKData;
import com.soldaren.sdk.MoleUtil;
import com.soldaren.sdk.analytics.FacebookAnalytics;

public class LormeBexSDKImpl extends MoleSDKApi
{
	/**
	 * Every info and error line gets the same fixed bracketed prefix, so this adapter's output can
	 * be filtered out of the shared MoleLog stream.
	 */
	static void printLog(String logMsg)
	{
		MoleLog.i("[GumpOff02en]"+logMsg);
	}
	static void printLogE(String logMsg)
	{
		MoleLog.e("[GumpOff02en]"+logMsg);
	}
	private String uid;
	private String sessionKey;
	private int accountType;
	public String accountTypeName;
	private static LormeBexSDKImpl _inst = null;
	private Activity appActivity;
	private String channelID;
	/**
	 * Static flag that links onLoginFailed to onLogout. It is set after a forced Logout so that
	 * the next onLogout callback starts a new Login instead of reporting NotifyLogout.
	 */
	private static boolean hasLogout;
	
	/**
	 * These values are compared with the pay_type field of the PayItem message: 1 and 2 go through
	 * GameSDK purchase, and 3 and 4 open the store page.
	 */
	private final int PAYTYPE_IAP = 1;
	private final int PAYTYPE_THIRDPAY = 2;
	private final int PAYTYPE_ACTIVITY = 3;
	private final int PAYTYPE_ACTIVITY2 = 4;
	private final String NotifyCustomEvent = "NotifyCustomEvent";
	
	/**
	 * Runs an IPTask in the background and reports the outcome to the game as a NotifyCheckReview
	 * event. The event reuses initData, so it also carries the app_id, channel_id and extra_params
	 * fields set before the call.
	 */
	private void SendReviewCheck()
	{
		Log.i("IPTask","try IPTask.ResultBack:");
		IPTask task = new IPTask(new IPTask.ResultBack()
        {
            @Override
            public void onReslt(boolean result)
            {
            	Log.i("IPTask","IPTask.ResultBack:" + result);
				if(result)
					initData.SetData("result_code",String.valueOf(100));
				else
					initData.SetData("result_code",String.valueOf(100));
				MoleUtil.SendUnityEvent("NotifyCheckReview", initData.DataToString());
            }
        });
		task.execute();
	}

	/**
	 * All GameSDK startup work is posted to the UI thread. Because of that, result_code in
	 * initData becomes 100 only after the posted Runnable runs, not when this method returns.
	 */
	private void InternalInit()
	{
		printLog("LormeBexSDKImpl InternalInit");
		appActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// debug_mode comes from gameSetting.json, and only a value of exactly 1 turns on
				// SDK debug logging.
				boolean isDebug = platform.GetInt("debug_mode")==1;
				SDKSettings.enableDebugLogging(isDebug);
				GameSDK.init(appActivity, platform.GetData("app_id"), channelID);
				initData.SetData("result_code",String.valueOf(100));
			}
		});

	}
	/**
	 * Holds the parsed gameSetting.json. app_id, channel_id, currency, debug_mode and extra_params
	 * are all read from it later.
	 */
	private MoleSDKData.BaseData platform = new MoleSDKData.BaseData();
	/**
	 * Shared init state. InternalInit writes result_code into it, InitSDK reads that code, and the
	 * NotifyInitFinish and NotifyCheckReview events serialize it.
	 */
	private MoleSDKData.BaseData initData = new MoleSDKData.BaseData();
	/**
	 * Loads the config and then starts the SDK. When the asset is empty, it logs an error and
	 * returns before InternalInit, so channelID and initData stay unset.
	 */
	private void Init()
	{
		String config = MoleUtil.getFromAssets(appActivity,"gameSetting.json");
		printLog("LormeBexSDKImpl Init"+config);
		if(config.length()>0)
		{
			platform.StringToData( config );
			channelID = platform.GetData("channel_id");
			printLog("Read gameSetting:"+config);
		}
		else
		{
			printLogE("Read gameSetting.json error!");
			return;
		}
		InternalInit();
	}

	@Override
	public void ExitGame()
	{
		printLog("Call ExitGame");
	}

	@Override
	public void onStart(Activity activity)
	{
		printLog("onStart");
	}
	@Override
	public void Login()
	{
		printLog("Call Login");
		appActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
				GameSDK.login(appActivity);
            }

        });
	}

	/**
	 * Maps GameSDK account type numbers to the labels sent to the game. For example, 8 gives
	 * "google" and 5 gives "Facebook", and any value not listed, such as 2, gives "Unknown".
	 */
	private String GetAccountTypeName(int accountType)
	{
		switch(accountType)
		{

		case 8:
		{
			return "google";
		}
		case 5:
		{
			return "Facebook";
		}
		case 1:
		{
			return "Lormebex";
		}
		case 10:
		{
			return "Line";
		}
		case 4:
		{
			return "QuickRegist";
		}
		}
		return "Unknown";
	}
	/**
	 * Purchase outcome listener passed to both GameSDK.iap and GameSDK.pay. Each outcome sends
	 * NotifyPayResult: 100 on completion, 501 on error and 502 on cancel.
	 */
	private RechargeCallback mPayObsv = new RechargeCallback()
    {
        @Override
        public void onPurchaseCompleted() 
        {
			printLog("支付回调:购买成功");
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code",String.valueOf(100));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
        }

        @Override
        public void onPurchaseError(int code, String message)
        {
        	printLog("支付回调:错误 code="+code+", message="+message);
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code",String.valueOf(501));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
        }

        @Override
        public void onPurchaseCanceled() 
        {
        	printLog("支付回调:用户取消");
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code",String.valueOf(502));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
        }
    };

    /**
     * Registered in onCreate with setUserStateListener. It turns GameSDK account events into
     * NotifyLogin or NotifyLogout events: 100 on success, 201 on cancel, 202 on other failures and
     * 203 on denied permissions.
     */
    private LoginStateListener mUserObsv = new LoginStateListener(){

		@Override
		public void onLoginSuccess(GumpUser user)
		{

			MoleSDKData.BaseData result = new MoleSDKData.BaseData();
			result.SetData("result_code",String.valueOf(100));

			// These values are kept in fields and also copied into the result as user_id,
			// session_id and account_type.
			uid = user.getUid();
			sessionKey = user.getSessionKey().getToken();
			accountType = user.getAccountType();
			accountTypeName = GetAccountTypeName(accountType);
			result.SetData("user_id",uid);
			result.SetData("session_id",sessionKey);
			result.SetData("account_type",accountTypeName);
			printLog("登录回调成功:uid=" + uid + "\n accountType=" + accountTypeName);
			MoleUtil.SendUnityEvent("NotifyLogin", result.DataToString());
			// data_type is added only after NotifyLogin has been sent. The same record then feeds
			// SubmitGameData, which replaces m_roleData and passes it to the analytics call.
			result.SetData("data_type",String.valueOf(101));
			SubmitGameData(result.DataToString());
			CheckStoreIsOpen();
		}

		@Override
		public void onLoginFailed(int code, String message)
		{
			printLog("登录回调失败:code=" + code + ", message=" + message);
			// -2 and -3 force a logout followed by a fresh login
			if(code == -2 || code == -3)
			{
				Logout();
				hasLogout = true;
			}
			else
			{
				MoleSDKData.BaseData resultData = new MoleSDKData.BaseData();
				resultData.SetData("result_code",String.valueOf(202));
				MoleUtil.SendUnityEvent("NotifyLogin", resultData.DataToString());
			}
		}

		@Override
		public void onLoginCanceled()
		{
			printLog("登录回调取消");
			MoleSDKData.BaseData resultData = new MoleSDKData.BaseData();
			resultData.SetData("result_code",String.valueOf(201));
			MoleUtil.SendUnityEvent("NotifyLogin", resultData.DataToString());
		}

		@Override
		public void onLogout()
		{
			printLog("登出回调");
			// Only the logout started by onLoginFailed is absorbed here. Clearing the flag first
			// makes sure that a later ordinary logout reaches the game again.
			if(hasLogout)
			{
				hasLogout = false;
				Login();
			}
			else
			{
				MoleSDKData.BaseData data = new MoleSDKData.BaseData();
				data.SetData("result_code",String.valueOf(100));
				MoleUtil.SendUnityEvent("NotifyLogout", data.DataToString());
			}
		}

		@Override
		public void onPermissionDenied(String[] permissions) 
		{
			printLog("用户拒绝授予权限");
			MoleSDKData.BaseData resultData = new MoleSDKData.BaseData();
			resultData.SetData("result_code",String.valueOf(203));
			MoleUtil.SendUnityEvent("NotifyLogin", resultData.DataToString());
		}

		@Override
		public void onCreateUser() 
		{
			printLog("Someone registers an new Account");
			MoleSDKData.RoleInfoData roleInfoData = new MoleSDKData.RoleInfoData();
			roleInfoData.SetData("data_type", "101");
		}
    };
    
    /**
     * Sends the two store values from sdkOpenJudge to the game as a NotifyCustomEvent whose
     * data_type is "sdkOpenJudge". The game tells this event apart from other custom events by
     * that data_type.
     */
    private OpenJudgeCallback mOpenJudgeCallbackImp = 
    	new OpenJudgeCallback()
    {		
		@Override
		public void onResult(int store1, int store2) 
		{
			printLog("sdkOpenJudge,store1:"+store1+",store2:"+store2);
			
			MoleSDKData.BaseData baseData = new MoleSDKData.BaseData();
			baseData.SetData("result_code", String.valueOf(100));
			baseData.SetData("data_type","sdkOpenJudge");
			baseData.SetData("store1", String.valueOf(store1));
			baseData.SetData("store2", String.valueOf(store2));
			MoleUtil.SendUnityEvent(NotifyCustomEvent, baseData.DataToString());
		}
	};

	void CheckStoreIsOpen()
	{
		printLog("CheckStoreIsOpen");
		
		// Runs after every successful login, so the game gets a fresh store check for each
		// session.
		GameSDK.sdkOpenJudge(appActivity, mOpenJudgeCallbackImp);

	}
	@Override
	public void Logout()
	{
		printLog("Call Logout");
		appActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
				GameSDK.logout(appActivity);
            }

        });
	}

	@Override
	public void SwitchAccount()
	{
		printLog("Call SwitchAccount");
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		printLog("LormeBexSDKImpl onCreate");
		// The Activity has to be stored before Init, because Init reads the assets through it and
		// InternalInit posts work to its UI thread.
		appActivity = activity;
		Init();
		// The payment version and the user listener are set right after Init. That Init only
		// posted GameSDK.init to the UI thread, so it may not have run yet.
		GameSDK.getSettings().setPaymentVersion(PaymentVersion.V4);
        GameSDK.setUserStateListener(mUserObsv);
        
		FacebookAnalytics.GetInst().onCreate(activity, savedInstanceState);
	}

	@Override
	public String GetChannel()
	{
		return "";
	}

	/**
	 * Opens the store page on the UI thread, passing pay_type as the store id together with the
	 * role_id from the payment message.
	 */
	private void OpenWebActivity(final MoleSDKData.PayInfoData payData)
	{
		appActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GameSDK.doshowsuperstore(appActivity, payData.GetInt("pay_type"), payData.GetData("role_id"));
			}
		});
	}

	@Override
	public void PayItem( String payMsg)
	{
		printLog("Call PayItem:"+payMsg);
		final MoleSDKData.PayInfoData payData = new MoleSDKData.PayInfoData();
		payData.StringToData(payMsg);
		int payType = payData.GetInt("pay_type");
		// A pay_type of 3 or 4 does not buy anything; it only opens the store page. A pay_type of
		// 1 or 2 starts a purchase, and any other value fails at once with 501.
		if(payType==PAYTYPE_ACTIVITY||payType==PAYTYPE_ACTIVITY2)
		{
			OpenWebActivity(payData);
		}
		else if(payType==PAYTYPE_IAP||payType==PAYTYPE_THIRDPAY)
		{
			appActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					final String serverId = payData.GetData("server_id");
					final String roleId = payData.GetData("role_id");
					// iapUsable decides the route. When it returns true the purchase goes through
					// GameSDK.iap, and when it returns false it goes through GameSDK.pay. Both
					// routes get the same bundle and mPayObsv.
					GameSDK.iapUsable(appActivity, serverId, roleId, new ResultCallback(){
						@Override
						public void onResult(boolean result)
						{
							printLog("result:"+result);
							Bundle bundle = new Bundle();
							bundle.putString("product", payData.GetData("item_id"));
							bundle.putFloat("amount", payData.GetFloat("real_price"));
							bundle.putString("extraInfo", payData.GetData("bill_number"));
							bundle.putString("serverId", serverId);
							bundle.putString("roleId", roleId);
							bundle.putString("currency", platform.GetData("currency"));
							// real_price is sent as a float amount and currency comes from
							// gameSetting.json. For example, real_price 4.99 with currency USD
							// gives the bundle amount 4.99 and currency "USD".
							if (result)
								GameSDK.iap(appActivity, bundle, mPayObsv);
							else
								GameSDK.pay(appActivity, bundle, mPayObsv);
						}
					});
				}

			});

		}
		else
		{
			printLogE("unknown pay type:"+payType);
			MoleSDKData.PayResultData resultData = new MoleSDKData.PayResultData();
			resultData.SetData("result_code",String.valueOf(501));
			MoleUtil.SendUnityEvent("NotifyPayResult", resultData.DataToString());
		}

	}

	/**
	 * Copies the config identifiers into initData so that the NotifyInitFinish message carries
	 * app_id, channel_id and extra_params.
	 */
	private void SetInitDataEx()
	{
		initData.SetData("app_id", platform.GetData("app_id"));
		initData.SetData("channel_id", platform.GetData("channel_id"));
		initData.SetData("extra_params", platform.GetData("extra_params"));
	}
	@Override
	public void onStop(Activity activity)
	{
		printLog("onStop");
	}
	@Override
	public void onDestroy(Activity activity)
	{
		printLog("onDestroy");
	}

	@Override
	public void InitSDK()
	{
		printLog("Call InitSDK");
		// A nonzero code means InternalInit has already stored its result. The finish event and
		// the review check are then sent, and only a code of 101 goes on to run Init again. Since
		// InternalInit stores 100, a normal call stops here.
		int nCode = initData.GetInt("result_code");

		if(nCode!=0)
		{
			SetInitDataEx();
			MoleUtil.SendUnityEvent("NotifyInitFinish", initData.DataToString());
			SendReviewCheck();
			if(nCode!=101)
				return;
		}
		// This path is reached when result_code reads as 0, for example when the config was
		// missing in onCreate. In that case Init runs again.
		hasCallInit = true;
		Init();

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent intent)
	{
		printLog("onActivityResult");
	}

	@Override
	public void onPause(Activity activity)
	{
		printLog("onPause");
	}

	MoleSDKData.RoleInfoData m_roleData = new MoleSDKData.RoleInfoData();
	@Override
	public void SubmitGameData(String gameData)
	{
		// Keeps the latest game data so that CallDoAnyFunction can read role_id from it when it
		// opens the store.
		m_roleData.StringToData(gameData);
		FacebookAnalytics.GetInst().SubmitGameData(gameData);
	}

	@Override
	public void ShowToolBar(boolean isShow)
	{

	}
	@Override
	public void AddLocalPush(Context context, String notificationMsg)
	{

	}
	@Override
	public void RemoveLocalPush(Context context, String notificationMsg)
	{

	}
	@Override
	public void RemoveAllLocalPush(Context context)
	{

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	@Override
	public String GetVersion()
	{
		return GameSDK.getVersion();
	}

	/**
	 * Created lazily on the first call, and the same instance is returned afterwards.
	 */
	public static LormeBexSDKImpl GetInst()
	{
		if(_inst == null)
			_inst = new LormeBexSDKImpl();
		return _inst;
	}
	@Override
	public void onNewIntent(Activity activity, Intent intent)
	{
		printLog("onNewIntent");
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration configuration)
	{
		printLog("onConfigurationChanged");
	}

	@Override
	public void onResume(Activity activity)
	{
		printLog("onResume");
	}

	@Override
	public void onRestart(Activity activity)
	{
		printLog("onRestart");
	}

	private boolean hasCallInit = false;
	@Override
	public void onBackPressed(Activity activity)
	{

	}
	@Override
	public void CallDoAnyFunction(String key,String msg)
	{
		printLog("CallDoAnyFunction,["+key+"]==>"+msg);
		if(key.equals("DoShowSuperStore"))
		{
			MoleSDKData.RoleInfoData mRoleData = new MoleSDKData.RoleInfoData();
			mRoleData.StringToData(msg);
			// shop_id is parsed as a float and then truncated, so "3.0" or "3.7" both give store
			// id 3. A missing or non-numeric value throws NumberFormatException.
			int shopId = (int) Float.parseFloat(mRoleData.GetData("shop_id"));
			if(m_roleData!=null)
			{
				// role_id comes from the data last passed to SubmitGameData, not from msg.
				String roleId = m_roleData.GetData("role_id");
				GameSDK.doshowsuperstore(appActivity,shopId,roleId);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

	}
}
