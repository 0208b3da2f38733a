/*
 * Starts the app as a device launcher would and reports what it opened. The single test grants
 * both permission groups, so no prompt blocks the chain. It then builds the package's launch
 * activity and follows each activity that one starts, idling the main looper two seconds per step
 * so the splash's timed hand-off fires. It prints each activity with its extras and, at the end,
 * the URL the last one's web view loaded.
 */
package com.sollanor.aistest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sollanor.aistest.util.PermissionUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: sends the launcher intent as a device's launcher does,
 * answers the permission prompts as a user who allows them, and prints what opened.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Runs launch through JUnit outside a test runner, with Robolectric's preinstrumented jars
     * off. It prints any failure traces and exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        shadowOf(app).grantPermissions(PermissionUtil.per);
        shadowOf(app).grantPermissions(PermissionUtil.perLocation);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("opened: " + type.getSimpleName() + " " + intent.getExtras());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // The chain must end in an activity that holds mWebView, or this lookup fails.
        WebView webView = activity.findViewById(R.id.mWebView);
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
    }
}
