/* Stand-in for the JsBridge library (see BridgeWebView): the answer to one call. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
