package com.common.route.miit;

import android.content.Context;

/**
 * OAID (MSA) provider, found through the provider registry.
 */
public interface MiitProvider {
    String getOAID();

    void initIds(Context context);
}
