/*
 * Keeps a process-wide table of the login channels the app supports, keyed by login type and
 * filled from the AccountLoginAdapterProvider services found by ProviderRouter. init builds the
 * table, or the first lookup that finds it empty builds it lazily. A fallback tourist adapter is
 * added when no tourist-type provider exists, the login mode is 0 and the REMOVE_TOURIST_LOGIN
 * constant is false. getAdapter also adds that fallback on demand when the tourist login type is
 * asked for and missing.
 */
package com.common.account.adapter;

import android.app.Application;
import android.text.TextUtils;

import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.AccountUtil;
import com.common.account.utils.LoginFormat;
import com.common.common.ReflectConstants;
import com.common.common.UserAppHelper;
import com.common.common.login.LoginSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import router.ProviderRouter;

/**
 * @description: LoginAdapterManager
 **/
public class LoginAdapterManager {

    private final static String TAG = "LoginAdapterManager ---";
    private final static LoginAdapterManager instance = new LoginAdapterManager();
    private Application application;
    //配置了哪些支持登入
    private final Map<String,LoginSupportItemInfo> SUPPORT_LOGIN = new HashMap<>(4);

    private LoginAdapterManager() { }

    public static LoginAdapterManager getInstance() { return instance; }

    /**
     * @description: 兜底游客登录 TouristAdapter，用于登录通道服务配置异常，游客兜底
     **/
    private AbstractLoginAdapter addTouristSupport(){
        // Registers a new LoginTouristDefaultAdapter under the tourist login type with the
        // LoginFormat.TU values, replacing any entry already there, and returns it.
        log("addTouristSupport");
        LoginTouristDefaultAdapter adapter = new LoginTouristDefaultAdapter();

        LoginSupportItemInfo info = new LoginSupportItemInfo();
        LoginFormat format = LoginFormat.TU;
        info.setType(format.getType());
        info.setSubType(format.getSubType());
        info.setLoginType(format.getLoginType());
        info.setAdapter(adapter);

        SUPPORT_LOGIN.put(LoginFormat.TU.getLoginType(),info);

        return adapter;
    }

    public AbstractLoginAdapter getAdapter(String loginType) {
        // An empty table triggers a full build, so a lookup before init still works, though the
        // providers then receive a null Application.
        if (SUPPORT_LOGIN.isEmpty()) {
            initLoginAdapter();
        }

        if(SUPPORT_LOGIN.containsKey(loginType)){
            return SUPPORT_LOGIN.get(loginType).getAdapter();
        }

        //如果服务配置， 游客登录关闭，则兜底登录
        if(TextUtils.equals(LoginFormat.TU.getLoginType(), loginType)){
            //只有 游客，需要兜底添加
            log("no TouristAdapter but use TouristAdapter");
            // Only the tourist type gets this fallback. It is stored, so later lookups find it
            // directly, and any other unknown type returns null.
            return addTouristSupport();
        }

        //如果没有，则返回
        return null;
    }

    /**
     * 获取app 支持的登录渠道
     * */
    public List<String> getAppLoginType() {
        if (SUPPORT_LOGIN.isEmpty()) {
            initLoginAdapter();
        }

        // Returns a copy, so callers cannot change the table; the order follows the HashMap, not
        // registration.
        return new ArrayList<>(SUPPORT_LOGIN.keySet());
    }

    /**
     * 获取app 支持的登录渠道
     * */
    public List<LoginSupportItemInfo> getAppSupportLoginType() {
        if (SUPPORT_LOGIN.isEmpty()) {
            initLoginAdapter();
        }
        return new ArrayList<>(SUPPORT_LOGIN.values());
    }

    /**
     * Asks the router afresh on each call and neither reads nor fills the table; each provider is
     * cast to AbstractLoginAdapter.
     */
    public List<AbstractLoginAdapter> getAllAdapter(){
        List<AbstractLoginAdapter> allAdapter = new ArrayList<>();
        List<AccountLoginAdapterProvider> adapterList =
                ProviderRouter.getInstance().getServices(AccountLoginAdapterProvider.class);
        for (AccountLoginAdapterProvider adapterProvider : adapterList) {
            allAdapter.add((AbstractLoginAdapter) adapterProvider);
        }

        return allAdapter;
    }

    /**
     * @description: 初始化
     **/
    public void init(Application app){
        application = app;
        log("login init...");
        // Runs the build even if the table is already filled, which calls every provider's init
        // again and overwrites entries with equal keys.
        initLoginAdapter();
    }

    private void initLoginAdapter () {
        boolean isRemoveTourist = ReflectConstants.getBooleanConstant("REMOVE_TOURIST_LOGIN",false);

        boolean hasTourist = false;
        List<AccountLoginAdapterProvider> adapterList =
                ProviderRouter.getInstance().getServices(AccountLoginAdapterProvider.class);

        for (AccountLoginAdapterProvider adapterProvider : adapterList) {
            log("AccountLoginAdapterProvider: " + adapterProvider.getClass().getSimpleName());
            //用于app 内部初始化，如果开发需要
            adapterProvider.init(application);

            if(!hasTourist){
                // Only the type is compared, so a provider with the tourist type but another sub
                // type still counts as tourist and suppresses the fallback.
                hasTourist = adapterProvider.getType() == LoginFormat.TU.getType();
            }

            LoginSupportItemInfo info = new LoginSupportItemInfo();
            info.setType(adapterProvider.getType());
            info.setSubType(adapterProvider.getSubType());
            info.setLoginType(adapterProvider.loginType());
            info.setAdapter((AbstractLoginAdapter) adapterProvider);

            // Entries are keyed by loginType, so a later provider with the same loginType replaces
            // an earlier one.
            SUPPORT_LOGIN.put(adapterProvider.loginType(),info);
        }

        //登录模式
        int loginMode = LoginSettings.getLoginMode(UserAppHelper.getInstance().getLaunchContext());

        // Example: with no tourist provider and login mode 1, the table gets no tourist entry,
        // though getAdapter can still add one when asked for it.
        if(!hasTourist && loginMode == 0 && !isRemoveTourist){
            //如果是0 模式，没有游客登录，需要兜底
            log("appLogin type:" + loginMode + " and isRemoveTourist:" + isRemoveTourist );
            addTouristSupport();
        }
    }

    //内部日志
    private void log(String msg){
        AccountUtil.logAccount(TAG + msg);
    }
}
