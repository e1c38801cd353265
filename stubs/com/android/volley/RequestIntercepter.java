// Stand-in for an addition of the maker's Volley fork (not in the served Volley 1.0.19): the hook
// through which the app watches the requests.
package com.android.volley;

public interface RequestIntercepter {
    boolean isNetworkReachable();

    boolean isRequestOnIntercept(String url, String api);

    void networkOnStart(String url, String api, String method);

    void networkOnSuccess(String url, String api, int statusCode, String response);

    void networkOnTimeoutFail(String api, String url, String method, int errCode, String errMsg);

    void networkOnFail(String api, String url, String method, int errCode, String errMsg);

    void networkOnCodeFail(String api, String url, String method, String param, int code, String repStr);
}
