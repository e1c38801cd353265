package com.common.common.net;

import com.common.common.ConfigCenter;

/**
 * The server group this app's requests belong to (online parameter "group"; "" when unset).
 */
public class NetManager {
    private static final NetManager instance = new NetManager();

    public static NetManager getInstance() {
        return instance;
    }

    public String getGroup() {
        String group = ConfigCenter.getOnlineConfigParams("group");
        return group == null ? "" : group;
    }
}
