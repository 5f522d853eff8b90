package com.torretix.main.task;

/**
 * 任务项目 (older form of TaskItemO, without the weakly held owner); run by KstThread and
 * KstFutureTask.
 */
public class TaskItem {
    private TaskListener listener;
    private boolean isRuned;

    public TaskItem(TaskListener listener){
        this.listener=listener;
    }

    public TaskListener getListener() {
        return listener;
    }

    public boolean isRuned() {
        return isRuned;
    }

    public void setRuned(boolean isRuned) {
        this.isRuned = isRuned;
    }
}
