/*
 * Shows the privacy dialog through PrivacyV2Manager, but only when the common info page is
 * enabled, and holds the launch sequence until the dialog answers. It keeps two static flags for
 * the process. frequencyControl is read by PermissionCheckTask, and quitPrivacyAlert is exposed
 * through getIsQuitPrivacyAlert. A refusal finishes the welcome activity and exits the app, and
 * every other answer continues the launch.
 */
package com.lorlatra.common.tasks;

import com.lorlatra.common.tasker.LaunchTask;
import com.common.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.common.common.act.v2.ActivityHelper;
import router.ProviderRouter;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyV2Manager;
import com.common.common.utils.DevLog;
import com.common.common.utils.AppInfoConfig;

/**
 * @ClassName PrivacyV2Task
 * @Description 隐私协议初始化V2版本（使用PrivacyV2Manager）
 */
public class PrivacyV2Task extends LaunchTask {

    private static final String TAG = "DBT-WelcomeAct";
    private boolean canDelayTask = false;//闪屏如果需要等待隐私政策弹窗完成，设置为true，其他情况false
    /**
     * This flag is static and is only ever set to true, on callback code -1.
     */
    private static boolean frequencyControl = false;
    /**
     * This flag is static. It is set to true on code -1 or 11 and never reset here.
     */
    private static boolean quitPrivacyAlert = false;

    public static boolean getIsInFrequencyControl(){
        return frequencyControl;
    }

    /**
     * Returns true once the dialog has ended with code -1 or 11.
     */
    public static boolean getIsQuitPrivacyAlert(){
        return quitPrivacyAlert;
    }



    @Override
    public void run() {
        // Runs only when AppInfoConfig.isAppCommonInfoPageEnabled() is true, the opposite condition of PrivacyTask.
        if(!AppInfoConfig.isAppCommonInfoPageEnabled()) return;
        // It is set before the dialog is shown, so waitForNotifyFinish requests the wait for the
        // whole time the dialog is open.
        canDelayTask = true;
        final WelcomeAct welcomeAct = ActivityHelper.getInstance().getCurrentActivity();

            if(welcomeAct != null) {
                ProviderRouter.getInstance().getProvider(PrivacyV2Manager.class).showPrivacy(welcomeAct.getAct(), new PrivacyDelegate() {
                    @Override
                    public void onComplete(int code, String msg) {
                        UserApp.LogD(TAG, "隐私政策协议弹框完成,code:"+code + ",msg:" + msg);
                        // Code 0 exits and returns without notifying. Code -1 sets both static
                        // flags, code 11 sets only quitPrivacyAlert, and any other code calls
                        // com.weltaria.common.act.PrivacyAgreedHook.onAgreed(). Every non-zero code then runs
                        // initAfterPrivacy and releases the wait.
                        if(code == 0){//不同意
                            UserApp.LogD(TAG, "隐私政策协议弹框，用户选择不同意，并且平台要求退出App");
                            welcomeAct.finishAct();
                            UserApp.curApp().doAppExit();
                            // The return skips initAfterPrivacy and notifyWaitFinish, which the
                            // shared tail below would otherwise run.
                            return;
                        } else if(code == -1){
                            frequencyControl = true;
                            quitPrivacyAlert = true;
                        } else if(code == 11){
                            quitPrivacyAlert = true;
                        }else{
                            com.weltaria.common.act.PrivacyAgreedHook.onAgreed();
                        }
                        UserApp.curApp().initAfterPrivacy();
                        notifyWaitFinish();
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
        // This stays false until run passes the enabled check.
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
