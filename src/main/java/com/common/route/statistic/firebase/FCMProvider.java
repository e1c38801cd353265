/*
 * Declares checking whether a Bundle is a valid FCM message, receiving it, and starting FCM.
 */
package com.common.route.statistic.firebase;

import android.os.Bundle;

public interface FCMProvider {
    boolean isValidFCMBundle(Bundle bundle);

    void receiveMessageFromBundle(Bundle bundle);

    void fcmInit();
}
