/*
 * Gives the app's private data directory, which is the parent of filesDir, and builds a
 * file-scheme Uri straight from a file path; the context argument of getUriForFile is not used.
 */
package com.common.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUriUtil {

    /**
     * 应用私有数据目录
     */
    public static String getPackagePath(Context context) {
        return context.getFilesDir().getParent();
    }

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
