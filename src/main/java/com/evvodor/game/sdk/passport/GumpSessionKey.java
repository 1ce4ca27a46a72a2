/*
 * Session key for the SDK's own account login, with origin fixed to GUMP_SESSION. It can be built
 * from the cached JSON form, from a "token@seconds" string, or from a Parcel. writeToParcel and
 * the Parcel constructor must use the same field order: token, expiry millis, origin.
 */
package com.evvodor.game.sdk.passport;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

public class GumpSessionKey extends AccessToken implements Parcelable {

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeLong(this.expires.getTime());
        dest.writeSerializable(this.origin);
    }

    public GumpSessionKey(String token, Date expires) {
        super(token, expires);
        origin = AccessTokenSource.GUMP_SESSION;
    }

    public static GumpSessionKey createFromJSONObject(JSONObject jsonObject) {
        // A missing version reads as 0 and is accepted.
        int version = jsonObject.optInt(VERSION_KEY);

        if (version > CURRENT_JSON_FORMAT) {
            throw new PassportException("Unknown AccessToken serialization format.");
        }

        // A missing token becomes the empty string and a missing expiry becomes 0, which is the
        // 1970 epoch, so such a key counts as expired at once.
        String token = jsonObject.optString(TOKEN_KEY);
        long expires = jsonObject.optLong(EXPIRES_AT_KEY);

        return new GumpSessionKey(token, new Date(expires));
    }

    /**
     * Expects "token@seconds", for example "abc@3600" gives token "abc" expiring one hour from
     * now. "abc@0" never expires, "abc@x" gets null and therefore no expiry, and parts after the
     * second are ignored.
     */
    public static GumpSessionKey createFromString(String serializedString) {
        if (TextUtils.isEmpty(serializedString)) {
            throw new PassportException();
        } else {
            String[] args = serializedString.split("@");
            // split drops trailing empty strings, so "abc@" also has length 1 and is rejected
            // here.
            if (args.length <= 1) {
                throw new PassportException();
            } else {
                String token = args[0];
                Date now = new Date();
                Date expires = AccessToken.getStringAsDate(args[1], now);
                return new GumpSessionKey(token, expires);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof GumpSessionKey)) {
            return false;
        }

        GumpSessionKey that = (GumpSessionKey) o;

        // Compares the same two fields as AccessToken.hashCode, which keeps equal keys hashing
        // alike.
        return this.expires.equals(that.expires) && this.token.equals(that.token);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The origin read from the parcel replaces any value, so the write and read orders must stay
     * the same.
     */
    GumpSessionKey(Parcel parcel) {
        super(parcel.readString(), new Date(parcel.readLong()));
        this.origin = (AccessTokenSource) parcel.readSerializable();
    }

    public static final Creator<GumpSessionKey> CREATOR = new Creator() {
        public GumpSessionKey createFromParcel(Parcel in) {
            return new GumpSessionKey(in);
        }

        public GumpSessionKey[] newArray(int size) {
            return new GumpSessionKey[size];
        }
    };
}
