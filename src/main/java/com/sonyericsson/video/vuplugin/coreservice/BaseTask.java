package com.sonyericsson.video.vuplugin.coreservice;

/**
 * A unit of work run by the core service on its worker thread.
 */
public abstract class BaseTask {

    abstract void runTask(TaskStatus status, int taskId);
}
