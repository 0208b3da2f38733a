/* Stand-in for the JsBridge library (see BridgeWebView): a handler the page calls by name. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
