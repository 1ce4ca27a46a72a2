/*
 * Holds a LINE access token together with its refresh token, LINE user id and expiry. It can be
 * rebuilt from a Parcel, from versioned JSON, from a LINE login response or from an '@'-separated
 * string. toJSONObject adds the refresh token and user id under the same keys fromJson reads back.
 * writeToParcel writes fields in the order the Parcel constructor reads them. isRefreshRequired
 * decides whether the token may be used at all, while LineLoginHandler uses the inherited expiry
 * check to choose between sending the access token or the refresh token.
 */
package com.evvodor.game.sdk.passport.line;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvodor.game.sdk.ApiEndpoints;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.AccessTokenManager;
import com.evvodor.game.sdk.passport.PassportException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LineAccessToken extends AccessToken implements Parcelable {

	private static final String REFRESH_TOKEN_KEY = "refreshToken";
	private static final String USER_ID_KEY = "user_id";
	
	public static final Creator<LineAccessToken> CREATOR=new Creator<LineAccessToken>(){

		@Override
		public LineAccessToken createFromParcel(Parcel source) {
			return new LineAccessToken(source);
		}

		@Override
		public LineAccessToken[] newArray(int size) {
			return new LineAccessToken[size];
		}
		
	};

	private String refreshToken;
	private String userId;

	public LineAccessToken(String userId, String accessToken, String refreshToken, Date expires) {
		super(accessToken, expires);
		this.origin = AccessTokenSource.LINE_TOKEN;
		this.refreshToken = refreshToken;
		this.userId = userId;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}

	public String getUserId() {
		return this.userId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public boolean isRefreshRequired() {
		// Example: a token expiring at time T needs a refresh only once now is later than T plus
		// 864,000,000 ms. Before that point this returns false even if the access token itself has
		// expired.
		Date refreshDate = new Date(this.getExpires().getTime() + 10 * 24 * 3600 * 1000L);// line的refresh过期时间比用户token过期时间晚10天
		Date today = new Date();

		return today.after(refreshDate);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LineAccessToken)) {
			return false;
		}
		LineAccessToken other = (LineAccessToken) o;
		// userId and origin take no part in equality.
		return this.expires.equals(other.expires) && this.refreshToken.equals(other.refreshToken)
				&& this.token.equals(other.token);
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = super.toJSONObject();
		// The null check covers a parent that returns no object; in that case the two extra keys
		// are skipped.
		if (jsonObject != null) {
			jsonObject.put(REFRESH_TOKEN_KEY, this.refreshToken);
			jsonObject.put(USER_ID_KEY, this.userId);
		}
		return jsonObject;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(token);
		dest.writeLong(expires.getTime());
		dest.writeSerializable(origin);
		dest.writeString(refreshToken);
		dest.writeString(userId);
	}
	
	public static void setCurrentAccessToken(AccessToken token) {
		// Delegates to the AccessTokenManager singleton; loadCurrentToken reads the token back
		// through the same manager's getLineToken.
		AccessTokenManager.getInstance().setToken(token);
	}

	public static LineAccessToken loadCurrentToken() {
		return AccessTokenManager.getInstance().getLineToken();
	}
	
	public static LineAccessToken fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject.getInt("version") > CURRENT_JSON_FORMAT) {
			throw new PassportException("Unknown AccessToken serialization format.");
		}
		String token = jsonObject.getString("token");
		Date expires = new Date(jsonObject.getLong("expires_at"));
		// Unlike fromLineResponse, a missing refresh token or user id key throws JSONException
		// here instead of becoming an empty string.
		String refreshToken = jsonObject.getString(REFRESH_TOKEN_KEY);
		String userId = jsonObject.getString(USER_ID_KEY);

		return new LineAccessToken(userId, token, refreshToken, expires);
	}
	
	// Builds a token from a LINE login response with the fields code, access_token,
	// expires_in, refresh_token and line_user_id; returns null unless code is 100000.
	public static LineAccessToken fromLineResponse(JSONObject response) {
		LineAccessToken lineAccessToken = null;
		// optInt and optString turn missing fields into 0 and empty strings. A response lacking
		// code therefore returns null, and one lacking the other fields yields a token with empty
		// values.
		if (response != null && response.optInt("code") == ApiEndpoints.ResultCode.RESULT_OK) {
			String userId = response.optString("line_user_id");
			String accessToken = response.optString("access_token");
			String refreshToken = response.optString("refresh_token");
			Date stringAsDate = AccessToken.getStringAsDate(response.optString("expires_in"), new Date());
			lineAccessToken = new LineAccessToken(userId, accessToken, refreshToken, stringAsDate);
		}
		return lineAccessToken;
	}
	
	LineAccessToken(Parcel parcel){
		super(parcel.readString(), new Date(parcel.readLong()));
		// Origin comes from the parcel, keeping whatever tag was written.
		this.origin=(AccessTokenSource) parcel.readSerializable();
		this.refreshToken=parcel.readString();
		this.userId=parcel.readString();
	}
	
	public static LineAccessToken fromString(String responseString) throws PassportException {
		if (TextUtils.isEmpty(responseString)) {
			throw new PassportException();
		}
		// The layout is token@userId@refreshToken@expiry. Fewer than four parts throw, and parts
		// after the fourth are ignored; for "t@u@r@e" the expiry is parsed from "e".
		String[] paragraphs = responseString.split("@");
		if (paragraphs.length <= 3) {
			throw new PassportException();
		}
		String token = paragraphs[0];
		String userId = paragraphs[1];
		String refreshToken = paragraphs[2];
		Date expires = AccessToken.getStringAsDate(paragraphs[3], new Date());

		return new LineAccessToken(userId, token, refreshToken, expires);
	}

}
