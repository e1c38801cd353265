/*
 * Singleton that keeps at most one login page per tag. PAGES maps each tag to a constructor taking
 * (Context, tag). open reuses the stored page unless it is a View with no parent, and otherwise
 * builds a new one on the top activity. show and showPage both go through open. refresh re-shows a
 * stored page, dismiss removes and finishes pages, and isShowing reports whether any page is
 * stored.
 */
package com.common.account.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.common.account.utils.AccountUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import callback.Callback;
import login.ui.LoginMainView;
import login.ui.ReLoginPopup;
import login.ui.page.ConfirmPage;
import login.ui.page.LoginStatePage;
import login.ui.page.UserCenterPage;
import loginpage.LoginPageView;
import page.LoginPage;

/**
 * Shows the login pages by tag on the current activity; one page per tag at a time. Called on the
 * main thread.
 */
public class DialogManager {

    private static final DialogManager instance = new DialogManager();

    // tag -> page, each built with (Context, tag)
    private static final Map<String, BiFunction<Context, String, LoginPage>> PAGES = new HashMap<>();

    static {
        // Several tags share one class. The loading and status tags both build LoginStatePage, and
        // four tags build ConfirmPage. Each instance is given its own tag.
        PAGES.put("loading_main_tag", LoginMainView::new);
        PAGES.put("login_offsite_tag", ReLoginPopup::new);
        PAGES.put("loading_login_tag", LoginStatePage::new);
        PAGES.put("login_status_tag", LoginStatePage::new);
        PAGES.put("user_security_tag", UserCenterPage::new);
        PAGES.put("login_out_tag", ConfirmPage::new);
        PAGES.put("Cancellation_out_tag", ConfirmPage::new);
        PAGES.put("cancellation_success_tag", ConfirmPage::new);
        PAGES.put("bind_fail_exist_account", ConfirmPage::new);
    }

    /**
     * This holds the pages currently open, by tag. An entry leaves through dismiss, or when open
     * finds that its View has been detached.
     */
    private final Map<String, LoginPage> shown = new LinkedHashMap<>();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return instance;
    }

    private LoginPage open(String tag, String data) {
        LoginPage page = shown.get(tag);
        // A page that isn't a View is never treated as detached and stays here until dismiss.
        if (page instanceof View && ((View) page).getParent() == null) {
            // The page took itself off the screen.
            shown.remove(tag);
            page = null;
        }
        if (page == null) {
            Activity activity = AccountUtil.getTopActivity();
            BiFunction<Context, String, LoginPage> factory = PAGES.get(tag);
            // With no top activity or an unknown tag, the failure is logged, nothing is stored and
            // callers get null.
            if (activity == null || factory == null) {
                AccountUtil.logAccount("DialogManager cannot show " + tag);
                return null;
            }
            page = factory.apply(activity, tag);
            shown.put(tag, page);
        }
        AccountUtil.logAccount("DialogManager show " + tag + " data:" + data);
        return page;
    }

    public void show(String tag, String data, Callback callback) {
        LoginPage page = open(tag, data);
        if (page != null) {
            // The listener is set on every call, including for a page that is reused.
            page.setListener(callback);
            page.show(data);
        }
    }

    public LoginPageView showPage(String tag, String data) {
        LoginPage page = open(tag, data);
        if (page == null) {
            return null;
        }
        page.show(data);
        // A page that isn't a LoginPageView is still shown but returns null, the same as a failed
        // open.
        return page instanceof LoginPageView ? (LoginPageView) page : null;
    }

    public void open(String tag) {
        // Unlike the private open(tag, data), this shows the page with empty data and discards the
        // result.
        showPage(tag, "");
    }

    public void refresh(String tag) {
        LoginPage page = shown.get(tag);
        if (page != null) {
            // refresh never creates a page, so an unknown or dismissed tag does nothing.
            page.show("");
        }
    }

    public void dismiss(String... tags) {
        for (String tag : tags) {
            // Tags that aren't open are skipped. Each open page is removed from the map before it
            // is finished.
            LoginPage page = shown.remove(tag);
            if (page != null) {
                AccountUtil.logAccount("DialogManager dismiss " + tag);
                page.finish();
            }
        }
    }

    boolean isShowing() {
        return !shown.isEmpty();
    }
}
