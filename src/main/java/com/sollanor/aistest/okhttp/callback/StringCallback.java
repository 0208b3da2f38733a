/*
 * Receives one request's result from OkHttpUtils, which calls exactly one of these methods on the
 * main thread.
 */
package com.sollanor.aistest.okhttp.callback;

import okhttp3.Call;

/**
 * 请求结果回调，在主线程执行
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
