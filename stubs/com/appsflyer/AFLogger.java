// Stand-in for the AppsFlyer SDK's log levels (attribution SDK, not available here).
package com.appsflyer;

public class AFLogger {
    public enum LogLevel { NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE }
}
