/*
 * Exercises Play Games sign-in, leaderboard scores and achievements through
 * GoogleGameServiceHelper, and the third-party log-off through ThirdLoginOffHelper, each on a
 * freshly started LoginTestApp. Sign-in results come back through a code callback; leaderboard and
 * achievement screens are checked through the intents the game screen started for a result.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.route.AccountLoginHelper;
import app.route.GoogleGameServiceHelper;
import app.route.ThirdLoginOffHelper;

/**
 * Play Games services through GoogleGameServiceHelper, and the third-party log-off.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    private LoginTestApp t;

    @Before
    public void setUp() {
        t = LoginTestApp.start();
    }

    @Test
    public void signInThenLeaderboardAndAchievements() throws Exception {
        t.addGoogleAccount("cy@example.com");
        // Status 0 before any sign-in.
        assertEquals(0, GoogleGameServiceHelper.getAccountStatus());
        int[] result = {-1};
        // The sign-in callback answers 1 when a Google account is on the device and 0 without one.
        GoogleGameServiceHelper.signIn((code, msg) -> result[0] = code);
        assertEquals(1, result[0]);
        assertEquals("cy", new JSONObject(GoogleGameServiceHelper.getUserInfo()).getString("displayName"));

        GoogleGameServiceHelper.updateScore("board", 120);
        // A lower later score does not replace the best one: the leaderboard intent below reports
        // 120, not 80.
        GoogleGameServiceHelper.updateScore("board", 80);
        GoogleGameServiceHelper.showLeaderboards("board", 2);
        // Each show call starts one activity for result; getNextStartedActivityForResult takes
        // them in order, leaderboard first, then achievements.
        Intent board = shadowOf(t.game).getNextStartedActivityForResult().intent;
        assertEquals(120L, board.getLongExtra("bestScore", 0));

        GoogleGameServiceHelper.unlockAchievements(0, "first_win", 0);
        GoogleGameServiceHelper.showAchievements();
        Map<?, ?> achievements = (Map<?, ?>) shadowOf(t.game).getNextStartedActivityForResult().intent
                .getSerializableExtra("achievements");
        assertEquals(-1, achievements.get("first_win"));
    }

    @Test
    public void signInWithoutAGoogleAccountFails() {
        int[] result = {-1};
        GoogleGameServiceHelper.signIn((code, msg) -> result[0] = code);
        assertEquals(0, result[0]);
        // A failed sign-in leaves no player info, so getUserInfo gives "".
        assertEquals("", GoogleGameServiceHelper.getUserInfo());
    }

    @Test
    public void thirdPartyLogOffClearsTheLoginAndTellsTheGame() throws Exception {
        AccountLoginHelper.loginOtherType(0, (code, msg) -> { });
        t.last("2");
        // Log-off after a tourist login answers callback "5" and resets the account login state to
        // 0.
        ThirdLoginOffHelper.logOff();
        assertTrue(t.last("5") != null);
        assertEquals(0, AccountLoginHelper.getLoginState());
    }
}
