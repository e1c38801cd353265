/*
 * Sets the splash layout, makes this screen the current activity and attaches its context. It then
 * hands TaskerDispatcher a completion Runnable and the six start-up tasks, with privacy first and
 * game entry last. When the Runnable fires and the screen is not finishing, initSuccess looks up
 * the game screen class by name and starts it. Permission results are forwarded to
 * WelcomeTaskAdapter's helper, and onDestroy withdraws the registration made in onCreate.
 */
package com.weltaria.common.act;

import android.app.Activity;
import android.os.Bundle;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActivityHelper;
import com.common.common.permission.PermissionRequest;
import com.lorlatra.common.tasker.TaskerDispatcher;
import com.lorlatra.common.tasks.EnterConfirmPageTask;
import com.lorlatra.common.tasks.EnterGameTask;
import com.lorlatra.common.tasks.GDPRTask;
import com.lorlatra.common.tasks.PermissionCheckTask;
import com.lorlatra.common.tasks.PrivacyTask;
import com.lorlatra.common.tasks.PrivacyV2Task;
import com.lorlatra.common.tasks.WelcomeTaskAdapter;
import com.weltaria.game.R;

/**
 * The launcher (splash) screen: it runs the screen-phase start-up tasks and then enters the game.
 */
public class WelcomeAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Registered before the tasks start; onDestroy clears it only while it still points here.
        ActivityHelper.getInstance().setCurrentActivity(this);
        UserAppHelper.getInstance().attachContext(this);
        TaskerDispatcher.start(new Runnable() {
            @Override
            public void run() {
                // EnterGameTask may already have left the splash; otherwise the screen proceeds.
                if (!isFinishing()) {
                    initSuccess();
                }
            }
        }, new PrivacyTask(), new PrivacyV2Task(), new PermissionCheckTask(), new GDPRTask(),
                new EnterConfirmPageTask(), new EnterGameTask());
    }

    @Override
    protected void onDestroy() {
        // Checked so that another activity registered after this one is not cleared.
        if (ActivityHelper.getInstance().getCurrentActivity() == this) {
            ActivityHelper.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest helper = WelcomeTaskAdapter.getInstance().getPermissionHelper();
        // With no helper, the result goes only to the superclass.
        if (helper != null) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public Activity getAct() {
        return this;
    }

    /** Leaves the splash for the game screen, found by name as EnterGameTask does. */
    public void initSuccess() {
        try {
            // With a package name of com.weltaria.game, this loads com.weltaria.game.GameAct.
            UserApp.startActivity(this, Class.forName(getPackageName() + ".GameAct"), true, null);
        } catch (ClassNotFoundException e) {
            // A missing game class is rethrown unchecked rather than swallowed.
            throw new RuntimeException(e);
        }
    }

    public void finishAct() {
        finish();
    }
}
