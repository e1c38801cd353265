/*
 * Reads, writes and deletes key-value archive data on a remote server for this app and device, and
 * reports each outcome through a callback whose status is 1 for success and 0 for failure. Each
 * public method builds a parameter map with the app id and device id, sends it as a POST to a
 * FenriRexServ endpoint through the shared Volley queue, then decrypts and parses the JSON reply
 * and checks for the code "0000". Reads are two-stage: the server answers with a relative download
 * path, and downloadFile fetches the stored text from the CDN host. The batch read normalises its
 * key list with parseKeys and joinKeys, and fetchBatchResults then downloads every key and merges
 * the results into one JSON object before a single callback.
 */
package app.fenrirex;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.CryptoUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.NumberUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import codec.ByteDecoder;
import json.GsonHolder;

/**
 * Cloud archive client for get、upload 、delete data to cloud
 */
public class FenriRexClient {

    private static final String LOG_TAG = ByteDecoder.decode(new byte[]{

    }, new byte[]{

    });

    private static void writeLog(String log) {
        DevLog.logDebugTagged("FenriRexHelper", log);
    }

    /**
     * Package-visible entry point to the debug log, so every request path in the class writes
     * under the same tag.
     */
    static void log(String log) {
        writeLog(log);
    }

    /**
     * Result of a read: status is 1 on success and 0 on failure, and dataValue is the downloaded
     * text, or "" when there is none. For the batch read, dataValue is a JSON object text, "{}" on
     * early failures.
     */
    public interface DataCallback {
        void onResult(int status, String message, String dataKey, String dataValue);
    }

    /**
     * Result of an upload or delete: status is 1 when the server replied with code "0000" and 0 in
     * every other case, with dataKey echoing the caller's key.
     */
    public interface StatusCallback {
        void onResult(int status, String message, String dataKey);
    }

    /**
     * Fetches one archived value: the first request asks the server where the data lives, and the
     * callback is then fired either here (empty or failed) or by downloadFile once the content
     * arrives.
     */
    public static void getFenriRex(final String dataKey, final DataCallback callback) {
        // Final because it is read later, inside getParams, when the queue serialises the request
        // body after it has been added.
        final Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("dataKey", dataKey);
        paramsMap.put("", UserAppHelper.getAppId());
        paramsMap.put("deviceId", DevicesUtils.getDeviceId());

        String url = "https://saves.example:8637/FenriRexServ/device/getData";

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        // An empty or null body (parseNetworkResponse yields null if UTF-8
                        // decoding fails) goes to the else branch and is reported as "server
                        // interface fail".
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                // The reply body is ciphertext. It is decrypted with a key built
                                // by ByteDecoder and a fixed second argument, and any decryption
                                // or JSON error jumps to the catch below.
                                jsonString = CryptoUtil.decrypt(jsonString,
                                        ByteDecoder.decode(new byte[]{

                                        }, new byte[]{

                                        }),
                                        "0000000000000000");
                                log("get cloud archive：" + jsonString);

                                JSONObject jsonObj = new JSONObject(jsonString);
                                if (jsonObj.has("code")) {// {"code":"0000","data":
                                    // {"downloadUrl":""}}
                                    if (TextUtils.equals("0000", jsonObj.optString("code"))) {// 成功
                                        // If the reply has no "data" object, optJSONObject returns
                                        // null and the next line throws. The catch block then
                                        // reports it as a failure with reason "unknow".
                                        JSONObject jsonObj2 = jsonObj.optJSONObject("data");
                                        String downloadUrl = jsonObj2.optString("downloadUrl");
                                        // Success with no download path means nothing has been
                                        // stored under this key, so it is reported as success with
                                        // an empty value rather than as a failure.
                                        if (TextUtils.isEmpty(downloadUrl)) {
                                            callback.onResult(1, "get cloud archive success,data empty",
                                                    dataKey, "");
                                        } else {
                                            // The caller's callback is passed on unchanged, so
                                            // downloadFile is what finally reports the stored
                                            // content or the download failure.
                                            downloadFile(dataKey, downloadUrl, callback);
                                        }
                                    } else if (TextUtils.equals("-10", jsonObj.optString("code"))) {
                                        callback.onResult(1, "get cloud archive success,data empty",
                                                dataKey, "");
                                    } else {
                                        callback.onResult(0, "get cloud archive fail, reason："
                                                + "unknow", dataKey, "");
                                    }
                                } else {
                                    callback.onResult(0, "get cloud archive fail, reason：" + "unknow",
                                            dataKey, "");
                                }
                            } catch (Exception e) {
                                // Any exception while decrypting or parsing ends in one status-0
                                // callback, so the caller always hears back exactly once from this
                                // branch.
                                e.printStackTrace();
                                callback.onResult(0, "get cloud archive fail, reason：" + "unknow",
                                        dataKey, "");
                            }
                        } else {
                            callback.onResult(0, "get cloud archive fail, reason："
                                    + "server interface fail", dataKey, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport-level errors (timeouts, HTTP errors) report failure first, and the
                // Volley message is logged after that.
                callback.onResult(0, "get cloud archive fail, reason："
                        + "server interface fail", dataKey, "");
                log("get cloud archive fail ：" + volleyError.getMessage());
            }
        }) {
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form body carries a format version under one field. ENCODE_DATA holds the
                // JSON of paramsMap, transformed by the native jniCall and then
                // NumberUtils.encode.
                Map<String, String> params = new HashMap<String, String>();
                String paramsJson = new Gson().toJson(paramsMap);
                params.put("", "1.1");// 入参格式版本
                params.put("ENCODE_DATA", NumberUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramsJson)));
                log("get cloud archive params = ：" + paramsJson);
                return params;
            }

            // 重写此方法，以获取字符串的相应
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // The raw bytes are always read as UTF-8, whatever charset the response
                    // headers declare. Setting null on error makes the listener take its
                    // empty-body failure path.
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException ue) {
                    ue.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        // Unlike the batch and download requests, no callback-thread option is set here, so
        // delivery follows the queue's default.
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(stringRequest);
    }

    /**
     * 批量获取云端归档数据。<br>
     * <p>所有的key请求一次，将所有获取的结果统一起来，放到JSONObject中回调给调用者。<br>
     *
     * @param dataKey  多个key用半角,号分隔，如：aa,bb
     * @param callback 结果回调，返回的dataKey为请求数据参数值
     */
    public static void batchGetFenriRex(final String dataKey, final DataCallback callback) {
        // Accepts a comma list, a JSON array or a JSON object, and yields trimmed keys with
        // duplicates removed.
        final List<String> keys = parseKeys(dataKey);
        // With no usable keys, no request is sent and the caller gets failure with an empty
        // dataKey and "{}".
        if (keys.isEmpty()) {
            callback.onResult(0, "get cloud archive fail, reason："
                    + "unknow", "", "{}");
            return;
        }
        // The normalised key string is what every callback reports as dataKey. For example, " bb
        // ,aa,bb" becomes "bb,aa".
        final String requestKey = joinKeys(keys);

        final Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The list is serialised by Gson as a JSON array under "dataKeys", unlike deleteFenriRex,
        // which sends one plain string.
        paramsMap.put("dataKeys", keys);
        paramsMap.put("", UserAppHelper.getAppId());
        paramsMap.put("deviceId", DevicesUtils.getDeviceId());

        String url = "https://saves.example:8637/FenriRexServ/device/batchGetData";
        RequestQueue q = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                            if (!TextUtils.isEmpty(jsonString)) {
                                try {
                                    jsonString = CryptoUtil.decrypt(jsonString,
                                            ByteDecoder.decode(new byte[]{

                                            }, new byte[]{

                                            }),
                                            "0000000000000000");
                                    log("batch get cloud archive：" + jsonString);

                                    JSONObject jsonObj = new JSONObject(jsonString);
                                    if (jsonObj.has("code")) {
                                        if (TextUtils.equals("0000", jsonObj.optString("code"))) {// 成功
                                            JSONObject dataObj = jsonObj.optJSONObject("data");
                                            // The "data" object is expected to map each key to its
                                            // download path. fetchBatchResults tolerates a null
                                            // object by treating every key as empty.
                                            fetchBatchResults(requestKey, keys, dataObj, callback);
                                        } else {
                                            // Failures still pass "{}" as the value, so callers
                                            // can always parse dataValue as a JSON object.
                                            callback.onResult(0, "get cloud archive fail, reason："
                                                    + "unknow", requestKey, "{}");
                                        }
                                    } else {
                                        callback.onResult(0, "get cloud archive fail, reason："
                                                + "unknow", requestKey, "{}");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onResult(0, "get cloud archive fail, reason："
                                            + "unknow", requestKey, "{}");
                                }
                            } else {
                                callback.onResult(0, "get cloud archive fail, reason："
                                        + "server interface fail", requestKey, "{}");
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onResult(0, "get cloud archive fail, reason："
                        + "server interface fail", requestKey, "{}");
                log("batch get cloud archive fail ：" + volleyError.getMessage());
            }
        }) {
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String paramsJson = GsonHolder.GSON.toJson(paramsMap);
                params.put("", "1.1");// 入参格式版本
                params.put("ENCODE_DATA", NumberUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramsJson)));
                log("batch get cloud archive params = ：" + paramsJson);
                return params;
            }

            // 重写此方法，以获取字符串的相应
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException ue) {
                    ue.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        //Cloud Archive Requests callback on thread.
        VolleySingleton.setCallbackOnThread(stringRequest, true);
        // The queue was looked up before the request was built. The callback-thread option is set
        // before adding, so it is in place when the request is dispatched.
        q.add(stringRequest);
    }

    /**
     * Returns an empty list for null or "". Surrounding whitespace is trimmed before deciding the
     * format from the first character.
     */
    private static List<String> parseKeys(String rawKey) {
        ArrayList<String> keys = new ArrayList<>();
        if (rawKey == null || rawKey.isEmpty()) {
            return keys;
        }

        String raw = rawKey.trim();
        try {
            // For a JSON array, each element is converted to text with optString, so ["a",1] gives
            // keys "a" and "1".
            if (raw.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(raw);
                for (int i = 0; i < jsonArray.length(); i++) {
                    addUniqueKey(keys, jsonArray.optString(i));
                }
                return keys;
            } else if (raw.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(raw);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    addUniqueKey(keys, iterator.next());
                }
                return keys;
            }
        } catch (Exception e) {
            // If the text looks like JSON but does not parse, it falls through to the comma split.
            // For example, "[a,b" yields "[a" and "b".
            e.printStackTrace();
        }

        // Plain comma list: "aa, bb,,aa" gives aa and bb, because blanks and repeats are dropped
        // by addUniqueKey.
        for (String key : raw.split(",")) {
            addUniqueKey(keys, key);
        }
        return keys;
    }

    /**
     * Adds key only if it is non-null, non-blank after trimming and not already present, so
     * first-seen order is kept.
     */
    private static void addUniqueKey(List<String> keys, String key) {
        if (key == null) {
            return;
        }
        String trimmed = key.trim();
        if (!trimmed.isEmpty() && !keys.contains(trimmed)) {
            keys.add(trimmed);
        }
    }

    /**
     * Joins with "," and no trailing separator: [aa, bb] gives "aa,bb", and an empty list gives
     * "".
     */
    private static String joinKeys(Iterable<String> keys) {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(key);
        }
        return builder.toString();
    }

    /**
     * Resolves every key of a batch and fires callback exactly once: success when every key has
     * completed, or failure on the first download that fails. The shared counter, flag and result
     * object are guarded by lock, because download callbacks can complete on other threads while
     * this loop is still running.
     */
    private static void fetchBatchResults(final String requestKey, final List<String> keys,
                                          final JSONObject dataObj, final DataCallback callback) {
        final int total = keys.size();
        final Object lock = new Object();
        // Single-element arrays let the anonymous callbacks change the counter and flag, since
        // captured locals must be final.
        final int[] completedCount = {0};
        // Despite its name, this flag is set on both success and failure. It marks that the batch
        // callback has already fired, and nothing is reported after it is set.
        final boolean[] isFailed = {false};
        // Shared result map keyed by data key. Keys with no stored data get "".
        final JSONObject results = new JSONObject();

        for (final String key : keys) {
            // Stops issuing further downloads once an earlier download has already failed and
            // reported. Keys already in flight are ignored when they finish.
            synchronized (lock) {
                // If the batch already finished, stop waiting for remaining results
                if (isFailed[0]) {
                    break;
                }
            }
            String downloadUrl = dataObj == null ? "" : dataObj.optString(key);
            // A key with no download path completes immediately with "" and counts toward the
            // total without any network request.
            if (TextUtils.isEmpty(downloadUrl)) {
                synchronized (lock) {
                    try {
                        results.put(key, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    completedCount[0]++;
                    // The last key may be one with no download path. For example, with keys [a,
                    // b], where a downloads and b is empty: if a has already finished, b brings
                    // the count to 2 and fires success here.
                    if (completedCount[0] == total && !isFailed[0]) {
                        isFailed[0] = true;
                        callback.onResult(1, "get cloud archive success", requestKey, results.toString());
                    }
                }
            } else {
                // Each download reports under its own key. The batch callback receives the joined
                // requestKey instead.
                downloadFile(key, downloadUrl, new DataCallback() {
                    @Override
                    public void onResult(int status, String message, String dataKey, String dataValue) {
                        synchronized (lock) {
                            // If already finished (success or failure), ignore further results
                            if (isFailed[0]) {
                                // Late results that arrive after the batch has already reported
                                // are dropped, so the caller never gets a second callback.
                                return;
                            }
                            // A single failed key fails the whole batch. The partial results
                            // gathered so far are still passed along as the value.
                            if (status != 1) {
                                // Mark as failed and stop waiting for remaining results
                                isFailed[0] = true;
                                log("batch download file fail, key = " + dataKey + ", stop waiting others");
                                callback.onResult(0, "get cloud archive fail, reason："
                                        + "download file fail", requestKey, results.toString());
                                return;
                            }
                            try {
                                // A null value is stored as "", so every completed key appears in
                                // the result object.
                                results.put(dataKey, dataValue == null ? "" : dataValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            completedCount[0]++;
                            // Success fires only when the count reaches the number of unique keys.
                            // Each key is counted once, either here or in the empty-path branch.
                            if (completedCount[0] == total) {
                                isFailed[0] = true;
                                callback.onResult(1, "get cloud archive success", requestKey, results.toString());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * GETs the archived text from the CDN. The stored text is URL-decoded, which reverses the
     * URLEncoder step in uploadFenriRex, and the callback fires once with status 1 and the
     * content, or 0 and "".
     */
    private static void downloadFile(final String dataKey, String downloadUrl,
                                     final DataCallback callback) {
        RequestQueue q = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        // downloadUrl is a path relative to the CDN host, taken as the server returned it.
        String url = "https://cdn.saves.example/" + downloadUrl;
        Request<byte[]> stringRequest = new Request<byte[]>(Request.Method.GET, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The HTTP status is read only for the log, and it falls back to 0 when
                        // there is no response, such as on a timeout.
                        int netStatus = (null != volleyError) && (null != volleyError.networkResponse)
                                ? volleyError.networkResponse.statusCode : 0;
                        callback.onResult(0, "get cloud archive fail, reason："
                                + "download file fail", dataKey, "");
                        log("download file fail ：status code ：" + netStatus);
                    }
                }) {

            public String getBizName() {
                return HostConstants.CDN_ARCHIVE.getBizName();
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Keeps the raw body bytes. Turning them into text happens in deliverResponse.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));// 返回一个基于指定响应数据和缓存元数据的成功响应。
            }
            @Override
            protected void deliverResponse(byte[] response) {
                try {
                    // The request has no success listener, so this override is the only place the
                    // content reaches the callback.
                    String fileCont = new String(response, "utf-8");
                    try {
                        // If URL-decoding fails (for example, a stray "%" in the text), the
                        // undecoded UTF-8 text is passed on instead.
                        fileCont = URLDecoder.decode(fileCont, "UTF-8");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    log("download file content：" + fileCont);
                    callback.onResult(1, "get cloud archive success", dataKey, fileCont);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Reached only if the UTF-8 charset is unavailable. Reports failure with an
                    // empty value.
                    callback.onResult(0, "get cloud archive fail, reason："
                            + "download file fail", dataKey, "");
                }
            }
        };

        //Cloud Archive Requests callback on thread.
        VolleySingleton.setCallbackOnThread(stringRequest, true);
        // The callback-thread option is set before the request is queued, so it takes effect on
        // dispatch. The batch path relies on its lock because of this.
        q.add(stringRequest);
    }

    /**
     * 数据上报
     * @param dataKey 数据key
     * @param dataValue 数据value，上报前进行url encode
     * @param callback 结果回调，返回的dataKey为请求数据参数值
     */
    public static void uploadFenriRex(final String dataKey, String dataValue,
                                          final StatusCallback callback) {
        // Stores one value under dataKey. The callback receives only a status, because the reply
        // carries just a result code.
        final Map<String, Object> paramsMap = new HashMap<String, Object>();
        try {
            // The value is URL-encoded before sending, and downloadFile decodes it on read. If
            // encoding throws, the raw value is sent as is.
            dataValue = URLEncoder.encode(dataValue, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        paramsMap.put("dataKey", dataKey);
        paramsMap.put("", dataValue);
        paramsMap.put("", UserAppHelper.getAppId());
        paramsMap.put("deviceId", DevicesUtils.getDeviceId());

        String url = "https://saves.example:8637/FenriRexServ/device/reportData";

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        // A null or empty body, and any decryption or parse exception, fall
                        // through to the single failure callback after this block.
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                jsonString = CryptoUtil.decrypt(jsonString,
                                        ByteDecoder.decode(new byte[]{

                                        }, new byte[]{

                                        }),
                                        "0000000000000000");
                                log("upload cloud archive result ：" + jsonString);

                                JSONObject jsonObj = new JSONObject(jsonString);
                                if (jsonObj.has("code")) {
                                    if (TextUtils.equals("0000", jsonObj.optString("code"))) {// 成功
                                        callback.onResult(1, "upload cloud archive success",
                                                dataKey);
                                    } else {// 失败
                                        callback.onResult(0, "upload cloud archive fail",
                                                dataKey);
                                    }
                                } else {
                                    callback.onResult(0, "upload cloud archive fail", dataKey);
                                }
                                // Returning here keeps the shared failure callback below from
                                // firing a second time after a parsed reply.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onResult(0, "upload cloud archive fail", dataKey);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are logged first here, then reported with the same generic
                // failure message as a bad reply.
                log("upload cloud archive fail...>" + volleyError.getMessage());
                callback.onResult(0, "upload cloud archive fail", dataKey);
            }
        }) {
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String paramsJson = new Gson().toJson(paramsMap);
                params.put("", "1.1");// 入参格式版本
                params.put("ENCODE_DATA", NumberUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramsJson)));
                log("upload cloud archive params = ：" + paramsJson);
                return params;
            }

            // 重写此方法，以获取字符串的相应
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException ue) {
                    ue.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(stringRequest);
    }

    /**
     * 删除云端归档文件
     *
     * @param dataKey 数据key
     * @param callback 结果回调，返回的dataKey为请求数据参数值
     */
    public static void deleteFenriRex(final String dataKey, final StatusCallback callback) {
        // Asks the server to delete the archive data for dataKey, and reports success only on
        // reply code "0000".
        final Map<String, Object> paramsMap = new HashMap<String, Object>();

        // When dataKey is null or empty, the "dataKeys" field is left out of the request entirely
        // rather than sent blank.
        if (!TextUtils.isEmpty(dataKey)) {
            paramsMap.put("dataKeys", dataKey);
        }
        paramsMap.put("", UserAppHelper.getAppId());
        paramsMap.put("deviceId", DevicesUtils.getDeviceId());

        String url = "https://saves.example:8637/FenriRexServ/device/delData";

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                // The reply is decrypted the same way as in the other requests,
                                // and any exception here is caught and ends in the failure
                                // callback below.
                                jsonString = CryptoUtil.decrypt(jsonString,
                                        ByteDecoder.decode(new byte[]{

                                        }, new byte[]{

                                        }),
                                        "0000000000000000");
                                log("delete cloud archive result ：" + jsonString);

                                JSONObject jsonObj = new JSONObject(jsonString);
                                if (jsonObj.has("code")) {
                                    if (TextUtils.equals("0000", jsonObj.optString("code"))) {// 成功
                                        callback.onResult(1, "delete cloud archive success",
                                                dataKey);
                                    } else {// 失败
                                        callback.onResult(0, "delete cloud archive fail",
                                                dataKey);
                                    }
                                } else {
                                    callback.onResult(0, "delete cloud archive fail", dataKey);
                                }
                                // As in upload, the early return means each reply produces exactly
                                // one callback.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for an empty body or a decryption or parse error, and reports
                        // failure with the caller's key.
                        callback.onResult(0, "delete cloud archive fail", dataKey);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                log("delete cloud archive fail...>" + volleyError.getMessage());
                callback.onResult(0, "delete cloud archive fail", dataKey);
            }
        }) {
            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String paramsJson = new Gson().toJson(paramsMap);
                params.put("", "1.1");// 入参格式版本
                params.put("ENCODE_DATA", NumberUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramsJson)));
                log("delete cloud archive params = ：" + paramsJson);
                return params;
            }

            // 重写此方法，以获取字符串的相应
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException ue) {
                    ue.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(stringRequest);
    }
}
