// Stand-in for the Aliyun number-auth one-tap login SDK (com.mobile.auth.gatewayauth), a sign-in service that no
// registry serves: not rebuilt, only the calls the app makes, so that its code runs. It shows no auth page and asks
// no carrier: with an SDK secret set it reports the environment usable and answers getLoginToken with a fresh token.
package com.mobile.auth.gatewayauth;

public final class ResultCode {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_ERROR_ANALYZE_SDK_INFO = "600017";
}
