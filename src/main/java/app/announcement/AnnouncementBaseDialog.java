/*
 * Holds the announcement response for the dialogs that display it and turns a click into an action
 * chosen by the response's click behavior code. Subclasses build their own views, override
 * applyLayout and route their click view to handleClick; showing the dialog and each click handled
 * with a response are reported to AnnouncementTracker.
 */
package app.announcement;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import app.tracking.AnnouncementTracker;

import com.common.common.act.v2.ActivityHelper;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.DevLog;

public class AnnouncementBaseDialog extends Dialog {

    private static String TAG = "AnnouncementBaseDialog";

    /**
     * Null until setAnnouncementResponse is called; while null, handleClick does nothing and
     * getClickBehavior returns 0.
     */
    private AnnouncementGetInfoResponse announcementResponse;

    public AnnouncementBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The base version throws a NullPointerException, so each concrete dialog has to override it.
     */
    public void applyLayout(Context context) {
        //子类自行实现
        throw null;
    }

    /**
     * The code is reported before it is acted on: 1 dismisses and also finishes the activity
     * ActivityHelper reports as current when there is one, 2 only dismisses, and any other code
     * leaves the dialog open.
     */
    public void handleClick() {
        if (announcementResponse != null) {
            int behavior = getClickBehavior();
            AnnouncementTracker.reportClick(behavior);
            if (behavior == 1) {
                dismiss();
                if (ActivityHelper.getInstance().getCurrentActivity() != null) {
                    ActivityHelper.getInstance().getCurrentActivity().finishAct();
                }
            } else if (behavior == 2) { 
                dismiss();
            }
        }
    }

    public void log(String msg) {
        DevLog.logDebugTagged(TAG, TAG + "-" + msg);
    }

    public AnnouncementGetInfoResponse getAnnouncementResponse() {
        return announcementResponse;
    }


    public int getClickBehavior() {
        int value = 0;
        log("getClickBehavior");
        if (announcementResponse != null) {
            value = announcementResponse.getData().getAnnouncementInfoDTO().getClickBehavior();
        }
        log("getClickBehavior---result:" + value);
        return value;
    }

    public void setAnnouncementResponse(AnnouncementGetInfoResponse response) {
        this.announcementResponse = response;
    }

    @Override
    public void show() {
        super.show();
        AnnouncementTracker.reportShow();
    }
}
