// Stand-in for OkGo (com.lzy.okgo), not served here: the called API only, handing the real work to OkHttp.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }
}
