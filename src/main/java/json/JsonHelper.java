/*
 * Exposes a shared Gson instance through a public static field.
 */
package json;

import com.google.gson.Gson;

public class JsonHelper {
    public static final Gson gson = new Gson();
}
