package com.common.ad.googlepay;

import appinfo.AppInfo;

import android.os.Build;

import com.common.common.AppType;
import com.common.common.InstallInfoHelper;
import com.google.gson.reflect.TypeToken;

import config.GameConfig;

import java.util.List;

import net.NetClient;
import net.RequestCallback;

import sdkinfo.SdkAppInfo;

public class SubscriptionStatusQuery {
    /**
     * Builds the subscription status request from app and device details and posts it. The reply
     * reaches callback as a QuerySubsResponse.
     */
    public static void querySubscriptionStatus(List<QuerySubsRequest.QueryItem> spList, RequestCallback<QuerySubsResponse> callback){
        QuerySubsRequest queryReq = new QuerySubsRequest();
        queryReq.setPkg(AppInfo.getAppContext().getPackageName());
        queryReq.setSpList(spList);

        // SDK builds read the id through SdkAppInfo with the app context. All other builds take it
        // from AppInfo.
        if (AppType.SDK.equals(AppInfo.getAppType())) {
            queryReq.setDbtId(SdkAppInfo.getDbtId(AppInfo.getAppContext()));
        } else {
            queryReq.setDbtId(AppInfo.getDbtId());
        }
        queryReq.setGameId(GameConfig.getGameId());
        queryReq.setAppVer(AppInfo.getAppVersion(AppInfo.getAppContext()));
        queryReq.setChnl(AppInfo.getChannel());
        queryReq.setModel(AppInfo.getModel());
        // Sent as the API level number, e.g. "33" on Android 13.
        queryReq.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        queryReq.setDeviceId(AppInfo.getDeviceId(false));
        queryReq.setInstVer(InstallInfoHelper.getInstallVersion(AppInfo.getAppContext()));
        NetClient.post(queryReq, "https://pay.example:8609", "/PayServer/publish/querySubStatus.do",
                new TypeToken<QuerySubsResponse>() {}.getType(), callback);
    }
}
