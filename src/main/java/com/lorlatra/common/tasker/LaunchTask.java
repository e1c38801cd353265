package com.lorlatra.common.tasker;

/**
 * A start-up task. TaskerDispatcher runs it on the main thread: it is skipped when
 * getCanRunCondition() is false, and when waitForNotifyFinish() is true after run() the next task
 * starts only once notifyWaitFinish() is called (which may happen before run() returns).
 */
public abstract class LaunchTask {

    protected String mName = getClass().getSimpleName();
    TaskerDispatcher dispatcher;
    boolean finished;

    public abstract void run();

    protected boolean getCanRunCondition() {
        return true;
    }

    protected void notifyNotRunConditionMakeEffect() {
    }

    protected boolean waitForNotifyFinish() {
        return false;
    }

    protected void notifyWaitFinish() {
        finished = true;
        if (dispatcher != null) {
            dispatcher.onTaskFinished(this);
        }
    }
}
