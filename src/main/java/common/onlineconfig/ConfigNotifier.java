package common.onlineconfig;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the listeners that a set of online parameters has been taken in.
 */
class ConfigNotifier {
    static final List<ConfigSuccessListener> listeners = new CopyOnWriteArrayList<>();

    static void publish(ConcurrentHashMap<String, String> params) {
        OnlineConfigUtil.log("发布在线参数, 数量:" + params.size());
        for (ConfigSuccessListener listener : listeners) {
            listener.onConfigSuccess();
        }
    }
}
