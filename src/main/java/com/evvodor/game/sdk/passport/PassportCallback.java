/*
 * Defines the result contract for passport requests: failures arrive through onError with a
 * negative ERROR_ code and a text description, and successes arrive through onActionSucced with a
 * positive ACTION_ code.
 */
package com.evvodor.game.sdk.passport;

/**
 * callback all the request with the method.
 */

public interface PassportCallback {
    public static int ERROR_GENERAL = -1;

    public static int ERROR_PASSWORD_INVALID = -2;

    public static int ERROR_USER_NOT_EXISTS = -3;

    public static int ERROR_NETWORK = -4;

    public static int ERROR_SESSION_LOST = -5;

    public static int ERROR_SERVER_RESPONSE = -6;
    
    public static int ERROR_SESSION_EXPIRED = -7;


    public static final int ACTION_ACCOUNT_LOGIN = 1;

    public static final int ACTION_RESET_PASSWORD = 2;

    public static final int ACTION_SESSION_VERIFIED = 3;

    public static final int ACTION_QUICK_LOGIN = 4;



    void onError(int errorCode, String desc);

    /**
     * PassportManager passes a GumpUser as the result for logins and session checks, and null for
     * logout and password changes.
     */
    void onActionSucced(int actionType, Object result);
}
