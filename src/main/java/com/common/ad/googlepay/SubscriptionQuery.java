/*
 * Sends a subscription-status query for a list of purchase tokens and product ids to the pay
 * server, and a feature flag picks one of two request formats. The newer format posts a parameter
 * map to the v3 endpoint and expects a QuerySubsResponseV3. The older one fills a QuerySubsRequest
 * with app and device details and expects a QuerySubsResponse. Both pass the caller's callback
 * straight to RequestHelper, which delivers the parsed result.
 */
package com.common.ad.googlepay;

import android.os.Build;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.AppType;
import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.net.NetManager;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.UnionIdUtils;
import com.common.pay.PayConfig;
import com.common.pay.PayLogger;
import com.common.pay.PayManagerCom;
import com.google.gson.reflect.TypeToken;

import net.rentarex.RequestHelper;
import net.rentarex.ResultCallback;

import config.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅状态查询
 */
public class SubscriptionQuery {
    public static void query(List<QuerySubsRequest.QueryItem> querySubsList,
                             ResultCallback callback) {
        // The flag is read on every call, so changing it affects the next query without rebuilding
        // anything.
        if (FeatureFlags.useSubsQueryV3) {
            queryV3(querySubsList, callback);
        } else {
            querySubStatus(querySubsList, callback);
        }
    }

    public static void queryV3(List<QuerySubsRequest.QueryItem> querySubsList,
                               ResultCallback callback) {
        // 发起查询
        Map<String, Object> params = new HashMap<>();
        // SDK-type apps identify themselves by their Umeng app key and other apps by their own app
        // id; the older format applies the same rule.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            params.put("aid", UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()));
        } else {
            params.put("aid", UserAppHelper.getAppId());
        }
        params.put("pkg", UserAppHelper.getApplication().getPackageName());
        params.put("payChnl", PayManagerCom.getInstance().getPayChannel(""));
        params.put("group", NetManager.getInstance().getGroup());
        List<HashMap<String, String>> subscribeList = new ArrayList<>();
        // Each query item becomes a two-key map, and an empty input list still sends a request
        // with an empty subscribeList.
        for (QuerySubsRequest.QueryItem querySubsItem: querySubsList) {
            Map<String, String> queryParamsMap = new HashMap<>(4);
            queryParamsMap.put("purchaseToken", querySubsItem.getPurchaseToken());
            queryParamsMap.put("prodId", querySubsItem.getSubscriptionId());
            // The cast succeeds because each map is constructed as a HashMap just above.
            subscribeList.add((HashMap<String, String>) queryParamsMap);
        }
        params.put("subscribeList", subscribeList);
        PayLogger.log("PayModule-PayManagerCom", "querySubsStatus params : " + params);
        RequestHelper.sendRequest(params, PayConfig.getServerUrl(),
                "/PayServer/api/v3/order/querySubscriptions", new TypeToken<QuerySubsResponseV3>(){}.getType(), callback );
    }

    public static void querySubStatus(List<QuerySubsRequest.QueryItem> querySubsList,
                               ResultCallback callback) {
        // 发起查询
        QuerySubsRequest request = new QuerySubsRequest();
        request.setPkg(UserAppHelper.getApplication().getPackageName());
        // The older format sends the caller's item list as it is instead of converting it into
        // maps.
        request.setSpList(querySubsList);
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            request.setAppId(UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()));
        } else {
            request.setAppId(UserAppHelper.getAppId());
        }
        request.setGameId(PayConfig.getGameId());
        request.setAppVer(UserAppHelper.getAppVersion(UserAppHelper.getApplication()));
        request.setChnl(UserAppHelper.getChannelCode());
        request.setModel(Build.MODEL);
        request.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        request.setDeviceId(DevicesUtils.getDeviceIdOrDefault(false));
        request.setInstVer(ConfigCenter.getInstallVersion(UserAppHelper.getApplication()));
        // Unlike the v3 path, this request also carries the device model, OS level, device id and
        // install version alongside the app fields.
        RequestHelper.sendRequest(request, PayConfig.getServerUrl(),
                "/PayServer/publish/querySubStatus.do", new TypeToken<QuerySubsResponse>(){}.getType(), callback);
    }
}
