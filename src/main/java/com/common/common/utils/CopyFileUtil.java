/*
 * Copies a file either between two paths or into the device's public photo storage, and reports
 * the outcome through ResultCallback integer codes. copyToSystemDcim picks the route by API level.
 * On Android Q and later it streams the file into a new MediaStore image entry through
 * copyToMediaStore and then copyStreamToUri. Below Q it copies into DCIM/Camera with copyFile,
 * first asking for storage permission when it is missing. The pending PermissionRequest is kept in
 * a field so the host activity can forward its permission result through
 * onRequestPermissionsResult. All callers share one lazily created instance.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.common.common.permission.PermissionCallback;
import com.common.common.permission.PermissionRequest;
import com.common.common.permission.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class CopyFileUtil {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile CopyFileUtil instance = null;

    private static String TAG = "CopyFileUtil";

    private CopyFileUtil() {
    }

    /**
     * 拷贝文件（两个目录文件）
     *
     * @param fromFile
     * @param toFile
     * @param rewrite  要复制的目录下是否有重名文件，是否覆盖。true覆盖，false不覆盖
     */
    public void copyFile(Context context,File fromFile, File toFile, Boolean rewrite,ResultCallback resultCallback) {
        // Each source check reports RESULT_FAIL and returns before the destination is touched, so
        // a missing, non-regular or unreadable source never creates folders or deletes an existing
        // target.
        if (!fromFile.exists()) {
            DevLog.logDebugTagged(TAG,"copyfile---!fromFile.exists");
            resultCallback.onResult(ResultCallback.RESULT_FAIL);
            return;
        }

        if (!fromFile.isFile()) {
            DevLog.logDebugTagged(TAG,"copyfile---!fromFile.isFile");
            resultCallback.onResult(ResultCallback.RESULT_FAIL);
            return;
        }
        if (!fromFile.canRead()) {
            DevLog.logDebugTagged(TAG,"copyfile---!fromFile.canRead");
            resultCallback.onResult(ResultCallback.RESULT_FAIL);
            return;
        }
        //如果目标文件所在路径不存在，则创建路径
        if (!toFile.getParentFile().exists()) {
            // If the folders can't be created, opening the output stream below throws
            // FileNotFoundException, which reports RESULT_FAIL.
            toFile.getParentFile().mkdirs();
        }

        //是否覆盖
        if (toFile.exists() && rewrite) {
            // With rewrite true an existing target is deleted before copying; with rewrite false
            // the existing file is kept and the call fails instead.
            toFile.delete();
        } else if (toFile.exists()) {
            DevLog.logDebugTagged(TAG,"copyfile---toFile.exists");
            resultCallback.onResult(ResultCallback.RESULT_FAIL);
            return;
        }

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(fromFile);
            fileOutputStream = new FileOutputStream(toFile);
            // Copies in 1024-byte chunks until read returns a non-positive count, e.g. a 2500-byte
            // file is written as 1024, 1024 and 452 bytes.
            byte[] bt = new byte[1024];
            int c;
            while ((c = fileInputStream.read(bt)) > 0) {
                fileOutputStream.write(bt, 0, c);
            }
            DevLog.logDebugTagged(TAG,"copy file success");
            // Success is reported before the streams are closed in the finally block below.
            resultCallback.onResult(ResultCallback.RESULT_SUCCESS);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            resultCallback.onResult(ResultCallback.RESULT_FAIL);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.onResult(ResultCallback.RESULT_FAIL);
        } finally {
            // Each stream is closed in its own try, so an error closing the input still lets the
            // output be closed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after any copy attempt that got past the early returns, including one that ended in
        // a caught IOException, and after the callback has already fired; it asks the media
        // scanner to index the target path.
        MediaScannerConnection.scanFile(context, new String[]{toFile.getAbsolutePath()}, null, null);

    }

    /**
     * Latest pending request, read by onRequestPermissionsResult; each call that has to ask for
     * permission replaces it.
     */
    private PermissionRequest permissionRequest;

    public void copyToSystemDcim(Context context, String filePathIn, ResultCallback resultCallback) {
        DevLog.logDebugTagged(TAG, "copy2SystemDCIM---copyFile:" + filePathIn);
        String destFilePath;
        String fileIn;

        // Keeps the text after the last '/', e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a path with no
        // slash gives lastIndexOf -1 and is kept whole.
        fileIn = filePathIn.substring(filePathIn.lastIndexOf("/") + 1, filePathIn.length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DevLog.logDebugTagged(TAG, "");
            try {
                // The source stream is opened here, so a missing file throws FileNotFoundException
                // and reports RESULT_FAIL before any MediaStore entry is created.
                copyToMediaStore(context, new FileInputStream(filePathIn), fileIn, resultCallback);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                resultCallback.onResult(ResultCallback.RESULT_FAIL);
            }
        } else {
            DevLog.logDebugTagged(TAG, "");
            // Below Q, writing into public DCIM needs WRITE_EXTERNAL_STORAGE; copyFile is called
            // with rewrite false, so a same-named file already in DCIM/Camera makes the copy fail.
            if (PermissionUtil.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DevLog.logDebugTagged(TAG, "copy2SystemDCIM---hasPermission");
                destFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/" + (fileIn);
                copyFile(context, new File(filePathIn), new File(destFilePath), false, resultCallback);
            } else {
                // The context must be an Activity on this path, since the cast throws
                // ClassCastException otherwise.
                permissionRequest = new PermissionRequest((Activity) context, new PermissionCallback() {
                    @Override
                    public int getRequestCode() {
                        return 2333;
                    }

                    @Override
                    public String[] getPermissions() {
                        return new String[]{
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                    }

                    @Override
                    public void onPermissionsGranted() {
                        DevLog.logDebugTagged(TAG, "requestPermissionsSuccess");
                        String destFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/" + (fileIn);
                        // Builds the same DCIM/Camera destination as the granted branch above, so
                        // a copy after the user grants access behaves like one made with
                        // permission already held.
                        copyFile(context, new File(filePathIn), new File(destFilePath), false, resultCallback);
                    }

                    @Override
                    public void onPermissionsDenied() {
                        DevLog.logDebugTagged(TAG, "requestPermissionsFail");
                        // Refusal reports RESULT_PERMISSION_CANCEL rather than RESULT_FAIL, so
                        // callers can tell a user refusal apart from a copy error.
                        resultCallback.onResult(ResultCallback.RESULT_PERMISSION_CANCEL);
                    }
                });
                permissionRequest.request();
            }
        }
    }

    private void copyToMediaStore(Context context, InputStream resolver, String fileIn, ResultCallback copyResult) {
        ContentValues values;
        Uri uri;
        if (resolver == null) {
            copyResult.onResult(ResultCallback.RESULT_FAIL);
            return;
        }
        values = new ContentValues();

        // append timestamp and a random number before the extension to avoid name clashes
        String ts = "" + System.currentTimeMillis();
        Random random = new Random();
        int randomNumber = random.nextInt(100);
        ts = ts + randomNumber;
        // The suffix goes before the first dot: "photo.jpg" with time 123456 and random 7 becomes
        // "photo1234567.jpg", and "a.b.png" becomes "a1234567.b.png"; a name with no dot gives -1
        // here and substring throws StringIndexOutOfBoundsException, which is not caught.
        int point = fileIn.indexOf(".");
        String name = fileIn.substring(0, point) + ts + fileIn.substring(point);
        DevLog.logDebugTagged(TAG, "fileName:" + name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // On Q and later the entry is placed under Pictures through RELATIVE_PATH, not through an
        // absolute DATA path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_PICTURES + File.separator + name);
        }
        // insert returns the new entry's Uri, or null if the resolver refuses it, and
        // copyStreamToUri reports a null Uri as RESULT_FAIL.
        uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        copyStreamToUri(context, uri, resolver, copyResult);
    }

    private static void copyStreamToUri(Context context, Uri outUri, InputStream is, ResultCallback copyResult) {
        if (outUri == null || is == null) {
            copyResult.onResult(ResultCallback.RESULT_FAIL);
            return;
        }
        OutputStream os = null;
        try {
            // Reads 1024-byte chunks until read returns -1, writing and flushing each chunk into
            // the MediaStore entry.
            os = context.getContentResolver().openOutputStream(outUri);
            byte buf[] = new byte[1024];
            int len;
            do {
                len = is.read(buf);
                if (len != -1) {
                    os.write(buf, 0, len);
                    os.flush();
                }
            } while (len != -1);
            copyResult.onResult(ResultCallback.RESULT_SUCCESS);
            is.close();
            os.close();
        } catch (Exception e) {
            copyResult.onResult(ResultCallback.RESULT_FAIL);
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads from each creating one.
     */
    public static CopyFileUtil getInstance(){
        if (instance == null){
            synchronized (CopyFileUtil.class){
                if (instance == null){
                    instance = new CopyFileUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The host activity must call this from its own permission callback; it does nothing until
     * copyToSystemDcim has created a request.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DevLog.logDebugTagged(TAG, "requestPermissionsResult---requestCode:" + requestCode + "," + "permissions:" + permissions + "," + "grantResults:" + grantResults);
        if (getPermissionRequest() != null) {
            getPermissionRequest().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public PermissionRequest getPermissionRequest() {
        return permissionRequest;
    }

    /**
     * Codes passed to onResult: 2 means success, 1 means failure, and 0 means the user refused the
     * storage permission.
     */
    public static interface ResultCallback {
        public static final int RESULT_SUCCESS = 2;
        public static final int RESULT_FAIL = 1;
        public static final int RESULT_PERMISSION_CANCEL = 0;

        public void onResult(int result);
    }

}
