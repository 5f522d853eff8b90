package com.torretix.main.kstTool;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Handler on the creating thread's looper that holds its owner weakly and passes messages to
 * onHandleMassage only while the owner is still alive. Posted Runnables run as usual.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    public WeakHandler(@NonNull T owner) {
        super();
        ownerRef = new WeakReference<T>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner != null) {
            onHandleMassage(owner, msg);
        }
    }

    protected abstract void onHandleMassage(@NonNull T owner, Message msg);
}
