package resource;

import android.content.Context;

import com.common.common.UserAppHelper;

/**
 * Resources of the app looked up by type and name.
 */
public class ResourceUtil {

    /**
     * The id of the resource, or -1 when the app has none of that name.
     */
    public static int getResourceId(String type, String name) {
        Context context = UserAppHelper.getApplication();
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }

    /**
     * The app's string of that name, or "" when it has none.
     */
    public static String getAndroidResourceString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
