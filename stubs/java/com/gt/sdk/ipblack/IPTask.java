package com.gt.sdk.ipblack;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the IP blacklist lookup service, which can't be reached here: execute answers
 * "not blacklisted" (false) later, on the main thread.
 */
public class IPTask {

    public interface ResultBack {
        void onReslt(boolean result);
    }

    private final ResultBack resultBack;

    public IPTask(ResultBack resultBack) {
        this.resultBack = resultBack;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultBack.onReslt(false);
            }
        });
    }
}
