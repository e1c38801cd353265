/*
 * Wraps Play Games for the game. `init` must come first: it stores the activity used by every
 * client call, initializes the SDK, and checks silently for an existing sign-in. `player` is
 * filled by `loadPlayer` after a successful sign-in or resume check, and acts as the signed-in
 * flag. Account status, user info, scores, leaderboards and achievements all do nothing, or return
 * empty, while it is null. `signOut` only clears it locally.
 */
package account.gameservice;

import android.app.Activity;
import android.content.Intent;

import com.common.account.utils.AccountUtil;
import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * Play Games services for the game: sign-in, the signed-in player, leaderboards and achievements.
 */
public class GoogleGameServiceProviderImpl implements GoogleGameServiceProvider {

    /**
     * Request code for the leaderboard and achievement screens; their result is only logged.
     */
    private static final int REQUEST_GAME_SERVICE_UI = 9001;

    private Activity activity;
    private Player player;

    private void log(String msg) {
        AccountUtil.logAccount("GoogleGameService ---" + msg);
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        PlayGamesSdk.initialize(activity);
        // Picks up a sign-in that is still valid without showing any UI.
        onResume();
    }

    @Override
    public void onResume() {
        if (activity == null) {
            return;
        }
        // When the check fails or the user is not authenticated, `player` is left as it was.
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                loadPlayer(null);
            }
        });
    }

    private void loadPlayer(GameServiceSignInCallback callback) {
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(task -> {
            // A failed load clears `player`, so a later status check reports 0.
            player = task.isSuccessful() ? task.getResult() : null;
            log("player " + (player == null ? "none" : player.getPlayerId()));
            if (callback != null) {
                // Reports 1 with an empty message when a player was loaded, otherwise 0 with "no
                // player".
                callback.onResult(player != null ? 1 : 0, player != null ? "" : "no player");
            }
        });
    }

    @Override
    public void signIn(GameServiceSignInCallback callback) {
        // Interactive sign-in; on success the callback waits until the player is loaded, and on
        // failure it gets 0 at once and `player` is untouched.
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener((Task<AuthenticationResult> task) -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                loadPlayer(callback);
            } else {
                callback.onResult(0, "sign in failed");
            }
        });
    }

    @Override
    public int getAccountStatus() {
        return player != null ? 1 : 0;
    }

    @Override
    public String getUserInfo() {
        if (player == null) {
            return "";
        }
        try {
            // Builds playerId, displayName and iconUrl, with an empty iconUrl when there is no
            // icon; any exception gives "", the same as not signed in.
            return new JSONObject().put("playerId", player.getPlayerId()).put("displayName", player.getDisplayName())
                    .put("iconUrl", player.getIconImageUrl() == null ? "" : player.getIconImageUrl()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void updateScore(String leaderboardId, int score) {
        // Without a player the score is dropped silently.
        if (player != null) {
            PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, score);
        }
    }

    @Override
    public void showLeaderboards(String leaderboardId, int timeSpan) {
        if (player != null) {
            // `timeSpan` is passed through unchanged to Play Games.
            PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId, timeSpan)
                    .addOnCompleteListener(task -> startUi(task));
        }
    }

    /**
     * which 1 adds step steps to an incremental achievement; any other value unlocks it.
     */
    @Override
    public void unlockAchievements(int which, String code, int step) {
        if (player == null) {
            return;
        }
        if (which == 1) {
            PlayGames.getAchievementsClient(activity).increment(code, step);
        } else {
            PlayGames.getAchievementsClient(activity).unlock(code);
        }
    }

    @Override
    public boolean getShowAchievementsEntrance() {
        return player != null;
    }

    @Override
    public void showAchievements() {
        if (player != null) {
            PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnCompleteListener(task -> startUi(task));
        }
    }

    private void startUi(Task<Intent> task) {
        if (task.isSuccessful()) {
            // A failed intent lookup shows nothing.
            activity.startActivityForResult(task.getResult(), REQUEST_GAME_SERVICE_UI);
        }
    }

    @Override
    public void signOut() {
        // The Play Games sign-in stays, so the next `onResume` can load the player again if the
        // account is still authenticated.
        player = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }
}
