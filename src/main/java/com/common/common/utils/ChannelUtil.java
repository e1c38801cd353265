/*
 * Works out which distribution channel, region and numeric channel ids this install uses, and
 * keeps them in a singleton that needs init(Context) before most lookups. Raw values come from
 * application meta-data in the manifest. When several channels are listed, one is picked at random
 * or by weight and then written to SharedPreferences, so later runs reuse the same choice; each
 * getter also keeps its own in-memory cache. In debug builds, init can force a channel or region
 * when a matching marker file exists. The derived codes trigger getChannel themselves when no ids
 * are stored yet.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.ConfigCenter;
import com.common.common.MarketConfig;
import com.common.common.ReflectConstants;
import com.common.common.UserAppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import appinfo.PackageInfoUtil;

/**
 * 渠道标识工具
 *
 */
public class ChannelUtil {

    private static final String firstReservedKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
    private static final String secondReservedKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
    private static final String thirdReservedKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
    private static final String fourthReservedKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * manifest中渠道分组标识
     */
    private static String channelGroupKey = "CHANNEL_GROUP";

    /**
     * 渠道标识（manifest及本地存储）
     */
    private static String umengChannelKey = "UMENG_CHANNEL";

    /**
     * APP渠道标识（manifest及本地存储）
     */
    private static String appChannelKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * 渠道编号标识
     */
    private static String umengChannelIdKey = "UMENG_CHANNEL_ID";

    /**
     * 广告渠道编号标识
     */
    private static String umengChannelAdIdKey = "UMENG_CHANNEL_AD_ID";

    private static final Pattern emptyPattern = Pattern.compile("");

    /**
     * Holds the result of getStoredRegion despite its name; null means it has not been loaded yet.
     */
    private String channelCache;
    /**
     * Holds the result of getStoredChannel; null means it has not been loaded yet.
     */
    private String storedChannelCache;
    /**
     * Holds the value of getStoredChannelIndex, filled either from preferences or by
     * saveChannelIds.
     */
    private String regionCache;
    /**
     * Holds the value of getStoredChannelCode, filled either from preferences or by
     * saveChannelIds.
     */
    private String storedRegionCache;
    /**
     * Holds the result of getChannelGroup; null means it has not been loaded yet.
     */
    private String channelGroupCache;
    /**
     * Manifest PUBLISH_LOCAL list; it is read again on each call while it is still empty.
     */
    private String publishLocalValue = "";

    /**
     * manifest渠道标识
     */
    @Nullable
    private String manifestChannel = "";
    /**
     * Manifest value for appChannelKey, read again while it is empty.
     */
    private String manifestChannelCache = "";
    /**
     * Stays null until the first read, then becomes "" if the value is absent, so the manifest is
     * not queried again.
     */
    private String manifestChannelGroup;
    /**
     * Channel index forced by a debug marker file; -1 means none, and any other value overrides
     * the stored id in getStoredChannelId.
     */
    private int detectedIndex = -1;
    /**
     * Channel name forced by a debug marker file; when non-empty, getChannel returns it before any
     * other source.
     */
    private String detectedChannel;
    /**
     * Region forced by a debug marker file; when non-empty, getRegion returns it first.
     */
    private String localChannelOverride;

    /**
     * 基础渠道
     */
    private String baseChannelCache = "";

    /**
     * 当前渠道
     */
    private String currentChannel;

    /**
     * Set only by init; it stays null before that, and the preference reads and writes that take
     * it receive null.
     */
    private Context appContext;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile ChannelUtil instance = null;

    /**
     * For the SDK app type, replaces the static manifest and preference keys. Because they are
     * static, every later lookup uses the replaced keys, and this happens on the first getInstance
     * call, before any lookup.
     */
    private ChannelUtil() {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            umengChannelKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
            appChannelKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
            umengChannelIdKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
            umengChannelAdIdKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Applies only while the ads A/B test is on: a trailing "1" becomes "9", otherwise "9" is
     * appended. For example "store1" becomes "store9" and "store" becomes "store9"; with the test
     * off, the name is returned unchanged.
     */
    private String appendAdsSuffix(String baseChannel) {
        String channel = baseChannel;
        if (ConfigCenter.isAdsABTest()){
            if (channel.endsWith("1")){
                channel = channel.substring(0, channel.length() - 1) + "9";
            }else{
                channel += "9";
            }
        }
        return channel;
    }

    /**
     * Runs only when debug logging is enabled. Marker files are looked up next to
     * DevLog.testModelPath, or by default under APP_TOOLS on external storage, so they must exist
     * before init is called.
     */
    private void detectTestChannel(Context context) {
        if (!DevLog.isDebugEnabled()) {
            return;
        }
        // manifest中的渠道列表
        String value = getManifestChannelValue();
        // 测试模式文件目录
        String testModelPath = DevLog.testModelPath;
        if (TextUtils.isEmpty(testModelPath)) {
            String appName = DateUtil.resolveAppName(MarketConfig.currentAppType.name, context);
            testModelPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator + appName + "_CommonTestModel";
        }
        // 测试模式下存在对应文件时，指定渠道
        if (!TextUtils.isEmpty(value) && value.contains("|")) {
            // For the manifest value "a:3|b:7", this checks the marker files ending in "_a" and
            // then "_b"; the first one that exists fixes the channel and its index. A value
            // without "|" is never overridden.
            String[] channelArray = value.split("\\|");
            for (int i = 0; i < channelArray.length; i++) {
                String channel = channelArray[i].split(":")[0];
                File file = new File(testModelPath + "_" + channel);
                if (file.exists()) {
                    detectedChannel = channel;
                    detectedIndex = i;
                    break;
                }
            }
        }
        // 测试模式下存在对应文件时，指定地区
        String localValue = getPublishLocal();
        if (!TextUtils.isEmpty(localValue) && localValue.contains(",")) {
            // Each PUBLISH_LOCAL entry must contain ":", because the part after it (the region)
            // names the marker file; for "x:r1,y:r2", it checks the files ending in "_r1" and then
            // "_r2".
            String[] channelArray = localValue.split(",");
            for (int i = 0; i < channelArray.length; i++) {
                String channel = channelArray[i].split(":")[1];
                Log.e("COM-ChannelUtil", "init: " + channel);
                File file = new File(testModelPath + "_" + channel);
                if (file.exists()) {
                    localChannelOverride = channel;
                    break;
                }
            }
        }
    }

    /**
     * Computes the two derived codes and persists them. If no ad id is stored yet (-1), getChannel
     * is called first, because its channel choice is what stores the channel id and ad id; both
     * ids are then read again.
     */
    private void saveChannelIds() {
        int stChannelId = ChannelUtil.getInstance().getStoredChannelId();
        int stRegionId = ChannelUtil.getInstance().getChannelId();
        // 没有广告渠道编号时，先初始化一次渠道
        if (stRegionId == -1) {
            ChannelUtil.getInstance().getChannel();
            stChannelId = ChannelUtil.getInstance().getStoredChannelId();
            stRegionId = ChannelUtil.getInstance().getChannelId();
        }
        // 渠道编号有效时取渠道编号，否则广告渠道编号为1取9，其余取0
        int savedChannelId;
        // A stored channel id counts as valid unless it is 0 or -1. For example, a stored id of -1
        // with ad id 1 gives 9, and with ad id 0 gives 0.
        boolean  apiSuccess = stChannelId != 0 && stChannelId !=-1;
        if (apiSuccess) {
            savedChannelId = stChannelId;
        } else {
            if (stRegionId == 1){
                savedChannelId = 9;
            }else{
                savedChannelId = 0;
            }
        }

        // Fills both in-memory caches here, so getStoredChannelIndex and getStoredChannelCode can
        // return without reading preferences again.
        regionCache = savedChannelId + "";
        storedRegionCache = stChannelId + "";
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", savedChannelId);
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", stChannelId);
    }

    public boolean isThirdPartyChannel() {
        // Compares the base channel, which may already carry a "-region" suffix, against the store
        // constants.
        String currentChannel = getBaseChannel();
        return Channel.GOOGLE.equals(currentChannel) ||
                Channel.SAMSUNG.equals(currentChannel) ||
                Channel.AMAZON.equals(currentChannel);
    }

    /**
     * 获取广告渠道ID
     */
    public int getChannelId() {
        // Returns -1 outright when ConfigCenter does not report an install version; preferences
        // are then not read at all.
        if (!ConfigCenter.isInstallVersion(appContext)){
            return -1;
        }
        int channelId = -1;
        try {
            // If reading the value as an int throws, it is read as a string and parsed instead,
            // with -1 as the default at every stage.
            channelId = SharedPreferencesUtil.getInstance().getInt(appContext, umengChannelAdIdKey, -1);
        } catch (Exception exception) {
            DevLog.devError("获取渠道ID出错:" + exception.getMessage());
            try {
                String strid = SharedPreferencesUtil.getInstance().getString(appContext, umengChannelAdIdKey, "-1");
                channelId = NumberUtils.parseInt(strid, -1);
            } catch (Exception e1) {
                DevLog.devError("获取渠道ID出错2:" + e1.getMessage());
            }
        }
        return channelId;
    }

    /**
     * 获取渠道名称
     */
    public String getChannelName() {
        // Returns the first listed channel with its ":weight" part removed: "a:3|b:7" gives "a".
        // Unlike getBaseChannel, no region is appended, and the result is "" when the manifest has
        // no value.
        String channelName = "";
        try {

            String channel = getInstance().getManifestChannelValue();
            if (channel == null || channel.isEmpty()) {
                DevLog.devDebug("渠道标识为空");
            } else {
                String[] channelArray = channel.split("\\|");
                channelName = channelArray[0];
                if (channelName.contains(":")) {
                    channelName = channelName.substring(0, channelName.indexOf(":"));
                }
                DevLog.devDebug("" + channelName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return channelName;
    }

    /**
     * 设置渠道ID号
     */
    public void setChannelId(int channelId) {
        // Does nothing before init, because there is no context to write preferences with.
        if (appContext != null) {
            SharedPreferencesUtil.getInstance().setInt(appContext, umengChannelIdKey, channelId);
            DevLog.devDebug("外部设置渠道ID为:" + channelId);
        }
    }

    public String getStoredChannel() {
        // On first use, the value missing from preferences is seeded from getChannelName and
        // saved, so the first manifest channel is kept from then on.
        if (storedChannelCache == null) {
            Object obj = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (obj == null) {
                obj = getInstance().getChannelName();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", (String) obj);
            }
            storedChannelCache = (String) obj;
        }
        return storedChannelCache;
    }

    public String getManifestChannel() {
        // An empty cache triggers a new meta-data read. Any exception, such as missing meta-data,
        // is printed and leaves the cache unchanged.
        if (TextUtils.isEmpty(manifestChannelCache)) {
            try {
                manifestChannelCache = NumberUtils.valueToString(PackageInfoUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(appChannelKey));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        return manifestChannelCache;
    }

    public String saveChannel(String baseChannel, int index, int adsType) {
        String useChannel = baseChannel;
        // The region is appended when the name contains "google" or the channelEndWithLocal
        // constant is true: "google" with region "br" becomes "google-br".
        boolean flag = ReflectConstants.getBooleanConstant("channelEndWithLocal", false);
        if (useChannel.contains("google") || flag) {
            useChannel = useChannel + "-" + getRegion();
        }
        // Persists the name, its list index and the ads type (0 or 1 for the first entry, -1
        // otherwise) so that later runs reuse this choice.
        SharedPreferencesUtil.getInstance().setString(appContext, umengChannelKey, useChannel);
        SharedPreferencesUtil.getInstance().setInt(appContext, umengChannelIdKey, index);
        SharedPreferencesUtil.getInstance().setInt(appContext, umengChannelAdIdKey, adsType);

        DevLog.logDebugTagged("COM-ChannelUtil","渠道,channel=" + useChannel + ", channel id = " + index + ""+ adsType);
        // Also set in memory, so the next getChannel returns this value without reading
        // preferences.
        currentChannel = useChannel;
        return currentChannel;
    }

    public String getRegion() {
        // Looks for the region in this order: the debug override, the stored APPLocal value, and
        // then a match of the SIM country against the PublishLocal constant.
        if (!TextUtils.isEmpty(localChannelOverride)) {
            return localChannelOverride;
        }
        String region = SharedPreferencesUtil.getInstance().getString(appContext, "APPLocal", "");
        if (!TextUtils.isEmpty(region)) {
            DevLog.logDebugTagged("COM-ChannelUtil","" + region);
            return region;
        }

        String sim = DevicesUtils.getSimCountry(appContext);
        String localSystem = LocaleUtils.getInstance().getSystemLocale(appContext);
        String local = DevicesUtils.getCurrentLocal(appContext);

        String localBefore = "";
        String localConfig = ReflectConstants.getStringConstant("PublishLocal", "");
        // A configuration without ":" is treated as empty, so the loop below finds no two-part
        // entry and the result is "".
        if (localConfig == null || localConfig.length() == 0 || !localConfig.contains(":")) {
            localConfig = localBefore;
        }

        DevLog.logDebugTagged("COM-ChannelUtil","" + localSystem + "" + local + "" + sim + "" + localConfig);
        // Entries have the form "country:region", and the last entry whose country is a suffix of
        // the SIM country wins. With "br:latam,us:na" and SIM country "br", the result is "latam".
        // The system locale and current locale are only logged.
        String[] locals = localConfig.split(",");
        String matchedRegion = "";
        if (locals != null && locals.length > 0) {
            for (String loc : locals) {
                String[] s = loc.split(":");
                if (s.length == 2) {
                    if (sim.endsWith(s[0])) {
                        matchedRegion = s[1];
                    }
                }
            }
        }
        DevLog.logDebugTagged("COM-ChannelUtil","首次获取地区:" + matchedRegion);
        // The result is saved even when it is empty; an empty stored value fails the check above,
        // so matching runs again on the next call.
        SharedPreferencesUtil.getInstance().setString(appContext, "APPLocal", matchedRegion);
        return matchedRegion;
    }

    public String getChannelGroup() {
        // Same seeding pattern as getStoredChannel, but the first value comes from the manifest
        // CHANNEL_GROUP entry.
        if (channelGroupCache == null) {
            Object obj = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (obj == null) {
                obj = getInstance().getManifestChannelGroup();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", (String) obj);
            }
            channelGroupCache = (String) obj;
        }
        return channelGroupCache;
    }

    public int getStoredChannelId() {
        // A debug-forced index takes priority over the stored id.
        if (detectedIndex != -1) {
            return detectedIndex;
        }
        int stChannelId = -1;
        try {
            // If the int read throws, the value is read as a string and parsed instead, with -1 as
            // the default.
            stChannelId = SharedPreferencesUtil.getInstance().getInt(appContext, umengChannelIdKey, -1);
        } catch (Exception exception) {
            DevLog.devError("获取渠道ID出错:" + exception.getMessage());
            try {
                String strid = SharedPreferencesUtil.getInstance().getString(appContext, umengChannelIdKey, "-1");
                stChannelId = NumberUtils.parseInt(strid, -1);
            } catch (Exception e1) {
                DevLog.devError("获取渠道ID出错2:" + e1.getMessage());
            }
        }
        return stChannelId;
    }

    public String getManifestChannelGroup() {
        if (manifestChannelGroup == null) {
            try {
                manifestChannelGroup = NumberUtils.valueToString(PackageInfoUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(channelGroupKey));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Setting "" marks the group as already read, so a missing entry is not looked up
            // again.
            if (manifestChannelGroup == null) {
                manifestChannelGroup = "";
            }
        }
        return manifestChannelGroup;
    }

    public String getPublishLocal() {
        // Retried on each call while empty, so a missing PUBLISH_LOCAL entry is read from
        // meta-data again every time.
        if (TextUtils.isEmpty(publishLocalValue)) {
            try {
                publishLocalValue = NumberUtils.valueToString(PackageInfoUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get("PUBLISH_LOCAL"));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return publishLocalValue;
    }

    /**
     * 获取APP渠道名
     */
    public String getAppChannel() {
        // 先取本地存储
        String channel = SharedPreferencesUtil.getInstance().getString(appContext, appChannelKey, "");
        // Preferences are checked first; a value found only in the manifest is copied into
        // preferences, so later calls skip the manifest. The result is "" when neither source has
        // a value.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        } else {
            try {
                String manifestChannel = getManifestChannel();
                DevLog.logDebugTagged("COM-ChannelUtil","getAppChannel2---channel2:" + manifestChannel);
                if (!TextUtils.isEmpty(manifestChannel)) {
                    SharedPreferencesUtil.getInstance().setString(appContext, appChannelKey, manifestChannel);
                    return manifestChannel;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        DevLog.logDebugTagged("COM-ChannelUtil",codec.ByteDecoder.decode(new byte[]{}, new byte[]{}));
        return "";
    }

    public String getChannel() {
        // Looks for the channel in this order: the debug marker, the in-memory value, the stored
        // preference, and then a new choice from the manifest, which saveChannel persists.
        if (!TextUtils.isEmpty(detectedChannel)) {
            return detectedChannel;
        }
        if (currentChannel != null) {
            return currentChannel;
        }
        // 先判断本地是否设置过值，如果设置过，就取本地的
        currentChannel = SharedPreferencesUtil.getInstance().getString(appContext, umengChannelKey, "");
        if (!TextUtils.isEmpty(currentChannel)) {
            return currentChannel;
        }

        try {
            String channelValue = getManifestChannelValue();
            if (TextUtils.isEmpty(channelValue)) {
                DevLog.logErrorPlain("COM-ChannelUtil", "");
                currentChannel = "";
                return currentChannel;
            } else {
                // 多渠道且没有比例
                if (channelValue.contains("|") && (!channelValue.contains(":"))) {
                    DevLog.logDebugTagged("COM-ChannelUtil","多渠道。没有比例" + channelValue);
                    String[] channelArray = channelValue.split("\\|");
                    // For a list without weights, one entry is picked through DateUtil.randomInt;
                    // only index 0 goes on to a second random draw that decides whether the ads
                    // suffix is appended.
                    int channelIndex = DateUtil.randomInt(0, channelArray.length - 1);
                    String finalChannel = channelArray[channelIndex];
                    // 随机到第一个渠道时，再随机决定是否追加广告后缀
                    if (channelIndex==0){
                        int routerChannelValue = DateUtil.randomInt(0, 1);
                        if (routerChannelValue==0){
                            return saveChannel(finalChannel, channelIndex, routerChannelValue);
                        }
                        else{
                            return saveChannel(appendAdsSuffix(finalChannel), channelIndex, routerChannelValue);
                        }
                    }else{
                        return saveChannel(finalChannel, channelIndex, -1);
                    }
                }
                // 只有单一渠道
                else if (!(channelValue.contains("|") && channelValue.contains(":"))) {
                    DevLog.logDebugTagged("COM-ChannelUtil","只有单一渠道：" + channelValue);
                    int routerChannelValue = DateUtil.randomInt(0, 1);
                    if (routerChannelValue==0){
                        return saveChannel(channelValue, -1, routerChannelValue);
                    }
                    else{
                        return saveChannel(appendAdsSuffix(channelValue), -1, routerChannelValue);
                    }
                }
                // 多渠道且有比例
                else {
                    DevLog.logDebugTagged("COM-ChannelUtil","多渠道。有比例：" + channelValue);
                    List<ChannelWeight> weightList = new ArrayList<>();
                    int channelIndex = 0;
                    int totalWeight = 0;
                    String[] channelArray = channelValue.split("\\|");
                    // 计算渠道的比例
                    for (String rawChannel : channelArray) {
                        // Every entry must have the form "name:weight" with an integer weight; a
                        // bad entry throws, and the exception ends up in the catch block below.
                        String[] split = rawChannel.split(":");
                        String thisChannel = split[0];
                        int thisChannelWeight = Integer.parseInt(split[1]);
                        totalWeight = totalWeight + thisChannelWeight;
                        weightList.add(new ChannelWeight(channelIndex, thisChannelWeight, thisChannel));
                        channelIndex++;
                    }
                    if (totalWeight == 0) {
                        throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                    }
                    double currentRandom = Math.random();
                    DevLog.logDebugTagged("COM-ChannelUtil","渠道随机数：" + currentRandom);
                    int sum = 0;
                    // 按比例区间匹配随机数
                    for (int index = 0; index < weightList.size(); index++) {
                        ChannelWeight item = weightList.get(index);
                        item.setStart(sum * 1.0 / totalWeight);
                        sum += item.getWeight();
                        item.setEnd(sum * 1.0 / totalWeight);

                        // Leading entries with weight 0 leave the sum at 0, so they are skipped
                        // instead of matching a draw of exactly 0.
                        if (sum > 0) {
                            if (currentRandom >= item.getStart() && currentRandom <= item.getEnd()) {
                                DevLog.logDebugTagged("COM-ChannelUtil","渠道随机数匹配到的区间：" + item.getStart() + "" + item.getEnd());
                                int index_temp = item.getIndex();
                                DevLog.logDebugTagged("COM-ChannelUtil","" + index_temp);
                                String channel = item.getChannelName();
                                DevLog.logDebugTagged("COM-ChannelUtil","渠道随机数匹配到的渠道：" + channel);
                                // 随机到第一个渠道时，再随机决定是否追加广告后缀
                                if (index_temp==0){
                                    int routerChannelValue = DateUtil.randomInt(0, 1);
                                    if (routerChannelValue==0){
                                        return saveChannel(channel, index_temp, routerChannelValue);
                                    }
                                    else{
                                        return saveChannel(appendAdsSuffix(channel), index_temp, routerChannelValue);
                                    }
                                }else{
                                    return saveChannel(channel, index_temp, -1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            DevLog.logDebugTagged("COM-ChannelUtil","渠道读取异常：" + exception.getMessage());
            // The error toast appears only if appContext is an Activity that is not finishing,
            // because that is what showToastOnUiThread requires.
            ToastUtil.getInstance().showToastOnUiThread(appContext, "渠道读取异常:" + exception.getMessage(), true);
        }
        // The "" fallback is kept only in memory and is not written to preferences.
        currentChannel = "";
        return currentChannel;
    }

    public boolean hasMultipleChannels() {
        // Returns false when the manifest value is null.
        String channelValue = getManifestChannelValue();
        if (channelValue != null) {
            return channelValue.contains("|");
        }
        return false;
    }

    public String getStoredRegion() {
        // Same seeding pattern as getStoredChannel; the first value comes from getRegion.
        if (channelCache == null) {
            Object obj = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (obj == null) {
                obj = getInstance().getRegion();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", (String) obj);
            }
            channelCache = (String) obj;
        }
        return channelCache;
    }

    public String getManifestChannelValue() {
        // Shared by most lookups. It is read from meta-data again while empty, and any exception
        // is printed and leaves the previous value.
        if (TextUtils.isEmpty(manifestChannel)) {
            try {
                manifestChannel = NumberUtils.valueToString(PackageInfoUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(umengChannelKey));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        return manifestChannel;
    }

    public String getStoredChannelIndex() {
        if (regionCache == null) {
            // -9999 is a sentinel meaning nothing is stored yet; in that case saveChannelIds
            // computes the code and fills regionCache as a side effect.
            int stChannelId = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == stChannelId) {
                saveChannelIds();
            } else {
                regionCache = stChannelId + "";
            }
        }
        return regionCache;
    }

    public void init(Context context) {
        // The context must be stored before debug detection runs, and debug detection must run
        // before getChannel for a marker file to take effect.
        this.appContext = context;
        this.detectTestChannel(context);
    }

    public String getStoredChannelCode() {
        if (storedRegionCache == null) {
            // The same -9999 sentinel applies here: saveChannelIds fills storedRegionCache, which
            // is the raw stored channel id as a string.
            int stChannelId = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == stChannelId) {
                saveChannelIds();
            } else {
                storedRegionCache = stChannelId + "";
            }
        }
        return storedRegionCache;
    }

    public String getBaseChannel() {
        // Only a non-empty result is cached, so when the manifest has no value this is attempted
        // again on every call.
        if (!TextUtils.isEmpty(baseChannelCache)) {
            return baseChannelCache;
        }
        try {
            String channel = getManifestChannelValue();
            if (channel == null || channel.isEmpty()) {
                DevLog.logDebugTagged("COM-ChannelUtil","友盟渠道为空");
            } else {
                String[] channelArray = channel.split("\\|");
                String channelName = channelArray[0];
                if (channelName.contains(":")) {
                    channelName = channelName.substring(0, channelName.indexOf(":"));
                }
                boolean flag = ReflectConstants.getBooleanConstant("channelEndWithLocal", false);
                // Uses the same region-suffix rule as saveChannel, applied to the first listed
                // channel: "google:5|x:5" becomes "google-" followed by the region.
                if (channelName.contains("google") || flag) {
                    channelName = channelName + "-" + getRegion();
                }
                baseChannelCache = channelName;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return baseChannelCache;
    }

    /**
     * One parsed "name:weight" entry, with its position in the list and the probability interval
     * that the weighted choice in getChannel assigns to it.
     */
    static class ChannelWeight {
        private String channelName;
        private int index;
        private int weight;
        private double start;
        private double end;

        public ChannelWeight(int index, int weight, String channelName) {
            this.index = index;
            this.weight = weight;
            this.channelName = channelName;
        }

        public String getChannelName() {
            return channelName;
        }

        public double getEnd() {
            return end;
        }

        public double getStart() {
            return start;
        }

        public int getIndex() {
            return index;
        }

        public void setEnd(double end) {
            this.end = end;
        }

        public void setStart(double start) {
            this.start = start;
        }

        public int getWeight() {
            return weight;
        }
    }
}
