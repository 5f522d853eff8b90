package com.torretix.main.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal spinner with a message; the message can be changed while it shows.
 */
public class RemoteProgressDialog extends ProgressDialog {

    public RemoteProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }

    public void toSetMessage(String message) {
        setMessage(message);
    }
}
