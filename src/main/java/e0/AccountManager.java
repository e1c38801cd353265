/*
 * Holds the single logged-in account's token, user ID and login data in memory, backed by
 * SharedPreferences entries and by LoginMigrator's synced user info. saveLoginResult fills and
 * persists these after a login. The getters reload lazily from preferences, and then from synced
 * info, whenever a cached field is empty. logout clears the fields, the stored entries and the
 * synced info together. getLoginState derives the state that the other managers check before
 * contacting the server.
 */
package e0;

import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountUtil;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginMigrator;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import codec.ByteDecoder;

/**
 * 账号管理器
 */
public class AccountManager {


    /**
     * 用户ID
     */
    private String userId;
    /**
     * 用户token
     */
    private String token;

    /**
     * Set only by saveLoginResult. It is true only when the new login's user ID equals the ID
     * known before that call, meaning the same account logged in again.
     */
    private boolean currentUser = false;

    private LoginDateBean userInfo;

    public static AccountManager getInstance() {
        return AccountHolder.instance;
    }


    private static class AccountHolder {
        private static final AccountManager instance = new AccountManager();
    }

    private AccountManager() {
    }


    private void log(String text) {
        AccountUtil.logAccount("AccountProcessor ---" + text);
    }

    /**
     * 登出 清除所有登录信息
     */
    public void logout() {
        log("");
        // Stored entries are cleared as well as the fields. Otherwise the lazy getters would
        // reload the old values on their next call.
        SharedPreferencesUtil.getInstance().removeSharePrefParam("login_user_info_current");
        SharedPreferencesUtil.getInstance().setString(ByteDecoder.decode(new byte[]{}, new byte[]{}), "");

        userInfo = null;
        token = null;
        userId = null;
        // Synced info must be cleared too, because getToken and getUserId fall back to it when the
        // stored values are empty.
        LoginMigrator.getInstance().clearSyncedInfo();

        SharedPreferencesUtil.getInstance().setString(ByteDecoder.decode(new byte[]{}, new byte[]{}), "");
    }


    /**
     * 清除本地登录信息
     */
    public void refreshUserInfo() {
        logout();
    }

    /**
     * 获取当前登录状态
     */
    public int getLoginState() {
        String currentToken = getToken();

        // Returns 1 for a token plus loaded user info, 2 for a token only, and 0 for no token.
        // userInfo is set only by saveLoginResult. After a restart, a stored token alone therefore
        // yields 2 until the next login result arrives.
        if (!TextUtils.isEmpty(currentToken) && userInfo != null) {
            return 1;
        } else if (!TextUtils.isEmpty(currentToken)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 是否是当前登录的账号
     */
    public boolean isCurrentUser() {
        return currentUser;
    }


    /**
     * 获取token
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            // Storage is read only while the cached token is empty. If the decoded preference key
            // is also empty, the "token" entry of synced info is used. Whatever is found is cached
            // in the field.
            token = SharedPreferencesUtil.getInstance().getString(ByteDecoder.decode(new byte[]{}, new byte[]{}), "");

            //本地没有时从同步的用户信息中读取
            if (TextUtils.isEmpty(token)) {
                Object syncToken = LoginMigrator.getInstance().getSyncedUserInfo().get("token");
                if (syncToken != null) {
                    token = syncToken.toString();
                }

            }
        }
        return token;
    }

    public void saveLoginResult(LoginResultBean loginResultBean) {
        // Read before userInfo is replaced, so it reflects the previous account. getUserId may
        // fall back to getUserInfo, which still sees the old bean at this point.
        String lastUserId = getUserId();
        this.userInfo = loginResultBean.getData();

        log(" 更新用户信息: " + userInfo);
        this.currentUser = (this.userInfo != null) && TextUtils.equals(lastUserId, userInfo.getUserId());
        if (userInfo != null) {
            if (userInfo.getAccountInfo() != null) {
                for (LoginAccountInfo accountInfo : userInfo.getAccountInfo()) {
                    // Missing login types are derived in place from type and subtype through
                    // LoginFormat.
                    if (TextUtils.isEmpty(accountInfo.getLoginType())) {
                        accountInfo.setLoginType(LoginFormat.getLoginType(accountInfo.getType(), accountInfo.getSubType()));
                    }
                }
            }

            // Token and user ID change only when the response carries a non-empty token; otherwise
            // the previous token stays. The login JSON below is persisted either way.
            if (!TextUtils.isEmpty(userInfo.getToken())) {
                this.token = userInfo.getToken();
                this.userId = userInfo.getUserId();
                SharedPreferencesUtil.getInstance().setString(ByteDecoder.decode(new byte[]{}, new byte[]{}), userInfo.getToken());
            }
            SharedPreferencesUtil.getInstance().setString(ByteDecoder.decode(new byte[]{}, new byte[]{}), userInfo.getLoginBeanJson());
        }
        log("getUsrInfo loginType: " + userInfo);


        SharedPreferencesUtil.getInstance().setBoolean("account_login3_success", true);


        //登录后清掉缓存的同步信息
        LoginMigrator.getInstance().clearSyncedInfo();
    }

    /**
     * 绑定的账号
     */
    public List<LoginAccountInfo> getAccountInfos() {
        return userInfo != null ? userInfo.getAccountInfo() : new ArrayList<>();
    }

    /**
     * 登录信息Bean
     */
    public LoginDateBean getUserInfo() {
        log("getUsrInfoDataBean : " + userInfo);
        // With no token this returns null, even if a bean is cached. Otherwise it returns the
        // cached bean or parses the stored JSON with Gson. The parsed bean is not cached, so each
        // call parses again.
        if (TextUtils.isEmpty(getToken())) {
            return null;
        }
        if (userInfo != null) {
            return userInfo;
        }
        String userInfoJson = SharedPreferencesUtil.getInstance().getString(ByteDecoder.decode(new byte[]{}, new byte[]{}), "");
        if (!TextUtils.isEmpty(userInfoJson)) {
            return new Gson().fromJson(userInfoJson, LoginDateBean.class);
        }
        return null;
    }

    /**
     * 获取json格式的用户信息
     */
    public String getUserInfoJson() {
        log("getUsrInfo : " + userInfo);
        // Follows the same rule as getUserInfo: "" without a token, then the cached bean's JSON,
        // then the stored string.
        if (TextUtils.isEmpty(getToken())) {
            return "";
        }
        if (userInfo != null) {
            return userInfo.getLoginBeanJson();
        }
        return SharedPreferencesUtil.getInstance().getString(ByteDecoder.decode(new byte[]{}, new byte[]{}), "");
    }

    /**
     * 用户ID
     */
    public String getUserId() {
        // When the ID is empty, it is taken from getUserInfo. A non-null synced "userId" then
        // overrides it. The result is cached, or stays empty if neither source has one.
        if (TextUtils.isEmpty(userId)) {
            LoginDateBean loginDataBean = getUserInfo();
            if (loginDataBean != null) {
                userId = loginDataBean.getUserId();
            }
            Object syncUserId = LoginMigrator.getInstance().getSyncedUserInfo().get("userId");
            if (syncUserId != null) {
                userId = syncUserId.toString();
            }
        }
        return userId;
    }


}
