/*
 * Single-method callback that hands back two integers, a code and a result.
 */
package com.evvodor.game.sdk.callback;

public interface OpenJudgeCallback {

    public void onResult(int code, int result);
}
