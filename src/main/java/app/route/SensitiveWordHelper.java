/*
 * Hands content to the sensitive-word provider for checking, and the answer comes back through the
 * callback. If no provider is registered the callback is never called, so callers get no result at
 * all.
 */
package app.route;

import net.rentarex.ResultCallback;
import com.common.route.sensitiveword.SensitiveWordProvider;

import router.ProviderRouter;

public class SensitiveWordHelper {
    public static void checkThirdSensitiveInfo(int enterType, String type, String content, ResultCallback<String> callback) {
        SensitiveWordProvider sensitiveWordProvider = ProviderRouter.getInstance().getProvider(SensitiveWordProvider.class);
        if (sensitiveWordProvider != null) sensitiveWordProvider.checkThirdSensitiveInfo(enterType,type,content, callback);
    }
}
