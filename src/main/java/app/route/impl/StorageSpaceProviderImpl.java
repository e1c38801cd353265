package app.route.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.common.common.UserAppHelper;
import com.common.route.storagespace.ICheckStorageSpaceCallback;
import com.common.route.storagespace.StorageSpaceProvider;
import com.weltaria.game.R;

/**
 * Free space of the data partition against a floor. Below it, a warning window shows on the game's
 * screen and the callback fires when it closes; otherwise the callback fires at once.
 */
public class StorageSpaceProviderImpl implements StorageSpaceProvider {
    static final long MIN_FREE_BYTES = 200L * 1024 * 1024;

    @Override
    public void checkStorage(ICheckStorageSpaceCallback callback) {
        long free = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        Context context = UserAppHelper.getInstance().getLaunchContext();
        if (free >= MIN_FREE_BYTES || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            callback.onWindowClosed();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.route_storage_title)
                .setMessage(context.getString(R.string.route_storage_msg, Formatter.formatShortFileSize(context, free)))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> callback.onWindowClosed())
                .show();
    }
}
