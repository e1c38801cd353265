/*
 * Reads this app's version name and code from its PackageInfo. A failed lookup gives an empty
 * PackageInfo, so the name becomes "" and the code 0.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionInfoUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context context) {
        String name = packageInfo(context).versionName;
        return name == null ? "" : name;
    }

    /**
     * 版本号的字符串形式
     */
    public static String getVersionString(Context context) {
        // Example: a failed lookup gives "0".
        return String.valueOf(getVersionCode(context));
    }

    public static int getVersionCode(Context context) {
        // The long version code is cast to int, which keeps only its low 32 bits.
        return (int) packageInfo(context).getLongVersionCode();
    }
}
