/*
 * Shows a splash screen and then, after a two-second delay, opens WebViewActivity with a type
 * extra and finishes itself. On Android M and later it first checks or requests runtime
 * permissions through PermissionUtil and EasyPermissions; on older versions it schedules
 * navigation straight away. The delayed GO_WEBVIEW handler message is the only path onward; it is
 * posted from onCreate, from initSDCardPermission when permissions are already held, or from
 * onPermissionsGranted. In parallel, onCreate reads the OneSignal user id, saves it under clientId
 * and uploads it with the stored token.
 */
package com.sollanor.aistest.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.sollanor.aistest.R;
import com.sollanor.aistest.http.ApiService;
import com.sollanor.aistest.http.RetrofitUtils;
import com.sollanor.aistest.util.PermissionUtil;
import com.sollanor.aistest.util.PrefUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 启动页
 */

public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Message code for the delayed jump to WebViewActivity, also used to cancel it in onDestroy.
     */
    private static final int GO_WEBVIEW = 101;
    /**
     * Request code tied to the AfterPermissionGranted annotation, so EasyPermissions re-runs
     * initSDCardPermission once every requested permission is granted.
     */
    private static final int REQUEST_SDCARD_PERM = 102;

    private static final int SPLASH_DISPLAY_LENGTH = 2000; //延迟两秒
    public static final String TAG = "==SplashActivity==";

    private Activity self = this;

    /**
     * Stays -1 until onCreate reads the launch extra; the message is delayed two seconds, so it is
     * normally set before the handler reads it.
     */
    private int intentType = -1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent mainIntent = new Intent();
            mainIntent.setClass(self, WebViewActivity.class);
            Bundle bundle = new Bundle();
            // Any value of zero or less falls back to 201; for example, an extra of 0 sends type
            // 201.
            if (intentType > 0) {
                bundle.putInt("type", intentType);
            } else {
                bundle.putInt("type", 201);
            }
            mainIntent.putExtras(bundle);
            SplashActivity.this.startActivity(mainIntent);
            // Finishing the splash keeps it off the back stack, so Back from the web view does not
            // return here.
            SplashActivity.this.finish();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aplash);
        App.getApp().AddActivity(self);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initSDCardPermission();
        } else {
            mHandler.sendEmptyMessageDelayed(GO_WEBVIEW, SPLASH_DISPLAY_LENGTH);
        }
        // Defaults to 201 when the launching intent carries no type extra.
        intentType = getIntent().getIntExtra("type", 201);
        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        String userId = status.getSubscriptionStatus().getUserId();
        Log.e(TAG, "==userId==" + userId);

        // An empty or null id means the device is not yet subscribed, so nothing is stored or
        // uploaded.
        if (!TextUtils.isEmpty(userId)) {
            PrefUtil.putString(self, "clientId", userId);
            updateClientId(self, userId);
        }

    }

    /**
     * Sends the client id with a Bearer header built from the saved token (an empty token if none
     * is saved) and the constant 1. The request runs on a new thread and results arrive on the
     * main thread, where they are only logged, so a failure never blocks navigation.
     */
    private void updateClientId(Context context, String clientId) {

        Log.e(TAG, "==上传ClientId==");
        String BaseUrl = "https://service.example/";


        ApiService service = RetrofitUtils.newInstance(BaseUrl).create(ApiService.class);

        service.updateClientId("Bearer " + PrefUtil.getString(context, "token", ""), clientId, 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        Log.e("tag", "push onNext " + value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("tag", "push onError ");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private boolean hasSDCardPermission() {
        // Reports whether both external storage write and phone state permissions are already
        // granted.
        return EasyPermissions.hasPermissions(self, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

  /*
   * 完成初始化(读取SD Card上的文件夹权限)
   */

    @AfterPermissionGranted(REQUEST_SDCARD_PERM)
    public void initSDCardPermission() {
        // When permissions are missing, the request result returns through
        // onRequestPermissionsResult to the EasyPermissions callbacks below.
        if (PermissionUtil.checkPermission(this, PermissionUtil.per)) {
            mHandler.sendEmptyMessageDelayed(GO_WEBVIEW, SPLASH_DISPLAY_LENGTH);
        } else {
            PermissionUtil.requestPermission(this, PermissionUtil.per);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending navigation message so a splash closed early does not start
        // WebViewActivity afterwards.
        mHandler.removeMessages(GO_WEBVIEW);
        App.getApp().RemoveActivity(self);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // calls and runs the annotated method when all permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Counts permission callbacks since the last onResume; it is reset there, for example on
     * return from the settings screen.
     */
    private int index = 0;

    @Override
    protected void onResume() {
        super.onResume();
        index = 0;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        index++;
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // If the user chose never to ask again, only the system settings screen can grant the
            // permission, so the dialog sends them there.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        index++;
        // One grant in a callback gives index 1 ≥ size 1 and schedules navigation; two grants
        // together give 1 < 2, which leaves the annotated initSDCardPermission to schedule it.
        if (index >= perms.size()) {
            mHandler.sendEmptyMessageDelayed(GO_WEBVIEW, SPLASH_DISPLAY_LENGTH);
        }
    }


}
