package com.renrinex.android.asdk.core.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 */
public final class GzipRequestInterceptor implements Interceptor {
    /**
     * Skipping bodies that already have a Content-Encoding avoids compressing them twice.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        //get the original request
        Request originalRequest = chain.request();
        //no body, already encoded, or a multipart/form-data body: send unchanged
        if (originalRequest.body() == null
                || originalRequest.header("Content-Encoding") != null
                || (originalRequest.body().contentType() != null
                && TextUtils.equals(originalRequest.body().contentType().type(), "multipart")
                && TextUtils.equals(originalRequest.body().contentType().subtype(), "form-data"))) {
            //like other interceptor in okhttp it will call the next interceptor
            return chain.proceed(originalRequest);
        }
        // The method is kept and the body is wrapped. Its length becomes unknown, so the body is
        // sent without a fixed Content-Length.
        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), new GzipRequestBody(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }
}
