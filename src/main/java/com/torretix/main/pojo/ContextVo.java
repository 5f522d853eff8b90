package com.torretix.main.pojo;

import android.content.Context;

/**
 * Context and text of a dialog, handed to the UI handler as msg.obj.
 */
public class ContextVo {

    private Context context;
    private String message;

    public ContextVo(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public Context getContext() {
        return context;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ContextVo{" +
                "context=" + context +
                ", message='" + message + '\'' +
                '}';
    }
}
