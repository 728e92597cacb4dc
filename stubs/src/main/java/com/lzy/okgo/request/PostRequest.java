// Stand-in for OkGo (com.lzy.okgo), not served here: the called API only, handing the real work to OkHttp.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Sends the params as a form body, as multipart/form-data when a file is among them. */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final Map<String, File> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    protected String cacheKey() {
        return super.cacheKey() + files;
    }

    @Override
    protected okhttp3.Request buildRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                // Every file is sent as application/octet-stream here, while OkGo itself guesses
                // each file's media type from its name.
                multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(file.getValue(), MediaType.get("application/octet-stream")));
            }
            body = multipart.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body).build();
    }
}
