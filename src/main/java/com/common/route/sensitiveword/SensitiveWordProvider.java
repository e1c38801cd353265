/*
 * Declares a third-party content check whose answer comes through a String ResultCallback.
 */
package com.common.route.sensitiveword;

import net.rentarex.ResultCallback;

public interface SensitiveWordProvider {
    void checkThirdSensitiveInfo(int enterType, String type, String content, ResultCallback<String> callback);
}
