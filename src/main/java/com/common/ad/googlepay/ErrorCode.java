/*
 * Each constant pairs a negative string code with an English message.
 */
package com.common.ad.googlepay;

/**
 * 后台请求的本地错误码
 */
public enum ErrorCode {
    NET_ERR("-100", "network error"),
    SERVER_ERR("-101", "server error");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
