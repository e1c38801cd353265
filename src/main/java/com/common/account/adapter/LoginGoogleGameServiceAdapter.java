/*
 * Signs in through Google Play Games Services and forwards the current player to the account
 * server. login initializes the Play Games SDK once per adapter, shows loading, and checks whether
 * the player is already authenticated; if not, it starts an interactive sign-in. Either way it
 * then fetches the current player, whose id, icon and display name go to loginSfFromService. A
 * failed fetch shows the shared failure view.
 */
package com.common.account.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.account.bean.LoginIconBean;
import com.common.account.utils.LoginFormat;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/**
 * @description: LoginGoogleGameServiceAdapter
 **/
public class LoginGoogleGameServiceAdapter extends AbstractLoginAdapter implements AccountLoginAdapterProvider{
    /**
     * Per-instance flag, so PlayGamesSdk.initialize runs only on this adapter's first login.
     */
    private boolean isInit = false;

    @Override
    public LoginFormat getLoginFormat() {
        return LoginFormat.GOOGLE_GAME_SERVICE;
    }

    @Override
    public LoginIconBean getIconBean() {
        return new LoginIconBean("login_google_game_service_nobg","login_google_game_service");
    }

    @Override
    public void login(String uId, String extra) {
        super.login(uId, extra);
        log(" 进入GOOGLE game service 登录");
        loadActivity();
        //PlayGamesSdk 只初始化一次
        if(!isInit){
            // Uses mActivity's Application, so loadActivity must have found an activity first.
            PlayGamesSdk.initialize(mActivity.getApplication());
            isInit = true;
        }

        showLoginState(UI_LOGIN_STATE_LOADING);

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(mActivity);

        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            log("isAuthenticatedTask.isSuccessful():" + isAuthenticatedTask.isSuccessful());
            if (isAuthenticatedTask.isSuccessful()) {
                log("isAuthenticatedTask.getResult().isAuthenticated():" + isAuthenticatedTask.getResult().isAuthenticated());
            }

            // A failed check is treated like not being authenticated and falls through to sign-in.
            if (isAuthenticatedTask.isSuccessful() &&
                    isAuthenticatedTask.getResult().isAuthenticated()) {
                // Continue with Play Games Services
                log("isAuthenticated");
                loadCurrentPlayer();
            } else {
                log("not authenticated");
                gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        // The sign-in outcome is not inspected; if sign-in failed, the player
                        // fetch fails and reports the error.
                        loadCurrentPlayer();
                    }
                });
            }
        });

    }

    /** Fetches the signed-in player and logs in with it; a failed fetch shows the SDK's message. */
    private void loadCurrentPlayer() {
        PlayGames.getPlayersClient(mActivity)
                .getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    try {
                        // getResult with ApiException.class rethrows the task's ApiException,
                        // which the catch below turns into the failure view.
                        Player player = task.getResult(ApiException.class);
                        processData(player);
                    }catch (ApiException e){
                        String errMsg = e.getMessage();
                        if(TextUtils.isEmpty(errMsg)){
                            errMsg = "get userInfo exception";
                        }
                        showFailView("SDK:" + errMsg,"");
                    }
                });
    }

    private void processData(Player player) {
        // The player id fills both openId and unionId. Unlike the Google account adapter, this one
        // sends icon even when it is null and makes no empty-id check.
        String openId = player.getPlayerId();
        String icon = player.getIconImageUrl();
        String name = player.getDisplayName();

        HashMap<String,Object> param = new HashMap<>();
        param.put("openId",openId);
        param.put("icon",icon);
        param.put("unionId",openId);
        param.put("nickname",name);
        param.put("name",name);
        log(" openId " + openId
                + " icon " + icon
                + " unionId " + openId
                + " name " + name);
        //下面是接口流程
        loginSfFromService(param);
    }

    private void showFailView(String msg, String code) {
        // The code is always empty, so the tourist-bind branch of showFailStatusView is never
        // taken.
        showLoading(false);
        showFailStatusView(msg, code);
    }
}
