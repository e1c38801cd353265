/*
 * Drives the login dialogs from AccountLoginHelper under LoginTestApp. LoginTestApp starts the
 * app, records the game's callbacks by key (last, count, await) and can add Google accounts. find
 * looks for a view in the newest showing dialog, and click taps it and runs the looper. The tests
 * cover guest and Google login, a tap made without agreeing, the user center's logout and
 * deletion, binding a visitor and the conflict page, and the popup shown after a login elsewhere.
 * Two waits are timing rules: idle(1100) lets the one-second status page close, and nextOpen
 * sleeps a real second because the main page opens at most once a second.
 */
package login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.account.utils.AccountRequester;
import com.common.login.ui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import app.game.LoginTestApp;
import app.route.AccountLoginHelper;
import callback.LogoutListener;
import com.common.account.bean.LoginResultBean;

/**
 * The login screens, from GameSdk (through AccountLoginHelper) to the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * A fresh app per test, set in setUp.
     */
    private LoginTestApp t;

    @Before
    public void setUp() {
        t = LoginTestApp.start();
    }

    /** A view of a page that shows now, or null. */
    private static View find(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back and skips hidden ones, so the page in front wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** A page's view, waiting up to 2 s (sign-in answers from a worker thread). */
    private static View await(int id) throws InterruptedException {
        // Up to 200 rounds of 10 ms looper time plus 10 ms real sleep, about 2 s. The sleep lets
        // the worker thread answer, and the idle delivers what it posted.
        for (int i = 0; i < 200 && find(id) == null; i++) {
            LoginTestApp.idle(10);
            Thread.sleep(10);
        }
        return find(id);
    }

    private static void click(int id) {
        // The view must be showing; find returns null otherwise.
        find(id).performClick();
        LoginTestApp.idle(0);
    }

    private static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Returns the first TextView child whose text equals the given text exactly.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    private void agreeAndPickGuest() {
        // The agreement box must be ticked first; otherwise the guest tap only shows a toast.
        click(R.id.login_check_box);
        click(R.id.login_tourist1_type);
    }

    @Test
    public void loginWithUiThroughTheMainPage() throws Exception {
        AccountLoginHelper.loginApp((code, msg) -> { });
        LoginTestApp.idle(0);
        // The main page offers the guest entry and hides the phone entry.
        assertEquals(View.VISIBLE, find(R.id.login_tourist1_type).getVisibility());
        assertEquals(View.GONE, find(R.id.login_phone_type).getVisibility());
        agreeAndPickGuest();
        LoginTestApp.idle(1100); // the status page shows the outcome for a second
        // A guest login reports type 1 under "1", and the page has closed.
        assertEquals(1, t.last("1").getInt("type"));
        assertNull(find(R.id.login_tourist1_type));

        // with the stored token: logged in again without the page
        AccountLoginHelper.loginApp((code, msg) -> { });
        // A second "1" result arrives at once, without idling the looper or showing a page.
        assertEquals(2, t.count("1"));
        assertNull(find(R.id.login_tourist1_type));
    }

    @Test
    public void loginWithUiThroughAThirdPartyType() throws Exception {
        // Adds a Google account so the Google entry can sign in.
        t.addGoogleAccount("dee@example.com");
        AccountLoginHelper.loginApp((code, msg) -> { });
        LoginTestApp.idle(0);
        click(R.id.login_check_box);
        ViewGroup grid = (ViewGroup) find(R.id.login_other_type_list);
        assertNotNull(child(grid, "Play Games"));
        // Clicked directly, with no idle: the result under "1" is already recorded afterwards.
        child(grid, "Google").performClick();
        assertEquals(1, t.last("1").getInt("type"));
        // The user name is the part of the account's email before the @.
        assertEquals("dee", new JSONObject(AccountLoginHelper.getUserInfo(true)).getJSONObject("userInfo").getString("userName"));
    }

    @Test
    public void withoutAgreeingATapOnlyToasts() throws Exception {
        AccountLoginHelper.loginApp((code, msg) -> { });
        LoginTestApp.idle(0);
        click(R.id.login_tourist1_type);
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, t.count("1"));
        // The login state stays 0 until a login succeeds, then becomes 1.
        assertEquals(0, AccountLoginHelper.getLoginState());
        agreeAndPickGuest();
        LoginTestApp.idle(1100);
        assertEquals(1, AccountLoginHelper.getLoginState());
    }

    @Test
    public void userCenterLogoutAndAccountDeletion() throws Exception {
        AccountLoginHelper.showUserCenter();
        // With nobody logged in, showUserCenter shows no page.
        assertNull(find(R.id.login_user_exit)); // nobody logged in: no page
        AccountLoginHelper.loginApp((code, msg) -> { });
        LoginTestApp.idle(0);
        agreeAndPickGuest();
        LoginTestApp.idle(1100);

        AccountLoginHelper.showUserCenter();
        LoginTestApp.idle(0);
        assertTrue(((TextView) find(R.id.login_user_account)).getText().toString().startsWith("Guest"));
        click(R.id.login_user_exit);
        // Confirming logout records a result under "6" and resets the login state to 0.
        click(R.id.login_confirm_positive);
        assertTrue(t.last("6") != null);
        assertEquals(0, AccountLoginHelper.getLoginState());
        assertNull(find(R.id.login_user_exit));

        // Waits a real second before the main page may open again.
        nextOpen();
        AccountLoginHelper.loginApp((code, msg) -> { });
        LoginTestApp.idle(0);
        agreeAndPickGuest();
        LoginTestApp.idle(1100);
        AccountLoginHelper.showUserCenter();
        LoginTestApp.idle(0);
        // The cancel button opens the delete confirmation on the confirm page.
        click(R.id.login_user_cancel);
        assertEquals("Delete account", ((TextView) find(R.id.login_confirm_title)).getText().toString());
        click(R.id.login_confirm_positive);
        // Deleting records a result under "5", and the same confirm page changes its title to
        // "Account deleted".
        assertTrue(t.last("5") != null);
        assertEquals("Account deleted", ((TextView) find(R.id.login_confirm_title)).getText().toString());
        assertEquals(0, AccountLoginHelper.getLoginState());
    }

    /** e0.LoginManager opens the main page at most once a second (wall clock). */
    private static void nextOpen() throws InterruptedException {
        Thread.sleep(1000);
    }

    private void guestLogin() {
        AccountLoginHelper.loginApp((code, msg) -> { });
        LoginTestApp.idle(0);
        agreeAndPickGuest();
        LoginTestApp.idle(1100);
    }

    @Test
    public void bindingAVisitorAndTheConflictPage() throws Exception {
        t.addGoogleAccount("eve@example.com");
        guestLogin();
        // The first visitor's id, which binding must keep.
        String visitor = new JSONObject(AccountLoginHelper.getUserInfo(true)).getString("userId");
        nextOpen();
        AccountLoginHelper.touristBindThirdLogin(null);
        LoginTestApp.idle(0);
        click(R.id.login_check_box);
        child((ViewGroup) find(R.id.login_other_type_list), "Google").performClick();
        // Waits for a second result under "1", after the one from the guest login.
        t.await("1", 2);
        JSONObject bound = new JSONObject(AccountLoginHelper.getUserInfo(true));
        // Binding keeps the visitor's userId and clears visitorFlag.
        assertEquals(visitor, bound.getString("userId"));
        assertFalse(bound.getJSONObject("userInfo").getBoolean("visitorFlag"));

        // a second visitor binding the same Google account meets the first player
        AccountLoginHelper.clearLoginInfo();
        nextOpen();
        guestLogin();
        nextOpen();
        AccountLoginHelper.touristBindThirdLogin(null);
        LoginTestApp.idle(0);
        click(R.id.login_check_box);
        child((ViewGroup) find(R.id.login_other_type_list), "Google").performClick();
        // The conflict answer comes from a worker thread, hence await.
        assertEquals("Account already in use", ((TextView) await(R.id.login_confirm_title)).getText().toString());
        click(R.id.login_confirm_positive); // log in to that player instead
        LoginTestApp.idle(1100);
        // Taking the offered account ends logged in as the first visitor.
        assertEquals(visitor, new JSONObject(AccountLoginHelper.getUserInfo(true)).getString("userId"));
    }

    @Test
    public void anOfflineAnswerShowsTheReloginPopup() throws Exception {
        t.addGoogleAccount("fay@example.com");
        AccountLoginHelper.loginApp((code, msg) -> { });
        LoginTestApp.idle(0);
        click(R.id.login_check_box);
        child((ViewGroup) find(R.id.login_other_type_list), "Google").performClick();
        t.last("1");
        // the same Google account logs in on another device: this one's session ends
        JSONObject account = new JSONObject(AccountLoginHelper.getUserInfo(true)).getJSONArray("accountInfo").getJSONObject(0);
        HashMap<String, Object> elsewhere = new HashMap<>();
        elsewhere.put("type", account.getInt("type"));
        elsewhere.put("subType", account.getInt("subType"));
        elsewhere.put("openId", account.getString("openId"));
        AccountRequester.getInstance().requestLogin(elsewhere, new LogoutListener() {
            public void offLine() { }
            public void onFail(String msg, String code) { }
            public void onSuccess(LoginResultBean result) { }
        });

        // The next server call finds the session ended: a result under "3" is recorded and the
        // state drops to 0.
        AccountLoginHelper.getData("slot");
        assertTrue(t.last("3") != null); // the UI login is no longer valid
        assertEquals(0, AccountLoginHelper.getLoginState());
        ViewGroup content = t.game.findViewById(android.R.id.content);
        // The popup is the last child added to the game's content view.
        ViewGroup popup = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Logged in elsewhere", ((TextView) popup.findViewById(10010)).getText().toString());
        // Log in again opens the main page, so a real second must pass first.
        nextOpen();
        child(popup, "Log in again").performClick();
        LoginTestApp.idle(0);
        assertEquals(View.VISIBLE, find(R.id.login_other_type_group).getVisibility());
        // Only the content's original child is left.
        assertEquals(1, content.getChildCount()); // the popup and its mask are gone
    }
}
