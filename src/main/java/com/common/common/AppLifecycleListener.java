/*
 * Callback contract for the app moving to the background or foreground.
 */
package com.common.common;

public interface AppLifecycleListener {

    public void onAppEnterBackground();

    public void onAppEnterForeground();

}
