/*
 * Hosts a bridged web page as the app's main screen and links its JavaScript to native features.
 * onCreate reads an integer page type from the launching intent, then either asks for location
 * permission first or calls initWebView directly; when a permission result with
 * PermissionUtil.REQUEST_PERM arrives, onRequestPermissionsResult calls initWebView, so the page
 * loads only after that step. initWebView picks the page URL by type, loads it and registers named
 * bridge handlers the page can call to save images, store the login token, scan codes, log out,
 * keep a small string in preferences and turn coordinates into addresses. Geocoding runs on a
 * background scheduler, and its results go back to JavaScript on the UI thread through
 * callHandlerOnUiThread. Push events, and new intents of type 202, reload the message page. The
 * token and client id live in PrefUtil and are read by the page URLs and by the two HTTP calls.
 */
package com.sollanor.aistest.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.sollanor.aistest.R;
import com.sollanor.aistest.bean.AddressBean;
import com.sollanor.aistest.dialog.NormalDialog;
import com.sollanor.aistest.event.PushMessageEvent;
import com.sollanor.aistest.okhttp.OkHttpUtils;
import com.sollanor.aistest.okhttp.callback.StringCallback;
import com.sollanor.aistest.util.JsonUtil;
import com.sollanor.aistest.util.PermissionUtil;
import com.sollanor.aistest.util.PrefUtil;
import com.sollanor.aistest.util.StringToImageFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Webview
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "==WebViewActivity==";
    /**
     * Activity reference used as the context for preferences, dialogs, permissions and EventBus;
     * onCreate registers it and onDestroy unregisters it, so the two calls pair up.
     */
    private Activity self = WebViewActivity.this;
    private BridgeWebView mWebView;

    private ProgressBar mProgress;

    /**
     * Page type from the intent's "type" extra: 201 selects the home page and 202 the message
     * page. Any other value, including 0 when the intent has no extras, leaves the URL empty.
     */
    private int mType;

    public static final int REQUEST_CAMERA_PERM = 101;

    /**
     * Request code for starting the scan activity; onActivityResult checks it again.
     */
    private static final int ACTION_REQUEST_BARCODE = 1000;
    //处理扫码完成解析结果之后的返回码
    private static final int ZCODE_OK = 1070;
    /**
     * Result code the scan activity must return for its result to be used. It is 1070, not
     * Activity.RESULT_OK, so onActivityResult forwards a scan only when the scanner finishes with
     * exactly this code.
     */
    private static final int RESULIT_OK = 1070;

    /**
     * Coordinates the page sends for batch geocoding. The allGpsToAddress handler writes this
     * field on the background thread, and allGpsToAddress empties it after use.
     */
    private ArrayList<AddressBean> addressList;

    /**
     * Output list for batch geocoding. It is created once and cleared by initNewAddList before
     * each batch.
     */
    private ArrayList<AddressBean> newAddressList;

    /**
     * One Gson instance serves both the parsing of the incoming batch and the serialising of its
     * result.
     */
    private Gson gson;

    /**
     * Registration with EventBus happens before mWebView is assigned, so a push event can arrive
     * while the view is still null; onEvent checks mWebView for null before using it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        App.getApp().AddActivity(self);
        //初始化状态栏透明
        steepStatusBar();
        //EventBus 初始化
        EventBus.getDefault().register(self);

        //Bundle获取页面类型
        Bundle bundle = getIntent().getExtras();
        // With no extras, mType stays 0 and the default branch in initWebView yields an empty URL.
        if (bundle!=null){
            mType = bundle.getInt("type");
        }

        gson = new Gson();

        mWebView = findViewById(R.id.mWebView);
        mProgress = findViewById(R.id.mProgress);

        //检查定位权限
        if (!PermissionUtil.checkPermission(WebViewActivity.this, PermissionUtil.perLocation)){
            // Without the permission, initWebView waits for onRequestPermissionsResult. That
            // method calls it for PermissionUtil.REQUEST_PERM whether or not the permission was
            // granted.
            PermissionUtil.requestPermission(WebViewActivity.this, PermissionUtil.perLocation);
        }else {
            initWebView();
        }
    }

    /**
     * 状态栏透明
     */
    private void steepStatusBar() {
        // Translucent status bars exist only from Android 4.4 on; older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
    }

    /**
     * On 5.0 and later, content is laid out behind the status bar and the bar is painted with the
     * transparent colour resource; on 4.4 the translucent-status flag is used instead.
     * FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because
     * setStatusBarColor has an effect only under that combination.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.setStatusBarColor(getResources().getColor(R.color.transparent));
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Configures the settings, loads the page chosen by mType and registers every bridge handler
     * plus the chrome client. Each handler receives the raw string the page sends; saveImg,
     * gpsToAddress and allGpsToAddress expect JSON with a "param" field.
     */
    @SuppressWarnings("all")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缓存设置 getCacheDir()
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        mWebView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Stays empty when mType is neither 201 nor 202.
        String toMainUrl = "";

        switch (mType){
            // Both URLs carry the stored token and the stored "type" preference as query values. A
            // missing preference becomes an empty value, for example "token=&appId=android&type=".
            case 201://首页
                toMainUrl = "https://tracking.example/home/index?token=" +
                        PrefUtil.getString(self, "token", "") + "&appId=android&type="
                        + PrefUtil.getString(self, "type", "");
                break;
            case 202://消息
                toMainUrl = "https://tracking.example/home/message?token=" +
                        PrefUtil.getString(self,"token","") + "&appId=android&type="
                        + PrefUtil.getString(self,"type","");
                break;
            default:

                break;
        }

        Log.e(TAG,"==加载web==");

        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.loadUrl(toMainUrl);
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        //注册接收web图片的处理方法
        mWebView.registerHandler("saveImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    String imageBase64 = object.getString("param");
                    if (imageBase64.contains(",")){
                        String[] split = imageBase64.split(",");
                        imageBase64 = split[1];
                    }
                    Log.e(TAG,"==获取到web图片结果==" + imageBase64);
                    boolean b = StringToImageFile.base64ToFile(WebViewActivity.this, imageBase64);
                    if (b){
                        Log.e("=====","===图片下载成功，返回结果给web==");
                        returnWebResult("true");
                        function.onCallBack("true");
                    } else {
                        returnWebResult("false");
                        function.onCallBack("false");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //解析异常，返回操作结果
                    returnWebResult("false");
                    function.onCallBack("false");
                }
            }
        });
        //设置Token
        mWebView.registerHandler("setToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG,"==settoken==");
                PrefUtil.putString(self,"token", JsonUtil.tokenResult(data));
                if (!PrefUtil.getString(self,"token","").isEmpty() && !PrefUtil.getString(self,"clientId","").isEmpty()){
                    toUpdateClientId();
                }
            }
        });
        //开启扫码
        mWebView.registerHandler("goToScan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                initCameraPermission();
            }
        });
        //登出操作
        mWebView.registerHandler("appLogout", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //调用服务器登出方法
                logout();
                //清空本地登录信息
                PrefUtil.remove(self,"token");
            }
        });
        //设置位置信息
        mWebView.registerHandler("setToTop", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                PrefUtil.putString(self,"toTop",data);
            }
        });
        //获取位置信息
        mWebView.registerHandler("getToTop", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(PrefUtil.getString(self,"toTop",""));
            }
        });
        //清除位置信息
        mWebView.registerHandler("removeToTop", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                PrefUtil.remove(self,"toTop");
            }
        });
        // Expects "param" as "lat,lng"; for example, "31.2,121.4" gives latitude 31.2 and
        // longitude 121.4. The address, or "" when none is found, is sent to the page's
        // "setAddress" handler instead of the bridge callback. On a JSON error nothing is sent.
        mWebView.registerHandler("gpsToAddress", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction function) {
                //地理编码走网络，在后台线程进行，结果回主线程返回给js
                Schedulers.single().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            Log.e(TAG,"===服务器调用地址坐标转换==="+ jsonObject.toString());
                            String s = jsonObject.getString("param");
                            // Geocoder blocks while it looks up the address, which is why this
                            // runs on the worker thread rather than the UI thread.
                            String location = gpsToAddress(s.split(",")[0], s.split(",")[1]);
                            Log.e(TAG,"==坐标转地址结果==" + location);
                            //返回结果给js
                            callHandlerOnUiThread("setAddress", location, new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {
                                    Log.e(TAG,"===反调JS设置地址方法===" + data);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        //群经度坐标转换
        mWebView.registerHandler("allGpsToAddress", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction function) {
                //逐个地理编码，在同一后台线程依次进行，结果回主线程返回给js
                Schedulers.single().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject = new JSONObject(data);
                            String param = jsonObject.getString("param");
                            // Batches share this field; they cannot overlap because single() runs
                            // them one at a time.
                            addressList = gson.fromJson(param,new TypeToken<ArrayList<AddressBean>>(){}.getType());
                            String cor_result = allGpsToAddress();
                            Log.e(TAG,"===群坐标转换结果返回===" + cor_result);
                            callHandlerOnUiThread("setAllAddress", cor_result, new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            //转换失败，返回空结果给js
                            callHandlerOnUiThread("setAllAddress", "", null);
                        }
                    }
                });
            }
        });

        //接收图标、进度等
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            /**
             * 设置对定位权限请求的回调，由javascript 调用
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                //invoke(String origin, boolean allow, boolean retain)) 定位授权标识，class标签，是否类保留
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            //进度动画
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar. Any lower value shows it at that value, so each new
                // load brings the bar back.
                if (newProgress ==100) {
                    mProgress.setVisibility(View.GONE);
                } else {
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            //网页alert弹窗提示
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Shows the alert text in a dialog that cannot be dismissed by Back or by touching
                // outside. The JavaScript alert is confirmed at once, so page script goes on while
                // the dialog is open. Returning true stops WebView from showing its own alert.
                NormalDialog dialog = new NormalDialog(self, message, "确定", "取消", new NormalDialog.OnDialogClickListener() {
                    @Override
                    public void OnOkTvClick() {

                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                result.confirm();
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }


    /**
     * Passes the scanner's "codedContent" extra to the page's "setScanMac" handler. This happens
     * only for ACTION_REQUEST_BARCODE with result code 1070; a cancelled scan sends nothing, and
     * the page's reply is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码结果返回
        if (requestCode == ACTION_REQUEST_BARCODE && resultCode == RESULIT_OK){
            Log.e(TAG,data.getStringExtra("codedContent"));
            String codeContent = data.getStringExtra("codedContent");
            //返回结果给JS
            mWebView.callHandler("setScanMac", codeContent, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    /**
     * Undoes the registrations made in onCreate; without unregister, EventBus would keep a
     * reference to this activity and keep delivering events to it after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getApp().RemoveActivity(self);
        EventBus.getDefault().unregister(self);
    }

    /**
     * Reloads the message page only for type 202; a missing extra yields -1 and nothing happens.
     * mType is not updated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("tag", "通知走onNewIntent");
        int i = intent.getIntExtra("type", -1);
        if (mWebView!=null && i == 202){
            String toMainUrl = "https://tracking.example/home/message?token=" +
                    PrefUtil.getString(self,"token","") + "&appId=android&type="
                    + PrefUtil.getString(self,"type","");
            mWebView.loadUrl(toMainUrl);
        }
    }

    /**
     * 接收到推送通知，刷新Web消息界面
     * @param event
     */
    @Subscribe
    public void onEvent(final PushMessageEvent event){
        // Any non-null event reloads the message page, whatever it contains. The @Subscribe
        // default delivers on the posting thread, so the reload is moved to the UI thread.
        if (event != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null){
                        String toMainUrl = "https://tracking.example/home/message?token=" +
                                PrefUtil.getString(self,"token","") + "&appId=android&type="
                                + PrefUtil.getString(self,"type","");
                        mWebView.loadUrl(toMainUrl);
                    }
                }
            });
        }
    }

    //权限=======================================================================================
    /**
     * Return true if the application has permission to use the camera.
     */
    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(self,
                Manifest.permission.CAMERA);
    }
    /**
     * 授权访问拍照
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void initCameraPermission(){
        // When the camera is already granted, the scanner opens at once. Otherwise the system
        // asks, and on a grant EasyPermissions calls this method again through
        // REQUEST_CAMERA_PERM.
        if (hasCameraPermission()){
            toScan();
        }else{
            EasyPermissions.requestPermissions(self,
                    getString(R.string.rationale_camera),
                    REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    //to scan code-------------------------------------------------------------------------------------
    public void toScan() {
        // Opens CaptureActivity under ACTION_REQUEST_BARCODE so its result comes back to
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(self, CaptureActivity.class);
        startActivityForResult(intent, ACTION_REQUEST_BARCODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, self);
        //定位权限结果返回后初始化界面
        if (requestCode == PermissionUtil.REQUEST_PERM) {
            initWebView();
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }
    /**
     * Opens the settings dialog only when a permission was denied with "don't ask again"; an
     * ordinary denial does nothing further.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(self, perms)) {
            new AppSettingsDialog.Builder(self).build().show();
        }
    }

    /**
     * 退出app
     */
    @Override
    public void onBackPressed() {
        // Back walks the web history first and closes the activity only when there is no earlier
        // page.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            finish();
        }
    }

    /**
     * 坐标转地址
     * @param lat
     * @param lng
     * @return
     */
    private String gpsToAddress(String lat,String lng){
        // Both strings are parsed with Double.valueOf. Up to 5 matches are requested, but only the
        // first address line of the first match is returned; a null or empty list or an
        // IOException gives "". The lookup blocks, so callers run it on the worker thread.
        Geocoder geoCoder = new Geocoder(self,Locale.getDefault());
        try{
            List<Address> listAddress = geoCoder.getFromLocation(Double.valueOf(lat),Double.valueOf(lng),5);
            if (listAddress != null && listAddress.size() > 0){
                return listAddress.get(0).getAddressLine(0);
            }else {
                Log.e(TAG,"==坐标转地址获取结果为空==");
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reuses one list, clearing it rather than making a new one for each batch.
     */
    private void initNewAddList(){
        if (newAddressList == null){
            newAddressList = new ArrayList<>();
        }else {
            newAddressList.clear();
        }
    }

    /**
     * 返回所有坐标地址
     * @return
     */
    private String allGpsToAddress(){
        // Only beans with an empty address are geocoded; the others are passed through unchanged
        // and the order is kept. For example, a first bean with an address "X" and a second with
        // only coordinates gives a result where the first keeps "X" and the second gets its
        // looked-up address. addressList is cleared afterwards, so a repeated call with no new
        // data returns "", as does a null or empty list.
        if (addressList != null && addressList.size() > 0){
            //初始化地址列表
            initNewAddList();
            int size = addressList.size();
            for (int i = 0; i < size; i++){
                AddressBean bean = addressList.get(i);
                if (TextUtils.isEmpty(bean.getAddress())){
                    String addr = gpsToAddress(bean.getLatitude(),bean.getLongitude());
                    bean.setAddress(addr);
                }
                newAddressList.add(bean);
            }
            //清空原地址列表
            addressList.clear();
            return gson.toJson(newAddressList);
        }
        return "";
    }

    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String result = "";

            try {
                String sdCard = Environment.getExternalStorageDirectory().toString();
                File folder = new File(sdCard + "/Download");

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String imageUrl = args[0];
                String suffix = imageUrl.substring(imageUrl.lastIndexOf("."));
                File file = new File(folder, new Date().getTime() + suffix);

                InputStream inputStream = null;

                URL url = new URL(args[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(20000);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                }

                byte[] buffer = new byte[4096];
                int n = 0;
                FileOutputStream fileOutput = new FileOutputStream(file);
                while (-1 != (n = inputStream.read(buffer))) {
                    fileOutput.write(buffer, 0, n);
                }
                fileOutput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * 后台线程的结果在主线程返回给js
     */
    private void callHandlerOnUiThread(final String handlerName, final String data, final CallBackFunction callBack) {
        // Posts the bridge call to the UI thread because the WebView must be used from there. The
        // callback may be null, as in the failure path of allGpsToAddress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.callHandler(handlerName, data, callBack);
            }
        });
    }

    /**
     * 返回结果给web
     * @param result ture：保存成功；false：保存失败
     */
    private void returnWebResult(String result){
        // Sends the image-save outcome to the page's "qrStatus" handler; the page's reply is
        // ignored.
        mWebView.callHandler("qrStatus", result, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * 登出操作
     */
    private void logout(){
        // Sends {"client_id": ...}, with "" if no client id is stored, and the stored token as a
        // bearer header. The outcome is only logged.
        JSONObject object = new JSONObject();
        try {
            object.put("client_id",PrefUtil.getString(self,"clientId",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG,"==APP登出==" + "https://tracking.example/api/app/logout");
        Log.e(TAG,"==APP登出==" + object.toString());
        OkHttpUtils
                .postString()
                .url("https://tracking.example/api/app/logout")
                .tag(self)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Authorization","Bearer " + PrefUtil.getString(self,"token",""))
                .content(object.toString())
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"==app登出失败==" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"==登出成功==" + response);
                    }
                });
    }

    /**
     * 登录后上传ClientID
     */
    private void toUpdateClientId(){
        // Sends the stored client id with "agent" set to 1 under the current token. A failure is
        // only logged, the response is ignored, and the upload is not retried.
        JSONObject object = new JSONObject();
        try {
            object.put("client_id",PrefUtil.getString(self,"clientId",""));
            object.put("agent",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG,"==上传URL==" + "https://tracking.example/api/app/update_client_id");
        Log.e(TAG,"==上传数据==" + object.toString());

        OkHttpUtils
                .postString()
                .url("https://tracking.example/api/app/update_client_id")
                .tag(self)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Authorization","Bearer " + PrefUtil.getString(self,"token",""))
                .content(object.toString())
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"==请求上传ClientID失败==" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }
}
