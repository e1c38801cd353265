/*
 * A lazily created singleton whose calls are independent of each other. isInterceptEnabled follows
 * the dev-log debug switch. getInterceptApiList reads and splits the online parameter on every
 * call. Each on* method writes one debug line with the request's details, all under the same tag.
 */
package statistic;

import android.text.TextUtils;

import com.common.common.ConfigCenter;
import com.common.common.utils.DevLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Debug network interceptor: in test mode, the requests of the APIs listed in the online
 * parameter "intercept_api_list" (comma separated) are logged with their outcome.
 */
public class PayConfig {
    private static final String TAG = "COM-NetIntercept";
    /**
     * The field is volatile so the double-checked getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile PayConfig instance;

    public static PayConfig getInstance() {
        if (instance == null) {
            synchronized (PayConfig.class) {
                if (instance == null) {
                    instance = new PayConfig();
                }
            }
        }
        return instance;
    }

    public boolean isInterceptEnabled() {
        return DevLog.isDebugEnabled();
    }

    public List<String> getInterceptApiList() {
        String value = ConfigCenter.getOnlineConfigParams("intercept_api_list");
        // A missing or empty parameter gives a new empty list, not null.
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>();
        // Entries are trimmed but empty ones are kept. For example, "login, pay,,order" gives
        // "login", "pay", "" and "order". A trailing comma adds nothing, because split drops
        // trailing empty strings.
        for (String api : Arrays.asList(value.split(","))) {
            list.add(api.trim());
        }
        return list;
    }

    private void log(String msg) {
        DevLog.logDebugPlain(TAG, msg);
    }

    public void onStart(String url, String method, String api) {
        log("start api=" + api + " method=" + method + " url=" + url);
    }

    public void onSuccess(String url, String response, String api, int statusCode) {
        log("success api=" + api + " status=" + statusCode + " url=" + url + " response=" + response);
    }

    public void onTimeoutFail(String api, String errMsg, String method, int errCode) {
        log("timeout api=" + api + " method=" + method + " code=" + errCode + " msg=" + errMsg);
    }

    public void onFail(String api, String errMsg, String url, String method, int errCode) {
        log("fail api=" + api + " method=" + method + " code=" + errCode + " url=" + url + " msg=" + errMsg);
    }

    public void onCodeFail(String api, String response, String url, String method, String param, int code) {
        log("code fail api=" + api + " method=" + method + " code=" + code + " url=" + url + " param=" + param + " response=" + response);
    }
}
