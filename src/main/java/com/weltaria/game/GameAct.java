package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevicePerformanceHelper;

/**
 * The game's screen (EnterGameTask starts "<package>.GameAct" by name). The host's part: it shows
 * and lets the game's calls run.
 */
public class GameAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppHelper.getInstance().attachContext(this);
        DevicePerformanceHelper.getInstance().startMemoryCollect();
        TextView view = new TextView(this);
        view.setText(R.string.game_screen);
        setContentView(view);
    }
}
