package com.evvodor.game.sdk;

/**
 * Version of the payment pages; its text is the path segment put before /p/index.do.
 */
public enum PaymentVersion {
    V4("/v4");

    private final String path;

    PaymentVersion(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
