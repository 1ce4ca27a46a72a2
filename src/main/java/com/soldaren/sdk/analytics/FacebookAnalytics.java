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

/**
 * Forwards game data to the Facebook app events logger. Reach it through GetInst, and call
 * onCreate before any logging call, because every event goes through _logger.
 */
public class FacebookAnalytics
{
    public void placeholder1() {
    }
    public void placeholder2() {
    }
    public void placeholder3() {
    }
    public void placeholder4() {
    }
    public void placeholder5() {
    }
    public void placeholder6() {
    }
    public void placeholder7() {
    }
    public void placeholder8() {
    }
    public void placeholder9() {
    }
    public void placeholder10() {
    }
    public void placeholder11() {
    }
    public void placeholder12() {
    }
    public void placeholder13() {
    }
    public void placeholder14() {
    }
    public void placeholder15() {
    }
    public void placeholder16() {
    }
    public void placeholder17() {
    }
    public void placeholder18() {
    }
    public void placeholder19() {
    }
    public void placeholder20() {
    }
    public void placeholder21() {
    }
    public void placeholder22() {
    }
    public void placeholder23() {
    }
    public void placeholder24() {
    }
    public void placeholder25() {
    }
    public void placeholder26() {
    }
    public void placeholder27() {
    }
    public void placeholder28() {
    }
    public void placeholder29() {
    }
    public void placeholder30() {
    }
    public void placeholder31() {
    }
    public void placeholder32() {
    }
    public void placeholder33() {
    }
    public void placeholder34() {
    }
    public void placeholder35() {
    }
    public void placeholder36() {
    }
    public void placeholder37() {
    }
    public void placeholder38() {
    }
    public void placeholder39() {
    }
    public void placeholder40() {
    }
    public void placeholder41() {
    }
    public void placeholder42() {
    }
    public void placeholder43() {
    }
    public void placeholder44() {
    }
    public void placeholder45() {
    }
    public void placeholder46() {
    }
    public void placeholder47() {
    }
    public void placeholder48() {
    }
    public void placeholder49() {
    }
    public void placeholder50() {
    }
    public void placeholder51() {
    }
    public void placeholder52() {
    }
    public void placeholder53() {
    }
    public void placeholder54() {
    }
    public void placeholder55() {
    }
    public void placeholder56() {
    }
    public void placeholder57() {
    }
    public void placeholder58() {
    }
    public void placeholder59() {
    }
    public void placeholder60() {
    }
    public void placeholder61() {
    }
    public void placeholder62() {
    }
    public void placeholder63() {
    }
    public void placeholder64() {
    }
    public void placeholder65() {
    }
    public void placeholder66() {
    }
    public void placeholder67() {
    }
    public void placeholder68() {
    }
    public void placeholder69() {
    }
    public void placeholder70() {
    }
    public void placeholder71() {
    }
    public void placeholder72() {
    }
    public void placeholder73() {
    }
    public void placeholder74() {
    }
    public void placeholder75() {
    }
    public void placeholder76() {
    }
    public void placeholder77() {
    }
    public void placeholder78() {
    }
    public void placeholder79() {
    }
    public void placeholder80() {
    }
    public void placeholder81() {
    }
    public void placeholder82() {
    }
    public void placeholder83() {
    }
    public void placeholder84() {
    }
    public void placeholder85() {
    }
    public void placeholder86() {
    }
    public void placeholder87() {
    }
    public void placeholder88() {
    }
    public void placeholder89() {
    }
    public void placeholder90() {
    }
    public void placeholder91() {
    }
    public void placeholder92() {
    }
    public void placeholder93() {
    }
    public void placeholder94() {
    }
    public void placeholder95() {
    }
    public void placeholder96() {
    }
    public void placeholder97() {
    }
    public void placeholder98() {
    }
    public void placeholder99() {
    }
    public void placeholder100() {
    }

    /**
     * Created lazily by GetInst, with no locking.
     */
    private static FacebookAnalytics _inst = null;
    /**
     * Null until onCreate runs. Logging before then throws NullPointerException.
     */
    private AppEventsLogger _logger;

    /**
     * Copies user, role and level fields into a bundle, with role_level sent under the fb_level
     * key.
     */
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
        eventParameter.putString("fb_level", szRoleLevel);

        // Only types 3 (level reached) and 2 (role created) send an event. Type 1 builds the
        // bundle and then sends nothing.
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

    /**
     * Must run before SubmitGameData, logGameEvent or logPurchase. Calling it again replaces the
     * logger with one bound to the new activity.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Lets the Facebook SDK write its own app-event logging.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        _logger = AppEventsLogger.newLogger(activity);
    }

    /**
     * Parses the serialized game data and sends events based on its data_type field.
     */
    public void SubmitGameData(String strGameData) {
        MoleLog.i("Call SubmitGameData:"+strGameData);
        MoleSDKData.BaseData baseData = new MoleSDKData.BaseData();
        baseData.StringToData(strGameData);
        int nDataType = baseData.GetInt("data_type");

        // data_type picks the event. 1, 2 and 3 go to logGameEvent, 5 is a purchase and 101 a
        // completed registration. Any other value logs nothing.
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
            // The account_type value becomes the registration method parameter.
            case 101: {
                Bundle params = new Bundle();
                params.putString("fb_registration_method", baseData.GetData("account_type"));
                _logger.logEvent("fb_mobile_complete_registration", params);
                break;
            }
        }

    }

    /**
     * Returns one shared instance and creates it on first call.
     */
    public static FacebookAnalytics GetInst() {
        if (_inst == null) {
            _inst = new FacebookAnalytics();
        }

        return _inst;
    }
}
