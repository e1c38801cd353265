package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.adv.core.AdsManager;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevicePerformanceHelper;
import com.weltaria.ad.PayManager;

/**
 * The game's screen (EnterGameTask starts "<package>.GameAct" by name). The host's part: it shows
 * and lets the game's calls run.
 */
public class GameAct extends Activity {
    private TextView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppHelper.getInstance().attachContext(this);
        DevicePerformanceHelper.getInstance().startMemoryCollect();
        view = new TextView(this);
        view.setText(R.string.game_screen);
        setContentView(view);
        AdsManager.getInstance().start(this);
        PayManager.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.getInstance().onPause();
    }

    /**
     * A numbered callback of the SDK (app.callback): the game shows it, one line each.
     */
    public void onGameCallback(String code, String message) {
        view.append("\ncd " + code + " " + message);
    }
}
