// Stand-in for OkGo (com.lzy.okgo), not served here: the called API only, handing the real work to OkHttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    protected abstract okhttp3.Request buildRequest();

    /** Key of the cached body: url + params. */
    protected String cacheKey() {
        return url + params;
    }

    public void execute(final Callback<T> callback) {
        callback.onStart(this);
        final String key = cacheKey();
        // Cached bodies live only in the map this call returns, so they last no longer than it
        // does; OkGo itself keeps its cache in a database.
        final Map<String, Object> cache = OkGo.getInstance().getCache();
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && cache.containsKey(key)) {
            @SuppressWarnings("unchecked") final T cached = (T) cache.get(key);
            runOnMain(() -> callback.onCacheSuccess(Response.success(true, cached)));
        }
        enqueue(OkGo.getInstance().getOkHttpClient().newCall(buildRequest()), callback, key, 0);
    }

    private void enqueue(Call call, final Callback<T> callback, final String key, final int retried) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retried < OkGo.getInstance().getRetryCount()) {
                    enqueue(call.clone(), callback, key, retried + 1);
                } else {
                    deliver(callback, Response.error(e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    T body = callback.convertResponse(raw);
                    if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && body != null) {
                        OkGo.getInstance().getCache().put(key, body);
                    }
                    response = Response.success(false, body);
                } catch (Throwable e) {
                    response = Response.error(e);
                } finally {
                    raw.close();
                }
                deliver(callback, response);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        runOnMain(() -> {
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
