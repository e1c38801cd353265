package ability;

import android.os.Handler;

import app.bigimage.BigImageInfo;

import java.util.ArrayList;

/**
 * Hands a page's big images from the scanner (main thread) to the big-image ability's thread.
 */
public final class ApmContext {
    public final BigImageReportAbility ability;

    public ApmContext(BigImageReportAbility ability) {
        this.ability = ability;
    }

    public void report(ArrayList<BigImageInfo> infoList) {
        new Handler(ability.looper).post(() -> ability.report(infoList));
    }
}
