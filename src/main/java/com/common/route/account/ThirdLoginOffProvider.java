package com.common.route.account;

/**
 * Log-off of the third-party login SDKs.
 */
public interface ThirdLoginOffProvider {
    void doLogOff();

    void doLogOffSuccess();
}
