package com.common.common;

/**
 * 后台业务域名，Volley 请求以 getBizName() 标明所属业务
 */
public enum HostConstants {
    PAY,
    FENRIREX,
    CDN_ARCHIVE;

    public String getBizName() {
        return name();
    }
}
