/*
 * Sends payment POST requests and turns the encrypted reply into a typed result. The request body
 * is a JSON-serialized object passed through a native encoder. sendRequest builds the URL, the
 * encoded form params and two Volley listeners, wraps them in EncryptedRequest and adds it to the
 * application's shared request queue. The response listener decrypts the reply, parses it with
 * Gson and routes it to the caller's ResultCallback by result code. Transport errors map to a
 * fixed network error code.
 */
package net.rentarex;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.ad.googlepay.ErrorCode;
import com.common.ad.googlepay.NetResultBean;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.NumberUtils;
import com.common.pay.PayLogger;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import codec.ByteDecoder;

public class RequestHelper {

    private static final String decodedValue = ByteDecoder.decode(new byte[]{}, new byte[]{});

    static void log(String msg) {
        logMessage(msg);
    }

    /**
     * 发送请求
     *
     * @param object   请求参数类
     * @param host     请求域名地址
     * @param path     请求路径
     * @param classt   响应数据类型
     * @param listener 响应回调
     * @param <T>      响应类型
     */
    public static <T extends NetResultBean> void sendRequest(Object object, String host, String path,
                                                             Type classt, ResultCallback<T> listener) {
        // Always POST. The request is queued at once and results arrive later on the listeners, so
        // this returns before any callback fires.
        addToQueue(createRequest(object, host, path, Request.Method.POST, classt, listener));
    }

    /**
     * 构建请求参数
     *
     * @param object 请求的java类
     * @return HashMap<String, String>
     */
    private static HashMap<String, String> buildParams(Object object) {
        // Passes false, so the body stays raw JSON rather than key=value pairs.
        return buildSignedParams(false, object);
    }

    // t 为 true 时把 JSON 转成 key=value&key=value 形式
    private static HashMap<String, String> buildSignedParams(boolean t, Object object) {
        String sendData = new Gson().toJson(object);
        if (t) {
            // Rejects any '&' anywhere in the JSON, even inside a value, because after joining it
            // could not be told apart from the pair separator.
            if (sendData.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer result = new StringBuffer();
            // Round-trips through a Gson Map so each top-level field becomes one pair, with values
            // appended in their toString form. For example, {"uid":"u1","sku":"s2"} becomes
            // uid=u1&sku=s2& before the trailing separator is stripped below.
            Map map = new Gson().fromJson(sendData, Map.class);
            for (Object key : map.keySet()) {
                result.append(key);
                result.append("=");
                result.append(map.get(key));
                result.append("&");
            }
            sendData = result.toString();
            // Drops only the final separator. An object with no fields yields an empty string,
            // which is left unchanged.
            if (!sendData.isEmpty() && sendData.endsWith("&")) {
                sendData = sendData.substring(0, sendData.length() - 1);
            }
        }
        logMessage(sendData + "");
        // The version 2.2 is stored under an empty key name, and the payload is stored under
        // ENCODE_DATA.
        return buildEncodedMap(sendData, "2.2", "");
    }

    /**
     * 创建请求
     *
     * @param object   请求的实体类
     * @param host     请求对应域名
     * @param path     请求路径
     * @param post     请求方式
     * @param classt   响应类型
     * @param listener 回调
     * @param <T>      实体类类型
     * @return 请求
     */
    private static <T extends NetResultBean> EncryptedRequest createRequest(Object object, String host, String path, int post, Type classt, ResultCallback<T> listener) {
        // URL, params and listeners are all built before the request exists. Any exception from
        // serializing or native encoding is therefore thrown on the caller's thread, before
        // anything is queued.
        return new EncryptedRequest(post, buildUrl(host, path),
                buildParams(object),
                responseListener(classt, listener), errorListener(listener));
    }

    private static void logMessage(String msg) {
        PayLogger.log("", msg);
    }

    /**
     * 错误监听
     *
     * @param callback 监听
     * @param <T>      响应类型
     * @return VolleyListener
     */
    private static <T extends NetResultBean> Response.ErrorListener errorListener(ResultCallback<T> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller only ever sees the generic network error code, while the Volley
                // details go to the log. A null callback is allowed, and the error is still
                // logged.
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (error != null) {
                    log(error.getMessage() + "");
                }
            }
        };
    }

    /**
     * 添加请求到队列
     *
     * @param request 请求参数类
     */
    private static void addToQueue(EncryptedRequest request) {
        // The queue comes from the application-wide Volley singleton, so this request shares its
        // worker threads with every other user of that singleton.
        getRequestQueue().add(request);
    }

    /**
     * @param object         请求参数对象
     * @param version        版本号
     * @param encryptVersion post参数时候 versionKey 的内容
     * @return 集合
     */
    private static HashMap<String, String> buildEncodedMap(String object, String version, String encryptVersion) {
        HashMap<String, String> params = new HashMap<>();
        params.put(encryptVersion, version);
        // The JSON text goes through the native jniCall with selector "3", and the result is then
        // encoded by NumberUtils. Only that encoded form is placed in the map.
        params.put("ENCODE_DATA", NumberUtils.encode(UserAppEnv.getAppEnv().jniCall("3", object)));
        logMessage(params.toString() + "");
        return params;
    }

    private static RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    /**
     * 构建URL地址
     *
     * @param host     域名
     * @param requName path
     * @return 地址
     */
    private static String buildUrl(String host, String requName) {
        // Plain concatenation with no separator handling: host "h/" and path "pay" give "h/pay",
        // so one of the two must supply the slash.
        String slog = host + requName;
        logMessage("fullUrl:" + slog);
        return slog;
    }

    /**
     * 响应成功处理
     *
     * @param classType 响应数据类型
     * @param callback  监听
     * @param <T>       响应类型
     * @return VolleyResponseListener
     */
    private static <T extends NetResultBean> Response.Listener<String> responseListener(final Type classType, final ResultCallback<T> callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // With no callback, the response is dropped without being decrypted or logged.
                if (callback != null) {
                    log(response + "");
                    String result = com.common.common.utils.CryptoUtil.decrypt(response, ByteDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
                    log(result + "");
                    // A null or empty decrypted text is reported as a server error instead of
                    // being parsed.
                    if (!TextUtils.isEmpty(result)) {
                        // classType decides which concrete subclass Gson builds. The cast to T
                        // below is unchecked, so classType must match the callback's type
                        // parameter, or the mismatch surfaces as a ClassCastException inside the
                        // callback.
                        NetResultBean baseEntity = new Gson().fromJson(result, classType);
                        // Both "0" and "0000" count as success. Any other code, including null, is
                        // passed to onFailed together with the server's message.
                        if (baseEntity != null && ("0".equals(baseEntity.getCode()) || "0000".equals(baseEntity.getCode()))) {
                            callback.onSuccess((T) baseEntity);
                        } else {
                            if (baseEntity != null) {
                                callback.onFailed(baseEntity.getCode(), baseEntity.getMsg());
                            } else {
                                // Gson returns null when the decrypted text is the JSON literal
                                // null, and this branch reports that case as a server error.
                                callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                            }
                        }
                    } else {
                        callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    /**
     * Volley string request that carries a precomputed form param map and adds payment headers to
     * every send.
     */
    public static class EncryptedRequest extends StringRequest {
        private HashMap<String, String> params;

        public EncryptedRequest(int method, String url,
                                HashMap<String, String> params,
                                Response.Listener<String> responseListener, Response.ErrorListener listener) {
            super(method, url, responseListener, listener);
            this.params = params;
            // Uses a 10-second timeout with zero retries, so a timed-out payment call is not
            // re-sent. The 1.0 backoff multiplier only matters when retries happen.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        }

        public String getBizName() {
            return HostConstants.PAY.getBizName();
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            // Volley's base getHeaders returns the immutable empty map, so a fresh mutable map is
            // substituted before PayHeaderHelper adds entries. A non-empty map from super is
            // modified in place.
            if (Collections.emptyMap().equals(headers) && headers.isEmpty()) {
                headers = new HashMap(8);
            }
            com.common.pay.PayHeaderHelper.addHeaders(headers);
            return headers;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Returns the map built at construction, so Volley form-encodes ENCODE_DATA and the
            // version entry into the POST body.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }

        protected boolean useFrameworkEncryption() {
            return true;
        }
    }
}
