// Stand-in for OkGo (com.lzy.okgo), not served here: the called API only, handing the real work to OkHttp.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Called on the main thread in this order: onStart, [onCacheSuccess], onSuccess or onError, onFinish. */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Runs on the network thread; what it throws goes to onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
