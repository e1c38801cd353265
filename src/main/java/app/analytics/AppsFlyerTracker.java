/*
 * Wraps the AppsFlyer SDK in one lazily created shared tracker that sets up attribution, consent
 * and customer IDs, and forwards revenue, retention-day and time-level events. initWithDelay
 * stores the application and the delay flag, then initSdk registers the conversion listener, sets
 * device IDs and either sets the customer ID at once or tells the SDK to wait for it, and
 * startAppsFlyer starts the session. The reportReady flag gates revenue, next-day and time-level
 * reports. With a delay, reportReady turns true only in runDelayedInit (a four-minute timer,
 * non-foreign users only) or triggerDelayedReport, and both replay a next-day report that came too
 * early.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.common.common.ConfigCenter;
import com.common.common.ReflectConstants;
import com.common.common.UserApp;
import com.common.common.act.v2.ActivityHelper;
import com.common.common.utils.AppLaunchTracker;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DateUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.NumberUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.UnionIdUtils;
import com.common.common.utils.CryptoUtil;
import com.common.common.utils.RegionUtil;
import app.statistic.FirebaseReporter;
import app.statistic.StatisticHelper;
import codec.ByteDecoder;
import consent.GdprManager;
import attribution.AttributionTracker;
import conversion.ConversionTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * @Des: AppsFlyer统计相关
 */
public class AppsFlyerTracker {

    private static final String DECODED_INTERNAL_VALUE = ByteDecoder.decode(new byte[]{}, new byte[]{});
    public static final String DECODED_VALUE = ByteDecoder.decode(new byte[]{}, new byte[]{});
    private static AppsFlyerTracker instance;
    /**
     * Set true only at the end of initSdk; initWithDelay returns early once it is true, so the SDK
     * is set up at most once per tracker.
     */
    protected boolean initialized = false;//是否初始化成功
    /**
     * Set by runDelayedInit or triggerDelayedReport; triggerDelayedReport only proceeds while this
     * is false, so the delay can end only once.
     */
    private boolean isDelayDone = false;//是否延时结束
    /**
     * startAppsFlyer sets this to !delayReport; with a delay it stays false until one of the two
     * delay-ending paths sets it true.
     */
    private boolean reportReady = false;//上报是否准备好
    /**
     * Copied from initWithDelay's argument before initSdk reads it to choose between the waiting
     * and immediate customer-ID paths.
     */
    private boolean delayReport = false;//是否延时上报
    /**
     * Filled by loadAppsFlyerId; scheduleIdRetry keeps polling while it is empty.
     */
    protected String appsFlyerId;

    private final String empty = "";

    /**
     * While retryCount still equals this value, scheduleIdRetry posts with no delay, so only the
     * first attempt runs at once.
     */
    private final int MAX_RETRY_COUNT = 10;//最大重试次数
    private final int minRetry = 0;
    /**
     * Decremented on each retry run and never reset, so all retry chains share one budget of 10
     * runs.
     */
    private int retryCount = MAX_RETRY_COUNT;//当前重试次数
    private volatile long startTime;//AF启动时间
    /**
     * Milliseconds from process start to SDK start, or -1 below API 24; e.g. process start 5000
     * and SDK start 8000 give 3000.
     */
    private volatile long launchOffset = -1;

    /**
     * Derived on the first decrypt call and cached; derivation runs again on later calls while the
     * result stays empty.
     */
    private String decryptKey = null;
    private final String zeroIv = "0000000000000000";
    private Application application;
    /**
     * Set when reportNextDayStart is called before reportReady, and cleared when a call gets past
     * the gate.
     */
    private boolean pendingDayReport;

    public AppsFlyerTracker() {
        initialized = false;
        isDelayDone = false;
        reportReady = false;
        delayReport = false;
    }

    // 当AppsFlyerTracker获得reportReady权限时
    // 如果曾经在初始化时有过通过reportNextDayStart方法调用但是没有发送的请况下
    // 在发送一次数据
    private void flushPendingDayReport() {
        // Both delay-ending paths set reportReady before calling this, so the replayed call passes
        // the gate instead of marking itself pending again.
        if (pendingDayReport) {
            reportNextDayStart(UserApp.curApp());
        }
    }

    private static final Object LOCK = new Object();

    /**
     * The second null check inside the synchronized block stops two threads that both saw null
     * from each building a tracker.
     */
    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            // 以锁对象的类作为同步锁
            synchronized (LOCK.getClass()) {
                if (instance == null) {
                    instance = new AppsFlyerTracker();
                }
            }
        }
        return instance;
    }

    protected static void logInfo(String msg) {
        DevLog.logDebugPlain("COM-AppsFlyerProvider", msg);
    }

    protected static void logDebug(String msg) {
        DevLog.logDebugTagged("COM-AppsFlyerProvider", msg);
    }

    private SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    protected static void log(String msg) {
        logDebug(msg);
    }

    /**
     * Sets consent data only for foreign users: TCF mode lets the SDK read TCF data itself;
     * otherwise the EEA check picks a GDPR consent built from GdprManager's two answers, or a
     * non-GDPR consent.
     */
    private void applyConsent() {
        // 1.判断是否是国外的 不是的话直接返回
        if (!RegionUtil.isForeign()) {
            log("local is not in foreign,return !");
            return;
        }
        // 2.判断是否GDPR监管 是的话获取权限
        if (GdprManager.getInstance().isTcfEnabled()) {
            // TCF已启用。提交默认状态（遵循TCF标准）
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        } else {
            // 确定用户是否在GDPR区域并采取适当的行动
            boolean inEEA = GdprManager.getInstance().isInEea();
            AppsFlyerConsent consentData;
            if (inEEA) {
                boolean hasConsentForDataUsage = GdprManager.getInstance().hasConsentForDataUsage(UserApp.curApp());
                boolean hasConsentForAdsPersonalization = GdprManager.getInstance().hasConsentForAdsPersonalization(UserApp.curApp());
                log("In eea hasConsentForDataUsage = " + hasConsentForDataUsage + ", hasConsentForAdsPersonalization = " + hasConsentForAdsPersonalization);
                consentData = AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAdsPersonalization);
            } else {
                log("Not in eea hasConsentForDataUsage ");
                consentData = AppsFlyerConsent.forNonGDPRUser();//用户不在GDPR区域
            }
            AppsFlyerLib.getInstance().setConsentData(consentData);
        }

    }

    /**
     * Null until the first isEventReportEnabled call, then fixed for the life of the process.
     */
    Boolean reportEventEnabled;

    private boolean isEventReportEnabled() {
        if (reportEventEnabled == null) {
            // The fallback of 0 disables callback reporting; e.g. an online value of "1" enables
            // it.
            int config = NumberUtils.toIntOr(ConfigCenter.getOnlineConfigParams("report_af_event_state"), 0);
            reportEventEnabled = config != 0;
        }
        return reportEventEnabled;
    }

    /**
     * Builds one "af_callback" statistic; status, name, error code and message are added only when
     * non-empty.
     */
    private void reportCallback(final String type, final String status, final String name, final String errorType, final String error) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        if (!TextUtils.isEmpty(status)) {
            params.put("status", status);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(errorType)) {
            try {
                // A non-numeric code is left out and the exception printed; e.g. "-1" is stored as
                // the int -1.
                int errorTemp = Integer.parseInt(errorType);
                params.put("errotype", errorTemp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(error)) {
            String temp;
            // Messages over 200 characters are cut to their first 198; e.g. 250 characters become
            // 198, while exactly 200 are kept whole.
            if (error.length() > 200) {
                temp = error.substring(0, 198);
            } else {
                temp = error;
            }
            params.put("error_msg", temp);
        }
        StatisticHelper.trackEvent("af_callback", params, 1);
    }

    /**
     * 主动触发延时上传
     */
    public void triggerDelayedReport() {
        log("调用主动触发延时");
        // Proceeds only if a delay was requested and neither delay path has finished; otherwise it
        // logs both flags and returns, so repeated calls do nothing.
        if (!(delayReport && !isDelayDone)) {
            log("主动触发延时结束失败...delayReport.>" + delayReport + "<....isDelayDone>" + isDelayDone);
            return;
        }
        // Consent is set before the session is logged, so the released session is sent with it.
        applyConsent();
        // Supplies the customer ID, "<device id>|<app key>", that the SDK was told to wait for in
        // initSdk, and logs the session.
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceIdOrDefault(false) + "|"
                + UnionIdUtils.getInstance().loadUmengAppKey(), application);
        // reportReady must be true before flushPendingDayReport, or the replayed next-day report
        // would be deferred again.
        reportReady = true;
        isDelayDone = true;
        log("主动触发延时结束....");
        logInfo("AppsFlyer init success");
        flushPendingDayReport();
    }

    /**
     * Prefers the UID cached under "APPSFLY_ID"; otherwise it asks the SDK and stores the answer
     * even if empty, so later calls ask again.
     */
    private String loadAppsFlyerId() {
        // 检查缓存AFId
        appsFlyerId = prefs().getString(application, "APPSFLY_ID", "");
        if (!TextUtils.isEmpty(appsFlyerId)) {
            return appsFlyerId;
        }
        // 刷新AFId
        appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
        prefs().setString(application, "APPSFLY_ID", appsFlyerId);
        log("" + appsFlyerId);
        return appsFlyerId;
    }

    // 延时初始化AppsFlyer
    private void runDelayedInit() {
        // Timer path for the delay; it skips applyConsent because it is posted only for
        // non-foreign users, for whom applyConsent would return at once.
        isDelayDone = true;
        logDebug("延时上报结束");
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceIdOrDefault(false)
                + "|" + UnionIdUtils.getInstance().loadUmengAppKey(), application);
        reportReady = true;
        logInfo("AppsFlyer init success");
        flushPendingDayReport();
    }

    // 启动AppsFly
    private void startAppsFlyer() {
        startTime = SystemClock.elapsedRealtime();
        launchOffset = toProcessOffset(startTime);
        ActivityHelper activityHelper = ActivityHelper.getInstance();
        ContextWrapper currentActivity = activityHelper.getCurrentActivity();
        // Falls back to the Application when no activity is current, so start always gets a
        // context.
        if (currentActivity == null) {
            currentActivity = application;
        }
        AppsFlyerLib.getInstance().start(currentActivity, null,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onError(int err, @NonNull String s) {
                        // The code is turned into a string here and parsed back into an int by
                        // reportCallback.
                        reportCallback("track_init",
                                "fail", null, err + "", s);
                        // Both outcomes start the UID retry loop, since the UID may only be ready
                        // after the start request.
                        scheduleIdRetry();
                    }

                    @Override
                    public void onSuccess() {
                        reportCallback("track_init",
                                "success", null, null, null);
                        scheduleIdRetry();
                    }
                });
        //不需要屏蔽激活上报
        reportReady = !delayReport;
    }

    private static long toProcessOffset(long startTime) {
        // Process.getStartElapsedRealtime exists only from API 24 (N), so older devices get -1.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                ? -1
                : startTime - android.os.Process.getStartElapsedRealtime();
    }

    // 尽量在初始化结束后调用
    protected void initWithDelay(Application application, boolean isDelayReport) {
        if (initialized) {
            log("已经初始化AF直接返回");
            return;
        }
        // Both fields must be set before initSdk, which reads delayReport, while loadAppsFlyerId
        // and the day report use application for preferences.
        this.delayReport = isDelayReport;
        this.application = application;
        logDebug("AppsFlyer init begin ,是否延时:" + isDelayReport);
        initSdk(application);
    }

    private void scheduleIdRetry() {
        // Trace: retryCount 10 runs at once and drops to 9; while the UID is empty each repost
        // waits 30 s, and the run that brings the count to 0 stops the chain.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                log("getAppsFlyerIdRetry CURR_RETRY_COUNT " + retryCount);
                loadAppsFlyerId();
                retryCount--;
                // 重试次数用完仍没有拿到则停止循环
                if (TextUtils.isEmpty(appsFlyerId) && retryCount > 0) {
                    scheduleIdRetry();
                }
            }
        }, retryCount == MAX_RETRY_COUNT ? 0 : 30000);
    }


    /**
     * Bound to the main looper, so the UID retries and the four-minute delayed init run on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only logs the duration; nothing is sent to the SDK.
     */
    protected void logUserDuration(Long duration, int hour) {
        logDebug("AF获取用户时长：" + duration);
    }

    /**
     * Sends the named event with a one-entry parameter map whose value is 1; it does not check
     * reportReady itself.
     */
    public void logDayEvent(Context ctx, String eventName) {
        Map<String, Object> revenueParamMap = new HashMap<String, Object>();
        revenueParamMap.put(empty, 1);
        logEvent(ctx, eventName, revenueParamMap);
    }

    public void updateUninstallToken(String firebaseID) {
        Application context = UserApp.curApp();
        logDebug("updateServerUninstallToken：" + firebaseID);
        // Hands the Firebase messaging token to AppsFlyer for uninstall measurement.
        AppsFlyerLib.getInstance().updateServerUninstallToken(context,
                firebaseID);
    }

    protected void reportRevenue(Context context, Float amount, String contentType,
                                 String contentId, String currency) {
        if (!reportReady) {
            log("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }
        // The proportion comes from the online parameter, else the "revenue_proportion" constant,
        // else 0.7; an online value of exactly -1 counts as unset.
        float proportion = NumberUtils.toFloatOr(ConfigCenter.getOnlineConfigParams("revenue_proportion"), -1);
        if (proportion == -1) {
            // 在线参数没有配置时读取本地常量，默认0.7
            String stringConstant = ReflectConstants.getStringConstant("revenue_proportion", null);
            if (stringConstant != null) {
                try {
                    proportion = Float.parseFloat(stringConstant);
                } catch (NumberFormatException e) {
                    proportion = 0.7f;
                }
            } else {
                proportion = 0.7f;
            }
        }
        Map<String, Object> revenueParamMap = new HashMap<String, Object>();
        // amount must be non-null, since it is unboxed here; e.g. amount 10 with proportion 0.7
        // sends af_revenue 7.0.
        revenueParamMap.put("af_revenue", amount * proportion);
        revenueParamMap.put("af_content_type", contentType);
        revenueParamMap.put("af_content_id", contentId);
        revenueParamMap.put("af_currency", currency);
        logEvent(context,
                "in_app_purchase",
                revenueParamMap);
        logDebug("Appsflyer触发了收入统计contentId/amount/proportion/currency/：" + contentId + "," + amount + "," + proportion + "," + currency + ";");
    }

    protected void initSdk(Application application) {
        logDebug("开始AF性能事件【performance_AF_INIT_TIME】时间统计");

        String live = empty;
        // The app's APPSFLYER_ID constant is used, with the decrypt result as both its default and
        // the fallback when it is empty.
        String afId = ReflectConstants.getStringConstant("APPSFLYER_ID", decrypt(live));
        if (TextUtils.isEmpty(afId)) {
            afId = decrypt(live);
        }
        String afHost = empty;
        if (!TextUtils.isEmpty(afHost)) {
            logDebug("New af route host make effects!");
            AppsFlyerLib.getInstance().setHost(empty, empty);
        } else {
            logDebug("Default af route host make effects!");
        }
        // Each conversion callback goes to AttributionTracker and ConversionTracker; app-open
        // attribution and attribution failures go only to AttributionTracker.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                AttributionTracker.handleConversionSuccess(conversionData);
                ConversionTracker.onConversionSuccess(conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                AttributionTracker.handleConversionFail(errorMessage);
                ConversionTracker.onConversionFailure(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                AttributionTracker.handleAppOpenAttribution(attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                AttributionTracker.handleAttributionFailure(errorMessage);
            }
        };
        logDebug("af common listener registered");
        // init must run before startAppsFlyer calls start, and before the device-ID and
        // customer-ID setters below.
        AppsFlyerLib.getInstance().init(afId, conversionDataListener, application);
        ConversionTracker.init(application);
        // 配置设备ID
        configureDeviceIds();
        // 开始调试模式
        if (UserApp.isDebugVersion() || DevLog.isDebugEnabled()) {
            logDebug("");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // With a delay the SDK holds its reports until a customer ID is set; foreign users get no
        // timer, so only triggerDelayedReport releases them.
        if (delayReport) {
            //等待设置CustomerUserId
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            // 非国外用户延时后自动上报
            boolean isForeignUser = RegionUtil.isForeign();
            if (!isForeignUser) {
                // 240000 ms is four minutes after SDK init.
                mainHandler.postDelayed(this::runDelayedInit, 240000);
            }
        } else {
            // This path builds the ID from getUniqueDeviceId, while both delayed paths use
            // getDeviceIdOrDefault(false), so the two paths can give different customer IDs.
            String customerUserID = DevicesUtils.getUniqueDeviceId()
                    + "|" + UnionIdUtils.getInstance().loadUmengAppKey();
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserID);
            logInfo("AppsFlyer init success");
        }
        // Set before startAppsFlyer, so a repeat initWithDelay call returns at once even while
        // start is still pending.
        initialized = true;
        // 启动AppsFlyer
        startAppsFlyer();
    }

    /**
     * Converts the hex text to bytes and decrypts them with CryptoUtil.aes using the cached key
     * and zeroIv, then builds a string in the platform default charset; any exception is printed
     * and an empty string returned.
     */
    public String decrypt(String hex) {
        try {
            if (TextUtils.isEmpty(decryptKey)) {
                decryptKey = CryptoUtil.aes(empty, zeroIv, null);
            }
            byte[] bytes = CryptoUtil.aes(DateUtil.hexToBytes(hex), decryptKey, zeroIv);
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return empty;
    }

    protected void configureDeviceIds() {
        String channel = ChannelUtil.getInstance().getChannel();
        // Google or unknown channels keep the SDK's own device-ID collection; other channels turn
        // it off and pass the IMEI and Android ID from DevicesUtils.
        if (channel == null || channel.contains("google")) {
            return;
        }
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getImei());
        AppsFlyerLib.getInstance().setAndroidIdData(DevicesUtils.getAndroidId());
        // OAID collection is turned on only above API 28 (P).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            AppsFlyerLib.getInstance().setCollectOaid(true);
        }
    }

    /**
     * Reports each launch day from 1 to 7 at most once; e.g. day 3 uses cache key "common_3_day"
     * and sends "day_3_start" to AppsFlyer and Firebase, then marks the key true.
     */
    protected void reportNextDayStart(Context ctx) {
        if (!reportReady) {
            pendingDayReport = true;
            log("AF延迟没有结束onEventNextDayStart直接return");
            return;
        }
        // Cleared before reporting, so a later flush does not send the same day again.
        pendingDayReport = false;
        int days = AppLaunchTracker.getInstance().getLaunchDays(ctx);
        String cacheKey = "common_" + days + "_day";
        String categoryCacheValue = prefs().getString(application, cacheKey, String.valueOf(false));
        boolean isReportCategoriesSuccess = NumberUtils.toBoolean(categoryCacheValue);

        if (!isReportCategoriesSuccess) {
            // Days outside 1..7 are only logged and never marked, so each such call logs again.
            if (days >= 1 && days <= 7) {
                String event = "day_" + days + "_start";
                logDayEvent(ctx, event);
                FirebaseReporter.logEventBundle(event, new Bundle());
                // 在缓存里面加入今天已经上报的标记
                prefs().setString(application, cacheKey, String.valueOf(true));
            } else {
                log("" + days + "天打开，不用上报");
            }
        } else {
            log(days + "日留存已经上报");
        }
    }

    /**
     * A null context drops the event with a log line; this method is not gated by reportReady, so
     * callers that need the gate check it first.
     */
    public void logEvent(final Context context, final String eventName, Map<String, Object> eventValue) {
        if (context == null) {
            log("AF事件上报,ctx为空");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onError(int err, @NonNull String s) {
                // Callback results become af_callback statistics only when the online switch
                // allows it.
                if (isEventReportEnabled()) {
                    reportCallback("send_event",
                            "fail", eventName, err + "", s);
                }
            }

            @Override
            public void onSuccess() {
                if (isEventReportEnabled()) {
                    reportCallback("send_event",
                            "success", eventName, null, null);
                }
            }
        });
        log(eventName + (eventValue != null ? ",param" + eventValue.toString() : ""));
    }

    /**
     * Sends "af_level_achieved" with af_level, then e.g. "time_level_2" for level 2 to AppsFlyer
     * and Firebase; unlike reportNextDayStart, a call made before reportReady is dropped, not
     * kept.
     */
    protected void reportTimeLevel(int level) {
        if (!reportReady) {
            log("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }
        final UserApp ctx = UserApp.curApp();
        Map<String, Object> revenueParamMap = new HashMap<>();
        revenueParamMap.put("af_level", level);
        logEvent(ctx,
                "af_level_achieved",
                revenueParamMap);

        String event = "time_level_" + level;
        logDayEvent(ctx, event);
        FirebaseReporter.logEventBundle(event, new Bundle());
        log("上报给AF服务器时长事件级：" + level);
    }

}
