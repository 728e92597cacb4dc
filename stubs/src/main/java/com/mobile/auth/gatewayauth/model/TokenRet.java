// Stand-in for the Aliyun number-auth one-tap login SDK (com.mobile.auth.gatewayauth), a sign-in service that no
// registry serves: not rebuilt, only the calls the app makes, so that its code runs. It shows no auth page and asks
// no carrier: with an SDK secret set it reports the environment usable and answers getLoginToken with a fresh token.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = object.optString("code");
            ret.msg = object.optString("msg");
            ret.token = object.optString("token");
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
