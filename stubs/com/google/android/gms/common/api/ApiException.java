// Stand-in for com.google.android.gms.common.api.ApiException: a Play services call failed.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
