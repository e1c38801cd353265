package com.common.game;

import app.callback.GameCallbackHelper;

/**
 * Sends the results of the login and cloud-save flows to the game as numbered callbacks.
 */
public class GameResultSender {

    /**
     * cd 1: result of a login with UI (1 success, 0 cancel).
     */
    public static void notifyUiLoginResult(int type) {
        GameCallbackHelper.getInstance().serverLoginResultCallback(type, "");
    }

    public static void notifyUiLoginFailed(int type, String serverCode) {
        GameCallbackHelper.getInstance().serverLoginResultCallback(type, serverCode);
    }

    /**
     * cd 2: result of a login without UI ("1" success, "0" cancel).
     */
    public static void notifyNoUiLoginResult(String state) {
        GameCallbackHelper.getInstance().serverNoUiLoginCallback(state, "");
    }

    public static void notifyNoUiLoginFailed(String state, String serverCode) {
        GameCallbackHelper.getInstance().serverNoUiLoginCallback(state, serverCode);
    }

    /**
     * cd 3 / 4: the login is no longer valid.
     */
    public static void notifyUiDisconnected() {
        GameCallbackHelper.getInstance().serverLoginStateInvalidCallback();
    }

    public static void notifyNoUiDisconnected() {
        GameCallbackHelper.getInstance().serverNoUiLoginTokenInvalidCallback();
    }

    /**
     * cd 6 / 7: logged out.
     */
    public static void notifyUiExitLogin() {
        GameCallbackHelper.getInstance().serverLoginStateExitCallback();
    }

    public static void notifyNoUiExitLogin() {
        GameCallbackHelper.getInstance().serverNoUiLoginAccountExitCallback();
    }

    /**
     * cd 5: the user is over, by logout or by a cancelled account.
     */
    public static void notifyLogout() {
        GameCallbackHelper.getInstance().serverLoginUserOverCallback();
    }

    public static void notifyUnregistered() {
        GameCallbackHelper.getInstance().serverLoginUserOverCallback();
    }

    /**
     * cd 8: the user center was closed.
     */
    public static void notifyUserCenterClosed() {
        GameCallbackHelper.getInstance().serverLoginUserCenterCloseCallback();
    }

    /**
     * cd 9 / 10: single cloud save.
     */
    public static void notifyUploadUserData(int code, String key) {
        GameCallbackHelper.getInstance().serverLoginUploadDataCallback(code, key);
    }

    public static void notifyDownloadUserData(int code, String key, String value) {
        GameCallbackHelper.getInstance().serverLoginGetDataCallback(code, key, value);
    }

    /**
     * cd 9 / 10 with mark: batch cloud save.
     */
    public static void sendUploadResult(int code, String keys, String mark) {
        GameCallbackHelper.getInstance().serverLoginUploadDataBatchCallback(code, keys, mark);
    }

    public static void sendDownloadResult(int code, String keys, String valueJson, String mark) {
        GameCallbackHelper.getInstance().serverLoginGetDataBatchCallback(code, keys, valueJson, mark);
    }
}
