package com.evvodor.game.sdk.pay;

import android.os.Bundle;

/**
 * A Samsung in-app purchase, started with the same pay info bundle as the other payments.
 */
public interface ISamsungPay {
    void startPay(Bundle payInfo);
}
