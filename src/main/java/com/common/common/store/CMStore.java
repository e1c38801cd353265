/*
 * Gives named key-value stores, each backed by SharedPreferences of the same name. init must be
 * called before open, because open takes its Context from the StoreConfig. Each name is opened
 * once and cached, so later opens return the same instance. Typed getters fall back to the default
 * on a type mismatch, writes use apply, and Parcelables are stored as Base64 text.
 */
package com.common.common.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称打开的键值存储，底层为同名 SharedPreferences。
 */
public class CMStore {
    private static final String TAG = "COM-CMStore";
    /**
     * Set by init; debug logging stays silent while it is null.
     */
    private static StoreConfig storeConfig;
    /**
     * Concurrent map so opens from several threads can read the cache without a lock.
     */
    private static final Map<String, CMStore> stores = new ConcurrentHashMap<>();

    private final SharedPreferences prefs;

    private CMStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static void init(Context context, StoreConfig config) {
        storeConfig = config;
        log("init");
    }

    public static CMStore open(String name) {
        CMStore store = stores.get(name);
        if (store == null) {
            // Stores are private to the app, and the file name is the store name.
            store = new CMStore(storeConfig.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
            stores.put(name, store);
            log("open " + name);
        }
        return store;
    }

    private static void log(String msg) {
        if (storeConfig != null && storeConfig.isDebug()) {
            storeConfig.log(TAG, msg);
        }
    }

    public boolean readBoolean(String key) {
        // The read methods use the type's zero, or null for strings, as the default.
        return getBoolean(key, false);
    }

    public int readInt(String key) {
        return getInt(key, 0);
    }

    public long readLong(String key) {
        return getLong(key, 0L);
    }

    public float readFloat(String key) {
        return getFloat(key, 0f);
    }

    public String readString(String key) {
        return getString(key, null);
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def; // another type under the same key: hidden keys that decode alike collide
        }
    }

    public int getInt(String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch (ClassCastException e) {
            return def; // another type under the same key: hidden keys that decode alike collide
        }
    }

    public long getLong(String key, long def) {
        try {
            return prefs.getLong(key, def);
        } catch (ClassCastException e) {
            return def; // another type under the same key: hidden keys that decode alike collide
        }
    }

    public float getFloat(String key, float def) {
        try {
            return prefs.getFloat(key, def);
        } catch (ClassCastException e) {
            return def; // another type under the same key: hidden keys that decode alike collide
        }
    }

    public String getString(String key, String def) {
        try {
            return prefs.getString(key, def);
        } catch (ClassCastException e) {
            return def; // another type under the same key: hidden keys that decode alike collide
        }
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        // Sets returned by SharedPreferences must not be modified by the caller.
        return prefs.getStringSet(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // a put already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Parcelable 以 Parcel 字节的 Base64 形式保存
     */
    public void writeParcelable(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // marshall copies the bytes out before the finally block recycles the parcel.
            putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T readParcelable(String key, Class<T> clazz) {
        String saved = readString(key);
        // A key that was never written gives null.
        if (saved == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end, so it must be rewound before reading.
            parcel.setDataPosition(0);
            // The class must have a public static CREATOR field; it is read by reflection.
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) clazz.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (Exception e) {
            log("readParcelable " + key + " failed: " + e.getMessage());
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
