/*
 * Declares reading the banhao text for an activity and showing it.
 */
package com.common.route.banhao;

import android.app.Activity;
import android.content.Context;

public interface BanhaoProvider {
    String getBanhaoInGame(Activity activity);

    void showBanhao(Context context);
}
