/*
 * Maps the old interface's account calls onto the current account layer. A login is written to the
 * account log and its info reported by name. The user comes back as JSON. Cloud-save reads and
 * writes go through GameInfoManager, and a small listener turns each result into the game
 * callback, with 1 for success and 0 for failure.
 */
package legacylogin;

import com.common.account.utils.AccountUtil;
import com.common.account.utils.LoginMigrator;
import com.common.account.utils.LoginTracker;
import com.google.gson.Gson;

import app.callback.GameCallbackHelper;
import callback.DocListener;
import e0.GameInfoManager;

/**
 * The account calls of the older (1.5) game interface, answered from the 3.0 account: the user in
 * its old form, and cloud save with the old callbacks (cd 13 upload, cd 14 download).
 */
public class LegacyLoginApi {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LegacyLoginApi instance = new LegacyLoginApi();

    public static LegacyLoginApi getInstance() {
        return instance;
    }

    public void logLoginStatistic(int loginType, String loginInfo) {
        AccountUtil.logAccount("LegacyLoginApi login type:" + loginType + " info:" + loginInfo);
        LoginTracker.reportName(loginInfo);
    }

    public String getUserInfo() {
        // The JSON mirrors whatever object toUserInfo builds at call time.
        return new Gson().toJson(LoginMigrator.getInstance().toUserInfo());
    }

    public void downloadUserData(String key) {
        // Each request gets its own stateless Doc, so concurrent requests share nothing.
        GameInfoManager.getInstance().fetchGameInfo(key, new Doc());
    }

    public void uploadUserData(String key, String value, boolean canUploadMoreTimes) {
        GameInfoManager.getInstance().uploadGameDoc(key, value, canUploadMoreTimes, new Doc());
    }

    private static class Doc implements DocListener {
        @Override
        public void onUploadFail(String key) {
            GameCallbackHelper.getInstance().loginUploadUserDataCallback(0, key);
        }

        @Override
        public void onUploadSuccess(String key) {
            GameCallbackHelper.getInstance().loginUploadUserDataCallback(1, key);
        }

        @Override
        public void onFetchFail(String key) {
            // A failed fetch hands the game an empty value rather than null.
            GameCallbackHelper.getInstance().loginGetUserKeyCallback(0, key, "");
        }

        @Override
        public void onFetchSuccess(String key, String value) {
            GameCallbackHelper.getInstance().loginGetUserKeyCallback(1, key, value);
        }
    }
}
