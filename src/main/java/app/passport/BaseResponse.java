package app.passport;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the password change and reset calls: only the result code.
 */
public class BaseResponse {

    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + '}';
    }
}
