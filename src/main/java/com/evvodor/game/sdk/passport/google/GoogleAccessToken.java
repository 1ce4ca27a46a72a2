/*
 * Holds a Google access token with its expiry and origin tag. It can be rebuilt from a Parcel,
 * from versioned JSON or from a "token@expiry" string. Each path ends with origin set, either to
 * GOOGLE_TOKEN or to the value stored in the parcel, so a round trip through a Parcel keeps the
 * tag unchanged.
 */
package com.evvodor.game.sdk.passport.google;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.PassportException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleAccessToken extends AccessToken implements Parcelable {
	
	public static final Creator<GoogleAccessToken> CREATOR=new Creator<GoogleAccessToken>(){

		@Override
		public GoogleAccessToken createFromParcel(Parcel source) {
			return new GoogleAccessToken(source);
		}

		@Override
		public GoogleAccessToken[] newArray(int size) {
			return new GoogleAccessToken[size];
		}
		
	};

	public GoogleAccessToken(String token, Date expires) {
		super(token, expires);
		this.origin=AccessTokenSource.GOOGLE_TOKEN;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GoogleAccessToken)) {
			return false;
		}
		GoogleAccessToken other = (GoogleAccessToken) o;
		// Equality uses only the expiry and the token string; origin is not compared.
		return (this.expires.equals(other.expires) && this.token.equals(other.token));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as read back in GoogleAccessToken(Parcel)
		dest.writeString(token);
		dest.writeLong(expires.getTime());
		dest.writeSerializable(origin);
	}
	
	/**
	 * Origin is taken from the parcel rather than forced to GOOGLE_TOKEN, so whatever tag was
	 * written comes back.
	 */
	GoogleAccessToken(Parcel parcel){
		super(parcel.readString(), new Date(parcel.readLong()));
		this.origin=(AccessTokenSource) parcel.readSerializable();
	}

	public static GoogleAccessToken fromJson(JSONObject jsonObject) throws JSONException {
		// Formats newer than CURRENT_JSON_FORMAT are refused, while equal or older versions are
		// read. Missing keys raise JSONException from getInt, getString or getLong.
		if (jsonObject.getInt("version") > CURRENT_JSON_FORMAT) {
			throw new PassportException("Unknown AccessToken serialization format.");
		}
		String token = jsonObject.getString("token");
		Date expires = new Date(jsonObject.getLong("expires_at"));

		return new GoogleAccessToken(token, expires);
	}

	public static GoogleAccessToken fromString(String responseString) throws PassportException {
		if (TextUtils.isEmpty(responseString)) {
			throw new PassportException();
		}
		// For "abc@123" the token is "abc" and the expiry comes from "123". Both "abc" and "abc@"
		// yield one element, since split drops trailing empty strings, so they are rejected.
		String[] paragraphs = responseString.split("@");
		if (paragraphs.length <= 1) {
			throw new PassportException();
		}
		String token = paragraphs[0];
		Date expires = AccessToken.getStringAsDate(paragraphs[1], new Date());

		return new GoogleAccessToken(token, expires);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

}
