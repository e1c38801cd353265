/*
 * Moves the app from the welcome screen into the game, but only when the common info page is
 * enabled. Both paths act on the WelcomeAct returned by ActivityHelper and do nothing when it is
 * null. The new-style path hides the welcome logo view and clears the window background. It then
 * starts the GameAct class by reflection with an alpha-out transition. The old-style path leaves
 * the switch to WelcomeAct.initSuccess. The game activity's class name is built from the
 * application package name, and a missing class becomes a RuntimeException.
 */
package com.lorlatra.common.tasks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorlatra.common.tasker.LaunchTask;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.weltaria.common.act.WelcomeAct;
import com.common.common.act.v2.ActivityHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.AppInfoConfig;
import com.weltaria.game.R;

/**
 * @ClassName EnterGameTask
 */
public class EnterGameTask extends LaunchTask {

    private static final String TAG = "EnterGameTask";

    /**
     * Does nothing unless AppInfoConfig.isAppCommonInfoPageEnabled() is true. getComPactOldStyle then chooses between the
     * alpha-out start of GameAct and calling initSuccess on the WelcomeAct.
     */
    @Override
    public void run() {
        if (AppInfoConfig.isAppCommonInfoPageEnabled()) {
            if(!EnterConfirmPageTask.getComPactOldStyle()){
                DevLog.logDebug(TAG, "游戏进入");
                goGameFromNewInfoPage();
            }else{
                DevLog.logDebug(TAG,"app进入，兼容旧版本页面切换样式");
                WelcomeAct welcomeAct = ActivityHelper.getInstance().getCurrentActivity();
                if (welcomeAct != null) {
                    welcomeAct.initSuccess();
                }
            }
        }
    }

    private void goGame(){
        WelcomeAct welcomeAct = ActivityHelper.getInstance().getCurrentActivity();
        if(welcomeAct != null){
            // The class name is the application package plus ".GameAct", so with package a.b it
            // resolves to a.b.GameAct.
            String gameActName = UserAppHelper.getApplication().getPackageName() + ".GameAct";
            try {
                Class<?> gameActClass = Class.forName(gameActName);
                // This is the same start as in goGameFromNewInfoPage, but it uses
                // UserApp.startActivity, so there is no alpha-out transition and the logo and
                // window background are left alone.
                UserApp.startActivity(welcomeAct, gameActClass, true, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("GameAct异常，请联系平台开发");
            }
        }
    }

    private void goGameFromNewInfoPage(){
        WelcomeAct welcomeAct = ActivityHelper.getInstance().getCurrentActivity();

        if(welcomeAct != null){

            // The logo layout may not be found in the current layout, so it is hidden only when
            // findViewById returns it.
            RelativeLayout rl_logo = (RelativeLayout) welcomeAct.getAct().findViewById(R.id.welcome);
            if (rl_logo != null)
                rl_logo.setVisibility(View.GONE);
            Drawable drawable =new ColorDrawable(Color.TRANSPARENT);
            // The window gets a transparent ColorDrawable, so once the logo is gone the welcome
            // window draws no background of its own while GameAct starts.
            welcomeAct.getAct().getWindow().setBackgroundDrawable(drawable);
            String gameActName = UserAppHelper.getApplication().getPackageName() + ".GameAct";

            try {
                Class<?> gameActClass = Class.forName(gameActName);
                UserApp.startActivityAlphaOut(welcomeAct, gameActClass, true, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("GameAct异常，请联系平台开发");
            }
        }
    }

    /**
     * Runs only while ActivityHelper.getInstance().getCurrentActivity() is non-null. On the skip path it only logs.
     */
    @Override
    protected boolean getCanRunCondition() {
        return ActivityHelper.getInstance().getCurrentActivity()!=null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DevLog.logDebug("TaskerDispatcher", "Meet condition of skip task，【"+ mName + "】.");

    }


}
