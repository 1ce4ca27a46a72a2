package com.soldaren.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key-value data that passes between Unity and the SDK as the text of a JSON object.
 */
public class MoleSDKData {

    /**
     * A missing key reads as "" and as 0.
     */
    public static class BaseData {
        private JSONObject data = new JSONObject();

        public void SetData(String key, String value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                MoleLog.e("SetData " + key + ": " + e);
            }
        }

        public String GetData(String key) {
            return data.optString(key, "");
        }

        public int GetInt(String key) {
            return data.optInt(key, 0);
        }

        public float GetFloat(String key) {
            return (float) data.optDouble(key, 0);
        }

        /**
         * Replaces the data with the JSON object's; text that is no JSON object leaves it as it
         * was.
         */
        public void StringToData(String json) {
            try {
                data = new JSONObject(json);
            } catch (JSONException e) {
                MoleLog.e("StringToData: " + e);
            }
        }

        public String DataToString() {
            return data.toString();
        }
    }

    public static class PayResultData extends BaseData {
    }

    public static class PayInfoData extends BaseData {
    }

    public static class RoleInfoData extends BaseData {
    }
}
