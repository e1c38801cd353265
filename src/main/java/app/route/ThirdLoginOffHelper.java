/*
 * Forwards third-party log-off requests and their success notice to the ThirdLoginOffProvider from
 * ProviderRouter, and does nothing when none is registered. AccountLoginHelper.accountLogOff uses
 * logOff as its fallback.
 */
package app.route;

import com.common.route.account.ThirdLoginOffProvider;

import router.ProviderRouter;

/**
 * 第三方登录注销相关路由
 */
public class ThirdLoginOffHelper {

    /**
     * 触发第三方登录注销流程
     */
    public static void logOff() {
        ThirdLoginOffProvider provider = ProviderRouter.getInstance().getProvider(ThirdLoginOffProvider.class);
        if (provider != null) {
            provider.doLogOff();
        }
    }

    /**
     * 通知 provider 注销已成功
     */
    public static void onLogOffSuccess() {
        ThirdLoginOffProvider provider = ProviderRouter.getInstance().getProvider(ThirdLoginOffProvider.class);
        if (provider != null) {
            provider.doLogOffSuccess();
        }
    }
}
