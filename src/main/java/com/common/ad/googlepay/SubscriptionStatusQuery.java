/*
 * Builds a subscription-status query for the given items and sends it to the pay server's
 * querySubStatus endpoint through RequestHelper. The request carries the app package, an app
 * identifier, the game id, app version, channel, device model, OS level, device id and install
 * version. The result reaches the caller only through the supplied callback.
 */
package com.common.ad.googlepay;

import android.os.Build;

import com.common.common.AppType;
import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.UnionIdUtils;
import com.common.pay.PayConfig;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.rentarex.RequestHelper;
import net.rentarex.ResultCallback;

public class SubscriptionStatusQuery {
    /**
     * The item list is set on the request as given, with no null or empty check here.
     */
    public static void querySubscriptionStatus(List<QuerySubsRequest.QueryItem> spList, ResultCallback<QuerySubsResponse> callback){
        QuerySubsRequest queryReq = new QuerySubsRequest();
        queryReq.setPkg(UserAppHelper.getApplication().getPackageName());
        queryReq.setSpList(spList);

        // SDK builds send the Umeng app key read with the app context. All other builds send the
        // app id.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            queryReq.setDbtId(UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()));
        } else {
            queryReq.setDbtId(UserAppHelper.getAppId());
        }
        queryReq.setGameId(PayConfig.getGameId());
        queryReq.setAppVer(UserAppHelper.getAppVersion(UserAppHelper.getApplication()));
        queryReq.setChnl(UserAppHelper.getChannel());
        queryReq.setModel(Build.MODEL);
        // Sends the numeric API level, such as "33", rather than the release name.
        queryReq.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        queryReq.setDeviceId(DevicesUtils.getDeviceIdOrDefault(false));
        queryReq.setInstVer(ConfigCenter.getInstallVersion(UserAppHelper.getApplication()));
        // The anonymous TypeToken subclass keeps the generic type, so Gson can parse the reply
        // into QuerySubsResponse.
        RequestHelper.sendRequest(queryReq, "https://pay.example:8609", "/PayServer/publish/querySubStatus.do",
                new TypeToken<QuerySubsResponse>() {}.getType(), callback);
    }
}
