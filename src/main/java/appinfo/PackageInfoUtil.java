/*
 * Reads this app's ApplicationInfo with the manifest meta-data requested.
 */
package appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtil {

    /**
     * 带 manifest meta-data 的 ApplicationInfo
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, this falls back to the context's ApplicationInfo,
            // fetched without GET_META_DATA.
            return context.getApplicationInfo();
        }
    }
}
