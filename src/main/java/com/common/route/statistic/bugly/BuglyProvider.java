/*
 * Declares crash reporting: start-up, game error extras, caught exceptions, active events, and a
 * full exception report with its crash type and an OOM flag. isHappenException returns a boolean.
 */
package com.common.route.statistic.bugly;

import android.content.Context;

import java.util.Map;

public interface BuglyProvider {
    boolean isSupportAPM();

    void initBugly(Context context);

    void setExceptionExtrasFromGameStatic(String gameError, String name);

    void postCatchedException(Throwable e);

    void reportActiveEvent(String eventName, Map<String, Object> params);

    boolean isHappenException();

    void reportException(int crashType, String error, String errorMsg, String errorStack, boolean isOOM);
}
