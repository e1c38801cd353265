package utils;

import com.jh.utils.LogUtil;

/**
 * Load results of an ad network for the maker's back end (logged here): each failure with its
 * code and message, and each success.
 */
public class AdReporter {
    private static AdReporter instance;

    public static synchronized AdReporter getInstance() {
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    public void reportErrorMsg(ErrorInfo info) {
        LogUtil.LogDByDebug("AdReporter load error " + info.code + " " + info.msg);
    }

    public void reportAdSuccess() {
        LogUtil.LogDByDebug("AdReporter load success");
    }

    public static class ErrorInfo {
        final int code;
        final String msg;

        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
