// Stand-in for the Aliyun number-auth one-tap login SDK (com.mobile.auth.gatewayauth), a sign-in service that no
// registry serves: not rebuilt, only the calls the app makes, so that its code runs. It shows no auth page and asks
// no carrier: with an SDK secret set it reports the environment usable and answers getLoginToken with a fresh token.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private String secret;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    public boolean checkEnvAvailable() {
        return secret != null && !secret.isEmpty();
    }

    public void getLoginToken(Context context, int timeout) {
        try {
            JSONObject ret = new JSONObject();
            if (checkEnvAvailable()) {
                ret.put("code", ResultCode.CODE_SUCCESS).put("msg", "获取token成功").put("token", UUID.randomUUID().toString());
                listener.onTokenSuccess(ret.toString());
            } else {
                ret.put("code", ResultCode.CODE_ERROR_ANALYZE_SDK_INFO).put("msg", "AppID、Appkey解析失败");
                listener.onTokenFailed(ret.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void quitLoginPage() {
    }
}
