/*
 * Converts a current/total pair into a clamped whole percentage, formats milliseconds as
 * minutes:seconds, and sets a View's system UI flags for fullscreen. The device SDK level used by
 * setFullScreen is read once, when the class loads.
 */
package e;

import android.os.Build;
import android.view.View;

public class UiUtils {

	
	private static  final 	int sdkVersion = Build.VERSION.SDK_INT;
	
	public static  int calculatePercent(long cursize, long totalsize){

		int percentage = 0;
		if(totalsize>0){
			// Multiplying by 1.0 forces floating-point division before truncation, so 333 of 1000
			// gives 33. The clamps below turn 1500 of 1000 (150) into 100 and negative input into
			// 0. A totalsize of zero or less leaves 0.
			percentage = (int) ((cursize*1.0/totalsize)*100);
		}
		percentage = Math.max(0, percentage);
		percentage = Math.min(100, percentage);
		return percentage;


	}

    public static void setFullScreen(View view, boolean fullscreen) {
        if(view == null) {
            return;
        }

        if(!fullscreen) {
            view.setSystemUiVisibility(view.SYSTEM_UI_FLAG_VISIBLE);
        } else if (sdkVersion >= 19) {
            view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }else if (sdkVersion >= 16) {
            view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * 格式化为 分:秒，分钟数不按小时取余
     */
    public static String formatTime(long currentposition_milisec) {
        final long second = 1000;
        final long minute = 60 * second;
        final long hour = 60 * minute;

        StringBuilder timeDisplay = new StringBuilder();
        long temp = currentposition_milisec;
        // Minutes are not reduced modulo an hour. For example, 3,725,000 ms gives 62 minutes, and
        // 3,725,000 % 3,600,000 % 60,000 / 1000 gives 5 seconds, so the result is "62:05".
        long minutes = temp / minute;
        long seconds = temp % hour % minute / second;

        if (minutes >= 10) {
            timeDisplay.append(minutes);
        } else if (minutes > 0) {
            timeDisplay.append(0);
            timeDisplay.append(minutes);
        } else {
            timeDisplay.append(0);
            timeDisplay.append(0);
        }

        timeDisplay.append(":");
        // Values from 1 to 9 get a leading zero. Zero, and also negative values from negative
        // input, print as "00".
        if (seconds >= 10) {
            timeDisplay.append(seconds);
        } else if (seconds > 0) {
            timeDisplay.append(0);
            timeDisplay.append(seconds);
        } else {
            timeDisplay.append(0);
            timeDisplay.append(0);
        }

        return timeDisplay.toString();
    }
}
