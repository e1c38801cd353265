/*
 * Turns platform events into numbered callback messages for a game host. Each public method packs
 * its arguments into a HashMap under fixed string keys, writes a debug line through logCallback,
 * and passes the map with a numeric string code to sendCallback; list results go unchanged to
 * sendListCallback instead. Subclasses do the actual delivery, and getInstance chooses the
 * subclass once from UserApp.getAppType(). The static appType read there is also used by
 * loginCallback and prefixed to every log line. Codes 9, 10, 50 and 67 are each sent by more than
 * one method, and receivers tell the forms apart by the keys present.
 */
package app.callback;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.utils.DevLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class GameCallbackHelper {

	/**
	 * Tag handed to DevLog by logCallback for every callback log line.
	 */
	private static String logTag = "COM-GameCallbackHelper";
	/**
	 * Holds the app type last read by getInstance and stays "Undefined" until the first call.
	 * loginCallback uses it to decide whether -1 is rewritten, and logCallback prefixes it to each
	 * line.
	 */
	private static String appType = "Undefined";

	/**
	 * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
	 * reference also sees a fully constructed object.
	 */
	protected static volatile GameCallbackHelper instance;
	/**
	 * Protected, so outside code obtains an object through getInstance rather than constructing
	 * one.
	 */
	protected GameCallbackHelper(){}

	/**
	 * Re-reads appType on every call, but picks the concrete class only on the first call that
	 * finds instance null. A later change of app type therefore updates logging and the -1 rule in
	 * loginCallback, but not which subclass is used.
	 */
	public static GameCallbackHelper getInstance() {
		appType = UserApp.getAppType();
		// First check skips the lock on the common path; the second check inside the lock stops
		// two racing threads from each building an instance.
		if (instance == null) {
			synchronized (GameCallbackHelper.class) {
				if (instance == null) {
					// Calling equals on the constant means a null app type gives false instead of
					// throwing. For example, C_GAME_APP gives GameAppCallbackHelper, and any other
					// value, null included, gives DefaultCallbackHelper.
					if (AppType.C_GAME_APP.equals(appType)) {
						instance = new GameAppCallbackHelper();
					} else {
						instance = new DefaultCallbackHelper();
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Receives a null map for codes 4 to 8, 87, 88, 93 and 102, and an empty map for codes 3 and
	 * 65, so an implementation has to accept both.
	 */
	protected abstract void sendCallback(final String mainCode, final HashMap<String,Object> params);

	public abstract void sendCallbackWithCode(String callbackCode, int code, String msg);

	/**
	 * Gets the caller's list untouched for codes 26, 27, 28, 30 and 31; no map is built around it.
	 */
	protected abstract void sendListCallback(String mainCode, List<Map<String,String>> params);

	public abstract void onStateChanged(int pState);

	public abstract void onResultReceived(String ordrID, String ordrStatus);

	public abstract void onMessageReceived(String msg);

	public abstract int queryStateById(int state);

	public abstract int queryResultCode(int code, String msg);

	/**
	 * Nothing in this class calls these status, readiness, platform and release methods; they
	 * exist only for subclasses to provide.
	 */
	public abstract int getStatusCode();
	public abstract boolean isReady();
	public abstract int getPlatformType();
	public abstract void release();

	// cd: 1
	public void serverLoginResultCallback(int code, String serverCode) {
		logCallback("serverLoginResultCallBack(1)---type:" + code + " serverCode:" + serverCode);
		// The initial capacity is only a sizing hint; the map grows if more keys are put, as in
		// the seven-entry map of code 63.
		HashMap<String, Object> params = new HashMap<>(4);
		// The int argument travels under "type", not "code".
		params.put("type", code);
		params.put("serverCode", serverCode);
		sendCallback("1", params);
	}

	// cd: 2
	public void serverNoUiLoginCallback(String ordrStatus, String serverCode) {
		logCallback("serverNoUiLoginCallBack(2) -- state:" + ordrStatus+ " serverCode:" + serverCode);
		HashMap<String, Object> params = new HashMap<>(4);
		params.put("state", ordrStatus);
		params.put("serverCode", serverCode);
		sendCallback("2", params);
	}

	// cd: 3
	public void serverLoginStateInvalidCallback() {
		logCallback("serverLoginStateInvalidCallBack(3)");
		// Code 3 sends an empty map while codes 4 to 8 send null. A listener that needs a non-null
		// map gets one here but not for those codes.
		sendCallback("3", new HashMap<String, Object>(2));
	}

	// cd: 4
	public void serverNoUiLoginTokenInvalidCallback() {
		logCallback("serverNoUiLoginTokenInvalidCallBack(4)");
		// No payload; the code alone carries the meaning.
		sendCallback("4", null);
	}

	// cd: 5
	public void serverLoginUserOverCallback() {
		logCallback("serverLoginUserOverCallBack(5)");
		sendCallback("5", null);
	}

	// cd: 6
	public void serverLoginStateExitCallback() {
		logCallback("serverLoginStateExitCallBack(6)");
		sendCallback("6", null);
	}

	// cd: 7
	public void serverNoUiLoginAccountExitCallback() {
		logCallback("serverNoUiLoginAccountExitCallBack(7)");
		sendCallback("7", null);
	}

	// cd: 8
	public void serverLoginUserCenterCloseCallback() {
		logCallback("serverLoginUserCenterCloseCallBack(8)");
		sendCallback("8", null);
	}

	// cd: 9
	public void serverLoginUploadDataCallback(int code, String msg) {
		// Unlike most methods, the log line leaves out the values.
		logCallback("serverLoginUploadDataCallBack(9)");
		HashMap<String, Object> params = new HashMap<>(4);
		params.put("code", code);
		// The msg argument is published under the key name "key".
		params.put("key", msg);
		sendCallback("9", params);
	}

	// cd: 9 : mark
	public void serverLoginUploadDataBatchCallback(int code, String keys, String mark) {
		// Shares code 9 with serverLoginUploadDataCallback. The batch form is recognised by "keys"
		// and "mark" in place of "key".
		logCallback("serverLoginUploadDataBatchCallBack(9)");
		HashMap<String, Object> params = new HashMap<>();
		params.put("code", code);
		params.put("keys", keys);
		params.put("mark", mark);
		sendCallback("9", params);
	}

	// cd: 10
	public void serverLoginGetDataCallback(int code, String key, String value) {
		logCallback("serverLoginGetDataCallBack(10)");
		// Single-key form of code 10. The batch form below adds "keys", "valueJson" and "mark".
		HashMap<String, Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("key", key);
		params.put("value", value);
		sendCallback("10", params);
	}

	// cd: 10 : mark
	public void serverLoginGetDataBatchCallback(int code, String keys, String valueJson, String mark) {
		logCallback("serverLoginGetDataBatchCallBack(10)");
		HashMap<String, Object> params = new HashMap<>();
		params.put("code", code);
		params.put("keys", keys);
		// "value" holds the parsed top-level map and "valueJson" keeps the raw text. For invalid,
		// null or empty JSON, "value" is an empty map while "valueJson" still carries the original
		// string. For example, {"a":1} gives value {a=1}.
		params.put("value", parseJsonToMap(valueJson));
		params.put("valueJson", valueJson);
		params.put("mark", mark);
		sendCallback("10", params);
	}

	/**
	 * Copies only the top-level keys. Nested objects and arrays stay as org.json values, and an
	 * explicit JSON null arrives as JSONObject.NULL. It always returns a new map, never null.
	 */
	protected Map<String, Object> parseJsonToMap(String jsonStr) {
		Map<String, Object> map = new HashMap<>();
		// Null or empty input skips parsing and yields an empty map.
		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = jsonObject.opt(key);
					map.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	// cd: 11
	public void loginCallback(int code, String userInfo) {
		logCallback("loginCallback(11) 游戏登入回调, code:" + code + ",userInfo:" + userInfo);
		HashMap<String,Object> params = new HashMap<>(4);
		// Before getInstance has run, appType is still "Undefined", so -1 is rewritten in that
		// case too. Only -1 is mapped: with a non-Unity, non-Godot type, -1 is sent as 0, while -2
		// is sent as -2.
		if (!AppType.U3D_GAME_APP.equals(appType) && !AppType.GO_DOT_GAME_APP.equals(appType)) {
			// 非 Unity 和 Godot 的游戏不接收 -1，改为 0
			if (code == -1) {
				code = 0;
			}
		}
		params.put("code", code);
		params.put("userInfo", userInfo);
		sendCallback("11", params);
	}

	// cd: 12
	public void loginAppServerCallback(int code, String userInfo) {
		logCallback("loginAppServerCallback(12), code:" + code + ",userInfo:" + userInfo);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("userInfo", userInfo);
		sendCallback("12", params);
	}

	// cd: 13
	public void loginUploadUserDataCallback(int code, String msg) {
		logCallback("loginUploadUserDataCallback(13), code:" + code + ",key:" + msg);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("key", msg);
		sendCallback("13", params);
	}

	// cd: 14
	public void loginGetUserKeyCallback(int code, String msg, String info) {
		// The log names loginGetUserDataCallback, but the code sent is 14; msg goes out under
		// "key".
		logCallback("loginGetUserDataCallback(14), code:" + code + ",key:" + msg + ",info:" + info);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("key", msg);
		params.put("info", info);
		sendCallback("14", params);
	}

	// cd: 15
	public void getCancelAccountStatusCallback(int code, int pState, String userInfo) {
		logCallback("getCancelAccountStatusCallback(15)---code:" + code
				+ ",status:" + pState + ",result:" + userInfo);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		// pState is published as "status" and userInfo as "result", the same layout as code 16.
		params.put("status", pState);
		params.put("result", userInfo);
		sendCallback("15", params);
	}

	// cd: 16
	public void cancelAccountCallback(int code, int pState, String userInfo) {
		logCallback("cancelAccountCallback(16)---code:" + code
				+ ",status:" + pState + ",result:" + userInfo);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("status", pState);
		params.put("result", userInfo);
		sendCallback("16", params);
	}

    // cd: 17
    public void loginGetUserInfoCallback(String userInfo) {
        logCallback("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        // Carries only the user info string, with no result code.
        HashMap<String,Object> params = new HashMap<>(2);
        params.put("userInfo", userInfo);
        sendCallback("17", params);
    }

	//＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝游戏服务＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝

	// cd: 30
	public void refundProductCallback(List<Map<String, String>> arr) {
		// The log text says getRefundProductCallback while the method is refundProductCallback;
		// the list is forwarded as is.
		logCallback("getRefundProductCallback(30)");
		sendListCallback("30", arr);
	}

	// cd: 31
	public void getQryGivenGiftCallback(List<Map<String, String>> arr) {
		logCallback("getQryGivenGiftCallback(31)");
		sendListCallback("31", arr);

	}

	// cd: 34
	public void ranklistQueryRankCallback(int code, String msg) {
		logCallback("ranklistQueryRankCallback(34), code:" + code+",result:"+msg);
		// Codes 34 to 37 share one layout: an int "code" and the message string under "result".
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("result", msg);
		sendCallback("34", params);
	}

	// cd: 35
	public void ranklistAddRankDataCallback(int code, String msg) {
		logCallback("ranklistAddRankDataCallback(35), code:" + code+",result:"+msg);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("result", msg);
		sendCallback("35", params);
	}

	// cd: 36
	public void ranklistQueryUserRankListCallback(int code, String msg) {
		logCallback("ranklistQueryUserRankListCallback(36), code:" + code+",result:"+msg);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("result", msg);
		sendCallback("36", params);
	}

	// cd: 37
	public void ranklistQueryRankListCallback(int code, String msg) {
		logCallback("ranklistQueryRankListCallback(37), code:" + code+",result:"+msg);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("result", msg);
		sendCallback("37", params);
	}

	// cd: 38
	public void gameServiceGetUserInfoCallback(int code, String userInfo) {
		logCallback("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + userInfo);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("userInfo", userInfo);
		sendCallback("38", params);
	}

	// cd: 39
	public void albumResultCallback(int type, int result) {
		logCallback("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		// Both values are ints, and neither is a path; the path for this feature arrives
		// separately as code 43.
		params.put("type", type);
		params.put("result", result);
		sendCallback("39", params);
	}

	// cd: 40
	public void copyToSystemDcimCallback(int result) {
		logCallback("copy2SystemDCIMCallback(40)---status:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		// The int argument is published as "status".
		params.put("status", result);
		sendCallback("40", params);
	}

	// cd: 42
	public void qrCodePathCallback(String msg) {
		logCallback("获取二维码的回调(42), path:" + msg);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("path", msg);
		sendCallback("42", params);
	}

	// cd: 43
	public void onAlbumPhotoPathCallback(String path) {
		logCallback("图片相册和拍照获取成功的回调(43), path:" + path);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("path", path);
		sendCallback("43", params);
	}

	// cd: 44
	public void albumPermissionCallback(boolean result) {
		logCallback("图片相册和拍照获取成功的回调(44), permission:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		// Boxed Boolean, not an int code.
		params.put("permission", result);
		sendCallback("44", params);
	}

	// cd: 50
	public void pullFenriRexCallback(int code, String msg, String key, String value) {
		logCallback("pullFenriRexCallback(50)");
		// Single-key form of code 50. The batch form below adds "keys", "valueJson" and "mark".
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("msg", msg);
		params.put("key", key);
		params.put("value", value);
		sendCallback("50", params);
	}
	// cd: 50:mark
	public void pullFenriRexBatchCallback(int code, String msg, String keys, String valueJson, String mark) {
		// This shares code 50 with pullFenriRexCallback; "keys", "valueJson" and "mark" mark
		// the batch form.
		logCallback("pullFenriRexBatchCallback(50)");
		HashMap<String,Object> params = new HashMap<>();
		params.put("code", code);
		params.put("msg", msg);
		params.put("keys", keys);
		// Same parsed-plus-raw pair as batch code 10: an empty map when valueJson is null, empty
		// or invalid.
		params.put("value", parseJsonToMap(valueJson));
		params.put("valueJson", valueJson);
		params.put("mark", mark);
		sendCallback("50", params);
	}

	// cd: 51
	public void deleteFenriRexCallback(int code, String msg, String keys) {
		logCallback("deleteFenriRexCallback(51)");
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("msg", msg);
		// keys is passed as a single string, not as a list.
		params.put("keys", keys);
		sendCallback("51", params);
	}

    /**
     * Sends code 52. The log reuses the name loginGetUserDataCallback, and msg is published as
     * "userId".
     */
    public void loginGetUserDataWithIdCallback(int code, String msg, String key, String info) {
        logCallback("loginGetUserDataCallback(52), code:" + code + ",userId:" + msg + ",key:" + key + ",info:" + info);
        HashMap<String,Object> params = new HashMap<>(8);
        params.put("code", code);
		params.put("userId", msg);
        params.put("key", key);
        params.put("info", info);
        sendCallback("52", params);
    }

	// cd: 53
	public void exchangeCodeVerifyCallback(String msg, String result) {
		logCallback("exchangeCodeVerifyCallback(53)---code:" + msg + ",msg:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		// The first argument goes under "code" and the second under "msg", both as strings. Codes
		// 54 to 58 and 62 use the same layout.
		params.put("code", msg);
		params.put("msg", result);
		sendCallback("53", params);
	}

	// cd: 54
	public void exchangeCodeConfirmCallback(String msg, String result) {
		logCallback("exchangeCodeConfirmCallback(54)---code:" + msg + ",msg:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", msg);
		params.put("msg", result);
		sendCallback("54", params);
	}

	// cd: 55
	public void redeemGetAllInfoCallback(String msg, String result) {
		logCallback("redeemGetAllInfoCallback(55)---code:" + msg + ",msg:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", msg);
		params.put("msg", result);
		sendCallback("55", params);
	}

	// cd: 56
	public void redeemGetCodeCallback(String msg, String result) {
		logCallback("redeemGetCodeCallback(56)---code:" + msg + ",msg:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", msg);
		params.put("msg", result);
		sendCallback("56", params);
	}

	// cd: 57
	public void redeemVerifyCodeCallback(String msg, String result) {
		logCallback("redeemVerifyCodeCallback(57)---code:" + msg + ",msg:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", msg);
		params.put("msg", result);
		sendCallback("57", params);
	}

	// cd: 58
	public void redeemOffCodeCallback(String msg, String result) {
		logCallback("redeemOffCodeCallback(58)---code:" + msg + ",msg:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", msg);
		params.put("msg", result);
		sendCallback("58", params);
	}

	// cd: 60
	public void checkThirdSensitiveInfoCallback(String result) {
		logCallback("checkThirdSensitiveInfoCallback(60)---result:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("result", result);
		sendCallback("60", params);
	}

	// cd: 61
	public void onlineIsoCountryCodeCallback(String result) {
		logCallback("OnlineIsoCountryCodeCallback(61)---result:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("result", result);
		sendCallback("61", params);
	}

	// cd: 62
	public void locationByIpCallback(String msg, String result) {
		logCallback("locationByIpCallback(62)---code:" + msg + ",msg:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", msg);
		params.put("msg", result);
		sendCallback("62", params);
	}

	// cd: 63
	public void locationCallback(int code, String country, String state, String city, String subLocality, double lat,
			double lng) {
		logCallback("locationCallback(63), code:" + code + ",country:" + country + ",state:" + state
				+ ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);
		// Seven entries exceed the hinted 16 × 0.75 threshold? No: the threshold is 12, so they
		// fit without a resize.
		HashMap<String,Object> params = new HashMap<>(16);
		params.put("code", code);
		params.put("country", country);
		params.put("state", state);
		params.put("city", city);
		params.put("subLocality", subLocality);
		// Coordinates are boxed as Double, and the code as Integer.
		params.put("lat", lat);
		params.put("lng", lng);
		sendCallback("63", params);
	}

	// cd: 64
	public void showInterstitialResultCallback(int loadResult) {
		logCallback("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + loadResult);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("result", loadResult);
		// actionTime is the wall-clock milliseconds at the moment this method runs, not a time
		// supplied by the caller.
		params.put("actionTime", System.currentTimeMillis());
		sendCallback("64", params);
	}

	// cd: 65
	public void showInterstitialCloseCallback() {
		logCallback("插屏广告关闭回调 showInterstitialCloseCallback(65)");
		// Empty map rather than null, as with code 3.
		sendCallback("65", new HashMap<String, Object>(2));
	}

	// cd: 66
	public void rewardVideoButtonStatusCallback(int code) {
		logCallback("设置激励视频按钮状态(66), status:" + code);
		HashMap<String,Object> params = new HashMap<>(2);
		// The int argument is published as "status".
		params.put("status", code);
		sendCallback("66", params);
	}

	// cd: 67
	public void onVideoPlayCallback(int pFlag, int result) {
		// Code 67 has three entry points. This one sends no "actionTime", and receivers can tell
		// the forms apart by whether that key is present.
		logCallback("视频播放回调(67), videoFlag:" + pFlag + ",result:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("videoFlag", pFlag);
		params.put("result", result);
		sendCallback("67", params);
	}

	/**
	 * Same code 67, plus an actionTime supplied by the caller instead of one read from the clock.
	 */
	public void onVideoPlayResultCallback(int pFlag, int result, long actionTime) {
		logCallback("视频播放回调(67), videoFlag:" + pFlag + ",result:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("videoFlag", pFlag);
		params.put("result", result);
		params.put("actionTime", actionTime);
		sendCallback("67", params);
	}

	/**
	 * Forwards with result fixed at 0. For example, pFlag 2 and time t send {videoFlag=2,
	 * result=0, actionTime=t} under code 67.
	 */
	public void onVideoPlayTimeCallback(int pFlag, long actionTime) {
		onVideoPlayResultCallback(pFlag, 0, actionTime);
	}

	// cd: 68
	public void adValueCallback(String code, double value, HashMap<String, Object> params) {
		// The params argument only appears in the log; the map sent holds just adzCode and
		// revenue.
		logCallback("adValueCallBack(68), adzCode:" + code + " revenue:" + value + " gameParam:" + params);
		HashMap<String,Object> temp = new HashMap<>(4);
		temp.put("adzCode", code);
		temp.put("revenue", value);
		sendCallback("68", temp);
	}

	// cd: 69
	public void adEcpmCallback(int adzType, double value) {
		// adzType is an int, and the eCPM is sent as a double.
		logCallback("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + value);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("adzType", adzType);
		params.put("ecpm", value);
		sendCallback("69", params);
	}

	// cd: 70
	public void requestGameOverBigAdsCallback(int state) {
		logCallback("requestGameOverBigAdsCallback(70),result:" + state);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("result", state);
		sendCallback("70", params);
	}

	// cd: 71
	public void onAdsClickCallback(int result) {
		logCallback("onAdsClick(71)---adzType: " + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("adzType", result);
		sendCallback("71", params);
	}

	// cd: 72
	public void gameAdsConfigCallback(HashMap<String, Object> params) {
		// The caller's own map object, which may be null, goes straight to sendCallback, so its
		// keys are whatever the caller put there.
		logCallback(" setGameAdsConfig(72) gameAdsConfig " + params);
		sendCallback("72", params);
	}

	// cd: 76
	public void downloadGoogleAssetScheduleCallback(String module, long totalSize, long downloadSize) {
		logCallback("downloadGoogleAssetScheduleCallBack(76)");
		// Both sizes are sent raw as longs; no percentage is computed here.
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("moduleName", module);
		params.put("totalSize", totalSize);
		params.put("downloadSize", downloadSize);
		sendCallback("76", params);
	}

	// cd: 77
	public void downloadGoogleAssetSuccessCallback(String module, String resPath) {
		logCallback("downloadGoogleAssetSuccessCallBack(77)");
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("moduleName", module);
		params.put("assetPath", resPath);
		sendCallback("77", params);
	}

	// cd: 78
	public void downloadGoogleAssetFailCallback(String module, int errorCode) {
		logCallback("downloadGoogleAssetFailCallBack(78)");
		// No capacity hint; the default sizing applies.
		HashMap<String,Object> params = new HashMap<>();
		params.put("moduleName", module);
		params.put("errorCode", errorCode);
		sendCallback("78", params);
	}



	// cd: 81
	public void serverFileSelectorCallback(String msg) {
		logCallback("serverFileSelectorCallBack(81)");
		HashMap<String,Object> params = new HashMap<>(2);
		// The string argument is published as "path".
		params.put("path", msg);
		sendCallback("81", params);
	}

	// cd: 83
	public void onlineParamLoadStateCallback(int state) {
		logCallback("onlineParamLoadStateCallBack(83)，code：" + state);
		HashMap<String,Object> params = new HashMap<>(2);
		// The state argument is published under "code".
		params.put("code", state);
		sendCallback("83", params);
	}

	// cd: 84
	public void afterShareAppCallback(int result) {
		logCallback("afterShareApp(84)，platType：" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		// The int result is published as "platType".
		params.put("platType", result);
		sendCallback("84", params);
	}

	// cd: 86
	public void screenSizeChangedCallback(int width, int height) {
		logCallback("notifyScreenSizeChanged(86)");
		// Width and height are passed through unchanged; no scaling or orientation handling
		// happens here.
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("width", width);
		params.put("height", height);
		sendCallback("86", params);
	}

	// cd: 87
	public void onAppEnterForegroundCallback() {
		logCallback("onAppEnterForeground(87)");
		// Lifecycle notifications 87 and 88 send null params.
		sendCallback("87", null);
	}

	// cd: 88
	public void onAppEnterBackgroundCallback() {
		logCallback("onAppEnterBackground(88)");
		sendCallback("88", null);
	}

	// cd: 90
	public void unZipPathToPathCallback2(int code, String key, String mark) {
		logCallback("unZipPathToPathCallback(90), mark: " + mark);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		// key is published as "info"; mark lets the receiver match the reply to its request.
		params.put("info", key);
		params.put("mark", mark);
		sendCallback("90", params);
	}

	// cd: 91
	public void isRequestLocationInEeaCallback(boolean result) {
		logCallback("isRequestLocationInEeaOrUnknownCallback(91)，result：" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		// Boxed Boolean under "result".
		params.put("result", result);
		sendCallback("91", params);
	}

	// cd: 92
	public void feedbackOverCallback(String msg) {
		logCallback("feedbackOverCallback(92) tag:" + msg);
		HashMap<String,Object> params = new HashMap<>(2);
		// The string argument is published as "tag".
		params.put("tag", msg);
		sendCallback("92", params);
	}

	// cd: 93
	public void gameLogUploadSuccessCallback() {
		logCallback("gameLogUploadSusCallback(93)");
		sendCallback("93", null);
	}

	public void showGDPRInAppCallback(int requestType, int result, String msg) {
		// Sends code 96; the result int is published as "code" and requestType is passed
		// alongside.
		logCallback("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + result + ",msg:" + msg);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("requestType", requestType);
		params.put("code", result);
		params.put("msg", msg);
		sendCallback("96", params);
	}

	// cd: 95
	public void setWallpaperResultCallback(boolean result) {
		logCallback("setWallpaperForResult(95)---result:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("result", result);
		sendCallback("95", params);
	}

	public void closedOfferWallAdsPageCallback(String msg) {
		// Code 97 carries only the ads code string.
		logCallback("closedOfferWallAdsPageCallback(97)---adsCode:" + msg);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("adsCode", msg);
		sendCallback("97", params);
	}

	public void offerWallAdsRewardCallback(String msg, int result) {
		// Code 98 sends the reward as an int.
		logCallback("offerWallAdsRewardCallback(98)---adsCode:" + msg + ",reward:" + result);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("adsCode", msg);
		params.put("reward", result);
		sendCallback("98", params);
	}

	/**
	 * Codes 26 to 28 are list callbacks and go through sendListCallback with no map.
	 */
	public void getFixOrdersByPlatCallback(List<Map<String, String>> resultList) {
		logCallback("getFixOrdersByPlatCallback(28)");
		sendListCallback("28", resultList);
	}

	public void startRestoreStaticCallback(List<Map<String, String>> resultList) {
		logCallback("startRestoreStaticCallback(26)");
		sendListCallback("26", resultList);
	}

	public void getFailedOrdersByPlatCallback(List<Map<String, String>> resultList) {
		logCallback("getFailedOrdersByPlatCallback(27)");
		sendListCallback("27", resultList);
	}

	/**
	 * Sends code 29, with the key names matching the parameter names exactly.
	 */
	public void getSubscriptionResultCallback(String pProductID, int iStatue, String expiresDate) {
		logCallback("getSubscriptionResultCallBack(29)" +
				", pProductID:" + pProductID + ",iStatue:" + iStatue + ",expiresDate:" + expiresDate);
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("pProductID", pProductID);
		params.put("iStatue", iStatue);
		params.put("expiresDate", expiresDate);
		sendCallback("29", params);
	}


	/**
	 * Code 22. The related certification callbacks 20 and 21 use the same single "result" layout.
	 */
	public void checkCertificationedCallback(int result) {
		logCallback("checkCertificationedCallback(22)---result:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("result", result);
		sendCallback("22", params);
	}


	// cd: 102
	public void backKeyBoardCallback() {
		logCallback("backKeyBoard(102)");
		sendCallback("102", null);
	}

	/**
	 * Code 21 uses the same layout as 22 and the deprecated 20.
	 */
	public void certificationCallback(int result) {
		logCallback("certificationCallback(21)---result:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("result", result);
		sendCallback("21", params);
	}


	/**
	 * Code 33. finishDate is boxed as Long, and every string is forwarded as given, null included.
	 */
	public void trackPlatPayResultCallback(String ordrID, String ordrStatus, String resMsg, String platOrderID,
			long finishDate, String receipt) {
		logCallback("trackPlatPayResultToServer(33)" +
				"---ordrID:" + ordrID + ",orderStatus:" + ordrStatus + ",resMsg:" + resMsg
				+ ",platOrderID:" + platOrderID+ ",finishDate:" + finishDate + ",receipt:" + receipt);
		HashMap<String,Object> params = new HashMap<>(8);
		params.put("ordrID", ordrID);
		params.put("ordrStatus", ordrStatus);
		params.put("resMsg", resMsg);
		params.put("platOrderID", platOrderID);
		params.put("finishDate", finishDate);
		params.put("receipt", receipt);
		sendCallback("33", params);
	}

	// cd: 106
	public void uattCallback(String uatt) {
		logCallback("uattCallBack(106)");
		HashMap<String,Object> params = new HashMap<>(4);
		// "code" is always the constant 1 here; only "value" changes between calls.
		params.put("code", 1);
		params.put("value", uatt);
		sendCallback("106", params);
	}

	/**
	 * Watch results 111, 112 and 114 send an int under "code".
	 */
	public void sendMessageToWatchResultCallback(int jsRes) {
		logCallback("sendMessageToWatchSendResultCallBack(111)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("code", jsRes);
		sendCallback("111", params);
	}


	public void sendFileToWatchResultCallback(int jsRes) {
		logCallback("sendFileToWatchSendResultCallBack(112)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("code", jsRes);
		sendCallback("112", params);
	}

	/**
	 * Code 113 publishes progress as a Long, not an int code.
	 */
	public void querySendFileToWatchProgressCallback(long jsRes) {
		logCallback("querySendFileToWatchProgress(113)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("progress", jsRes);
		sendCallback("113", params);
	}

	public void cancelFileToWatchResultCallback(int jsRes) {
		logCallback("cancelFileToWatchCancelResultCallBack(114)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("code", jsRes);
		sendCallback("114", params);
	}


	/**
	 * Code 49 sits apart from the other storage codes 50 and 51 and carries a single "key".
	 */
	public void uploadFenriRexCallback(int code, String msg, String key) {
		logCallback("uploadFenriRexCallback(49)");
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("code", code);
		params.put("msg", msg);
		params.put("key", key);
		sendCallback("49", params);
	}

	/**
	 * Watch connection codes 107 and 110 both publish the int as "state".
	 */
	public void initWatchConnectCallback(int res) {
		logCallback("initWatchConnect(107)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("state", res);
		sendCallback("107", params);
	}

	/**
	 * The argument is named fileName but published as "filePath".
	 */
	public void receiveFileFromWatchCallback(String fileName) {
		logCallback("receiveFileFromWatchCallBack(109)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("filePath", fileName);
		sendCallback("109", params);
	}

	public void receiveMessageConnectStateCallback(int res) {
		logCallback("receiveMessageConnectStateCallBack(110)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("state", res);
		sendCallback("110", params);
	}

	/**
	 * Code 108 puts the message text under "msg".
	 */
	public void receiveMessageFromWatchCallback(String message) {
		logCallback("receiveMessageFromWatchCallBack(108)");
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("msg", message);
		sendCallback("108", params);
	}

	/**
	 * Still sends code 20 with the same layout as codes 21 and 22.
	 */
	@Deprecated
	public void needCertificationCallback(int result) {
		logCallback("needCertificationCallback(20)---result:" + result);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("result", result);
		sendCallback("20", params);
	}

	public void requestRecordAudioPermissionCallback(boolean success) {
		logCallback("requestRecordAudioPermissionCallback(119), success:" + success);
		HashMap<String,Object> params = new HashMap<>(2);
		// Boxed Boolean under "result".
		params.put("result", success);
		sendCallback("119", params);
	}

	public void gameServiceSignInCallback(int res, String message) {
		logCallback("gameServiceSignInCallback(118)---code:" + res+"---message:"+message);
		HashMap<String,Object> params = new HashMap<>();
		// The int result is published as "code" beside the message text.
		params.put("code", res);
		params.put("message", message);
		sendCallback("118", params);
	}

    public void afInviteShortLinkCallback(String campaignId, String url) {
        logCallback("afInviteShortLinkCallback(129), activityId:" + campaignId + " url:" + url);
        HashMap<String,Object> params = new HashMap<>(4);
        // Null inputs become empty strings here, so receivers never see null for either key.
        params.put("activityId", campaignId==null?"":campaignId);
        params.put("url", url==null?"":url);
        sendCallback("129", params);
    }

	public void locAttInfoCallback(int code, String info) {
		logCallback("locAttInfoCallBack(130)");
		HashMap<String,Object> params = new HashMap<>(4);
		params.put("state", code);
		// Null info becomes "", and the int goes under "state", not "code".
		params.put("info", info == null ? "" : info);
		sendCallback("130", params);
	}

	public void externalPurchaseSuccessCallback(final String paymentID, final String errorMsg) {
		logCallback("onExternalPurchaseSuccessCallBack(117)");
		HashMap<String,Object> params = new HashMap<>(2);
		// paymentID is published as "orderID".
		params.put("orderID", paymentID);
		params.put("errorMsg", errorMsg);
		sendCallback("117", params);
	}

	public void upgradeStateCallback(int state, int showCloseBtn) {
		logCallback("upgradeStateCallback(126), state:" + state + " showCloseBtn:" + showCloseBtn);
		HashMap<String,Object> params = new HashMap<>(2);
		params.put("state", state);
		params.put("showCloseBtn", showCloseBtn);
		sendCallback("126", params);
	}


    /**
     * Every line is prefixed with the current static appType. Before getInstance runs, a line
     * reads "Undefined loginCallback(11)…".
     */
    protected void logCallback(String logStr) {
        DevLog.logDebugTagged(logTag, appType + " " + logStr);
    }
}
