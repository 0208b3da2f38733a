/* Stand-in for the JsBridge library (see BridgeWebView): answers a name that no handler has, with nothing. */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("");
    }
}
