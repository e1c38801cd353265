package com.lorlatra.common.tasks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorlatra.common.tasker.fee;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.act.v2.ZNDLR_2;
import com.weltaria.common.utils.DPC;
import com.weltaria.common.utils.KTip;
import com.weltaria.game.R;

/**
 * @ClassName EnterGameTask
 */
public class EnterGameTask extends fee {

    private static final String TAG = "EnterGameTask";

    /**
     * Does nothing unless KTip.ZNDLR() is true. getComPactOldStyle then chooses between the
     * alpha-out start of GameAct and calling initSuccess on the WelcomeAct.
     */
    @Override
    public void run() {
        if (KTip.ZNDLR()) {
            if(!EnterConfirmPageTask.getComPactOldStyle()){
                DPC.ZNDLR(TAG, "游戏进入");
                goGameFromNewInfoPage();
            }else{
                DPC.ZNDLR(TAG,"app进入，兼容旧版本页面切换样式");
                WelcomeAct welcomeAct = (WelcomeAct)ZNDLR_2.oKSVF().Uo();
                if (welcomeAct != null) {
                    welcomeAct.initSuccess();
                }
            }
        }
    }

    private void goGame(){
        WelcomeAct welcomeAct = (WelcomeAct)ZNDLR_2.oKSVF().Uo();
        if(welcomeAct != null){
            // The activity class is found by name from the package: package "a.b.c" gives
            // "a.b.c.GameAct". A missing class becomes a RuntimeException, so the launch fails
            // instead of staying on the welcome screen.
            String gameActName = UserAppHelper.curApp().getPackageName() + ".GameAct";
            try {
                Class<?> gameActClass = Class.forName(gameActName);
                UserApp.startActivity(welcomeAct, gameActClass, true, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("GameAct异常，请联系平台开发");
            }
        }
    }

    /**
     * Hides the welcome layout and makes the window background transparent before the alpha-out
     * start, so neither shows during the transition.
     */
    private void goGameFromNewInfoPage(){
        WelcomeAct welcomeAct = (WelcomeAct)ZNDLR_2.oKSVF().Uo();

        if(welcomeAct != null){

            RelativeLayout rl_logo = (RelativeLayout) welcomeAct.getAct().findViewById(R.id.welcome);
            if (rl_logo != null)
                rl_logo.setVisibility(View.GONE);
            Drawable drawable =new ColorDrawable(Color.TRANSPARENT);
            welcomeAct.getAct().getWindow().setBackgroundDrawable(drawable);
            String gameActName = UserAppHelper.curApp().getPackageName() + ".GameAct";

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
     * Runs only while ZNDLR_2.oKSVF().Uo() is non-null. On the skip path it only logs.
     */
    @Override
    protected boolean getCanRunCondition() {
        return ZNDLR_2.oKSVF().Uo()!=null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DPC.ZNDLR("TaskerDispatcher", "Meet condition of skip task，【"+ mName + "】.");

    }


}
