/*
 * Receives the single integer result of the UMP consent flow.
 */
package com.common.route.privacy;

public interface UmpResultListener {
    void onResult(int result);
}
