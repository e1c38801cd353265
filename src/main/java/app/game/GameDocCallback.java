/*
 * Forwards the outcome of user-data fetches and uploads to the game through GameResultSender,
 * logging each event first. Success is reported with status 1 and failure with status 0. One
 * shared instance is created by the holder class the first time getInstance is called.
 */
package app.game;

import com.common.account.utils.AccountUtil;
import com.common.game.GameResultSender;

import callback.DocListener;

public class GameDocCallback implements DocListener {

    private GameDocCallback() {
    }

    public static GameDocCallback getInstance() {
        return DocInstanceHolder.instance;
    }

    private static class DocInstanceHolder {
        private final static GameDocCallback instance = new GameDocCallback();
    }

    @Override
    public void onFetchSuccess(String key, String value) {
        logDoc("回调游戏： 下载用户数据成功 key:" + key);
        GameResultSender.notifyDownloadUserData(1, key, value);
    }

    @Override
    public void onFetchFail(String key) {
        logDoc("回调游戏： 下载用户数据失败 key:" + key);
        // A failed fetch still passes a value, the empty string, so the game gets the same three
        // arguments as on success.
        GameResultSender.notifyDownloadUserData(0, key, "");
    }

    @Override
    public void onUploadSuccess(String key) {
        logDoc("回调游戏： 上传用户数据成功 key:" + key);
        GameResultSender.notifyUploadUserData(1, key);
    }

    @Override
    public void onUploadFail(String key) {
        logDoc("回调游戏： 上传用户数据失败 key:" + key);
        GameResultSender.notifyUploadUserData(0, key);
    }

    protected void logDoc(String content) {
        AccountUtil.logAccount("V3GameDocCallback ---" + content);
    }
}
