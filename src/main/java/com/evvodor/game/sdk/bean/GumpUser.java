/*
 * A plain holder for the account a login reports, filled through its setters and read through its
 * getters. Nothing is checked, so a field still reads as null or 0 until it is set.
 */
package com.evvodor.game.sdk.bean;

import com.evvodor.game.sdk.passport.GumpSessionKey;

/**
 * The account a login reports: user id, session key and account type.
 */
public class GumpUser {
    private String uid;
    private GumpSessionKey sessionKey;
    /**
     * A plain int, so 0 when it has never been set.
     */
    private int accountType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public GumpSessionKey getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(GumpSessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
