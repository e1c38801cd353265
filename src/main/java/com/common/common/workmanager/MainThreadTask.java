/*
 * A named Runnable whose run only calls execute; TaskScheduler.submit runs it on a background pool
 * thread and uses getName for logging.
 */
package com.common.common.workmanager;

/**
 * 带名称的任务，run() 执行 execute()
 */
public abstract class MainThreadTask implements Runnable {
    private final String name;

    public MainThreadTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
