package com.torretix.main.kstTool;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler on the creating thread's looper that holds an object weakly. Subclasses override
 * handleMessage and check getWeakRefObject() themselves; posted Runnables always run.
 */
public class WeakHandlerO<T> extends Handler {

    private final WeakReference<T> weakRef;

    public WeakHandlerO(T obj) {
        super();
        weakRef = new WeakReference<T>(obj);
    }

    public T getWeakRefObject() {
        return weakRef.get();
    }
}
