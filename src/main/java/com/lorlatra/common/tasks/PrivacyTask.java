/*
 * Shows the privacy-agreement dialog through PrivacyManager and holds the launch sequence until
 * the user answers. Code 0 finishes the welcome activity and exits the app. Code -1 records
 * frequency control, and any other code counts as agreement; both of these run initAfterPrivacy
 * and release the wait. PermissionCheckTask later reads the static frequency flag.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;
import com.common.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.common.common.act.v2.ActivityHelper;
import router.ProviderRouter;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;
import com.common.common.utils.DevLog;
import com.common.common.utils.AppInfoConfig;

/**
 * @ClassName PrivacyTask
 * @Description 隐私协议初始化
 */
public class PrivacyTask extends LaunchTask {

    private static final String TAG = "DBT-WelcomeAct";
    private boolean canDelayTask = false;//闪屏如果需要等待隐私政策弹窗完成，设置为true，其他情况false
    /**
     * This flag is static, so it outlives this task instance. It only ever changes from false to
     * true, on callback code -1.
     */
    private static boolean frequencyControl = false;

    public static boolean getIsInFrequencyControl(){
        return frequencyControl;
    }



    @Override
    public void run() {
        // Runs only when AppInfoConfig.isAppCommonInfoPageEnabled() is false. PrivacyV2Task handles the true case, so only one
        // of them shows the dialog.
        if(AppInfoConfig.isAppCommonInfoPageEnabled()) return;
        // It is set before the dialog is requested, so waitForNotifyFinish reports a wait for the
        // whole time the dialog is open.
        canDelayTask = true;
        final WelcomeAct welcomeAct = ActivityHelper.getInstance().getCurrentActivity();

            if(welcomeAct != null) {
                ProviderRouter.getInstance().getProvider(PrivacyManager.class).showPrivacy(welcomeAct.getAct(), new PrivacyDelegate() {
                    @Override
                    public void onComplete(int code, String msg) {
                        UserApp.LogD(TAG, "隐私政策协议弹框完成,code:"+code + ",msg:" + msg);
                        // Code 0 exits the app instead of releasing the wait, -1 sets
                        // frequencyControl, and any other value, such as 1, is handled as
                        // agreement.
                        if(code == 0){//不同意
                            UserApp.LogD(TAG, "隐私政策协议弹框，用户选择不同意，并且平台要求退出App");
                            welcomeAct.finishAct();
                            UserApp.curApp().doAppExit();
                        }else if(code == -1){
                            frequencyControl = true;
                            UserApp.curApp().initAfterPrivacy();
                            notifyWaitFinish();
                        } else {
                            UserApp.curApp().initAfterPrivacy();
                            UserApp.LogD(TAG, "隐私政策协议弹框，用户选择同意，进行授权提示。");
                            notifyWaitFinish();
                        }


                    }
                });
            }
    }

    /**
     * 通知任务结束，判断是否可以delay了
     * 无论成功还是失败，都需要调一次这个方法
     * 如果启动任务需要等待某些需求满足，此方法可以控制等待动作.
     */
    @Override
    protected boolean waitForNotifyFinish() {
        return canDelayTask;
    }

    @Override
    protected boolean getCanRunCondition() {
        return ActivityHelper.getInstance().getCurrentActivity()!=null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DevLog.logDebug("TaskerDispatcher", "Meet condition of skip task，【"+ mName + "】.");

    }
}
