package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Singleton giving a file's size and the free bytes on internal storage.
 */
public class StorageUtil {
    private static volatile StorageUtil instance;

    public static StorageUtil getInstance() {
        if (instance == null) {
            synchronized (StorageUtil.class) {
                if (instance == null) {
                    instance = new StorageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 文件大小（字节），不存在为 0
     */
    public int getFileSize(Context context, File file) {
        // File.length gives 0 for a missing file; the context is not used, and sizes above
        // Integer.MAX_VALUE bytes wrap in the int cast.
        return (int) file.length();
    }

    /**
     * 内部存储可用字节数
     */
    public long getStorageInfo(Application application) {
        // Measured on the file system that holds filesDir; StatFs.getAvailableBytes needs API 18.
        return new StatFs(application.getFilesDir().getAbsolutePath()).getAvailableBytes();
    }
}
