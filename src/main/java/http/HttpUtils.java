package http;

import com.jh.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fires a tracking url (an ad's billing or notice url): one GET, the answer read and dropped.
 * Callers run it off the main thread.
 */
public class HttpUtils {

    public static void requestUrl(String url, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            LogUtil.LogDByDebug("requestUrl " + url + " answered " + connection.getResponseCode());
        } catch (Exception e) {
            LogUtil.LogE("requestUrl " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
