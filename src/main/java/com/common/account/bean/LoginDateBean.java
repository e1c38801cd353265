/*
 * Holds the data part of a login response as a Gson-serializable bean: the account list,
 * credential, token, user id, user info and game data fields. `@Keep` stops shrinking tools from
 * renaming the fields, so they keep matching the JSON. `getLoginBeanJson` turns the whole bean
 * into JSON on first use and caches the text in `loginBeanJson`. The setters do not touch that
 * cache.
 */
package com.common.account.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.common.account.utils.AccountUtil;
import com.google.gson.Gson;

import java.util.List;

@Keep
public class LoginDateBean {
    private List<LoginAccountInfo> accountInfo;
    private String authCredential;
    private String gameDataDate;
    private String gameDataVer;
    private String leaveDay;
    private String status;
    private String token;
    private String userId;
    /**
     * Starts as an empty `LoginUserInfo`, so `getUserInfo` returns an object until `setUserInfo`
     * or deserialized data replaces it.
     */
    private LoginUserInfo userInfo = new LoginUserInfo();
    /**
     * Caches the JSON form of this bean. It stays null or empty until `getLoginBeanJson` first
     * succeeds, and later field changes are not reflected in it.
     */
    private String loginBeanJson;

    public List<LoginAccountInfo> getAccountInfo() {
        return accountInfo;
    }

    public String getAuthCredential() {
        return authCredential;
    }

    public String getGameDataDate() {
        return gameDataDate;
    }

    public String getGameDataVer() {
        return gameDataVer;
    }

    public String getLeaveDay() {
        return leaveDay;
    }

    public String getLoginBeanJson() {
        // The empty test means both null and an empty cached string trigger a fresh serialization.
        if (TextUtils.isEmpty(loginBeanJson)) {
            try {
                // Serializes every field of this object, including the cache field itself, which
                // at this point is still null or empty.
                loginBeanJson = new Gson().toJson(this);
            } catch (Exception e) {
                // On failure the error is only logged and the old null or empty value is returned,
                // so callers must handle that.
                AccountUtil.logAccount("LoginDateBean Exception : " + e);
            }
        }
        return loginBeanJson;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public LoginUserInfo getUserInfo() {
        return userInfo;
    }

    public void setAccountInfo(List<LoginAccountInfo> accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setAuthCredential(String authCredential) {
        this.authCredential = authCredential;
    }

    public void setGameDataDate(String gameDataDate) {
        this.gameDataDate = gameDataDate;
    }

    public void setGameDataVer(String gameDataVer) {
        this.gameDataVer = gameDataVer;
    }

    public void setLeaveDay(String leaveDay) {
        this.leaveDay = leaveDay;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(LoginUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "LoginDateBean{" +
                "status='" + status + '\'' +
                ", leaveDay='" + leaveDay + '\'' +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", gameDataDate='" + gameDataDate + '\'' +
                ", gameDataVer='" + gameDataVer + '\'' +
                ", accountInfo=" + accountInfo +
                ", userInfo=" + userInfo +
                ", authCredential=" + authCredential +
                '}';
    }
}
