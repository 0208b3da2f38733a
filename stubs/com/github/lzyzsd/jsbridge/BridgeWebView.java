/*
 * Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), which no registry serves.
 * The page sends JSON through the JavaScript interface JS_INTERFACE that this view adds:
 * {handlerName, data, callbackId} calls the handler registered under that name (else the default
 * handler), {responseId, responseData} answers a callHandler call. This side sends the same
 * messages to the page by loading javascript:WebViewJavascriptBridge._handleMessageFromNative(m),
 * always on the main thread, where the handlers run too.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    public static final String JS_INTERFACE = "JsBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** What the page calls, on a thread of the web view's. */
    public class JsInterface {
        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(message);
                }
            });
        }
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                String callbackId = "native_cb_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            toPage(message);
        } catch (JSONException e) {
            Log.e("BridgeWebView", "callHandler " + handlerName, e);
        }
    }

    private void receive(String json) {
        try {
            JSONObject message = new JSONObject(json);
            String responseId = message.optString("responseId");
            if (!responseId.isEmpty()) {
                CallBackFunction callBack = callbacks.remove(responseId);
                if (callBack != null) {
                    callBack.onCallBack(message.optString("responseData"));
                }
                return;
            }
            final String callbackId = message.optString("callbackId");
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            (handler != null ? handler : defaultHandler).handler(message.optString("data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (!callbackId.isEmpty()) {
                        try {
                            toPage(new JSONObject().put("responseId", callbackId).put("responseData", data));
                        } catch (JSONException e) {
                            Log.e("BridgeWebView", "response " + callbackId, e);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            Log.e("BridgeWebView", "bad message from page: " + json, e);
        }
    }

    /**
     * Messages go to the page at once, even before the bridge script has been injected, and are
     * then lost. The real library holds messages sent before the page finishes loading and flushes
     * them from onPageFinished.
     */
    private void toPage(JSONObject message) {
        final String url = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }
}
