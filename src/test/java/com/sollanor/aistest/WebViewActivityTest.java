/*
 * Drives WebViewActivity as its page would, under Robolectric, with a geocoder that returns one
 * fixed address per point. Each test opens the activity and sends bridge messages in the shape the
 * page's script uses. It then runs the main looper and the RxJava single-thread scheduler until
 * both are idle, collecting every message the activity sends back to the page. HTTPS calls land on
 * the mock server from HttpsServerTest. The tests cover page loading and its permission, token and
 * logout, the saved page position, image saving, address lookup, QR scanning, alerts and back
 * navigation.
 */
package com.sollanor.aistest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollanor.aistest.activity.WebViewActivity;
import com.sollanor.aistest.util.PermissionUtil;
import com.sollanor.aistest.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import io.reactivex.schedulers.Schedulers;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The web view, its page and the page's calls, played through the bridge as a page would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.FixedGeocoder.class)
public class WebViewActivityTest extends HttpsServerTest {

    /** The device's geocoder: one address for each point. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Written by whichever thread calls the geocoder and read by the test thread, hence
         * volatile; it records whether the last lookup ran on the main thread.
         */
        static volatile boolean calledOnMainThread;

        /**
         * Builds one address whose first line is addr, then latitude, slash, longitude, so 31.5
         * and 121.25 give addr 31.5/121.25; maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            calledOnMainThread = Looper.getMainLooper().isCurrentThread();
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "addr " + latitude + "/" + longitude);
            return Collections.singletonList(address);
        }
    }

    private WebViewActivity activity;
    private BridgeWebView webView;

    /**
     * Without the location grant, the activity asks for it and loads no page; either way, the
     * fields then point at the new activity and its web view.
     */
    private void open(int type, boolean locationGranted) {
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.perLocation);
        }
        activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        webView = activity.findViewById(R.id.mWebView);
    }

    /** The page calls a handler, with a callback. */
    private void pageCalls(String handlerName, Object data) throws Exception {
        // Calls the bridge's Java side directly with the JSON the page's send produces. Every call
        // shares callbackId cb_1, so answers come back with responseId cb_1.
        webView.new JsInterface().send(new JSONObject().put("handlerName", handlerName)
                .put("data", data).put("callbackId", "cb_1").toString());
    }

    /** The messages the page gets, in order, once the main and background threads have run. */
    private List<JSONObject> pageGets() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(webView).getLastLoadedUrl();
        do {
            // Runs one task at a time, so a bridge URL loaded by one task is seen before a later
            // task replaces it.
            while (!looper.isIdle()) {
                looper.runOneTask();
                String url = shadowOf(webView).getLastLoadedUrl();
                String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
                // A message is a changed URL that calls the bridge's receive function; its JSON
                // argument sits between the prefix and the two characters that close the call.
                if (url != last && url.startsWith(prefix)) {
                    messages.add(new JSONObject(url.substring(prefix.length(), url.length() - 2)));
                }
                last = url;
            }
            // Tasks on Schedulers.single run in order, so by the time this countdown runs, earlier
            // background work is done. If that work posted to the main thread, the outer loop runs
            // again.
            CountDownLatch backgroundDone = new CountDownLatch(1);
            Schedulers.single().scheduleDirect(backgroundDone::countDown);
            backgroundDone.await();
        } while (!looper.isIdle());
        return messages;
    }

    /**
     * Wraps a value as a param field, the shape JsonUtil.tokenResult reads.
     */
    private static JSONObject param(Object value) throws Exception {
        return new JSONObject().put("param", value);
    }

    @Test
    public void pageLoadsAfterLocationPermissionWithTokenAndType() {
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "token", "t1");
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "type", "2");
        // Type 202 waits for the location answer before loading the message page. The query
        // carries the stored token, appId android and the stored type.
        open(202, false);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(102, PermissionUtil.perLocation,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("https://tracking.example/home/message?token=t1&appId=android&type=2",
                shadowOf(webView).getLastLoadedUrl());

        // Type 201 loads the index page with the same query.
        open(201, true);
        assertEquals("https://tracking.example/home/index?token=t1&appId=android&type=2",
                shadowOf(webView).getLastLoadedUrl());
        ProgressBar progress = activity.findViewById(R.id.mProgress);
        // Progress below 100 shows the bar at that value; 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // The status bar color is 0, transparent, and the window draws system bar backgrounds.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
    }

    @Test
    public void setTokenStoresItAndUploadsClientId() throws Exception {
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "clientId", "c9");
        open(201, true);
        // setToken stores t2. It posts the stored clientId with agent 1 as a JSON body, unlike the
        // form body the splash sends, to the page's host with Bearer t2.
        pageCalls("setToken", param("t2"));
        pageGets();
        assertEquals("t2", PrefUtil.getString(activity, "token", ""));
        RecordedRequest request = takeRequest();
        assertEquals("/api/app/update_client_id", request.getPath());
        assertEquals("tracking.example", request.getHeader(":authority"));
        assertEquals("Bearer t2", request.getHeader("Authorization"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("c9", body.getString("client_id"));
        assertEquals(1, body.getInt("agent"));
    }

    @Test
    public void appLogoutPostsAndForgetsToken() throws Exception {
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "token", "t3");
        open(201, true);
        // appLogout clears the stored token and posts to the logout path with the old token as
        // Bearer.
        pageCalls("appLogout", "");
        pageGets();
        assertEquals("", PrefUtil.getString(activity, "token", ""));
        RecordedRequest request = takeRequest();
        assertEquals("/api/app/logout", request.getPath());
        assertEquals("Bearer t3", request.getHeader("Authorization"));
    }

    @Test
    public void pagePositionIsKeptReadAndRemoved() throws Exception {
        open(201, true);
        pageCalls("setToTop", "120");
        pageCalls("getToTop", "");
        pageCalls("removeToTop", "");
        pageCalls("getToTop", "");
        // Only the two getToTop calls answer: 120 before removeToTop, then an empty string after
        // it.
        List<JSONObject> answers = pageGets();
        assertEquals("120", answers.get(0).getString("responseData"));
        assertEquals("", answers.get(1).getString("responseData"));
        assertEquals("cb_1", answers.get(1).getString("responseId"));
    }

    @Test
    public void saveImgWritesDownloadAndAnswersTrueOrFalse() throws Exception {
        open(201, true);
        // For this data URL, the page first gets a qrStatus push of true, then the answer true,
        // and one file appears in Download.
        pageCalls("saveImg", param("data:image/png;base64,iVBORw0KGgo="));
        List<JSONObject> messages = pageGets();
        assertEquals("qrStatus", messages.get(0).getString("handlerName"));
        assertEquals("true", messages.get(0).getString("data"));
        assertEquals("true", messages.get(1).getString("responseData"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        assertEquals(1, saved.length);

        // Neither a non-JSON string nor a param that fails to decode saves anything; both give
        // false, once as a push and once as the answer.
        for (Object unsaved : new Object[]{"not json", param("%%%")}) {
            pageCalls("saveImg", unsaved);
            messages = pageGets();
            assertEquals("false", messages.get(0).getString("data"));
            assertEquals("false", messages.get(1).getString("responseData"));
        }
    }

    @Test
    public void gpsToAddressAnswersThroughSetAddress() throws Exception {
        open(201, true);
        // param holds latitude and longitude joined by a comma. The address comes back through a
        // setAddress push rather than the callback, and the lookup runs off the main thread.
        pageCalls("gpsToAddress", param("31.5,121.25"));
        JSONObject message = pageGets().get(0);
        assertEquals("setAddress", message.getString("handlerName"));
        assertEquals("addr 31.5/121.25", message.getString("data"));
        assertFalse(FixedGeocoder.calledOnMainThread);
    }

    @Test
    public void allGpsToAddressFillsMissingAddresses() throws Exception {
        open(201, true);
        // The first point lacks an address and gets one from the geocoder; the second keeps its
        // own, and the whole array comes back through setAllAddress.
        JSONArray points = new JSONArray()
                .put(new JSONObject().put("latitude", "1.5").put("longitude", "2.5"))
                .put(new JSONObject().put("latitude", "3.0").put("longitude", "4.0").put("address", "kept"));
        pageCalls("allGpsToAddress", param(points.toString()));
        JSONObject message = pageGets().get(0);
        assertEquals("setAllAddress", message.getString("handlerName"));
        JSONArray result = new JSONArray(message.getString("data"));
        assertEquals("addr 1.5/2.5", result.getJSONObject(0).getString("address"));
        assertEquals("kept", result.getJSONObject(1).getString("address"));
        assertFalse(FixedGeocoder.calledOnMainThread);
    }

    @Test
    public void goToScanAsksCameraScansAndAnswersSetScanMac() throws Exception {
        open(201, true);
        // goToScan asks for the camera with code 101, not 102.
        pageCalls("goToScan", "");
        pageGets();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        WebViewClient pageClient = shadowOf(webView).getWebViewClient();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting must leave the page's WebViewClient in place while the scanner starts for a
        // result.
        assertSame(pageClient, shadowOf(webView).getWebViewClient());
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // A 640 by 480 frame in a 4:2:0 layout: 307200 luminance bytes, then 153600 chroma bytes,
        // 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        BitMatrix code = new QRCodeWriter().encode("AA:BB:CC", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The 300-pixel code is drawn into the luminance plane and centered by the offsets
                // 170 = (640 - 300) / 2 and 90 = (480 - 300) / 2; dark modules are 0 and light
                // ones 255.
                frame[(y + 90) * 640 + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // One preview frame is enough for the scanner to decode and finish.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());

        // The scanner's result goes back to the activity, which pushes the scanned text to the
        // page through setScanMac.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        JSONObject message = pageGets().get(0);
        assertEquals("setScanMac", message.getString("handlerName"));
        assertEquals("AA:BB:CC", message.getString("data"));
    }

    @Test
    public void jsAlertShowsDialogWithPageMessage() {
        open(201, true);
        final boolean[] confirmed = new boolean[1];
        // onJsAlert returns true, shows a NormalDialog with the page's message and confirms the
        // JsResult at once, before any click; ok then closes the dialog.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "u", "hello",
                new JsResult(result -> confirmed[0] = true)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("hello", ((TextView) dialog.findViewById(R.id.mMessageTv)).getText().toString());
        assertTrue(confirmed[0]);
        dialog.findViewById(R.id.mOkTv).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backGoesBackInHistoryElseFinishes() {
        open(201, true);
        shadowOf(webView).setCanGoBack(true);
        // Back goes back in the web history when it can, and otherwise finishes the activity.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
