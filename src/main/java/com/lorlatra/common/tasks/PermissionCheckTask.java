package com.lorlatra.common.tasks;

import android.os.Build;

import com.lorlatra.common.tasker.fee;
import com.weltaria.common.Uo_2;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.act.v2.ZNDLR_2;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.permission.oKSVF;
import com.weltaria.common.utils.DPC;
import com.weltaria.common.utils.KTip;
import com.weltaria.common.utils.Uo;

/**
 * @ClassName PermissionCheckTask
 * @Description 权限检查初始化
 */
public class PermissionCheckTask extends fee {
    private static final String TAG = "DBT-WelcomeAct";
    private static final int REQUEST_CODE = 1000;
    /**
     * Static so getPermissionHelper returns the helper from the latest run that requested
     * permissions. It stays null until then.
     */
    private static com.weltaria.common.permission.ZNDLR mPermissionHelper;
    private boolean canDelayTask = false;


    public static com.weltaria.common.permission.ZNDLR getPermissionHelper(){
        return mPermissionHelper;
    }

    @Override
    public void run() {
        WelcomeAct welcomeAct = (WelcomeAct) ZNDLR_2.oKSVF().Uo();
        if (welcomeAct == null) {
            return;
        }
        int targetSdkVersion = welcomeAct.getAct().getApplicationInfo().targetSdkVersion;
        //判断隐私政策弹窗 是否在频率控制期内
        boolean isInFrequencyControl;
        // These flags become true when PrivacyTask or PrivacyV2Task receives code -1. The task
        // read matches the one that runs for this KTip.ZNDLR() value.
        if(!KTip.ZNDLR()){
            isInFrequencyControl = PrivacyTask.getIsInFrequencyControl();
        }else{
            isInFrequencyControl = PrivacyV2Task.getIsInFrequencyControl();
        }
        boolean isRequestPermission = true;
        // A targetSdkVersion below M (23) means permissions are granted at install, so none are
        // requested at runtime.
        if(targetSdkVersion >= Build.VERSION_CODES.M){
            isRequestPermission = true;
        }else{
            isRequestPermission = false;
        }
        // No request is made if this string contains "google" or "oppo_foreign", if frequency
        // control is active, or if targetSdk is below M.
        String channel = Uo.ZNDLR().fee();
        if (isInFrequencyControl || !isRequestPermission || channel.contains("google")
     || channel.contains("oppo_foreign")
                ) {
            DPC.ZNDLR(TAG, "不需要授权，直接进入倒计时");

        } else {
            // Only this branch makes the task wait. The success and fail callbacks both release
            // it.
            canDelayTask = true;
            DPC.ZNDLR(TAG, "开始授权");


            mPermissionHelper = new com.weltaria.common.permission.ZNDLR(welcomeAct.getAct(), new com.weltaria.common.permission.fee() {

                @Override
                public int getPermissionsRequestCode() {
                    //设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他常量冲突即可。
                    DPC.ZNDLR(TAG, "授权RequestCode:"+REQUEST_CODE);
                    return REQUEST_CODE;
                }

                @Override
                public String[] getPermissions() {
                    String[] permission = oKSVF.ZNDLR();
                    if(permission.length > 0) {
                        for (String per : permission) {
                            DPC.ZNDLR(TAG, "需要申请的权限:" + per);
                        }
                    }

                    return permission;
                }

                @Override
                public void requestPermissionsSuccess() {
                    DPC.ZNDLR(TAG, "全部授权成功");
                    notifyWaitFinish();


                }

                @Override
                public void requestPermissionsFail() {
                    notifyWaitFinish();
                    // notifyWaitFinish always runs first. The frequency start time is reset only
                    // when Uo_2.ZNDLR("AppLocation", 0) returns 0.
                    int airy = Uo_2.ZNDLR("AppLocation", 0);
                    if(airy == 0) {
                        DBTClient.getManager(PrivacyManager.class).resetPermissionFrequencyControlStartTime();
                    }



                }
            });
            mPermissionHelper.ZNDLR();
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
        return ZNDLR_2.oKSVF().Uo() != null;
    }

    @Override
    protected void notifyNotRunConditionMakeEffect() {
        DPC.ZNDLR("TaskerDispatcher", "Meet condition of skip task，【"+ mName + "】.");
    }


}
