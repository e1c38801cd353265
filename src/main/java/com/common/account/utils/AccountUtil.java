/*
 * Groups small helpers for the account module. They cover logging that hashes messages outside
 * debug or log mode, running UI work on the main thread, toasts, decrypting stored strings,
 * masking account names, and looking up string and dimen resources by name. Every UI or resource
 * helper fetches the current Activity from `UserAppHelper` at call time. When none is available
 * they return early or fall back to a default. The instance methods go through a lazily created
 * singleton built with double-checked locking on a volatile field.
 */
package com.common.account.utils;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.CryptoUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.common.common.utils.StringHashUtil;

import callback.UiTask;
import codec.ByteDecoder;
import resource.ResourceUtil;

public class AccountUtil {
    private static volatile AccountUtil sInstance;

    /**
     * Release builds without log display pass the text through `StringHashUtil.encode` and wrap it
     * in `#$#` markers. Otherwise it is logged as is under the same tag.
     */
    public static void logAccount(String str) {
        if (!UserApp.isDebugVersion() && !UserApp.isShowLog()) {
            DevLog.logDebugPlain("Account-LOGIN3.0", "#$#" + StringHashUtil.encode(str) + "#$#");
        } else {
            DevLog.logDebugPlain("Account-LOGIN3.0", str);
        }
    }

    /**
     * Silently drops the task when there is no live Activity. On the main thread it runs at once;
     * from any other thread it is queued through `runOnUiThread`.
     */
    public static void runOnMainThread(UiTask task) {
        Activity activity = getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Compares against the main Looper's thread to decide whether a thread switch is needed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.execute();
        } else {
            activity.runOnUiThread(task::execute);
        }
    }

    public static AccountUtil getInstance() {
        if (sInstance == null) {
            synchronized (AccountUtil.class) {
                if (sInstance == null) {
                    sInstance = new AccountUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Treats a finishing Activity the same as no Activity, returning null.
     */
    public static Activity getTopActivity() {
        Activity activity = UserAppHelper.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /**
     * Makes no thread switch, so it has to be called from a thread with a Looper, normally the
     * main thread; background callers use `showToastOnUi`.
     */
    public void showToast(String msg) {
        // The toast is created with empty text and the message is applied afterwards with
        // `setText`.
        final Toast toast = Toast.makeText(UserAppHelper.getInstance().getCurrentActivity(), "", Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    /**
     * Returns the input unchanged when it is empty or when decryption throws, so the caller gets
     * the raw value back on failure.
     */
    public String decryptString(String encryptedString) {
        if (!TextUtils.isEmpty(encryptedString)) {
            try {
                return CryptoUtil.decrypt(encryptedString, ByteDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptedString;
    }

    public String maskAccount(String acc) {
        StringBuffer mkNumber;
        try {
            if (acc.contains("@")) {
                String[] split = acc.split("@");
                String s = split[0];
                mkNumber = new StringBuffer(s).replace(s.length() / 2 + 1, s.length() - 1, "***");
                acc = mkNumber + "@" + split[1];
            } else {
                if (acc.contains("_")) acc = acc.split("_")[1];
                acc = new StringBuffer(acc).replace(3, acc.length() - 4, "***").toString();
            }
        } catch (Exception e) {
            DevLog.logDebugPlain("Account-LOGIN3.0","mkNumber: "+ acc);
        }
        return acc;
    }

    /**
     * Reads the Activity twice: once here to post the work, and again inside `run`, where the
     * current Activity may have changed by then.
     */
    public void showToastOnUi(final String message) {
        final Activity activity = UserAppHelper.getInstance().getCurrentActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(UserAppHelper.getInstance().getCurrentActivity(), "", Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }

    /**
     * Returns an empty string when there is no Activity or when `ResourceUtil` reports `-1` for an
     * unknown name.
     */
    public String getStringByName(String name) {
        Activity activity = UserAppHelper.getInstance().getCurrentActivity();
        if (activity == null) {
            return "";
        }

        int resourceId = ResourceUtil.getResourceId("string", name);

        if (resourceId != -1) {
            return activity.getString(resourceId);
        } else {
            return "";
        }
    }

    /**
     * Falls back to 14 in both failure cases. Otherwise it reads the resource as text and converts
     * it with `NumberUtils.parseNumber`, truncating the result to an int.
     */
    public int getDimenPx(String name) {
        Activity activity = UserAppHelper.getInstance().getCurrentActivity();
        if (activity == null) {
            return 14;
        }

        int resourceId = ResourceUtil.getResourceId("dimen", name);

        if (resourceId != -1) {
            return (int) NumberUtils.parseNumber(activity.getString(resourceId));
        } else {
            return 14;
        }
    }


}
