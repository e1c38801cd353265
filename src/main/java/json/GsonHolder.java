/*
 * Holds one shared Gson instance; the private constructor blocks instantiation.
 */
package json;

import com.google.gson.Gson;

/**
 * 共用的 Gson 实例
 */
public final class GsonHolder {
    public static final Gson GSON = new Gson();

    private GsonHolder() {
    }
}
