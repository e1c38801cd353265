// Stand-in for the maker's account server and its client: the code names no URL or protocol, so
// this class is the server, in process. It keeps users, their bound login channels, sessions
// (token -> user; a new login of a user ends its other sessions) and game docs, answers from the
// request's fields on the main thread, as a network answer would come, and calls
// e0.LoginManager.handleOffLine() when a request's token is no longer valid.
package com.common.account.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.account.bean.LoginResultBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import callback.LogoutListener;
import callback.ResultListener;
import callback.ServerListener;
import e0.AccountManager;
import e0.LoginManager;

public class AccountRequester {

    private static final AccountRequester instance = new AccountRequester();

    private static class User {
        final String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        boolean visitor;
        String name = "";
        String icon = "";
        String userType = "0";
        // each: {openId, type, subType}
        final List<Object[]> accounts = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>();
    // "type:subType:openId" -> userId
    private final Map<String, String> links = new HashMap<>();
    // token -> userId
    private final Map<String, String> sessions = new HashMap<>();
    // userId -> (key -> value)
    private final Map<String, Map<String, String>> docs = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    // the account a failed bind ran into; cancelLogin logs in to it
    private String pendingUserId;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AccountRequester getInstance() {
        return instance;
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private void answer(Runnable runnable) {
        main.post(runnable);
    }

    private void offLine(Runnable listenerCall) {
        answer(() -> {
            listenerCall.run();
            LoginManager.getInstance().handleOffLine();
        });
    }

    /**
     * The user of the token this client holds, or null.
     */
    private synchronized User sessionUser() {
        String userId = sessions.get(str(AccountManager.getInstance().getToken()));
        return userId == null ? null : users.get(userId);
    }

    public void requestLogin(HashMap<String, Object> map, LogoutListener listener) {
        requestLogin(true, map, listener);
    }

    public synchronized void requestLogin(boolean newLogin, HashMap<String, Object> map, LogoutListener listener) {
        int type = (int) Double.parseDouble(str(map.get("type")).isEmpty() ? "0" : str(map.get("type")));
        int subType = (int) Double.parseDouble(str(map.get("subType")).isEmpty() ? "0" : str(map.get("subType")));
        String openId = str(map.get("openId"));
        String token = str(map.get("unionPassword"));
        String bindUserId = str(map.get("userId"));
        if (!token.isEmpty()) {
            // login with a token this server issued
            String userId = sessions.get(token);
            if (userId == null) {
                offLine(listener::offLine);
            } else {
                LoginResultBean bean = loginResult(users.get(userId), token);
                answer(() -> listener.onSuccess(bean));
            }
            return;
        }
        User user;
        if (type == LoginFormat.TU.getType()) {
            user = new User();
            user.visitor = true;
            user.accounts.add(new Object[]{"visitor-" + user.userId, type, subType});
            users.put(user.userId, user);
        } else {
            if (openId.isEmpty()) {
                answer(() -> listener.onFail("openId empty", "400"));
                return;
            }
            String key = type + ":" + subType + ":" + openId;
            String linked = links.get(key);
            if (!bindUserId.isEmpty()) {
                user = users.get(bindUserId);
                if (user == null || (linked != null && !linked.equals(bindUserId))) {
                    pendingUserId = linked;
                    answer(() -> listener.onFail("account already bound to another user", "-4"));
                    return;
                }
                user.visitor = false;
            } else {
                user = linked == null ? new User() : users.get(linked);
                users.put(user.userId, user);
            }
            if (linked == null) {
                links.put(key, user.userId);
                user.accounts.add(new Object[]{openId, type, subType});
            }
            user.name = map.containsKey("name") ? str(map.get("name")) : user.name;
            user.icon = map.containsKey("icon") ? str(map.get("icon")) : user.icon;
            user.userType = String.valueOf(subType);
        }
        LoginResultBean bean = loginResult(user, newSession(user));
        answer(() -> listener.onSuccess(bean));
    }

    private String newSession(User user) {
        // one session per user: a login elsewhere ends the others
        sessions.values().removeIf(user.userId::equals);
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.userId);
        return token;
    }

    private LoginResultBean loginResult(User user, String token) {
        try {
            JSONArray accounts = new JSONArray();
            for (Object[] account : user.accounts) {
                accounts.put(new JSONObject().put("openId", account[0]).put("type", account[1]).put("subType", account[2]));
            }
            JSONObject userInfo = new JSONObject().put("visitorFlag", user.visitor)
                    .put("openId", user.accounts.isEmpty() ? "" : user.accounts.get(0)[0])
                    .put("userName", user.name).put("icon", user.icon).put("userType", user.userType);
            JSONObject data = new JSONObject().put("token", token).put("userId", user.userId).put("status", "0")
                    .put("accountInfo", accounts).put("userInfo", userInfo);
            return new Gson().fromJson(new JSONObject().put("data", data).toString(), LoginResultBean.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void requestVerifyCode(HashMap<String, Object> map, LogoutListener listener) {
        String openId = str(map.get("openId"));
        if (TextUtils.isEmpty(openId)) {
            answer(() -> listener.onFail("openId empty", "400"));
            return;
        }
        verifyCodes.put(openId, String.valueOf(100000 + new SecureRandom().nextInt(900000)));
        answer(() -> listener.onSuccess(new LoginResultBean()));
    }

    public synchronized void logout(LogoutListener listener) {
        if (sessions.remove(str(AccountManager.getInstance().getToken())) == null) {
            offLine(listener::offLine);
        } else {
            answer(() -> listener.onSuccess(new LoginResultBean()));
        }
    }

    public synchronized void cancelAccount(LogoutListener listener) {
        User user = sessionUser();
        if (user == null) {
            offLine(listener::offLine);
            return;
        }
        users.remove(user.userId);
        links.values().removeIf(user.userId::equals);
        sessions.values().removeIf(user.userId::equals);
        docs.remove(user.userId);
        answer(() -> listener.onSuccess(new LoginResultBean()));
    }

    public synchronized void cancelLogin(LogoutListener listener) {
        User user = pendingUserId == null ? null : users.get(pendingUserId);
        pendingUserId = null;
        if (user == null) {
            answer(() -> listener.onFail("no login to continue", "404"));
            return;
        }
        LoginResultBean bean = loginResult(user, newSession(user));
        answer(() -> listener.onSuccess(bean));
    }

    private Map<String, String> userDocs(User user) {
        Map<String, String> map = docs.get(user.userId);
        if (map == null) {
            map = new HashMap<>();
            docs.put(user.userId, map);
        }
        return map;
    }

    public synchronized void uploadGameDoc(String gameId, String data, boolean share, ResultListener listener) {
        User user = sessionUser();
        if (user == null) {
            offLine(() -> listener.onFail(gameId));
            return;
        }
        userDocs(user).put(gameId, data);
        answer(() -> listener.onSuccess(gameId, data));
    }

    public synchronized void fetchGameDoc(String gameId, ResultListener listener) {
        User user = sessionUser();
        if (user == null) {
            offLine(() -> listener.onFail(gameId));
            return;
        }
        String doc = userDocs(user).get(gameId);
        answer(() -> {
            if (doc == null) {
                listener.onFail(gameId);
            } else {
                listener.onSuccess(gameId, doc);
            }
        });
    }

    public synchronized void uploadGameInfos(String gameIds, String json, boolean share, ServerListener listener) {
        User user = sessionUser();
        if (user == null) {
            offLine(() -> listener.userOffLine(gameIds));
            return;
        }
        try {
            JSONObject values = new JSONObject(json);
            for (String id : gameIds.split(",")) {
                userDocs(user).put(id, values.optString(id));
            }
            JSONObject body = new JSONObject().put("keys", gameIds);
            answer(() -> listener.serverSuccess(body, gameIds));
        } catch (Exception e) {
            answer(() -> listener.serverFail(gameIds, "400", "bad json"));
        }
    }

    public synchronized void downloadGameInfos(String gameIds, ServerListener listener) {
        User user = sessionUser();
        if (user == null) {
            offLine(() -> listener.userOffLine(gameIds));
            return;
        }
        try {
            JSONObject values = new JSONObject();
            for (String id : gameIds.split(",")) {
                String value = userDocs(user).get(id);
                if (value != null) {
                    values.put(id, value);
                }
            }
            // under the key its client, e0.GameInfoManager, reads the values from
            JSONObject body = new JSONObject().put("", values);
            answer(() -> listener.serverSuccess(body, gameIds));
        } catch (Exception e) {
            answer(() -> listener.serverFail(gameIds, "500", e.getMessage()));
        }
    }
}
