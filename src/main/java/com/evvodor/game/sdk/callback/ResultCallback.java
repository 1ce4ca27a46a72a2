package com.evvodor.game.sdk.callback;

/**
 * Receives one yes-or-no answer.
 */
public interface ResultCallback {
    void onResult(boolean result);
}
