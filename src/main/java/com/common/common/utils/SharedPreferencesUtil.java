/*
 * Wraps CMStore stores. Methods without a tag use the store named by SP_FILE_NAME, and WithTag
 * methods open the store named by their tag argument. getInstance gives one shared instance; init
 * can change the default store name for the SDK app type, and since each call opens the store by
 * the name current at that moment, init should run before other reads and writes. Context
 * overloads are deprecated, ignore the context and forward to the plain versions.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.common.common.AppType;
import com.common.common.store.CMStore;

import java.util.Set;

import codec.ByteDecoder;

/**
 * 基于sp文件的简单封装
 */
@Keep
public class SharedPreferencesUtil {
    public static final String TAG = "COM-SharedPreferencesUtil";

    /**
     * Default store name, replaced by init for SDK apps; values written before init stay under the
     * earlier name.
     */
    private static String SP_FILE_NAME = "APP_PARAM";

    /**
     * Created on the first getInstance call.
     */
    private static SharedPreferencesUtil instance;

    /*
     * 以sp文件名为标签取值
     */
    public boolean getBooleanWithTag(String tag, String key) {
        // Uses readBoolean, which takes no default; what a missing key returns is up to CMStore.
        return CMStore.open(tag).readBoolean(key);
    }

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    private SharedPreferencesUtil() {

    }

    /**
     * Only AppType.SDK changes the store name; other types keep the current one.
     */
    public void init(AppType appType) {
        if (AppType.SDK.equals(appType)) {
            SP_FILE_NAME = ByteDecoder.decode(new byte[]{}, new byte[]{});
        }
    }

    @Deprecated
    public boolean getBoolean(Context context, String key, boolean defaultVal) {
        return getBoolean(key, defaultVal);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return CMStore.open(SP_FILE_NAME).getBoolean(key, defaultVal);
    }

    public boolean getBooleanWithTag(String tag, String key, boolean defaultVal) {
        return CMStore.open(tag).getBoolean(key, defaultVal);
    }

    public float getFloat(String key, float defaultVal) {
        return CMStore.open(SP_FILE_NAME).getFloat(key, defaultVal);
    }

    @Deprecated
    public float getFloat(Context context, String key, float defaultVal) {
        return getFloat(key, defaultVal);
    }

    /**
     * The tag-only getters call CMStore read methods with no default value, unlike the overloads
     * that take one.
     */
    public float getFloatWithTag(String tag, String key) {
        return CMStore.open(tag).readFloat(key);
    }

    public float getFloatWithTag(String tag, String key, float defaultVal) {
        return CMStore.open(tag).getFloat(key, defaultVal);
    }

    public int getInt(String key, int defaultVal) {
        return CMStore.open(SP_FILE_NAME).getInt(key, defaultVal);
    }

    @Deprecated
    public int getInt(Context context, String key, int defaultVal) {
        return getInt(key, defaultVal);
    }

    public int getIntWithTag(String tag, String key) {
        return CMStore.open(tag).readInt(key);
    }

    public int getIntWithTag(String tag, String key, int defaultVal) {
        return CMStore.open(tag).getInt(key, defaultVal);
    }

    public long getLong(String key, long defaultVal) {
        return CMStore.open(SP_FILE_NAME).getLong(key, defaultVal);
    }

    @Deprecated
    public long getLong(Context context, String key, long defaultVal) {
        return getLong(key, defaultVal);
    }

    public long getLongWithTag(String tag, String key) {
        return CMStore.open(tag).readLong(key);
    }

    public long getLongWithTag(String tag, String key, long defaultVal) {
        return CMStore.open(tag).getLong(key, defaultVal);
    }

    public String getString(String key, String defaultVal) {
        return CMStore.open(SP_FILE_NAME).getString(key, defaultVal);
    }

    @Deprecated
    public String getString(Context context, String key, String defaultVal) {
        return getString(key, defaultVal);
    }

    public String getStringWithTag(String tag, String key) {
        return CMStore.open(tag).readString(key);
    }

    public String getStringWithTag(String tag, String key, String defaultVal) {
        return CMStore.open(tag).getString(key, defaultVal);
    }

    public void setBoolean(String key, boolean value) {
        CMStore.open(SP_FILE_NAME).putBoolean(key, value);
    }

    @Deprecated
    public void setBoolean(Context context, String key, boolean value) {
        setBoolean(key, value);
    }

    public void setBooleanWithTag(String tag, String key, boolean value) {
        CMStore.open(tag).putBoolean(key, value);
    }

    public void setFloat(String key, float value) {
        CMStore.open(SP_FILE_NAME).putFloat(key, value);
    }

    @Deprecated
    public void setFloat(Context context, String key, float value) {
        setFloat(key, value);
    }

    public void setFloatWithTag(String tag, String key, float value) {
        CMStore.open(tag).putFloat(key, value);
    }

    public void setInt(String key, int value) {
        CMStore.open(SP_FILE_NAME).putInt(key, value);
    }

    @Deprecated
    public void setInt(Context context, String key, int value) {
        setInt(key, value);
    }

    public void setIntWithTag(String tag, String key, int value) {
        CMStore.open(tag).putInt(key, value);
    }

    public void setLong(String key, long value) {
        CMStore.open(SP_FILE_NAME).putLong(key, value);
    }

    @Deprecated
    public void setLong(Context context, String key, long value) {
        setLong(key, value);
    }

    public void setLongWithTag(String tag, String key, long value) {
        CMStore.open(tag).putLong(key, value);
    }

    public void setString(String key, String value) {
        CMStore.open(SP_FILE_NAME).putString(key, value);
    }

    @Deprecated
    public void setString(Context context, String key, String value) {
        setString(key, value);
    }

    public void setStringWithTag(String tag, String key, String value) {
        CMStore.open(tag).putString(key, value);
    }

    /**
     * Passes null as the default value, so callers should handle a null set for a missing key.
     */
    public Set<String> getStringSet(String key) {
        return CMStore.open(SP_FILE_NAME).getStringSet(key, null);
    }

    public Set<String> getStringSetWithTag(String tag, String key) {
        return CMStore.open(tag).getStringSet(key, null);
    }

    public void setStringSet(String key, Set<String> value) {
        CMStore.open(SP_FILE_NAME).putStringSet(key, value);
    }

    public void setStringSetWithTag(String tag, String key, Set<String> value) {
        CMStore.open(tag).putStringSet(key, value);
    }

    @Deprecated
    public void removeSharePrefParam(Context context, String key) {
        removeSharePrefParam(key);
    }

    /**
     * Removes the key from the default store only; use removeWithTag for other stores.
     */
    public void removeSharePrefParam(String key) {
        CMStore.open(SP_FILE_NAME).remove(key);
    }

    public void removeWithTag(String tag, String key) {
        CMStore.open(tag).remove(key);
    }

    /**
     * A null or empty tag returns without clearing anything, so a blank name never reaches
     * CMStore.open.
     */
    public void clearWithTag(String tag) {

        if (tag == null || tag.length() == 0) {
            return;
        }

        CMStore.open(tag).clear();
    }

    /**
     * The class argument is passed to CMStore so the result comes back as type T.
     */
    public <T extends Parcelable> T getParcelableWithTag(String tag, String key, Class<T> clazz) {
        return CMStore.open(tag).readParcelable(key, clazz);
    }

    public void setParcelableWithTag(String tag, String key, Parcelable value) {
        CMStore.open(tag).writeParcelable(key, value);
    }
}
