package adresource;

import android.content.Context;

import com.common.common.UserAppHelper;

/**
 * Resource ids of the app looked up by type and name (0 when there is none).
 */
public class ResourceHelper {

    public static int getResId(String type, String name) {
        Context context = UserAppHelper.getApplication();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
