package net.rentarex;

/**
 * 后台请求通用回调
 */
public interface ResultCallback<T> {
    /**
     * 成功回调
     *
     * @param t 返回数据
     */
    void onSuccess(T t);

    /**
     * 失败回调
     *
     * @param code   错误码
     * @param errMsg 错误信息
     */
    void onFailed(String code, String errMsg);
}
