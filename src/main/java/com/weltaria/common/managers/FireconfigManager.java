package com.weltaria.common.managers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The project's wrapper over Firebase Remote Config: its start fetches and activates the config.
 */
public class FireconfigManager {

    public void init() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }
}
