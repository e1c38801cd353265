/*
 * Read-only code and msg of a server answer; @Keep preserves the field names.
 */
package com.common.ad.googlepay;

import androidx.annotation.Keep;

/**
 * 后台响应基类
 */
@Keep
public class NetResultBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
