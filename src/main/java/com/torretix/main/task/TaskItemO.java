package com.torretix.main.task;

import java.lang.ref.WeakReference;

/**
 * 任务项目，加入缓存存储模式
 */
public class TaskItemO<T> {
    /**
     * Held weakly so a pending task does not keep the object alive. A null or collected object
     * makes getWeakRefObject return null, and the task then skips.
     */
    private WeakReference<T> mWeakRef;
    private TaskListener listener;
    private int position;
    private boolean isRuned;

    private TaskItemO(){}
    public TaskItemO(T object){
        this.mWeakRef= new WeakReference<T>(object);
    }

    public TaskItemO(T object, TaskListener listener){
        this.mWeakRef= new WeakReference<T>(object);
        this.listener=listener;
    }

    public T getWeakRefObject(){
        return mWeakRef.get();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean isRuned() {
        return isRuned;
    }

    public void setRuned(boolean isRuned) {
        this.isRuned = isRuned;
    }
}
