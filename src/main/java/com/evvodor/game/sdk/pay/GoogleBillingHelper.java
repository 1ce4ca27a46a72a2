/*
 * Runs one in-app purchase through the Google Play Billing Library for a single product taken from
 * the launch Bundle. startBilling shows a loading dialog and connects. On success it consumes
 * leftover purchases and asks the server for an order, whose id is kept in orderId.
 * queryAndLaunchPurchase then looks up the product and opens the purchase flow, and
 * onPurchasesUpdated hands each bought item to handlePurchase. handlePurchase posts the item with
 * orderId to the server and consumes it only when the server answers RESULT_OK. handleError and
 * the end of handlePurchase's request both finish the host activity.
 */
package com.evvodor.game.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.http.ApiClient;

import util.DeviceInfo;
import util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleBillingHelper implements PurchasesUpdatedListener, LifecycleObserver {

    private static String TAG = "GoogleBillingHelper";
    private BillingClient billingClient;
    private Activity activity;
    /**
     * A no-op default, so the callback calls below do nothing before setCallback is used instead
     * of failing.
     */
    private RechargeCallback callback = new RechargeCallback() {
        @Override
        public void onPurchaseError(int errorCode, String error) {

        }

        @Override
        public void onPurchaseCanceled() {
        }

        @Override
        public void onPurchaseCompleted() {
        }
    };

    /**
     * Filled in by createOrder before the purchase flow is launched, and sent to the server with
     * the purchase in handlePurchase.
     */
    private String orderId;
    private String productId;
    private String serverId;
    private String extraInfo;
    private String roleId;
    /**
     * getFloat yields 0.0f for an absent key, so this is never null when set from the Bundle.
     */
    private Float amount;

    private com.evvodor.game.sdk.view.LoadingDialog loadingDialog;


    public GoogleBillingHelper(Activity activity, Bundle bundle) {
        this.activity = activity;
        // Bundle values are stored here and sent back under the same keys in createOrder.
        productId = bundle.getString(ApiEndpoints.ParamKeys.PRODUCT);
        serverId = bundle.getString(ApiEndpoints.ParamKeys.SERVER_ID);
        extraInfo = bundle.getString(ApiEndpoints.ParamKeys.EXTRA_INFO, "");
        roleId = bundle.getString(ApiEndpoints.ParamKeys.ROLE_ID);
        amount = bundle.getFloat(ApiEndpoints.ParamKeys.AMOUNT);
    }

    public void setCallback(RechargeCallback callback) {
        this.callback = callback;
    }

    public void startBilling() {
        // The dialog stays up through connection, order creation and product lookup, and is
        // dismissed by handleError or when a purchase arrives.
        loadingDialog = new com.evvodor.game.sdk.view.LoadingDialog(activity, R.style.Theme_Translucent);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // This instance receives purchase updates through onPurchasesUpdated, and pending
        // purchases are allowed for one-time products.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "Setup billing result:" + billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //Consume the waiting purchase
                    GoogleBillingHelper.this.consumePendingPurchases();
                    GoogleBillingHelper.this.createOrder();
                } else {
                    handleError(false, billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }


    /**
     * Runs only if this object was added as an observer of a lifecycle, and then on its ON_DESTROY
     * event; it closes the billing connection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void dispose() {
        if (null != billingClient) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list is not USER_CANCELED, so it falls through to handleError
        // with cancel false.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            handleError(true, billingResult);
        } else {
            // Handle any other error codes.
            handleError(false, billingResult);
        }
    }

    /**
     * Queries in-app purchases the account already holds and consumes each one in the PURCHASED
     * state, so the same product can be bought again. Pending ones are skipped, and with a null
     * listener the consume results are ignored.
     */
    private void consumePendingPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            if (list != null) {
                Log.i(TAG, "Haven't consumed purchase:" + list.size());
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.consumeAsync(consumeParams, null);
                    }
                }
            }
        });
    }

    /**
     * Builds the order request from the common params plus the Bundle values. Only extraInfo is
     * URL-encoded here, and amount goes in as a Float.
     */
    public void createOrder() {
        Map<String, Object> params = ApiClient.getInstance().buildCommonParams();

        params.put("userId", GameSDK.userId);
        params.put(ApiEndpoints.ParamKeys.SERVER_ID, serverId);
        params.put(ApiEndpoints.ParamKeys.PRODUCT, productId);
        params.put(ApiEndpoints.ParamKeys.EXTRA_INFO, URLEncoder.encode(extraInfo));
        params.put("sdk_ver", GameSDK.VERSION_NAME);
        params.put("operator", DeviceInfo.getOperator());
        params.put(ApiEndpoints.ParamKeys.AMOUNT, amount);
        params.put("payType", "Google");
        params.put(ApiEndpoints.ParamKeys.SUB_PAY_GATE_ID, "1003000");
        params.put(ApiEndpoints.ParamKeys.ROLE_ID, roleId);
        params.put("webVer", "4");
        params.put("from", "android");

        //Request Generate Order API.If finished, launch the Google Payment
        ApiClient.getInstance().generateOrderGet(params).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only logs; the loading dialog and the callback are left as they are.
                Logger.error(TAG, "Error generating order. " + e.getMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (null != responseBody) {
                    Logger.info(TAG, "/v1/order/generate.do response:" + responseBody);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseBody.string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The purchase flow starts only on a parsed RESULT_OK reply; any other reply
                    // ends the chain here.
                    if (null != jsonObject && jsonObject.optInt("code") == ApiEndpoints.ResultCode.RESULT_OK) {
                        // Kept in a field because handlePurchase runs later from the billing
                        // listener and sends it back to the server.
                        orderId = jsonObject.optJSONObject("data").optString("orderId");
                        Logger.info(TAG, "Fetching Examplesoft orderId finished,launching GP purchase.");
                        queryAndLaunchPurchase();
                    }
                }
            }
        });
    }

    private void queryAndLaunchPurchase() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // A single INAPP product, the one named in the Bundle, is queried.
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(productList);
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams.build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult details) {
                        Log.i(TAG, "querySkuDetails result:" + billingResult);
                        List<ProductDetails> productDetailsList = details.getProductDetailsList();
                        // An OK result with no product details is handled as an error, the same as
                        // a failed query.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null
                                && !productDetailsList.isEmpty()) {
                            ProductDetails productDetails = productDetailsList.get(0);
                            BillingFlowParams.ProductDetailsParams productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build();
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(productDetailsParams);
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();
                            // Only the launch code is logged; the outcome of the purchase arrives
                            // later in onPurchasesUpdated.
                            int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                            Log.i(TAG, "Launching flow response:" + responseCode);
                        } else {
                            handleError(false, billingResult);
                        }
                    }
                }
        );
    }

    /**
     * Common exit for failures. For example, a USER_CANCELED update arrives with cancel true and
     * reports onPurchaseCanceled. Anything else reports onPurchaseError with code -31 and the
     * billing response code and debug message.
     */
    private void handleError(boolean cancel, BillingResult billingResult) {
        Log.e(TAG, billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Toast.makeText(activity, R.string.pay_error, Toast.LENGTH_SHORT).show();
        if (cancel) {
            callback.onPurchaseCanceled();
        } else {
            callback.onPurchaseError(-31,
                    "Have an error in purchasing with Goolge Play: " + billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());
        }
        // The activity is finished only after the callback has been told.
        if (null != activity) {
            activity.finish();
        }
    }

    /**
     * Consuming lets the same one-time product be bought again; the result is only logged.
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams,
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        Log.i(TAG, "Consuming result:" + billingResult + ",purchaseToken:" + purchaseToken);
                    }
                }
        );
    }

    /**
     * Each purchase goes to the server with its original JSON, its signature and the stored
     * orderId. It is consumed only after the server accepts it, so a rejected or failed report
     * leaves it unconsumed, and consumePendingPurchases consumes it on the next startBilling.
     */
    private void handlePurchase(final Purchase purchase) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        final ProgressDialog progressDialog = ProgressDialog.show(activity, "", "Loading");
        // Network work runs on the io scheduler and replies are delivered on the main thread,
        // where dialogs and the activity can be touched.
        ApiClient.getInstance().gpResult(purchase.getOriginalJson(), purchase.getSignature(), orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext, so on this path the activity finishes after
                        // the callback has been told, whether the server accepted or not.
                        if (null != activity) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        progressDialog.cancel();
                        // An error skips onCompleted, so this path closes the dialog and finishes
                        // the activity itself.
                        callback.onPurchaseError(-30, "send result to server has error");
                        if (null != activity) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        progressDialog.cancel();
                        JSONObject jsonObject = null;
                        if (null != responseBody) {
                            try {
                                jsonObject = new JSONObject(responseBody.string());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Consumption is only started here, and the completed callback fires
                        // without waiting for its result.
                        if (null != jsonObject && jsonObject.optInt("code") == ApiEndpoints.ResultCode.RESULT_OK) {
                            consumePurchase(purchase);
                            callback.onPurchaseCompleted();
                        } else {
                            callback.onPurchaseError(-30, "send result to server has error");
                        }
                    }
                });
    }
}
