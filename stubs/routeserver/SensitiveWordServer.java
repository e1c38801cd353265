// Stand-in for the maker's content-moderation server (sensitive-word check), which can't be had
// here, in the shape of its client: a request goes in, its answer comes back through the callback.
// It checks the content against the words its operators listed (addWords; none by default, so all
// content passes) and answers {"code":0,"pass":..,"content":<content with each listed word masked>,
// "hits":[..]}; a request without content gets {"code":1,"msg":"empty content"}.
package routeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SensitiveWordServer {

    public interface Callback {
        void onAnswer(JSONObject answer);

        void onError(String code, String msg);
    }

    private static final Set<String> words = new CopyOnWriteArraySet<>();

    public static void addWords(String... list) {
        for (String w : list) {
            if (w != null && !w.isEmpty()) words.add(w);
        }
    }

    public static void check(JSONObject request, Callback callback) {
        try {
            String content = request.optString("content", "");
            if (content.isEmpty()) {
                callback.onAnswer(new JSONObject().put("code", 1).put("msg", "empty content"));
                return;
            }
            JSONArray hits = new JSONArray();
            String masked = content;
            for (String w : words) {
                if (masked.contains(w)) {
                    hits.put(w);
                    masked = masked.replace(w, "*".repeat(w.length()));
                }
            }
            callback.onAnswer(new JSONObject().put("code", 0).put("pass", hits.length() == 0)
                    .put("content", masked).put("hits", hits));
        } catch (JSONException e) {
            callback.onError("-1", e.getMessage());
        }
    }

    private SensitiveWordServer() {
    }
}
