/*
 * Implements the GDPR provider contract by mixing fixed answers with calls into the GdprManager
 * singleton and the ad SDK manager. Several queries return constants here. Personal-ads checks,
 * EEA location, listener registration and both consent dialogs are handed to GdprManager. A
 * context is kept through a weak reference that init sets, and getContext falls back to the
 * application context when none was set. isUseUmp reads an online config value and the manifest
 * ads app id on its first call and caches both for later calls.
 */
package common.gdpr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import appinfo.PackageInfoUtil;
import com.common.common.ConfigCenter;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.NumberUtils;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.jh.sdk.AdsRequestManager;
import consent.GdprManager;

import java.lang.ref.WeakReference;

public class GdprProviderImpl implements GDPRProvider {
    
    /**
     * -1 marks that isUseUmp has not read the online value yet; a parsed value of -1 also leaves
     * it unloaded, so the read repeats on the next call.
     */
    private int cachedState = -1;
    
    /**
     * Stays true until the first isUseUmp call replaces it with the manifest check.
     */
    private boolean hasAdsAppId = true;
    
    private WeakReference<Context> contextRef = null;

    /**
     * Only a null reference triggers the application-context fallback; a reference set by init
     * whose context has been collected returns null instead.
     */
    private Context getContext() {
        WeakReference<Context> weakReference = this.contextRef;
        if (weakReference == null) {
            this.contextRef = new WeakReference<>(UserAppHelper.getApplication().getApplicationContext());
        }
        return this.contextRef.get();
    }

    /**
     * Reads the manifest meta-data entry for the ads application id. A null context counts as
     * having one, while a lookup that throws or a missing or empty entry gives false.
     */
    private boolean hasAdmobAppId(Context context) {
        if (context == null) {
            return true;
        }
        String appId = "";
        try {
            ApplicationInfo applicationInfo = PackageInfoUtil.getApplicationInfo(context);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                appId = applicationInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            }
        } catch (Exception e) {
        }
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public boolean canCollectDataInEEA(Context context) {
        DevLog.logDebugTagged("GDPRProvider", "call canCollectDataInEEA method ");
        return true;
    }

    @Override
    public boolean canUsePrivacyDataInEEA(Context context) {
        DevLog.logDebugTagged("GDPRProvider", "call canUsePrivacyDataInEEA method ");
        return true;
    }

    @Override
    public int getGDPRStateCode(Context context) {
        DevLog.logDebugTagged("GDPRProvider", "call getGDPRStateCode method ");
        return -1;
    }

    @Override
    public void init(Context context) {
        this.contextRef = new WeakReference<>(context);
        DevLog.logDebugTagged("GDPRProvider", "call init method");
    }

    @Override
    public boolean isAllowShowPersonalAds(Context context) {
        DevLog.logDebugTagged("GDPRProvider", "call isAllowShowPersonalAds method ");
        return GdprManager.getInstance().isAllowShowPersonalAds(context);
    }

    @Override
    public boolean isAlreadyAgreedGDPR() {
        DevLog.logDebugTagged("GDPRProvider", "call isAlreadyAgreedGDPR method ");
        return false;
    }

    @Override
    public boolean isSatisfiedGDPREngagement() {
        DevLog.logDebugTagged("GDPRProvider", "call isSatisfiedGDPREngagement method ");
        // With both checks above returning true as written here, this evaluates to false.
        return !canCollectDataInEEA(getContext()) || !canUsePrivacyDataInEEA(getContext());
    }

    @Override
    public boolean isShowingGDPRDialog() {
        DevLog.logDebugTagged("GDPRProvider", "call isShowingGDPRDialog method ");
        return false;
    }

    @Override
    public boolean isUseUmp() {
        if (this.cachedState == -1) {
            // 1 is the fallback handed to the parser; the app id check runs in the same one-time
            // block, so both are cached together.
            this.cachedState = NumberUtils.parseIntOrDefault(ConfigCenter.getOnlineConfigParams(""), 1);
            this.hasAdsAppId = hasAdmobAppId(getContext());
        }
        // True only when the cached value is not 0 and an app id was found; e.g. a value of 1 with
        // an app id gives true, "0" gives false, and 1 without an app id gives false.
        return !(this.cachedState == 0 || !this.hasAdsAppId);
    }

    @Override
    public boolean locationInEeaOrUnknown() {
        DevLog.logDebugTagged("GDPRProvider", "call locationInEeaOrUnknown method ");
        // Uses the held context rather than a caller's, so this may be the application context or
        // null.
        return GdprManager.getInstance().locationInEeaOrUnknown(getContext());
    }

    @Override
    public void setUmpResultListener(UmpResultListener listener) {
        GdprManager.getInstance().setUmpResultListener(listener);
    }

    @Override
    public void showGDPRInApp(Context context, int fromPage, String source, NewGDPRDelegate newGDPRDelegate) {
        // The answer goes to the started ad SDKs before the game hears it.
        GdprManager.getInstance().showGDPRInApp(context, fromPage, source, (action, result, msg) -> {
            AdsRequestManager.getInstance().updatePrivacyStates();
            // The delegate is optional; privacy states are refreshed either way.
            if (newGDPRDelegate != null) {
                newGDPRDelegate.onComplete(action, result, msg);
            }
        });
    }

    @Override
    public void showGDPRInLauncher(Context context, NewGDPRDelegate newGDPRDelegate) {
        DevLog.logDebugTagged("GDPRProvider", "call showGDPRInLauncher method ");
        // Without a context the manager is never called; a delegate, if given, is completed at
        // once with 0, 0 and an error message.
        if (context == null) {
            if (newGDPRDelegate != null) {
                newGDPRDelegate.onComplete(0, 0, "Context 为空");
                return;
            }
            return;
        }
        GdprManager.getInstance().showGDPRInLauncher(context, newGDPRDelegate);
    }
}
