package com.torretix.main.task;

import java.lang.ref.WeakReference;

/**
 * 任务项目，加入缓存存储模式
 */
public class TaskItemO<T> {
    /**
     * Held weakly so a pending task does not keep the object alive. A null or collected object
     * makes getWeakRefObject return null, and the task then skips. Callers pass their owner
     * (usually this) whatever T they write, so the owner is taken as Object and T is not checked.
     */
    private WeakReference<Object> mWeakRef;
    private TaskListener listener;
    private int position;
    private boolean isRuned;

    private TaskItemO(){}
    public TaskItemO(Object object){
        this.mWeakRef= new WeakReference<Object>(object);
    }

    public TaskItemO(Object object, TaskListener listener){
        this.mWeakRef= new WeakReference<Object>(object);
        this.listener=listener;
    }

    @SuppressWarnings("unchecked")
    public T getWeakRefObject(){
        return (T) mWeakRef.get();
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
