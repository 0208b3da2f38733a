/*
 * Checks ToastView: type 101 shows the failure icon and 102 the warning icon, and the text can be
 * given as a string or as a string resource. A toast shown from an activity is not built on that
 * activity's context, and Cancel cancels the latest toast.
 */
package com.sollanor.aistest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollanor.aistest.view.ToastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastViewTest {

    /**
     * Reads the latest toast's text and the resource id its icon was created from.
     */
    private static void assertShows(String text, int icon) {
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(text, ((TextView) toast.getView().findViewById(R.id.mToastContentTv)).getText().toString());
        ImageView image = toast.getView().findViewById(R.id.mToastImg);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTextOrStringWithTypeIconThenCancels() {
        Context context = RuntimeEnvironment.getApplication();
        ToastView.ShowText(Robolectric.buildActivity(Activity.class).setup().get(), 101, "failed");
        assertShows("failed", R.drawable.tc_tishi_failure);
        // The view's context is not the activity passed in.
        assertFalse(ShadowToast.getLatestToast().getView().getContext() instanceof Activity);
        ToastView.ShowText(context, 102, R.string.rationale_camera);
        assertShows(context.getString(R.string.rationale_camera), R.drawable.tc_tishi_gantan);
        // Cancel acts on the toast shown last.
        ToastView.Cancel();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }
}
