/*
 * Builds share intents and starts them from the top activity when there is one, otherwise from the
 * application with a new-task flag. shareInvite sends a link with the uid added as a query
 * parameter. shareApp turns each file path into a content URI through ShareFileProvider, picks a
 * single or multiple send by how many copies succeeded, and adds text and subject. It then sends
 * straight to dest when that package is installed, otherwise through a chooser, and records a
 * "share_app" event.
 */
package app.route.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.route.share.ShareProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.statistic.StatisticHelper;

/**
 * Shares through Android's share sheet: text, a link, and files (as content:// URIs of
 * ShareFileProvider). A dest naming an installed app sends straight to it.
 */
public class ShareProviderImpl implements ShareProvider {
    /**
     * Application context set by init; shareApp sets it on first use when init was not called.
     */
    private Context context;

    @Override
    public void init() {
        context = UserAppHelper.getApplication();
        DevLog.logDebugTagged("ShareProvider", "shares through the system share sheet");
    }

    /** Shares the invite link, carrying the inviter's uid. */
    @Override
    public void shareInvite(String url, String uid) {
        Uri.Builder link = Uri.parse(url).buildUpon();
        // An empty uid leaves the link as given; otherwise uid is appended after any existing
        // query parameters.
        if (!TextUtils.isEmpty(uid)) link.appendQueryParameter("uid", uid);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, link.build().toString());
        // Needs no context field, since start reaches the application itself, so this works before
        // init.
        start(Intent.createChooser(send, null));
    }

    @Override
    public void shareApp(int place, String actionData, String title, String dest, String[] files, int tag) {
        if (context == null) init();
        ArrayList<Uri> uris = new ArrayList<>();
        if (files != null) {
            for (String path : files) {
                // Empty paths and files that could not be copied are skipped, so uris can be
                // shorter than files.
                Uri uri = TextUtils.isEmpty(path) ? null : ShareFileProvider.uriFor(context, new File(path));
                if (uri != null) uris.add(uri);
            }
        }
        Intent send = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (uris.isEmpty()) {
            send.setType("text/plain");
        } else {
            send.setType(uris.size() == 1 ? context.getContentResolver().getType(uris.get(0)) : "*/*");
            if (uris.size() == 1) send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            else send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Without this grant the receiving app could not open the content URIs.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!TextUtils.isEmpty(actionData)) send.putExtra(Intent.EXTRA_TEXT, actionData);
        if (!TextUtils.isEmpty(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);
        // A dest that is not installed falls back to the chooser rather than failing.
        if (!TextUtils.isEmpty(dest) && isInstalled(dest)) {
            send.setPackage(dest);
            start(send);
        } else {
            start(Intent.createChooser(send, title));
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("place", place);
        params.put("tag", tag);
        // Counts only files actually shared, not the paths passed in.
        params.put("files", uris.size());
        StatisticHelper.trackEvent("share_app", params);
    }

    @Override
    public void shareApp(int place, String actionData, String title, String dest, String[] files) {
        // The tag defaults to 0.
        shareApp(place, actionData, title, dest, files, 0);
    }

    private boolean isInstalled(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void start(Intent intent) {
        Activity top = UserAppHelper.getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else {
            // Starting an activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UserAppHelper.getApplication().startActivity(intent);
        }
    }
}
