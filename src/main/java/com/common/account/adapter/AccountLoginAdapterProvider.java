package com.common.account.adapter;

import android.app.Application;

import router.ServiceProvider;

/**
 * @description: AccountLoginAdapterProvider
 **/
public interface AccountLoginAdapterProvider extends ServiceProvider {

    /**
     * @description: 初始化 （登入必须在主线程 进行初始化的 可以在这里实现）
     **/
    void init(Application app);

    /**
     * @description: 登入通道
     **/
    int getType();

    /**
     * @description: 登入通道的子类型
     **/
    int getSubType();

    /**
     * @description: 登入通道子类型
     **/
    String loginType();
}
