/*
 * Access token with an expiry that tags itself with the FB_TOKEN origin and can be rebuilt from a
 * "token_date" string, a versioned JSON object or a Parcel. The current token is stored in and
 * read from the AccessTokenManager singleton through the static accessors. writeToParcel writes
 * token, expiry millis and origin in the same order the Parcel constructor reads them back, so the
 * two must change together.
 */
package com.evvodor.game.sdk.passport.fb;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.AccessTokenManager;
import com.evvodor.game.sdk.passport.PassportException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fb Token implementations, as extends AccessToken and
 * add the fields definition for inside use and also the origin
 * of access token
 *
 * @see com.evvodor.game.sdk.passport.AccessToken
 */
public final class FBAccessToken extends AccessToken implements Parcelable {

    /**
     * Used by the platform to recreate tokens from a Parcel through the package-private
     * constructor.
     */
    public static final Parcelable.Creator<FBAccessToken> CREATOR = new Parcelable.Creator() {
        @Override
        public FBAccessToken createFromParcel(Parcel parcel) {
            return new FBAccessToken(parcel);
        }

        @Override
        public FBAccessToken[] newArray(int i) {
            return new FBAccessToken[i];
        }
    };

    /**
     * The superclass stores token and expiry; origin is overwritten afterwards with FB_TOKEN.
     */
    public FBAccessToken(final String tokenString, final Date expires) {
        super(tokenString, expires);
        /**
         * indicate the origin of the token
         */
        this.origin = AccessTokenSource.FB_TOKEN;
    }

    public static FBAccessToken createAccessTokenFromString(String tokenString) throws PassportException {
        // Null or empty input fails before splitting.
        if (TextUtils.isEmpty(tokenString)) throw new PassportException();
        // Needs at least two parts; part 0 is the token and part 1 the date, with the current time
        // passed as the second argument to getStringAsDate. Example: "abc_123_x" gives token
        // "abc", the date from "123", and "x" is ignored.
        final String[] split = tokenString.split("_");
        if (split.length <= 1) {
            throw new PassportException();
        }
        String token = split[0];
        Date possibleDate = getStringAsDate(split[1], new Date());
        return new FBAccessToken(token, possibleDate);
    }

    public static FBAccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {

        // Rejects versions newer than CURRENT_JSON_FORMAT; missing keys fail in getInt, getString
        // or getLong with JSONException.
        int version = jsonObject.getInt("version");
        if (version > CURRENT_JSON_FORMAT) {
            throw new PassportException("Unknown AccessToken serialization format.");
        }
        final String tokenString = jsonObject.getString("token");
        // "expires_at" is read as epoch milliseconds.
        final Date date = new Date(jsonObject.getLong("expires_at"));
        return new FBAccessToken(tokenString, date);
    }

    /**
     * AccessTokenManager could get current AccessToken , unique
     *
     * @return the current access token
     */
    public static FBAccessToken getCurrentAccessToken() {
        return AccessTokenManager.getInstance().getFbToken();
    }

    /**
     * register current AccessToken for AccessTokenManager uniform management
     *
     * @param accessToken the token to register
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Accepts any AccessToken, not only this subclass; FBLoginHandler.logout passes a
        // WeChatAccessToken here.
        AccessTokenManager.getInstance().setToken(accessToken);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FBAccessToken)) {
            return false;
        }
        final FBAccessToken accessToken = (FBAccessToken) o;
        // Compares only expiry and token string; origin is not part of equality.
        return this.expires.equals(accessToken.expires) && this.token.equals(accessToken.token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.token);
        parcel.writeLong(this.expires.getTime());
        // Origin goes last and is read back last by the Parcel constructor.
        parcel.writeSerializable(origin);
    }

    FBAccessToken(Parcel parcel) {
        super(parcel.readString(), new Date(parcel.readLong()));
        origin = (AccessTokenSource) parcel.readSerializable();
    }

}
