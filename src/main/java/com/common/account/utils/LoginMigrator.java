/*
 * Moves a user who logged in under an older account scheme into the current login flow.
 * `migrateLegacyAccount` does nothing while the `account_login3_success` flag is set. Otherwise it
 * stops if a token or synced user info already exists, and as a last resort reads a stored,
 * encrypted `UserInfo` and posts a login request built from it. A successful request result is
 * saved through `AccountManager`. `getSyncedUserInfo` decrypts and parses the `syncinfo_userinfo`
 * preference into a cached map that `hasSyncedInfo` and `clearSyncedInfo` share. `toUserInfo`
 * converts the current login data back into the older `UserInfo` shape.
 */
package com.common.account.utils;

import android.text.TextUtils;

import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.bean.LoginUserInfo;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;
import com.common.common.utils.CryptoUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.LogoutListener;
import codec.ByteDecoder;
import e0.AccountManager;

public class LoginMigrator {
    /**
     * Decoded once at class load and used for both the stored user info and the synced user info.
     */
    private static final String secretKey = ByteDecoder.decode(new byte[]{}, new byte[]{});
    private static volatile LoginMigrator sInstance;
    /**
     * Null means not loaded yet. Once loaded it is never set back to null, only emptied.
     */
    private Map<String, Object> userInfoMap;

    private LoginMigrator() {
    }

    /**
     * Triggers the lazy load of the synced map, so the first call may read and decrypt
     * preferences.
     */
    private boolean hasSyncedInfo() {
        return !getSyncedUserInfo().isEmpty();
    }

    /**
     * Returns true as soon as a request is issued for a stored user. The result of that request
     * arrives only through the listener in `postLogin`.
     */
    private boolean upgradeLegacyLogin() {
        // 首次升级 未登录3.0
        UserInfo info = readLocalUserInfo();
        if (info != null) {
            if (info.type == UserInfo.UserType.TOURIST) {
                // 如果有游客，自动执行游客登录
                HashMap<String, Object> param = new HashMap<>();
                param.put("type", 5);
                param.put("subType", 0);
                // The stored user id is passed as the id to write into the result's user info once
                // the login succeeds.
                postLogin(param, info.userId);
            } else {
                submitLegacyLogin(info);
            }
            return true;
        }
        return false;
    }

    /**
     * Prefers the `login_user_info_current` entry and falls back to `login_user_info`. An
     * exception while reading, decrypting or parsing leaves the result null.
     */
    private UserInfo readLocalUserInfo() {
        UserInfo userInfo = null;
        try {
            String userInfoJson = SharedPreferencesUtil.getInstance().getString("login_user_info_current", "");
            if (TextUtils.isEmpty(userInfoJson)) {
                userInfoJson = SharedPreferencesUtil.getInstance().getString("login_user_info", "");
            }
            if (!userInfoJson.equals("")) {
                userInfoJson = CryptoUtil.decrypt(userInfoJson, secretKey, "0000000000000000");
                logMessage("getUserInfo1_0: " + userInfoJson);
                userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            }

            if (userInfo != null) {
                if (userInfo.type == UserInfo.UserType.TOURIST) {
                    // A stored tourist is ignored unless the app's allowed login types contain
                    // `"0"`, so `upgradeLegacyLogin` then finds nothing to migrate.
                    if (!LoginAdapterManager.getInstance().getAppLoginType().contains("0")) {
                        userInfo = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    public static LoginMigrator getInstance() {
        if (sInstance == null) {
            synchronized (LoginMigrator.class) {// 再一次判断实例是否被创建
                if (sInstance == null) {
                    sInstance = new LoginMigrator();
                }
            }
        }
        return sInstance;
    }

    private void logMessage(String str) {
        AccountUtil.logAccount("LoginLaunchAtomicUtil: " + str);
    }

    /**
     * Maps the old account type to a `subType` through `LoginFormat`. `APP` uses 6 and any other
     * type uses 0. It then sends a type 2 request carrying the stored open id, name, icon and
     * union id.
     */
    private void submitLegacyLogin(UserInfo info) {
        int subType;
        if (info.type == UserInfo.UserType.WECHAT) {
            subType = LoginFormat.WT.getSubType();
        } else if (info.type == UserInfo.UserType.QQ) {
            subType = LoginFormat.QQ.getSubType();
        }  else if (info.type == UserInfo.UserType.FACEBOOK) {
            subType = LoginFormat.FB.getSubType();
        }   else if (info.type == UserInfo.UserType.LINE) {
            subType = LoginFormat.LINE.getSubType();
        }  else if (info.type == UserInfo.UserType.APP) {
            subType = 6;
        } else if (info.type == UserInfo.UserType.GOOGLE) {
            subType = LoginFormat.GOOGLE.getSubType();
        } else if (info.type == UserInfo.UserType.GOOGLE_GAME_SERVICE) {
            subType = LoginFormat.GOOGLE_GAME_SERVICE.subType;
        } else {
            subType = 0;
        }

        HashMap<String, Object> loginMap = new HashMap<>(8);
        loginMap.put("type", 2);
        loginMap.put("subType", subType);
        loginMap.put("openId", info.openId);
        loginMap.put("name", info.userName);
        loginMap.put("icon", info.icon);
        loginMap.put("unionId", info.unionId);

        logMessage(" name :" + info.userName);
        logMessage(" icon :" + info.icon);
        logMessage(" openId :" + info.openId);
        // Passes an empty id, so `onSuccess` keeps whatever open id the server returns.
        postLogin(loginMap, "");
    }

    /**
     * The `openId` argument is applied to the returned user info only when non-empty. The offline
     * and failure callbacks only log, so a failed migration leaves no saved state.
     */
    private void postLogin(HashMap<String, Object> loginMap, String openId) {
        AccountRequester.getInstance().requestLogin(false, loginMap, new LogoutListener() {
            @Override
            public void offLine() {
                logMessage("");
            }

            @Override
            public void onFail(String status, String msg) {
                logMessage("" + msg + " msg " + status);
            }

            @Override
            public void onSuccess(final LoginResultBean loginResultBean) {
                logMessage("升级首次登录成功");
                if (!TextUtils.isEmpty(openId)) {
                    LoginDateBean loginDateBean = loginResultBean.getData();
                    if (loginDateBean != null) {
                        LoginUserInfo loginUserInfo = loginDateBean.getUserInfo();
                        if (loginUserInfo != null) {
                            loginUserInfo.setOpenId(openId);
                        }
                    }
                }
                // Saves the result on every success, even when its data part is null.
                AccountManager.getInstance().saveLoginResult(loginResultBean);
            }
        });
    }

    /**
     * The checks run in a fixed order: an existing token, then synced info, then the stored legacy
     * user. Only the last case sends a request, so a user who already matches an earlier case is
     * not logged in again.
     */
    public void migrateLegacyAccount() {
        boolean newPlatLogin = SharedPreferencesUtil.getInstance().getBoolean("account_login3_success", false);
        // 首次升级 未登录3.0
        if (!newPlatLogin) {
            String token = AccountManager.getInstance().getToken();
            // 首次升级 已登录2.0
            if (!TextUtils.isEmpty(token)) {
                logMessage("首次升级,旧版本2.0");
                return;
            }
            // 首次升级 已登录1.5
            if (hasSyncedInfo()) {
                logMessage("首次升级,旧版本1.5");
                return;
            }
            // 首次升级 未登录1.0
            if (upgradeLegacyLogin()) {
                logMessage("首次升级,旧版本1.0");
            }
        }else{
            logMessage("");
        }

    }

    /**
     * Returns an empty map without touching storage when the success flag is set. Otherwise the
     * decrypted JSON is parsed into a generic `Map` (Gson gives numbers as `Double`), and a parse
     * failure yields an empty map. The result is cached for later calls.
     */
    public Map<String, Object> getSyncedUserInfo() {
        if (userInfoMap == null) {
            boolean newPlatLogin = SharedPreferencesUtil.getInstance().getBoolean("account_login3_success", false);
            if (newPlatLogin) {
                userInfoMap = new HashMap<>();
                return userInfoMap;
            }
            logMessage("getUserInfo");
            String loginData = UserApp.getSharePrefParamValue(UserApp.curApp(), "syncinfo_userinfo", "");
            loginData = CryptoUtil.decrypt(loginData, secretKey, "0000000000000000");
            logMessage("userInfo:" + loginData);
            // An empty decrypted value means there is nothing synced, which is cached as an empty
            // map.
            if (TextUtils.isEmpty(loginData)) {
                userInfoMap = new HashMap<>();
                return userInfoMap;
            }
            try {
                userInfoMap = new Gson().fromJson(loginData, Map.class);
            } catch (Exception e) {
                userInfoMap = new HashMap<>();
            }
            logMessage("syncInfoUserInfo:" +userInfoMap.toString());
        }
        return userInfoMap;
    }

    /**
     * Returns null when `AccountManager` has no login data. The user name fills both `nickName`
     * and `userName`, and the open id fills both `openId` and `userId`.
     */
    public UserInfo toUserInfo() {
        LoginDateBean loginResultData = AccountManager.getInstance().getUserInfo();
        if (loginResultData == null) return null;
        LoginUserInfo loginUserInfo = loginResultData.getUserInfo();
        List<LoginAccountInfo> accountBeanList = loginResultData.getAccountInfo();
        UserInfo userInfo = new UserInfo();
        userInfo.authCredential = loginResultData.getAuthCredential();
        if (loginUserInfo != null) {
            userInfo.nickName = loginUserInfo.getUserName();
            userInfo.userName = loginUserInfo.getUserName();
            userInfo.icon = loginUserInfo.getIcon();
            userInfo.openId = loginUserInfo.getOpenId();
            userInfo.userId = loginUserInfo.getOpenId();
            // The login type and account type are set only when at least one account entry exists;
            // the login type comes from the first entry.
            if (accountBeanList != null && !accountBeanList.isEmpty()) {
                LoginAccountInfo account = accountBeanList.get(0);
                userInfo.loginType = account.getLoginType();
                if (!TextUtils.isEmpty(loginUserInfo.getUserType())) {
                    // Known codes map to specific platforms, and any other non-empty code, for
                    // example `"4"`, becomes `SDK`.
                    switch (loginUserInfo.getUserType()) {
                        case "1":
                            userInfo.type = UserInfo.UserType.WECHAT;
                            break;
                        case "2":
                            userInfo.type = UserInfo.UserType.QQ;
                            break;
                        case "3":
                            userInfo.type = UserInfo.UserType.FACEBOOK;
                            break;
                        case "5":
                            userInfo.type = UserInfo.UserType.LINE;
                            break;
                        case "7":
                            userInfo.type = UserInfo.UserType.GOOGLE;
                            break;
                        case "8":
                            userInfo.type = UserInfo.UserType.GOOGLE_GAME_SERVICE;
                            break;
                        default:
                            userInfo.type = UserInfo.UserType.SDK;
                            break;
                    }
                }
            }
            // Checked after the switch, so a visitor is always reported as `TOURIST`. The device
            // id is used as the user id only when the open id is empty.
            if (loginUserInfo.isVisitorFlag()) {
                if (TextUtils.isEmpty(userInfo.userId)) {
                    userInfo.userId = loginUserInfo.getDeviceId();
                }
                userInfo.type = UserInfo.UserType.TOURIST;
            }
        }
        return userInfo;
    }

    /**
     * Empties the cached map in place rather than nulling it. Later calls to `getSyncedUserInfo`
     * then return the empty map without rereading storage, and `hasSyncedInfo` returns false.
     */
    public void clearSyncedInfo() {
        if (userInfoMap != null) userInfoMap.clear();
    }

}
