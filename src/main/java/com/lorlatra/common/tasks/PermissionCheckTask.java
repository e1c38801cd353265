/*
 * Requests runtime permissions on the welcome activity during launch and holds the launch sequence
 * until the user answers. The request is skipped when the privacy dialog is in frequency control,
 * when the app targets an SDK below Android M, or when the channel contains "google" or
 * "oppo_foreign". Otherwise it builds a PermissionRequest, keeps it in a static field and hands it
 * to WelcomeTaskAdapter. Both granted and denied results release the wait.
 */
package com.lorlatra.common.tasks;

import android.os.Build;

import com.lorlatra.common.tasker.LaunchTask;
import com.common.common.ReflectConstants;
import com.weltaria.common.act.WelcomeAct;
import com.common.common.act.v2.ActivityHelper;
import router.ProviderRouter;
import com.weltaria.common.managers.PrivacyManager;
import com.common.common.permission.PermissionCallback;
import com.common.common.permission.PermissionRequest;
import com.common.common.permission.PermissionUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.AppInfoConfig;
import com.common.common.utils.ChannelUtil;

/**
 * @ClassName PermissionCheckTask
 * @Description 权限检查初始化
 */
public class PermissionCheckTask extends LaunchTask {
    private static final String TAG = "DBT-WelcomeAct";
    private static final int REQUEST_CODE = 1000;
    /**
     * This field is static and shared by all instances. It is null until a run reaches the request
     * branch and is replaced on each later request, and getPermissionHelper returns it as is.
     */
    private static PermissionRequest mPermissionHelper;
    /**
     * This is the value waitForNotifyFinish reports. It becomes true only on the request branch,
     * so the skip branch and a null WelcomeAct never ask for a wait.
     */
    private boolean canDelayTask = false;


    public static PermissionRequest getPermissionHelper(){
        return mPermissionHelper;
    }

    @Override
    public void run() {
        WelcomeAct welcomeAct = ActivityHelper.getInstance().getCurrentActivity();
        if (welcomeAct == null) {
            return;
        }
        int targetSdkVersion = welcomeAct.getAct().getApplicationInfo().targetSdkVersion;
        //判断隐私政策弹窗 是否在频率控制期内
        boolean isInFrequencyControl;
        // These flags become true when PrivacyTask or PrivacyV2Task receives code -1. The task
        // read matches the one that runs for this AppInfoConfig.isAppCommonInfoPageEnabled() value.
        if(!AppInfoConfig.isAppCommonInfoPageEnabled()){
            // The flag is read at the moment run executes, so a -1 result counts only if the
            // privacy callback has already fired by then.
            isInFrequencyControl = PrivacyTask.getIsInFrequencyControl();
        }else{
            isInFrequencyControl = PrivacyV2Task.getIsInFrequencyControl();
        }
        boolean isRequestPermission = true;
        // Runtime permission requests exist from API 23 (M). An app targeting 22 gets
        // isRequestPermission false and takes the skip branch.
        if(targetSdkVersion >= Build.VERSION_CODES.M){
            isRequestPermission = true;
        }else{
            isRequestPermission = false;
        }
        String channel = ChannelUtil.getInstance().getChannel();
        // Any one of these conditions skips the request. For example, any channel containing
        // "google" skips it even when the app targets SDK 23 or higher.
        if (isInFrequencyControl || !isRequestPermission || channel.contains("google")
     || channel.contains("oppo_foreign")
                ) {
            DevLog.logDebug(TAG, "不需要授权，直接进入倒计时");

        } else {
            canDelayTask = true;
            DevLog.logDebug(TAG, "开始授权");


            mPermissionHelper = new PermissionRequest(welcomeAct.getAct(), new PermissionCallback() {

                @Override
                public int getRequestCode() {
                    //设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他常量冲突即可。
                    DevLog.logDebug(TAG, "授权RequestCode:"+REQUEST_CODE);
                    return REQUEST_CODE;
                }

                @Override
                public String[] getPermissions() {
                    String[] permission = PermissionUtil.getRequestPermissions();
                    if(permission.length > 0) {
                        for (String per : permission) {
                            DevLog.logDebug(TAG, "需要申请的权限:" + per);
                        }
                    }

                    return permission;
                }

                @Override
                public void onPermissionsGranted() {
                    DevLog.logDebug(TAG, "全部授权成功");
                    notifyWaitFinish();


                }

                @Override
                public void onPermissionsDenied() {
                    notifyWaitFinish();
                    // notifyWaitFinish always runs first. The frequency start time is reset only
                    // when ReflectConstants.getIntConstant("AppLocation", 0) returns 0.
                    int appLocation = ReflectConstants.getIntConstant("AppLocation", 0);
                    if(appLocation == 0) {
                        ProviderRouter.getInstance().getProvider(PrivacyManager.class).resetPermissionFrequencyControlStartTime();
                    }



                }
            });
            // The request is issued here, and the same object is then passed to WelcomeTaskAdapter
            // and is also what getPermissionHelper returns.
            mPermissionHelper.request();
            WelcomeTaskAdapter.getInstance().setPermissionHelper(mPermissionHelper);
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
        return ActivityHelper.getInstance().getCurrentActivity() != null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DevLog.logDebug("TaskerDispatcher", "Meet condition of skip task，【"+ mName + "】.");
    }


}
