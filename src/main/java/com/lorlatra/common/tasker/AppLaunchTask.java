package com.lorlatra.common.tasker;

/**
 * An application-level start-up task: it needs no screen and does not wait.
 */
public abstract class AppLaunchTask extends LaunchTask {
}
