/*
 * Shows a short, centered custom toast with an icon and a message, reusing a single static Toast
 * across calls. The first call inflates the toast layout and attaches it. Later calls find the
 * same image and text views in the stored view and overwrite them. Both ShowText overloads share
 * that instance and differ only in whether the message is a string or a string resource id. Cancel
 * hides it, and any exception is logged rather than thrown.
 */
package com.sollanor.aistest.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollanor.aistest.R;

public class ToastView {

    /**
     * Shared by both overloads and Cancel; it is null until the first ShowText and is never set
     * back to null, so every later call updates the same view.
     */
    private static Toast mToast = null;
    // type 101 shows the failure icon, 102 the warning icon
    public static void ShowText(Context context, int type, String content) {
        if (context == null) {
            return;
        }
        try {
            if (mToast == null) {
                // Built on the application context, which lives as long as this static toast;
                // later calls reuse it whatever context they pass.
                mToast = new Toast(context.getApplicationContext());
                LayoutInflater mInflate = LayoutInflater.from(context.getApplicationContext());
                View view = mInflate.inflate(R.layout.toast, null);

                ImageView mImage = view.findViewById(R.id.mToastImg);
                TextView mTextView = view
                        .findViewById(R.id.mToastContentTv);
                mTextView.setText(content);
                // Any other type sets no icon, so the image keeps whatever the layout itself
                // defines.
                switch (type) {
                    case 101:
                        mImage.setImageResource(R.drawable.tc_tishi_failure);
                        break;
                    case 102:
                        mImage.setImageResource(R.drawable.tc_tishi_gantan);
                        break;
                }
                mToast.setView(view);
            } else {
                // Reuses the view attached on the first call instead of inflating a new one.
                View view = mToast.getView();

                ImageView mImage = view.findViewById(R.id.mToastImg);
                TextView mTextView = view.findViewById(R.id.mToastContentTv);
                mTextView.setText(content);
                // Any other type leaves the previous icon in place: after a call with 101, a call
                // with type 0 still shows the failure icon.
                switch (type) {
                    case 101:
                        mImage.setImageResource(R.drawable.tc_tishi_failure);
                        break;
                    case 102:
                        mImage.setImageResource(R.drawable.tc_tishi_gantan);
                        break;
                }
            }
            // Duration and gravity are reapplied on every call, centering the toast with zero x
            // and y offset.
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        } catch (Exception e) {
            // The caller gets no signal of failure; the exception only reaches the log under the
            // "appLog" tag.
            Log.i("appLog", e.toString());
        }
    }

    /**
     * Follows the same create-or-reuse flow as the string overload, but setText(resId) looks the
     * message up in string resources, so an invalid id ends in the logged exception.
     */
    public static void ShowText(Context context, int type, int resId) {
        if (context == null) {
            return;
        }
        try {
            if (mToast == null) {
                mToast = new Toast(context.getApplicationContext());
                LayoutInflater mInflate = LayoutInflater.from(context.getApplicationContext());
                View view = mInflate.inflate(R.layout.toast, null);

                ImageView mImage = view.findViewById(R.id.mToastImg);
                TextView mTextView = view
                        .findViewById(R.id.mToastContentTv);
                mTextView.setText(resId);
                switch (type) {
                    case 101:
                        mImage.setImageResource(R.drawable.tc_tishi_failure);
                        break;
                    case 102:
                        mImage.setImageResource(R.drawable.tc_tishi_gantan);
                        break;
                }
                mToast.setView(view);
            } else {
                View view = mToast.getView();

                ImageView mImage = view.findViewById(R.id.mToastImg);
                TextView mTextView = view.findViewById(R.id.mToastContentTv);
                mTextView.setText(resId);
                switch (type) {
                    case 101:
                        mImage.setImageResource(R.drawable.tc_tishi_failure);
                        break;
                    case 102:
                        mImage.setImageResource(R.drawable.tc_tishi_gantan);
                        break;
                }
            }
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        } catch (Exception e) {
            Log.i("appLog", e.toString());
        }
    }

    /**
     * Does nothing if no toast has been created yet; the instance is kept, so the next ShowText
     * reuses it.
     */
    public static void Cancel() {
        if (mToast != null) mToast.cancel();
    }

}
