/*
 * Routes account login, user-center, account switching, logout, data upload and fetch, and log-off
 * requests to the AccountLoginProvider that ProviderRouter returns. The provider is looked up
 * again on every call, and the class keeps no state. When no provider is registered, void methods
 * do nothing and getters return 0 or an empty string. Login-style methods report the missing
 * provider through their LoginResultCallback, and log-off falls back to ThirdLoginOffHelper.
 * loginCheckForced is the one path that goes through LoginManager instead of the provider; it uses
 * an online config flag to decide whether login is forced.
 */
package app.route;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.ConfigCenter;
import com.common.common.ReflectConstants;
import com.common.common.UserAppHelper;
import com.common.common.login.LoginManager;
import com.common.common.utils.NumberUtils;
import com.common.route.account.AccountLoginProvider;

import codec.ByteDecoder;
import login.LoginResultCallback;
import router.ProviderRouter;

/**
 * 账号登录相关的路由封装
 */
public class AccountLoginHelper {
    /**
     * Hands the Application to the provider's init. With no provider registered, nothing is
     * initialized and the call returns silently.
     */
    public static void initAccount(Application application) {
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.init(application);
        }
    }

    /**
     * activity接收到站结果处理
     */
    public static void handleActivityResult(int requestCode, int rsultCode, Intent data){
        // Forwards every activity result unchanged and does not filter by requestCode, so the
        // provider must recognise its own request codes.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.onActivityResult(requestCode, rsultCode, data);
        }
    }

    /**
     * 游戏第一个界面加载完成
     */
    public static void onFirstSceneLoaded(Context context){
        // The context is passed through as given; with no provider the notification is dropped.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.initInGameFirstSceneLoadEnd(context);
        }
    }

    public static void onPreCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The possibly null saved state is forwarded as is, so the provider has to handle a first
        // creation with no bundle.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.onActivityPreCreated(activity, savedInstanceState);
        }
    }

    /**
     * 显示用户中心
     */
    public static void showUserCenter(){
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginShowUserCenter();
        }
    }

    /**
     * 会去检查是否开启强制登录
     */
    public static void loginCheckForced(final LoginResultCallback onResult) {
        // The launch context serves as the lookup context for the online config read below. Its
        // key is the result of ByteDecoder.decode on the byte array and the one-byte key.
        final Context context = UserAppHelper.getInstance().getLaunchContext();
        String onlineConfigParams = ConfigCenter.getOnlineConfigParams(context, ByteDecoder.decode(new byte[]{38, 32, 54, 29, 36, 45, 48, 33, 39, 29, 46, 45, 37, 43, 44}, new byte[]{66}));
        // The online value is converted with the reflected forceLogin constant as the default, and
        // that constant itself defaults to 0. Only exactly 1 turns forced login on; a value of 2,
        // for example, gives false.
        int forceLoginFlag = NumberUtils.toInt(onlineConfigParams, ReflectConstants.getIntConstant("forceLogin", 0));
        boolean forceLogin = (forceLoginFlag == 1);
        // Unlike the other login methods, the callback goes to LoginManager rather than to the
        // provider, so the result reaches onResult through LoginManager.
        LoginManager.getInstance().startLogin(forceLogin, onResult);
    }

    /**
     * 登录
     */
    public static void loginApp(final LoginResultCallback onResult) {
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        // The provider call takes no callback. onResult is invoked here only when no provider
        // exists, with code 2 and a message saying no login implementation is available.
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginApp();
        } else {
            onResult.onResult(2, "没有登录实现");
        }
    }

    /**
     * 第三方登录接口
     */
    public static void loginCom(int loginCode,final String type,final LoginResultCallback onResult){
        // loginCode and type are forwarded unchanged to the provider's loginComStatic.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.loginComStatic(loginCode, type);
        } else {
            onResult.onResult(0, "没有登录实现");
        }

    }

    /**
     * 无界面登录
     */
    public static void noUiLogin(String userId,String type,String sign,final LoginResultCallback onResult) {
        // userId, type and sign are passed to the provider exactly as given. Only the
        // missing-provider case reports through onResult, with code 2.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverNoUiLoginApp(userId,type,sign);
        } else {
            onResult.onResult(2, "没有登录实现");
        }
    }

    /**
     * 以指定类型登录
     */
    public static void loginOtherType(int type, final LoginResultCallback onResult) {
        // The int type is forwarded unchanged; only a missing provider reports through onResult,
        // with code 2.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginAppOtherType(type);
        } else {
            onResult.onResult(2, "没有登录实现");
        }
    }

    /**
     * 修改账号
     */
    public static void changeAccount() {
        // There is no callback, so a missing provider makes this call a silent no-op.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverChangeLoginAccount();
        }
    }

    /**
     * 切换账号
     */
    public static void switchAccount(final LoginResultCallback onResult) {
        // Same missing-provider rule as loginApp: code 2 through onResult. Otherwise the provider
        // alone drives the switch.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverSwitchAccount();
        } else {
            onResult.onResult(2, "没有登录实现");
        }
    }

    /**
     * 退出登录
     */
    public static void exitLogin() {
        // There is no callback; without a provider nothing is logged out.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginExit();
        }
    }


    /**
     * 清除本地存储的登录信息
     */
    public static void clearLoginInfo() {
        // Without a provider, nothing is cleared and no error is reported.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginClearInfoStatic();
        }
    }

    /**
     * Returns nothing: code and type are forwarded to the provider, and a missing provider drops
     * the request silently.
     */
    public static void getUnionCode(String code,String type){
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginGetUnionCode(code,type);
        }
    }

    /**
     * 清除服务器用户数据
     */
    public static void clearUserData() {
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverClearUserData();
        }
    }

    /**
     * Unlike the other callback-taking methods, this one accepts a null callback. With no provider
     * and a null result, nothing happens.
     */
    public static void touristBindThirdLogin(LoginResultCallback result){
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverTouristBindThridLogin();
        }else if(result != null){
            result.onResult(2,"没有登录实现");
        }
    }

    /**
     * 获取登录状态
     * @return 登录状态，没有登录实现时为 0
     */
    public static int getLoginState(){
        // 0 is also the no-provider value, so callers cannot tell an absent provider from a
        // provider that reports state 0.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            return accountLoginProvider.serverLoginState();
        }
        return 0;
    }

    /**
     * 获取用户信息
     * @param isQuery 是否需要查询
     * @return 用户信息，没有登录实现时为空字符串
     */
    public static String getUserInfo(boolean isQuery) {
        // isQuery is forwarded unchanged. An empty result can mean either no provider or a
        // provider that returned an empty string.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            return accountLoginProvider.serverLoginGetUserInfo(isQuery);
        }
        return "";
    }

    /**
     * 上报数据给服务器
     */
    public static void uploadData(String path, String data, boolean isForce){
        // path, data and isForce go to the provider unchanged. When no provider is registered, the
        // data is dropped rather than kept for later.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginUploadData(path,data,isForce);
        }
    }

    /**
     * 上报数据1.5
     */
    public static void uploadData15(String path, String data, boolean isForce){
        // Same forwarding and drop rule as uploadData, but to the provider's 1.5 upload method.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginUploadData1_5(path,data,isForce);
        }
    }

    /**
     * The batch variant takes no force flag; path and data are forwarded as given or dropped when
     * there is no provider.
     */
    public static void uploadDataBatch(String path, String data){
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginUploadDataBatch(path,data);
        }
    }


    /**
     * 获取服务器数据
     */
    public static void getData(String data){
        // Returns nothing, so any fetched data has to arrive through the provider itself; without
        // a provider the request is dropped.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginGetData(data);
        }
    }

    /**
     * 获取服务器数据1.5
     */
    public static void getData15(String data){
        // Same as getData but calls the provider's 1.5 fetch method.
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginGetData1_5(data);
        }
    }

    /**
     * Both strings are forwarded unchanged to the batch fetch; without a provider the request is
     * dropped.
     */
    public static void getDataBatch(String data,String params){
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.serverLoginGetDataBatch(data,params);
        }
    }

    /**
     * Exactly one path runs: the account provider's log-off when one exists, otherwise
     * ThirdLoginOffHelper.logOff.
     */
    public static void accountLogOff() {
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            accountLoginProvider.doAccountLoginOff();
        } else {
            // 如果没有登录Provider，则回退到第三方登录注销
            ThirdLoginOffHelper.logOff();
        }
    }

    /**
     * An empty string also stands for no provider, as in getUserInfo.
     */
    public static String getSupportItemInfo() {
        AccountLoginProvider accountLoginProvider = ProviderRouter.getInstance().getProvider(AccountLoginProvider.class);
        if (accountLoginProvider != null) {
            return accountLoginProvider.serverLoginSupportItemInfo();
        }
        return "";
    }
}
