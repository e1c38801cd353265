/*
 * Signs in with a Google account through Credential Manager and forwards the identity to the
 * account server. login loads the activity, shows a loading state, and requests a Sign in with
 * Google credential using the google_web_client_id string resource. The response is checked for
 * the Google ID token type, and the sub claim is read from the token's payload. openId, icon and
 * names then go to loginSfFromService. Each failure on this path hides loading and shows the
 * shared failure view with an SDK: prefixed message and an empty code.
 */
package com.common.account.adapter;

import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.common.account.bean.LoginIconBean;
import com.common.account.utils.LoginFormat;
import com.common.common.workmanager.TaskScheduler;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import resource.ResourceUtil;

/**
 * @description: LoginGoogleAdapter
 **/
public class LoginGoogleAdapter extends AbstractLoginAdapter implements AccountLoginAdapterProvider{
    /**
     * Created once from mActivity on first use and reused for later logins.
     */
    private CredentialManager credentialManager;

    @Override
    public LoginFormat getLoginFormat() {
        return LoginFormat.GOOGLE;
    }

    /**
     * Decodes URL-safe Base64 without padding or line wraps, as JWT segments use; on malformed
     * input it logs and returns null.
     */
    private String base64Decode(String content) {
        String mContent = null;
        try {
            byte[] result = Base64.decode(content, Base64.URL_SAFE
                    | Base64.NO_PADDING
                    | Base64.NO_WRAP);
            mContent = new String(result, Charset.defaultCharset());

        } catch (IllegalArgumentException e) {
            log(e.getMessage());
        }
        return mContent;
    }

    private String decodeGetSubId(String idtoken) {
        // An ID token is a JWT of header.payload.signature, so index 1 is the payload. Example: a
        // token with no dot yields one part and returns an empty string, as does a payload without
        // sub, since optString returns empty for a missing key.
        String[] messages = idtoken.split("\\.");
        if(messages.length >= 2){
            try {
                // get json message.
                String jsonStr = base64Decode(messages[1]);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject obj = new JSONObject(jsonStr);
                    return obj.optString("sub");
                }
            }catch (JSONException e){
                log("decodeGetSubId json exception:" + e.getMessage());
            }
        }
        return "";
    }

    @Override
    public LoginIconBean getIconBean() {
        return new LoginIconBean("login_google_nobg","login_google");
    }

    @Override
    public void login(String uId, String extra) {
        super.login(uId, extra);
        log(" 进入GOOGLE登录");
        // Resolves mActivity, which both the credential request and the CredentialManager use.
        loadActivity();
        showLoginState(UI_LOGIN_STATE_LOADING);
        login();
    }

    private void login(){
        log("google login");
        String serverClientId =
                mActivity.getString(ResourceUtil.getResourceId("string","google_web_client_id"));
        GetSignInWithGoogleOption googleOption =
                new GetSignInWithGoogleOption.Builder(serverClientId)
                .build();

        GetCredentialRequest credentialRequest =
                new GetCredentialRequest.Builder().addCredentialOption(googleOption).build();

        //实现取消回调
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Runs only if this signal is cancelled. It reports a failure instead of going through
        // notifyLoginCancel, so the game gets onFail, not onCancel.
        cancellationSignal.setOnCancelListener(() -> {
            log("google login cancel");
            showFailView("SDK:login cancel","");
        });

        // A new executor is made for every login and shut down in either callback, once the
        // response has arrived.
        ExecutorService executorService =
                TaskScheduler.createExecutor("login-google" + "-LoginGoogleAdapter");
        getCredentialManager().getCredentialAsync(mActivity,
                credentialRequest,
                cancellationSignal,
                executorService,
                new CredentialManagerCallback<GetCredentialResponse,
                        GetCredentialException>() {
                    @Override
                    public void onError(GetCredentialException e) {
                        log("getCredentialAsync error:" + e.getMessage());
                        executorService.shutdown();
                        String msg;
                        // An exception with no message still yields non-empty failure text.
                        if(TextUtils.isEmpty(e.getMessage())){
                            msg ="SDK:GetCredentialException";
                        }else {
                            msg = "SDK:" + e.getMessage();
                        }
                        showFailView(msg,"");
                    }

                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
                        executorService.shutdown();
                        handleSignIn(getCredentialResponse);
                    }
                });
    }

    private CredentialManager getCredentialManager(){
        if(credentialManager == null){
            credentialManager = CredentialManager.Companion.create(mActivity);
        }

        return credentialManager;
    }

    private void handleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();
        // Only a CustomCredential of the Google ID token type is accepted; any other credential
        // shows a failure naming its type.
        if (credential instanceof CustomCredential) {
            String tokenType = credential.getType();
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(tokenType)) {
                // Use googleIdTokenCredential and extract the ID to validate and
                // authenticate on your server
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.Companion.createFrom(credential.getData());
                processData(googleIdTokenCredential);
            } else {
                // Catch any unrecognized credential type
                String tip = "SDK:loginType fail " + credential.getType();
                showFailView(tip,"");
            }

        } else {
            // Catch any unrecognized credential type here.
            String tip = "SDK:loginType fail " + credential.getType();
            showFailView(tip,"");
        }
    }

    private void processData(GoogleIdTokenCredential googleIdTokenCredential) {
        try {
            // The token's sub claim serves as both openId and unionId; an empty one stops the
            // login before any server call.
            String openId = decodeGetSubId(googleIdTokenCredential.getIdToken());
            if(TextUtils.isEmpty(openId)){
                String tip = "SDK:userId null";
                showFailView(tip,"");
                return;
            }

            Uri profilePictureUri = googleIdTokenCredential.getProfilePictureUri();
            String displayName = googleIdTokenCredential.getDisplayName();

            HashMap<String,Object> param = new HashMap<>();
            param.put("openId",openId);
            // The icon is sent only when a profile picture exists, while nickname and name are
            // sent even if the display name is null.
            if(profilePictureUri != null){
                param.put("icon",profilePictureUri.toString());
            }
            param.put("unionId",openId);
            param.put("nickname",displayName);
            param.put("name",displayName);
            log(" openId:" + openId
                    + " icon:" + profilePictureUri
                    + " name:" + displayName);
            //下面是接口流程
            loginSfFromService(param);
        }catch (Exception e){
            // Any exception from reading the credential or building the request ends in the
            // failure view; an exception with no message uses a fixed text.
            String errMsg = e.getMessage();
            if(TextUtils.isEmpty(errMsg)){
                errMsg = "get userInfo exception";
            }
            log(errMsg);
            showFailView("SDK:" + errMsg,"");
        }
    }

    /**
     * The code is always empty here, so showFailStatusView never takes its tourist-bind branch and
     * always shows the failure state.
     */
    private void showFailView(String msg, String code) {
        showLoading(false);
        showFailStatusView(msg, code);
    }
}
