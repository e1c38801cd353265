/*
 * Declares sharing an invite link for a user, and sharing the app with or without an extra tag.
 */
package com.common.route.share;

public interface ShareProvider {
    void init();

    void shareInvite(String url, String uid);

    void shareApp(int place, String actionData, String title, String dest, String[] files, int tag);

    void shareApp(int place, String actionData, String title, String dest, String[] files);
}
