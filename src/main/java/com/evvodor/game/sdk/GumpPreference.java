package com.evvodor.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The account values the SDK keeps between runs, in one SharedPreferences file.
 */
public class GumpPreference {
    private static final String PREFS_NAME = "com.evvodor.game.sdk.GumpPreference";
    private static final String LOGIN_TYPE = "login_type";
    private static final String LAST_LOGIN_TYPE = "last_login_type";
    private static final String USER_ID = "user_id";
    private static final String USERNAME_HISTORY = "username_history";
    private static final String NICKNAME = "nickname";
    private static final String APP_ID = "app_id";

    private static GumpPreference instance;

    private final SharedPreferences preferences;

    private GumpPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized GumpPreference getInstance(Context context) {
        if (instance == null) {
            instance = new GumpPreference(context);
        }
        return instance;
    }

    /**
     * The login type that GameSDK.login resumes; -1 when there is none.
     */
    public int getLoginType() {
        return preferences.getInt(LOGIN_TYPE, -1);
    }

    public void setLoginType(int loginType) {
        preferences.edit().putInt(LOGIN_TYPE, loginType).apply();
    }

    /**
     * The type of the last successful login, kept across logout; -1 before the first one.
     */
    public int getLastLoginType() {
        return preferences.getInt(LAST_LOGIN_TYPE, -1);
    }

    public void setLastLoginType(int loginType) {
        preferences.edit().putInt(LAST_LOGIN_TYPE, loginType).apply();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(USER_ID, userId).apply();
    }

    /**
     * The e-mail name of the last e-mail login, "" before the first one.
     */
    public String getUsername() {
        List<String> history = getUsernameHistory();
        return history.isEmpty() ? "" : history.get(0);
    }

    /**
     * Makes the name the newest entry of the history, which holds each name once.
     */
    public void setUsername(String username) {
        List<String> history = getUsernameHistory();
        history.remove(username);
        history.add(0, username);
        preferences.edit().putString(USERNAME_HISTORY, new JSONArray(history).toString()).apply();
    }

    /**
     * The e-mail names signed in with before, newest first.
     */
    public List<String> getUsernameHistory() {
        List<String> history = new ArrayList<>();
        try {
            JSONArray names = new JSONArray(preferences.getString(USERNAME_HISTORY, "[]"));
            for (int i = 0; i < names.length(); i++) {
                history.add(names.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    public void setNickname(String nickname) {
        preferences.edit().putString(NICKNAME, nickname).apply();
    }

    public void setAppId(String appId) {
        preferences.edit().putString(APP_ID, appId).apply();
    }
}
