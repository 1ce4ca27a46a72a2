package com.evvodor.game.sdk.callback;

/**
 * The game's callback for the outcome of a payment.
 */
public interface RechargeCallback {
    void onPurchaseCompleted();

    void onPurchaseError(int errorCode, String error);

    void onPurchaseCanceled();
}
