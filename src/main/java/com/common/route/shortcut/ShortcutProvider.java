/*
 * Declares the shortcut events: upload submit and feedback events from an Intent, and decide
 * whether to go to feedback.
 */
package com.common.route.shortcut;

import android.content.Intent;

public interface ShortcutProvider {
    void init();

    void uploadShortcutSubmitEvent(Intent data, String logTag);

    void uploadShortcutFeedbackEvent(Intent data);

    void judgeIsGotoFeedback(Intent intent, String logTag);
}
