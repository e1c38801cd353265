package app.route.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.common.route.banhao.BanhaoProvider;
import com.weltaria.game.R;

/**
 * The game's licence numbers (版号) from the app's resources: as text for the game to show, or in a
 * dialog of their own.
 */
public class BanhaoProviderImpl implements BanhaoProvider {
    @Override
    public String getBanhaoInGame(Activity activity) {
        return activity.getString(R.string.route_banhao_text);
    }

    @Override
    public void showBanhao(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.route_banhao_title)
                .setMessage(R.string.route_banhao_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
