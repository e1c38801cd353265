/*
 * A dialog that lets the user choose how to log in. bindViews reads the app's configured login
 * types and reveals the phone, email and tourist entries, plus a one-row grid of the remaining
 * third-party types, giving each a click handler. Each of these login handlers first calls
 * isAgreementAccepted, which in app locale 0 requires the agreement checkbox state kept in
 * agreementChecked. Phone, email and tourist clicks set loginMode and call createLoginView, which
 * maps the mode to a page and adapter and opens it through DialogManager. Tourist and third-party
 * clicks also report the chosen type to the LoginTypeCallback given to setListener, and onDismiss
 * forwards dismissal to it.
 */
package login.ui;

import callback.Callback;
import callback.LoginTypeCallback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.AccountUtil;
import com.common.account.utils.LoginFormat;
import com.common.account.view.DialogManager;
import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;
import com.common.game.GameActHelper;
import com.common.login.ui.R;

import java.util.ArrayList;
import java.util.List;

import agreement.AgreementNavigator;
import base.BaseLoginDialog;
import login.ui.list.adapter.LoginTypeAdapter;
import e0.AccountManager;
import loginpage.LoginPageView;
import page.LoginPage;

/**
 * @description 账号登录弹窗，选择后跳到对应的登录页面
 */
public class LoginMainView extends BaseLoginDialog implements LoginPage {

    /**
     * Set only through setListener; it stays null until then, so every use below checks for null
     * first.
     */
    private LoginTypeCallback listener;

    private RecyclerView otherTypeList;

    /**
     * True when neither phone nor email login is configured; set in bindViews and read by
     * getMaxWidth and the other-types layout.
     */
    private boolean onlyOtherTypes;

    private TextView touristLink;

    /**
     * Mirrors the agreement checkbox; loginMode selects the page in createLoginView: 0 tourist, 1
     * phone, 2 email.
     */
    private boolean agreementChecked = false;
    private int loginMode = 0;

    public LoginMainView(@NonNull Context context, String tag) {
        super(context, tag,R.layout.login_main_view);
    }

    @Override
    public void setListener(Callback listener) {
        // Throws ClassCastException if the callback is not a LoginTypeCallback.
        this.listener = (LoginTypeCallback) listener;
    }

    /**
     * Maps loginMode to an adapter, page type and tag. For example, mode 1 gives the PHONE
     * adapter, type "phone_login_tag" and tag "0". Mode 0 uses the tourist adapter with tag "".
     * Any other mode passes a null type and tag "" with no adapter. The callers in this file
     * ignore the returned view.
     */
    public LoginPageView createLoginView() {
        String type = null;
        String tag = "0";
        AbstractLoginAdapter loginAdapter = null;
        if(0 == loginMode){
            loginAdapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.TU.getLoginType());
            type = "loading_login_tag";
            tag = "";
        }else if(1 == loginMode){
            loginAdapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.PHONE.getLoginType());
            type = "phone_login_tag";
        }else if(2 == loginMode){
            loginAdapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.EMAIL.getLoginType());
            type = "email_login_tag";
        }else{
            tag = "";
        }
        LoginPageView listView = DialogManager.getInstance().showPage(type, tag);
        // The adapter is attached only when one was found and the created content is a
        // LoginPageView. Any other content is returned without one.
        if(loginAdapter != null && listView instanceof LoginPageView)
            ((LoginPageView)listView).setLoginAdapter(loginAdapter);
        return listView;
    }

    @Override
    public void bindViews(ViewGroup rootView) {
        super.bindViews(rootView);
        // Copied so the removals below do not change the list held by LoginAdapterManager.
        List<String> tags = new ArrayList<>(LoginAdapterManager.getInstance().getAppLoginType());
        boolean phoneLogin = false;
        boolean emailLogin = false;
        if(tags.contains(LoginFormat.PHONE.getLoginType())){
            View loginPhone = rootView.findViewById(R.id.login_phone_type);
            loginPhone.setVisibility(View.VISIBLE);
            loginPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent(" 点击手机登录 ");
                    if(isAgreementAccepted()) {
                        loginMode = 1;
                        createLoginView();
                    }
                }
            });
            phoneLogin = true;
        }
        if(tags.contains(LoginFormat.EMAIL.getLoginType())){
            View loginEmail = rootView.findViewById(R.id.login_email_type);
            loginEmail.setVisibility(View.VISIBLE);
            loginEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent(" 点击邮箱登录 ");
                    if(isAgreementAccepted()) {
                        loginMode = 2;
                        createLoginView();
                    }
                }
            });
            emailLogin = true;
        }
        if(tags.contains(LoginFormat.TU.getLoginType())) {
            // The tourist entry appears only when there is no stored user info or the stored token
            // is empty.
            if (AccountManager.getInstance().getUserInfo() == null || TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
                // With neither phone nor email shown, the separate login_tourist1_type view is
                // used instead of login_tourist_type.
                touristLink = rootView.findViewById(!phoneLogin && !emailLogin ? R.id.login_tourist1_type : R.id.login_tourist_type);
                touristLink.setVisibility(View.VISIBLE);
                touristLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                touristLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logEvent(" 点击游客登录 ");
                        if(isAgreementAccepted()) {
                            loginMode = 0;
                            createLoginView();
                            // Unlike phone and email, tourist login also reports its type to the
                            // callback after opening the page.
                            if(getListener() != null)
                                getListener().onLoginTypeSelected(getContext(), LoginFormat.TU.getLoginType());
                        }
                    }
                });
            }
        }

        otherTypeList = rootView.findViewById(R.id.login_other_type_list);
        // Computed before the removals below, from the full configured list.
        onlyOtherTypes = !tags.contains(LoginFormat.PHONE.getLoginType()) && !tags.contains(LoginFormat.EMAIL.getLoginType());
        // After these removals only third-party types are left. remove(Object) drops just the
        // first matching entry.
        tags.remove(LoginFormat.TU.getLoginType());//过滤掉其他分类
        tags.remove(LoginFormat.ATM.getLoginType());
        tags.remove(LoginFormat.EMAIL.getLoginType());
        tags.remove(LoginFormat.PHONE.getLoginType());
        if (!tags.isEmpty()) {
            View otherGroup = rootView.findViewById(R.id.login_other_type_group);
            if(onlyOtherTypes) {
                View tipsTextView = rootView.findViewById(R.id.login_other_type_tips);
                tipsTextView.setVisibility(View.GONE);
                otherGroup.setBackgroundColor(Color.TRANSPARENT);
            }
            otherGroup.setVisibility(View.VISIBLE);
            // The span count equals the number of remaining types, so they all sit in one row;
            // three types give three columns.
            otherTypeList.setLayoutManager(new GridLayoutManager(getContext(), tags.size()));
            LoginTypeAdapter adapter = new LoginTypeAdapter(getContext(), tags);
            adapter.setOnItemClickListener(new LoginTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position, String type) {
                    logEvent(" 点击三方登录登录 " + type);
                    if(isAgreementAccepted()) {
                        if (getListener() != null)
                            getListener().onLoginTypeSelected(getContext(), type);
                    }
                }
            });
            otherTypeList.setAdapter(adapter);
        }else {
            logEvent("没有配置三方类型");
        }
        // Only locale 0 shows the agreement row; other locales instead get a minimum width of
        // 150dp.
        if (GameActHelper.getAppLocal() == 0) {
            View group = rootView.findViewById(R.id.login_user_agreement_group);
            group.setVisibility(View.VISIBLE);
            CheckBox status = rootView.findViewById(R.id.login_check_box);
            status.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreementChecked(buttonView, isChecked));
            TextView agreement = rootView.findViewById(R.id.login_agreement);
            // Four pieces alternate plain text and links; pieces 2 and 4 open the terms and
            // privacy pages.
            agreement.append(createAgreementSpan("jh_login_xy_login1", R.color.login_privacy_text));
            agreement.append(createAgreementSpan("jh_login_xy_login2", R.color.login_privacy_link));
            agreement.append(createAgreementSpan("jh_login_xy_login3", R.color.login_privacy_text));
            agreement.append(createAgreementSpan("jh_login_xy_login4", R.color.login_privacy_link));
            agreement.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod is required for ClickableSpan clicks to fire; the transparent
            // highlight hides the press tint.
            agreement.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            setMinimumWidth(DateUtil.dip2px(getContext(), 150));
        }

    }

    @Override
    public float getMaxWidth() {
        // Counts all configured types, tourist and phone included, not only the grid. For example,
        // three configured types give 110 + 50 * 3 = 260dp.
        if(onlyOtherTypes && GameActHelper.getAppLocal() != 0){
            return dpToPx((110 + 50 * LoginAdapterManager.getInstance().getAppLoginType().size()));
        }
        return super.getMaxWidth();
    }


    // Only app locale 0 shows the agreement, so only it needs the confirmation
    private boolean isAgreementAccepted() {
        if(GameActHelper.getAppLocal() != 0)
            return true;
        // Locale 0 needs the checkbox ticked. Otherwise a toast is shown and the action is
        // dropped.
        if (agreementChecked) {
            return true;
        } else {
            AccountUtil.getInstance().showToastOnUi(AccountUtil.getInstance().getStringByName("jh_login_yd_login"));
            return false;
        }
    }

    /**
     * The whole string becomes one clickable span. For the plain-text keys, handleAgreementLink
     * does nothing on click.
     */
    private SpannableString createAgreementSpan(String key, int colorRes) {
        SpannableString agreement = new SpannableString(AccountUtil.getInstance().getStringByName(key));
        int start = 0;
        int end = agreement.length();

        agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                handleAgreementLink(key);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                styleLinkPaint(key, ds);
                // Set after super.updateDrawState so the chosen colour replaces the default link
                // colour.
                ds.setColor(getContext().getResources().getColor(colorRes));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return agreement;
    }

    private void styleLinkPaint(String key, TextPaint ds) {
        // Only the two link pieces are underlined.
        if (key.equals("jh_login_xy_login2") || key.equals("jh_login_xy_login4")) {
            ds.setUnderlineText(true);
        } else {
            ds.setUnderlineText(false);
        }
    }

    private void handleAgreementLink(String key) {
        if ("jh_login_xy_login2".equals(key)) {
            logEvent("点击用户协议");
            AgreementNavigator.gotoTermsServiceStatic(UserAppHelper.getInstance().getCurrentActivity());
        } else if ("jh_login_xy_login4".equals(key)) {
            logEvent("点击隐私协议");
            AgreementNavigator.gotoPrivacyPolicyStatic(UserAppHelper.getInstance().getCurrentActivity());
        }
    }

    private void onAgreementChecked(CompoundButton buttonView, boolean isChecked) {
        // Read by isAgreementAccepted on every login click.
        agreementChecked = isChecked;
        logEvent(String.format("用户%s了用户协议", isChecked ? "勾选" : "取消"));
    }

    private LoginTypeCallback getListener() {
        return listener;
    }

    @Override
    public void onDismiss() {
        // The callback is told only after the base dismissal runs.
        super.onDismiss();
        if(getListener() != null)
            getListener().onDisMiss();
    }

}
