package com.common.common.utils;

import android.app.Application;
import android.content.Context;

public class ProcessUtil {

    /**
     * True when the current process name equals the package name, which is the main process's
     * default name; Application.getProcessName needs API 28.
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
