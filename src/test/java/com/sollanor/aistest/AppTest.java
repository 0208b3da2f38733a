/*
 * Runs the whole app under Robolectric to check start-up and push handling: the splash's
 * permission request, its two-second hand-off to the web view with the launch type, the settings
 * dialog after a denial, the upload of the push user id, both push handlers and Exit. It extends
 * HttpsServerTest, so each test's outgoing HTTPS calls reach a local mock server and can be read
 * with takeRequest. Static state such as the live-activity counter outlives a single activity, so
 * tests that rely on it set it first.
 */
package com.sollanor.aistest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.sollanor.aistest.activity.App;
import com.sollanor.aistest.activity.SplashActivity;
import com.sollanor.aistest.activity.WebViewActivity;
import com.sollanor.aistest.util.ActivityLifecycleHandler;
import com.sollanor.aistest.util.PermissionUtil;
import com.sollanor.aistest.util.PrefUtil;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** App start, splash, permissions, push and exit. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends HttpsServerTest {

    /**
     * The application the manifest declares, which these tests expect to be App.
     */
    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Builds a splash and brings it to resumed. A null type leaves the extra out, which the splash
     * passes on as 201.
     */
    private static SplashActivity splash(Integer type) {
        Intent intent = new Intent(app(), SplashActivity.class);
        if (type != null) {
            intent.putExtra("type", type);
        }
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Grants location first, so the web view loads its page at once instead of waiting for a
     * permission answer.
     */
    private static WebViewActivity webView(Intent intent) {
        grant(PermissionUtil.perLocation);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String loadedUrl(WebViewActivity activity) {
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    /**
     * App start has already set OneSignal's two handler fields. Zeroing the counter first means a
     * live result can only come from the splash built here.
     */
    @Test
    public void appStartRegistersPushHandlersAndTracksActivities() {
        assertTrue(ReflectionHelpers.getStaticField(OneSignal.class, "openedHandler") != null);
        assertTrue(ReflectionHelpers.getStaticField(OneSignal.class, "receivedHandler") != null);
        ReflectionHelpers.setStaticField(ActivityLifecycleHandler.class, "liveActivities", 0);
        grant(PermissionUtil.per);
        splash(null);
        assertTrue(ActivityLifecycleHandler.isApplicationAlive());
    }

    @Test
    public void splashAsksStorageAndPhoneThenOpensWebViewWithLaunchType() {
        // Nothing is granted yet, so the splash asks for per with code 102.
        SplashActivity splash = splash(202);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(java.util.Arrays.asList(PermissionUtil.per), java.util.Arrays.asList(request.requestedPermissions));

        shadowOf(splash).clearNextStartedActivities();
        grant(PermissionUtil.per);
        splash.onRequestPermissionsResult(102, PermissionUtil.per,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The hand-off comes 2000 ms after the grant. At 1999 ms nothing has started; one more
        // millisecond starts WebViewActivity with type 202 and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(202, next.getIntExtra("type", -1));
        assertTrue(splash.isFinishing());

        // Permissions are granted by now, so this splash skips the prompt and passes 201 on.
        SplashActivity plain = splash(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(201, shadowOf(plain).getNextStartedActivity().getIntExtra("type", -1));

        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // A splash destroyed before its delay ends starts nothing.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
    }

    @Test
    public void permissionDeniedForGoodShowsSettingsDialog() {
        SplashActivity splash = splash(null);
        shadowOf(splash).clearNextStartedActivities();
        // With both denied, the splash, and then the web view for location, each open the
        // EasyPermissions app-settings dialog holder for a result.
        splash.onRequestPermissionsResult(102, PermissionUtil.per,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        shadowOf(web).clearNextStartedActivities();
        web.onRequestPermissionsResult(102, PermissionUtil.perLocation,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(web).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void splashStoresAndUploadsPushUserId() throws Exception {
        // The stored token becomes the Bearer value of the upload.
        PrefUtil.putString(app(), "token", "tok1");
        grant(PermissionUtil.per);
        splash(null);
        // The user id that OneSignal reports must be stored under clientId and posted form-encoded
        // with agent 1 to the service host.
        String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertNotNull(userId);
        assertEquals(userId, PrefUtil.getString(app(), "clientId", ""));

        // takeRequest skips the tunnel's CONNECT, so this is the upload itself.
        RecordedRequest request = takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/app/update_client_id", request.getPath());
        assertEquals("service.example", request.getHeader(":authority"));
        assertEquals("Bearer tok1", request.getHeader("Authorization"));
        assertEquals("client_id=" + userId + "&agent=1", request.getBody().readUtf8());
    }

    @Test
    public void pushReceivedReloadsMessagePage() {
        // Type 201 loads the index page; a received push alone then switches it to the message
        // page.
        WebViewActivity web = webView(new Intent(app(), WebViewActivity.class).putExtra("type", 201));
        assertTrue(loadedUrl(web).startsWith("https://tracking.example/home/index?"));
        OneSignal.NotificationReceivedHandler handler =
                ReflectionHelpers.getStaticField(OneSignal.class, "receivedHandler");
        handler.notificationReceived(new OSNotification());
        assertTrue(loadedUrl(web).startsWith("https://tracking.example/home/message?"));
    }

    @Test
    public void pushOpenedShowsMessagePage() {
        OneSignal.NotificationOpenedHandler handler =
                ReflectionHelpers.getStaticField(OneSignal.class, "openedHandler");
        // With no live activity, an opened push starts the splash with type 202.
        ReflectionHelpers.setStaticField(ActivityLifecycleHandler.class, "liveActivities", 0);
        handler.notificationOpened(new OSNotificationOpenResult());
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(202, intent.getIntExtra("type", -1));

        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("type", 201));
        grant(PermissionUtil.perLocation);
        controller.setup();
        // Once a web view is alive, the intent targets it, and delivering it as a new intent loads
        // the message page.
        handler.notificationOpened(new OSNotificationOpenResult());
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        controller.newIntent(intent);
        assertTrue(loadedUrl(controller.get()).startsWith("https://tracking.example/home/message?"));
    }

    @Test
    public void exitFinishesEveryTrackedActivity() {
        grant(PermissionUtil.per);
        Activity splash = splash(null);
        Activity web = webView(new Intent(app(), WebViewActivity.class));
        // Exit finishes both tracked activities, the splash and the web view alike.
        app().Exit();
        assertTrue(splash.isFinishing());
        assertTrue(web.isFinishing());
    }
}
