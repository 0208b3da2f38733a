/*
 * Sends string POST requests through one shared OkHttpClient and delivers each outcome on the main
 * thread. postString returns a builder that gathers url, tag, headers, media type and body; build
 * turns these into a RequestCall, and execute enqueues it. OkHttp runs its callbacks off the main
 * thread, so each result is passed through mMainHandler before the StringCallback sees it.
 * initClient must run before any execute, because execute reads the static client.
 */
package com.sollanor.aistest.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.sollanor.aistest.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp3 网络请求封装
 */
public class OkHttpUtils {

    private static OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so every StringCallback method runs on the UI thread.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param okHttpClient null时使用默认的OkHttpClient
     */
    public static void initClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private final Request.Builder mBuilder = new Request.Builder();
        /**
         * Used unless mediaType is called. Content defaults to empty, so a request built without
         * content posts an empty body.
         */
        private MediaType mMediaType = MediaType.parse("text/plain;charset=utf-8");
        private String mContent = "";

        public PostStringBuilder url(String url) {
            mBuilder.url(url);
            return this;
        }

        public PostStringBuilder tag(Object tag) {
            mBuilder.tag(tag);
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            mMediaType = mediaType;
            return this;
        }

        public PostStringBuilder addHeader(String key, String value) {
            mBuilder.addHeader(key, value);
            return this;
        }

        public PostStringBuilder content(String content) {
            mContent = content;
            return this;
        }

        public RequestCall build() {
            // The body is made once here from the values set so far; Request.Builder throws if no
            // url was given.
            return new RequestCall(mBuilder.post(RequestBody.create(mMediaType, mContent)).build());
        }
    }

    public static class RequestCall {
        private final Request mRequest;

        RequestCall(Request request) {
            mRequest = request;
        }

        public void execute(final StringCallback callback) {
            mOkHttpClient.newCall(mRequest).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure; the id passed on is always 0.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    final int code = response.code();
                    // Read here, off the main thread, because string() reads the whole stream and
                    // closes the body.
                    final String body = response.body().string();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a 2xx code counts as success; a 404, for example, reaches
                            // onError as an IOException reading response code 404.
                            if (code >= 200 && code < 300) {
                                callback.onResponse(body, 0);
                            } else {
                                callback.onError(call, new IOException("response code " + code), 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
