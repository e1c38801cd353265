package util;

import android.content.Context;

import java.io.File;

/**
 * The APM log folder, "apm_log" in the app's files folder. Files still there were not sent.
 */
public class FileUtils {

    public static File getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "apm_log");
        dir.mkdirs();
        return dir;
    }

    public static File[] getFailLogFiles(Context context) {
        return getLogDir(context).listFiles();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
