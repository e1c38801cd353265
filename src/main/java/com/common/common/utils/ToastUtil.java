/*
 * Shows Android toasts through a singleton created on first use. Every variant ends in
 * Toast.makeText and does nothing when the context is null. showToastOnUiThread also requires the
 * context to be an Activity that is not finishing.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.common.common.UserAppHelper;

public class ToastUtil {
    private static ToastUtil instance;

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }

        return instance;
    }

    public void showGlobalToast(final String message) {
        // Passes a null context, which showToastInternal ignores, so nothing is shown.
        showToastInternal((Context)null, message, true);
    }

    public void showToastWithAppContext(String message) {
        showToastInternal(UserAppHelper.getApplication(), message, false);
    }

    public void showToastWithDuration(Context context, String message, int duration) {
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public void showShortToast(Context context, String message) {
        showToastInternal(context, message, false);
    }

    public void showLongToast(Context context, String message) {
        showToastInternal(context, message, true);
    }

    public void showToastOnUiThread(final Context context, final String message, final boolean isLong) {
        // Only a live Activity can post the toast to its UI thread; any other context, or an
        // Activity that is finishing, only produces a log line.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity)context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.this.showToastInternal(context, message, isLong);
                    }
                });
                return;
            }
        }

        DevLog.logDebugTagged("COM-ToastUtils", "");
    }

    public void showToastInternal(Context context, String message, boolean isLong) {
        if (context != null) {
            byte duration;
            // 1 and 0 are the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
            if (isLong) {
                duration = 1;
            } else {
                duration = 0;
            }

            Toast.makeText(context, message, duration).show();
        }
    }
}
