/*
 * Keeps the device's advertising ID. initGaid loads the last stored value, then asks Google Play
 * services for the current one and passes it to saveGaid. saveGaid persists it and notifies
 * StatisticReporter only when it differs. getGAID hands out the cached value only while the
 * privacy check allows it.
 */
package app.analytics;

import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.gaid.GaidProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import app.privacy.PrivacyChecker;

import app.statistic.StatisticReporter;

/**
 * <p>类描述: gaid</p>
 */
public class GaidProviderImpl implements GaidProvider {

    private String gaid;
    private String logTag="GaidProviderImp";

    @Override
    public String getGAID() {
        // Returns null whenever the check fails, even if an ID is cached.
        if(PrivacyChecker.isAllowed()){
            return gaid;
        }
        return null;
    }

    @Override
    public void initGaid() {
        //初始化赋值
        gaid =  getSavedGaid("gaid");
        try {
            // If the fetched ID equals the stored one, saveGaid does nothing and the field keeps
            // the value just loaded. Only the three listed exceptions are caught, and the stored
            // value stays in place.
            saveGaid("gaid",AdvertisingIdClient.getAdvertisingIdInfo(UserAppHelper.getApplication()).getId());
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            UserAppHelper.logInfo(logTag,"获取GAID异常");
        }
    }

    public static String getSavedGaid(String gaidType) {
        if(TextUtils.isEmpty(gaidType)){
            return null;
        }
        // The key is IDS_INFO_FETCHED_ plus the type, so the type gaid maps to
        // IDS_INFO_FETCHED_gaid.
        String key = "IDS_INFO_FETCHED_" + gaidType;
        return SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(),key, null);
    }

    public void saveGaid(String gaidType,String gaid) {
        if(null == gaid || TextUtils.isEmpty(gaidType)){
            return;
        }
        String key = "IDS_INFO_FETCHED_" + gaidType;
        String oldGaid = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(),key, null);
        if(TextUtils.isEmpty(oldGaid)||!oldGaid.equals(gaid)){
            DevLog.devDebug("满足"+gaidType+"存储条件");
            this.gaid=gaid;
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(),key, gaid);
            StatisticReporter.onIdsUpdated();
        }
    }
}
