/*
 * Runs one Samsung purchase as a chain of three steps, each started only from the previous step's
 * success. startPay asks the server for an order, buy hands the order id and product id to
 * Samsung's IapHelper, and report sends the resulting purchase id back to the server. The context
 * and RechargeCallback given to the constructor are shared by every step. Every request answer
 * passes through ReplySubscriber, which parses it as JSON before the step sees it.
 */
package com.evvodor.game.sdk.channel.pay;

import android.content.Context;
import android.os.Bundle;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.http.ApiClient;
import com.evvodor.game.sdk.pay.ISamsungPay;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import util.Logger;

/**
 * Samsung in-app purchase, created by name from GameSDK.smIap: orders the product from the
 * server, buys it through Samsung's in-app purchase and reports the purchase to the server. The
 * callback hears completed on the server's 100000, cancelled when the user did not pay, and an
 * error otherwise.
 */
public class SamsungPayHelper implements ISamsungPay {
    private static final String TAG = "SamsungPayHelper";

    private final Context context;
    private final RechargeCallback callback;

    public SamsungPayHelper(Context context, RechargeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void startPay(Bundle payInfo) {
        // The common request parameters are extended with the payer and the pay info. A string
        // missing from the bundle is sent as "" rather than left out.
        Map<String, Object> params = ApiClient.getInstance().buildCommonParams();
        params.put("userId", GameSDK.userId);
        params.put(ApiEndpoints.ParamKeys.SERVER_ID, payInfo.getString(ApiEndpoints.ParamKeys.SERVER_ID, ""));
        params.put(ApiEndpoints.ParamKeys.ROLE_ID, payInfo.getString(ApiEndpoints.ParamKeys.ROLE_ID, ""));
        params.put(ApiEndpoints.ParamKeys.PRODUCT, payInfo.getString(ApiEndpoints.ParamKeys.PRODUCT, ""));
        params.put(ApiEndpoints.ParamKeys.EXTRA_INFO, payInfo.getString(ApiEndpoints.ParamKeys.EXTRA_INFO, ""));
        // Bundle.getFloat gives 0.0 when the amount is missing, so such an order asks for an
        // amount of 0.
        params.put(ApiEndpoints.ParamKeys.AMOUNT, payInfo.getFloat(ApiEndpoints.ParamKeys.AMOUNT));
        params.put("sdk_ver", GameSDK.VERSION_NAME);
        params.put("payType", "Samsung");
        ApiClient.getInstance().generateOrder(params).subscribe(new ReplySubscriber() {
            @Override
            void onReply(JSONObject reply) {
                JSONObject data = reply.optJSONObject("data");
                // Both the result code and a data object are required. A reply with code RESULT_OK
                // but no data ends here as an error with code -1, and buy is never started.
                if (reply.optInt("code") != ApiEndpoints.ResultCode.RESULT_OK || data == null) {
                    callback.onPurchaseError(-1, "Samsung order failed: " + reply);
                    return;
                }
                // optString turns a missing orderId or payKitProductId into "", which is passed on
                // to IapHelper as it is.
                buy(data.optString("orderId"), data.optString("payKitProductId"));
            }
        });
    }

    private void buy(final String orderId, String itemId) {
        IapHelper.getInstance(context).startPayment(itemId, orderId, new IapHelper.OnPaymentListener() {
            @Override
            public void onPayment(int errorCode, String purchaseId) {
                // The cancel code is checked first, so the callback reports a cancelled payment as
                // a cancel and not as an error.
                if (errorCode == IapHelper.IAP_PAYMENT_IS_CANCELED) {
                    callback.onPurchaseCanceled();
                } else if (errorCode != IapHelper.IAP_ERROR_NONE) {
                    callback.onPurchaseError(errorCode, "Samsung purchase failed");
                } else {
                    // Only a payment without an error reaches the server report. The order id
                    // comes from startPay's reply and the purchase id from Samsung.
                    report(orderId, purchaseId);
                }
            }
        });
    }

    private void report(String orderId, String purchaseId) {
        ApiClient.getInstance().samsungPay(orderId, purchaseId).subscribe(new ReplySubscriber() {
            @Override
            void onReply(JSONObject reply) {
                if (reply.optInt("code") == ApiEndpoints.ResultCode.RESULT_OK) {
                    callback.onPurchaseCompleted();
                } else {
                    // The purchase went through on Samsung's side, but the server did not confirm
                    // it. That case gets its own code, -30.
                    callback.onPurchaseError(-30, "send result to server has error");
                }
            }
        });
    }

    /**
     * Hands on the server's JSON reply; a failed request or an unreadable reply is an error.
     */
    private abstract class ReplySubscriber extends Subscriber<ResponseBody> {
        abstract void onReply(JSONObject reply);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // A failed request becomes RESULT_NETWORK_ERROR whatever the cause.
            Logger.error(TAG, "request failed: " + e);
            callback.onPurchaseError(ApiEndpoints.ResultCode.RESULT_NETWORK_ERROR, "network error");
        }

        @Override
        public void onNext(ResponseBody body) {
            try {
                // The body is read once as text and parsed as a single JSON object.
                onReply(new JSONObject(body.string()));
            } catch (JSONException | IOException e) {
                // An unreadable body or text that is not JSON is routed to onError, so the
                // callback hears it with the same network-error code as a failed request.
                onError(e);
            }
        }
    }
}
