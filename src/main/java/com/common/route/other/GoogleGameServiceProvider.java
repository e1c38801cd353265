/*
 * Declares the game-service calls. init takes the activity, signIn reports its outcome through
 * GameServiceSignInCallback, and the activity's onResume and onActivityResult are forwarded here.
 * Account status, user info and whether to show the achievements entrance are read back.
 */
package com.common.route.other;

import android.app.Activity;
import android.content.Intent;

/**
 * Play Games services: sign-in, leaderboards, achievements.
 */
public interface GoogleGameServiceProvider {
    int getAccountStatus();

    void updateScore(String leaderboardId, int score);

    void showLeaderboards(String leaderboardId, int timeSpan);

    void signIn(GameServiceSignInCallback callback);

    void init(Activity activity);

    void unlockAchievements(int which, String code, int step);

    String getUserInfo();

    boolean getShowAchievementsEntrance();

    void showAchievements();

    void signOut();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
