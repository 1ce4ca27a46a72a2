/*
 * Builds a serializable account record from a JSON reply, holding the nick, user id, password and
 * session key in public fields. fromJson returns null unless the object is non-null and its code
 * equals ApiEndpoints.ResultCode.RESULT_OK.
 */
package app.account;

import com.evvodor.game.sdk.ApiEndpoints;

import java.io.Serializable;

import org.json.JSONObject;

public class UserAccount implements Serializable {
    private static final long serialVersionUID = -7499889037809665785L;
    public String nick;
    public String userId;
    public String passwd;
    public String sessionKey;

    /**
     * optString gives an empty string for an absent key, so a successful reply that lacks a field
     * still produces an account whose field is empty rather than null.
     */
    public static UserAccount fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.optInt("code") != ApiEndpoints.ResultCode.RESULT_OK) {
            return null;
        }
        UserAccount userAccount = new UserAccount();
        userAccount.nick = jsonObject.optString("nick");
        userAccount.passwd = jsonObject.optString("passwd");
        userAccount.userId = jsonObject.optString("userId");
        userAccount.sessionKey = jsonObject.optString("sessionKey");
        return userAccount;
    }

    @Override
    public String toString() {
        return "nick:" + this.nick + ",userId:" + this.userId + ",passwd:" + this.passwd + ",sessionKey:" + this.sessionKey;
    }
}
