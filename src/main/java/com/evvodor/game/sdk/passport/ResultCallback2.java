/*
 * Callback that reports one integer status code.
 */
package com.evvodor.game.sdk.passport;

public interface ResultCallback2 {
    void onResult(int status);
}
