/*
 * Receives the end of a consent dialog as an action, a result and a message.
 */
package com.common.route.privacy;

public interface NewGDPRDelegate {
    void onComplete(int action, int result, String msg);
}
