/*
 * Shows the launch-time GDPR dialog on the welcome activity after a configurable delay and holds
 * the launch sequence until the dialog reports back. run marks the task as waiting and posts a
 * delayed job that moves to the UI thread. That job either shows the dialog through GDPRProvider
 * or releases the wait at once. The dialog's result code decides whether the app records the GDPR
 * step as shown. Data-limited features start only when collection in the EEA is allowed.
 */
package com.lorlatra.common.tasks;

import android.os.Handler;

import com.lorlatra.common.tasker.LaunchTask;
import com.common.common.ReflectConstants;
import com.common.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.common.common.act.v2.ActivityHelper;
import router.ProviderRouter;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.GDPRProvider;
import com.common.common.utils.DevLog;
import com.weltaria.common.utils.LaunchSwitches;

/**
 * @ClassName GDPRTask
 * @Description 开屏GDPR弹窗
 */
public class GDPRTask extends LaunchTask {

    private static final String TAG = "DBT-WelcomeAct";
    /**
     * This is the value waitForNotifyFinish reports. It stays false when run returns early for a
     * null WelcomeAct, so that case never asks for a wait.
     */
    private boolean canDelayTask = false;//闪屏如果需要等待gdpr弹窗完成，设置为true，其他情况false


    @Override
    public void run() {
        final WelcomeAct welcomeAct = ActivityHelper.getInstance().getCurrentActivity();
        if (welcomeAct == null) {
            return;
        }
        // It is set before posting, so the wait is requested even though the dialog appears only
        // after the delay.
        canDelayTask = true;
        // The delay in milliseconds is read from the DELAY_TTT constant, with 2000 passed as the
        // fallback.
        int delayMs = ReflectConstants.getIntConstant("DELAY_TTT", 2000);
        // The no-argument Handler is bound to the Looper of the thread calling run, and
        // runOnUiThread below still moves the dialog work onto the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                welcomeAct.getAct().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When LaunchSwitches.showGDPRInLauncher() is false, no dialog is shown and the wait is
                        // released at once.
                        if (LaunchSwitches.showGDPRInLauncher()) {
                            ProviderRouter.getInstance().getProvider(GDPRProvider.class).showGDPRInLauncher(welcomeAct.getAct(),
                                    new NewGDPRDelegate() {
                                        @Override
                                        public void onComplete(int action, int result, String msg) {
                                            // Codes 0 and 1 only log. Codes 2 or 12, 3 or 13, and
                                            // 4 mark GDPR as shown, whether the user agreed,
                                            // refused or closed it. Any other code does neither.
                                            if (result == 0) {
                                                UserApp.LogD(TAG, "初始GDPR失败:" + msg);
                                            } else if (result == 1) {
                                                UserApp.LogD(TAG, "GDPR请求成功，不是欧盟用户");
                                            } else if (result == 2 || result == 12) {
                                                UserApp.LogD(TAG, "GDPR请求成功，欧盟用户,用户选择同意协议内容");

                                                UserApp.curApp().setShowGDPRSuccess(true);
                                            }else if (result == 3 || result == 13) {
                                                UserApp.LogD(TAG, "GDPR请求成功，欧盟用户,用户选择拒绝协议内容");
                                                UserApp.curApp().setShowGDPRSuccess(true);
                                            } else if (result == 4) {
                                                UserApp.LogD(TAG, "GDPR请求成功，欧盟用户,用户关闭了协议.开屏界面没有关闭，如果出现此回调，说明有bug");
                                                UserApp.curApp().setShowGDPRSuccess(true);

                                            }

                                            //允许在欧盟收集数据时初始化受限功能
                                            if(ProviderRouter.getInstance().getProvider(GDPRProvider.class).canCollectDataInEEA(welcomeAct.getAct())){
                                                UserApp.curApp().initLimitationAfterGDPR();
                                            }
                                            // This is reached for every result code, including
                                            // failure code 0, so any answer from the dialog
                                            // releases the wait.
                                            notifyWaitFinish();


                                        }
                                    });
                        } else {
                            notifyWaitFinish();
                        }
                    }
                });

            }
        }, delayMs);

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
        return ActivityHelper.getInstance().getCurrentActivity() != null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DevLog.logDebug("TaskerDispatcher", "Meet condition of skip task，【"+ mName + "】.");

    }
}
