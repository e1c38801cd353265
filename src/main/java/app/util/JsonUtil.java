/*
 * Copies every key of one JSONObject into another, formatting Date values with the
 * DateFormatFactory default formatter. A Date held directly in a top-level array is converted too.
 * Nested objects, and arrays inside arrays, are put as they are, with no recursion into them.
 */
package app.util;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dates.DateFormatFactory;

public class JsonUtil {
    /**
     * Keys already present in out with the same name are replaced, and in itself is not modified.
     */
    public static void copyWithDateFormat(JSONObject in,JSONObject out) throws JSONException {
        Iterator<String> iterator = in.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = in.get(key);
            if (value instanceof Date) {
                out.put(key, DateFormatFactory.getDefault().format((Date) value));
            } else if (value instanceof JSONArray) {
                // Building a fresh array leaves the input's array untouched; its non-Date
                // elements, objects included, are put into the new array as they are.
                JSONArray arrayOut = new JSONArray();
                JSONArray arrayIn = (JSONArray)value;
                for (int i = 0; i < arrayIn.length(); i++) {
                    Object object = arrayIn.get(i);
                    if (object instanceof Date) {
                        arrayOut.put(DateFormatFactory.getDefault().format((Date) object));
                    } else {
                        arrayOut.put(object);
                    }
                }
                out.put(key, arrayOut);
            }else {
                out.put(key, value);
            }
        }
    }
}
