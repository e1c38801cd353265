/*
 * Uploads and fetches per-game save data through AccountRequester. Single calls report back
 * through a DocListener. Batch calls send status 1 or 0 with the joined IDs to GameResultSender,
 * under the caller's callback ID. Every public method requires AccountManager login state 1;
 * otherwise it reports failure immediately without a request. Batch input is normalised first:
 * uploads take a JSON object keyed by game ID, and downloads accept a comma list, a JSON array or
 * an object's keys. IDs are deduplicated in first-seen order and joined with commas.
 */
package e0;

import com.common.account.utils.AccountRequester;
import com.common.account.utils.AccountUtil;
import com.common.game.GameResultSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import callback.DocListener;
import callback.ResultListener;
import callback.ServerListener;

/**
 * 游戏信息数据的上传与下拉
 */
public class GameInfoManager {

    private static class GameInfoHolder {
        private static final GameInfoManager instance = new GameInfoManager();
    }

    private GameInfoManager() {
    }

    public static GameInfoManager getInstance() {
        return GameInfoHolder.instance;
    }

    private void log(String text) {
        AccountUtil.logAccount("GameDocProcessor ---" + text);
    }


    /**
     * Trims the value and skips null, blank or duplicate entries, keeping first-seen order. For
     * example, " a", "a", "" yields just ["a"].
     */
    private void addUnique(List<String> target, String value) {
        if (value == null) {
            return;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        if (target.contains(trimmed)) {
            return;
        }
        target.add(trimmed);
    }

    /**
     * 上传游戏数据
     */
    public void uploadGameDoc(final String gameId, final String data, final boolean isShareDate, final DocListener dataDocListener) {
        log(" 上传游戏信息");
        // Only state 1 (token plus loaded user info) may upload. In any other state the listener
        // gets onUploadFail synchronously. On success only the game ID is passed on, and the
        // returned doc is dropped.
        if (AccountManager.getInstance().getLoginState() == 1) {
            AccountRequester.getInstance().uploadGameDoc(gameId, data, isShareDate, new ResultListener() {
                @Override
                public void onFail(String gameId) {
                    dataDocListener.onUploadFail(gameId);
                }

                @Override
                public void onSuccess(String gameId, String doc) {
                    dataDocListener.onUploadSuccess(gameId);
                }
            });
        } else {
            log(" 用户未登录成功,上传游戏信息失败");
            dataDocListener.onUploadFail(gameId);
        }
    }

    /**
     * 下拉游戏数据
     */
    public void fetchGameInfo(final String gameId, final DocListener dataDocListener) {
        log(" 下拉游戏信息 " + gameId);
        if (AccountManager.getInstance().getLoginState() == 1) {
            // On success the server's doc string is handed unchanged to onFetchSuccess.
            AccountRequester.getInstance().fetchGameDoc(gameId, new ResultListener() {
                @Override
                public void onFail(String gameId) {
                    dataDocListener.onFetchFail(gameId);
                }

                @Override
                public void onSuccess(String gameId, String doc) {
                    dataDocListener.onFetchSuccess(gameId, doc);
                }
            });
        } else {
            log(" 用户未登录成功，信息获取失败");
            dataDocListener.onFetchFail(gameId);
        }

    }


    /**
     * Joins with commas and no spaces. ["a","b"] gives "a,b", and an empty input gives "".
     */
    private String joinIds(Iterable<String> ids) {
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * Any exception from put is printed and the partially filled object is still serialised.
     */
    private String toJson(LinkedHashMap<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Every top-level value becomes a string through optString, so a nested object is stored as
     * its JSON text. Null, empty or unparseable input yields an empty map, or a partial map if
     * parsing fails midway.
     */
    private LinkedHashMap<String, String> parseJsonMap(String source) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (source == null || source.isEmpty()) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(source);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private List<String> parseIds(String gameIds) {
        List<String> ids = new ArrayList<>();
        if (gameIds == null || gameIds.isEmpty()) {
            return ids;
        }
        // A leading "[" reads array elements and a leading "{" reads object keys; each returns
        // right after. Any other text, or a parse exception, falls through to a comma split. For
        // example, " a, b ,,a" gives ["a","b"].
        String trimmed = gameIds.trim();
        try {
            if (trimmed.startsWith("[")) {
                JSONArray array = new JSONArray(trimmed);
                for (int i = 0; i < array.length(); i++) {
                    addUnique(ids, array.optString(i));
                }
                return ids;
            }
            if (trimmed.startsWith("{")) {
                JSONObject json = new JSONObject(trimmed);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    addUnique(ids, keys.next());
                }
                return ids;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] parts = trimmed.split(",");
        for (String part : parts) {
            addUnique(ids, part);
        }
        return ids;
    }

    /**
     * 批量上传游戏数据
     *
     * @param callbackId 回调ID
     * @param datas      游戏信息 JSON对象，键为游戏ID
     */
    public void uploadGameInfo(final String callbackId, String datas) {
        // Keys are joined before the empty check. An empty or unparseable payload therefore
        // reports status 0 with empty IDs and sends no request.
        LinkedHashMap<String, String> map = parseJsonMap(datas);
        final String gameIdKeys = joinIds(map.keySet());
        if (map.isEmpty()) {
            GameResultSender.sendUploadResult(0, "", callbackId);
            return;
        }
        if (AccountManager.getInstance().getLoginState() == 1) {
            // Success reports status 1 for all keys at once. Offline and server failure both
            // report 0 with the same keys, so there is no per-game outcome.
            AccountRequester.getInstance().uploadGameInfos(gameIdKeys, toJson(map), false, new ServerListener() {
                @Override
                public void serverSuccess(JSONObject body, String signature) {
                    GameResultSender.sendUploadResult(1, gameIdKeys, callbackId);
                }

                @Override
                public void userOffLine(String gameId) {
                    GameResultSender.sendUploadResult(0, gameIdKeys, callbackId);
                }


                @Override
                public void serverFail(String gameId, String error, String errorMsg) {
                    GameResultSender.sendUploadResult(0, gameIdKeys, callbackId);
                }
            });
        } else {
            log(" 批量上传游戏信息失败，用户未登录");
            GameResultSender.sendUploadResult(0, gameIdKeys, callbackId);
        }

    }

    /**
     * 批量下拉游戏数据
     *
     * @param callbackId 回调ID
     * @param gameIds    游戏ID，逗号分隔、JSON数组或JSON对象的键
     */
    public void downloadGameInfo(final String callbackId, String gameIds) {
        List<String> ids = parseIds(gameIds);
        final String gameIdKeys = joinIds(ids);
        // No usable IDs means status 0, empty IDs and an empty JSON object, with no request.
        if (ids.isEmpty()) {
            GameResultSender.sendDownloadResult(0, "", "{}", callbackId);
            return;
        }
        if (AccountManager.getInstance().getLoginState() == 1) {
            AccountRequester.getInstance().downloadGameInfos(gameIdKeys, new ServerListener() {
                @Override
                public void serverSuccess(JSONObject body, String gameId) {
                    JSONObject result = new JSONObject();
                    // Builds one entry per requested ID, in request order, from the data object in
                    // the body. An ID absent from that object, or a missing object, maps to "".
                    JSONObject data = body.optJSONObject("");
                    try {
                        for (String id : ids) {
                            String value = data == null ? "" : data.optString(id);
                            result.put(id, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameResultSender.sendDownloadResult(1, gameIdKeys, result.toString(), callbackId);
                }

                @Override
                public void serverFail(String gameId, String error, String errorMsg) {
                    // Failure and offline both return status 0 with an empty object, so callers
                    // cannot tell them apart.
                    GameResultSender.sendDownloadResult(0, gameIdKeys, "{}", callbackId);
                }

                @Override
                public void userOffLine(String gameId) {
                    GameResultSender.sendDownloadResult(0, gameIdKeys, "{}", callbackId);
                }
            });
        } else {
            log(" 批量下拉游戏信息失败，用户未登录");
            GameResultSender.sendDownloadResult(0, gameIdKeys, "{}", callbackId);
        }

    }

}
