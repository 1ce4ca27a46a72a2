/*
 * Forwards game data and purchases to the Facebook app-events logger. SubmitGameData parses a
 * string into MoleSDKData.BaseData, reads its data_type and routes it: 1 to 3 go to logGameEvent,
 * 5 to logPurchase, 101 to a registration event, and any other type is ignored. onCreate must run
 * before any logging call because it creates the shared _logger that every path uses. One shared
 * instance is handed out by GetInst.
 */
package com.soldaren.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.soldaren.sdk.MoleLog;
import com.soldaren.sdk.MoleSDKData;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalytics
{
    /**
     * Created on the first GetInst call and reused afterwards.
     */
    private static FacebookAnalytics _inst = null;
    /**
     * Null until onCreate runs.
     */
    private AppEventsLogger _logger;

    public void logGameEvent(MoleSDKData.BaseData baseData, int nDataType) {
        MoleLog.i("Call Facebook logGameEvent");

        String szUserID = baseData.GetData("user_id");
        String szRoleID = baseData.GetData("role_id");
        String szRoleName = baseData.GetData("role_name");
        String szRoleLevel = baseData.GetData("role_level");

        Bundle eventParameter = new Bundle();
        eventParameter.putString("user_id",szUserID);
        eventParameter.putString("role_id", szRoleID);
        eventParameter.putString("role_name", szRoleName);
        // The role level travels under the fb_level key rather than role_level.
        eventParameter.putString("fb_level", szRoleLevel);

        // Type 1 reaches this switch but matches no case, so its bundle is built and nothing is
        // logged.
        switch (nDataType) {
            case 3: {
                _logger.logEvent("fb_mobile_level_achieved", eventParameter);
                break;
            }
            case 2: {
                _logger.logEvent("fb_create_role", eventParameter);
                break;
            }
        }
    }

    public void logPurchase(MoleSDKData.BaseData baseData) {
        float fRealPrice = baseData.GetFloat("real_price");
        String szItemName = baseData.GetData("item_name");
        String szBillNumber = baseData.GetData("bill_number");

        Bundle	bundlePurchase = new Bundle();
        bundlePurchase.putString("item_name", szItemName);
        bundlePurchase.putString("cp_order", szBillNumber);
        // The float's shortest decimal text gives the amount, so 0.99f is sent as 0.99. The
        // currency is always USD, whatever the data holds.
        _logger.logPurchase(new BigDecimal(Float.toString(fRealPrice)), Currency.getInstance("USD"), bundlePurchase);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Makes the SDK emit its app-events logging output.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        _logger = AppEventsLogger.newLogger(activity);
    }

    public void SubmitGameData(String strGameData) {
        MoleLog.i("Call SubmitGameData:"+strGameData);
        MoleSDKData.BaseData baseData = new MoleSDKData.BaseData();
        baseData.StringToData(strGameData);
        // This value picks the branch below, so a string without a matching data_type logs
        // nothing.
        int nDataType = baseData.GetInt("data_type");

        switch (nDataType) {
            case 1:
            case 2:
            case 3: {
                logGameEvent(baseData, nDataType);
                break;
            }
            case 5: {
                logPurchase(baseData);
                break;
            }
            case 101: {
                Bundle params = new Bundle();
                // The account type becomes the registration method reported with the event.
                params.putString("fb_registration_method", baseData.GetData("account_type"));
                _logger.logEvent("fb_mobile_complete_registration", params);
                break;
            }
        }

    }

    public static FacebookAnalytics GetInst() {
        if (_inst == null) {
            _inst = new FacebookAnalytics();
        }

        return _inst;
    }
}
