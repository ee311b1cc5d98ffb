package com.lemon.faceu.sdk.task;

/**
 * TaskExecutor runs IDLE tasks at Thread.MIN_PRIORITY and NORMAL tasks at NORM_PRIORITY.
 */
public enum TaskPriority {
    IDLE, NORMAL
}
