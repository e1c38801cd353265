/*
 * Drives the account flow through AccountLoginHelper's static calls and checks what reaches the
 * game screen as numbered callbacks, read back through LoginTestApp. Each test starts from a
 * freshly booted app, so login state, the stored user and cloud saves begin empty. The helpers
 * touristLogin and user pair a login with its callback "2" payload and with the JSON user record.
 * Cloud saves answer on callbacks "9" and "10", the older calls on "13" and "14", logout on "7"
 * and log-off on "5". Because t.last waits up to two seconds and returns null when nothing came, a
 * non-null check is itself an assertion that the callback arrived.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.route.AccountLoginHelper;
import com.weltaria.game.GameAct;
import e0.AccountManager;
import login.LoginResultCallback;

/**
 * GameSdk's account jobs without UI, from AccountLoginHelper to the game's numbered callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Handed to every login call as its result callback; throwing makes any invocation fail the
     * test, so each test using it also asserts that the helper never calls this callback.
     */
    private static final LoginResultCallback NO_PROVIDER = (code, msg) -> {
        throw new AssertionError("no provider: " + msg);
    };
    private LoginTestApp t;

    @Before
    public void setUp() {
        // Boots the framework, empties the login singletons and starts the game screen before each
        // test, so no login, token or save carries over from an earlier test.
        t = LoginTestApp.start();
    }

    private JSONObject touristLogin() throws Exception {
        // Type 0 logs in as a visitor, as the visitorFlag assertions show.
        AccountLoginHelper.loginOtherType(0, NO_PROVIDER);
        // last returns the newest "2" line, not necessarily the one from this call; tests that log
        // in twice use t.count to tell the callbacks apart.
        return t.last("2");
    }

    private JSONObject user() throws Exception {
        // getUserInfo(true) gives the user record as a JSON string, which is "" while logged out,
        // so this throws when no one is logged in.
        return new JSONObject(AccountLoginHelper.getUserInfo(true));
    }

    @Test
    public void initListsTheSupportedLoginTypes() throws Exception {
        JSONArray items = new JSONArray(AccountLoginHelper.getSupportItemInfo());
        Map<String, JSONObject> byType = new HashMap<>();
        for (int i = 0; i < items.length(); i++) {
            // No item passes its adapter object on to the game; only the plain description reaches
            // it.
            assertFalse(items.getJSONObject(i).has("adapter"));
            // Keyed by loginType, so a duplicate type would overwrite an entry and shrink the key
            // set, and the set assertion below would then fail.
            byType.put(items.getJSONObject(i).getString("loginType"), items.getJSONObject(i));
        }
        // the three registered adapters, and the tourist fallback with its loginType
        assertEquals(java.util.Set.of("7", "8", "-1", "0"), byType.keySet());
        // The tourist entry "0" carries type 5; the type field is numbered separately from
        // loginType.
        assertEquals(5, byType.get("0").getInt("type"));
    }

    @Test
    public void touristLoginWithoutUiReportsToTheGameAndShowsNoPage() throws Exception {
        // Before any login the state is 0 and the user info is empty; a successful login turns the
        // state to 1.
        assertEquals(0, AccountLoginHelper.getLoginState());
        assertEquals("", AccountLoginHelper.getUserInfo(true));

        JSONObject cd2 = touristLogin();
        // State "1" means success in callback "2"; a failure reports state "2" together with a
        // serverCode, as aFailedLoginsCodeReachesTheGame shows.
        assertEquals("1", cd2.getString("state"));
        assertEquals("", cd2.getString("serverCode"));
        assertEquals(1, AccountLoginHelper.getLoginState());
        assertTrue(user().getJSONObject("userInfo").getBoolean("visitorFlag"));
        // No dialog at all means the whole login ran without a page being shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void googleLoginWithOpenIdWithoutUi() throws Exception {
        // Robolectric's shadow AccountManager now lists a "com.google" account; the user name
        // expected below, "ana", is this account name up to the '@'.
        t.addGoogleAccount("ana@example.com");
        AccountLoginHelper.noUiLogin("7", "", "", NO_PROVIDER);
        assertEquals("1", t.last("2").getString("state"));
        JSONObject user = user();
        assertEquals("ana", user.getJSONObject("userInfo").getString("userName"));
        assertFalse(user.getJSONObject("userInfo").getBoolean("visitorFlag"));
        // The first entry in accountInfo is the linked Google login, type "7".
        assertEquals("7", user.getJSONArray("accountInfo").getJSONObject(0).getString("loginType"));
    }

    @Test
    public void loginWithCredentialsUsesTheGivenToken() throws Exception {
        touristLogin();
        String userId = user().getString("userId");
        String token = AccountManager.getInstance().getToken();
        // Clearing drops only the local login: the token still logs in below, whereas after
        // exitLogin in logoutEndsTheSessionOnTheServer the same token call answers "4".
        AccountLoginHelper.clearLoginInfo();
        assertEquals(0, AccountLoginHelper.getLoginState());

        // Type "-1" logs in with the given token; getting the same userId back shows the token
        // restored the same account.
        AccountLoginHelper.getUnionCode("-1", token);
        // Counted rather than read with last, because last would also find the first login's
        // payload.
        assertEquals(2, t.count("2"));
        assertEquals(userId, user().getString("userId"));
    }

    @Test
    public void aStoredTokenLogsInInsteadOfTheAskedType() throws Exception {
        touristLogin();
        String userId = user().getString("userId");
        // no Google account on the device: only the token login can succeed
        AccountLoginHelper.loginOtherType(7, NO_PROVIDER);
        assertEquals(2, t.count("2"));
        assertEquals("1", t.last("2").getString("state"));
        assertEquals(userId, user().getString("userId"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        touristLogin();
        String token = AccountManager.getInstance().getToken();
        AccountLoginHelper.exitLogin();
        assertTrue(t.last("7") != null); // the no-UI login's exit callback
        assertEquals(0, AccountLoginHelper.getLoginState());

        // Logging in again with the token from before the logout answers callback "4" instead of
        // "2".
        AccountLoginHelper.getUnionCode("-1", token);
        assertTrue(t.last("4") != null); // the old token is offline now
    }

    @Test
    public void cancelAccountTellsTheGameTheUserIsOver() throws Exception {
        touristLogin();
        AccountLoginHelper.uploadData("slot", "v", false);
        // Waits for the upload's callback "9" so the upload has finished before the account is
        // logged off.
        t.last("9");
        AccountLoginHelper.accountLogOff();
        assertTrue(t.last("5") != null);
        assertEquals(0, AccountLoginHelper.getLoginState());
    }

    @Test
    public void bindingNeedsALoggedInVisitor() throws Exception {
        // No one is logged in, so binding answers callback "1" with type 2 and an empty serverCode
        // instead of starting a bind.
        AccountLoginHelper.touristBindThirdLogin(NO_PROVIDER);
        JSONObject cd1 = t.last("1");
        assertEquals(2, cd1.getInt("type"));
        assertEquals("", cd1.getString("serverCode"));
    }

    @Test
    public void singleCloudSaveUpAndDown() throws Exception {
        AccountLoginHelper.uploadData("slot1", "before login", false);
        // An upload before any login answers code 0 and is not stored.
        assertEquals(0, t.last("9").getInt("code"));
        touristLogin();
        AccountLoginHelper.uploadData("slot1", "{\"level\":3}", false);
        JSONObject up = t.last("9");
        assertEquals(1, up.getInt("code"));
        assertEquals("slot1", up.getString("key"));

        AccountLoginHelper.getData("slot1");
        JSONObject down = t.last("10");
        assertEquals(1, down.getInt("code"));
        assertEquals("{\"level\":3}", down.getString("value"));
        // A key that was never saved answers code 0 on callback "10".
        AccountLoginHelper.getData("never-saved");
        assertEquals(0, t.last("10").getInt("code"));
    }

    @Test
    public void batchCloudSave() throws Exception {
        touristLogin();
        // The batch is a JSON object of string values; its keys come back comma-joined in order,
        // "a,b", and the mark "m1" is echoed so the game can match the answer.
        AccountLoginHelper.uploadDataBatch("m1", "{\"a\":\"1\",\"b\":\"2\"}");
        JSONObject up = t.last("9");
        assertEquals(1, up.getInt("code"));
        assertEquals("a,b", up.getString("keys"));
        assertEquals("m1", up.getString("mark"));

        AccountLoginHelper.getDataBatch("m2", "[\"a\",\"b\",\"zz\"]");
        JSONObject down = t.last("10");
        assertEquals(1, down.getInt("code"));
        assertEquals("m2", down.getString("mark"));
        JSONObject values = new JSONObject(down.getString("valueJson"));
        assertEquals("1", values.getString("a"));
        assertEquals("2", values.getString("b"));
        // A key with no saved value comes back as "" rather than being left out of valueJson.
        assertEquals("", values.getString("zz"));
    }

    @Test
    public void legacyCallsUseTheNewAccount() throws Exception {
        t.addGoogleAccount("bo@example.com");
        AccountLoginHelper.noUiLogin("7", "", "", NO_PROVIDER);
        t.last("2");
        // getUserInfo(false) gives the older user format, where the login type appears by name
        // ("GOOGLE") instead of by number.
        JSONObject old = new JSONObject(AccountLoginHelper.getUserInfo(false));
        assertEquals("GOOGLE", old.getString("type"));
        assertEquals("bo", old.getString("userName"));

        // The older save calls answer on callbacks "13" and "14", with the value in "info", and
        // store against the account from the new login.
        AccountLoginHelper.uploadData15("k", "v", false);
        assertEquals(1, t.last("13").getInt("code"));
        AccountLoginHelper.getData15("k");
        assertEquals("v", t.last("14").getString("info"));
    }

    @Test
    public void legacyDataUnderTheHiddenKeyIsNotMigrated() throws Exception {
        // Opens the file behind the default SharedPreferences, named package name plus
        // "_preferences".
        t.app.getSharedPreferences(t.app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        com.common.common.utils.SharedPreferencesUtil.getInstance().setString("login_user_info", "AAAAAAAAAAAAAAAAAAAAAA==");
        // Starting the game screen again runs the start-up path that looks at stored login data.
        Robolectric.buildActivity(GameAct.class).setup(); // the game's first scene
        // Runs main-looper tasks for 100 ms so any restore posted during start-up gets to run
        // before the state is checked.
        LoginTestApp.idle(100);
        assertEquals(0, AccountLoginHelper.getLoginState());
    }

    @Test
    public void withoutForcedLoginTheCheckAnswersAtOnce() {
        // -1 marks a callback that never ran, as distinct from the answer 0.
        int[] result = {-1};
        AccountLoginHelper.loginCheckForced((code, msg) -> result[0] = code);
        // The callback has already run when loginCheckForced returns: without forced login it
        // answers 0 at once and starts no login.
        assertEquals(0, result[0]);
        assertEquals(0, AccountLoginHelper.getLoginState());
    }

    @Test
    public void aSecondLoginWhileOneRunsIsDropped() throws Exception {
        AccountLoginHelper.loginOtherType(0, NO_PROVIDER);
        // Made while the first login is still running, so it is dropped and only one "2" callback
        // arrives.
        AccountLoginHelper.loginOtherType(0, NO_PROVIDER);
        assertEquals(1, t.count("2"));
        String first = user().getString("userId");
        AccountLoginHelper.clearLoginInfo();
        touristLogin(); // after the first one ends, logins run again
        assertEquals(2, t.count("2"));
        // After clearing, a new tourist login creates a new visitor, so the userId changes.
        assertNotEquals(first, user().getString("userId"));
    }

    @Test
    public void aFailedLoginsCodeReachesTheGame() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tourist login fails: state "2", serverCode "-1", and the
        // login state stays 0.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        JSONObject cd2 = touristLogin();
        assertEquals("2", cd2.getString("state"));
        assertEquals("-1", cd2.getString("serverCode"));
        assertEquals(0, AccountLoginHelper.getLoginState());
    }

    @Test
    public void signInFailureWithoutAGoogleAccountReachesTheGame() throws Exception {
        // Type 8 with no Google account on the device fails sign-in, and the failure still reaches
        // the game as callback "2".
        AccountLoginHelper.loginOtherType(8, NO_PROVIDER);
        JSONObject cd2 = t.last("2");
        assertEquals("2", cd2.getString("state"));
        assertEquals(0, AccountLoginHelper.getLoginState());
    }
}
