package com.torretix.main.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torretix.main.R;

/**
 * Information box: optional title, a message and an OK button that closes it.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * Fills the dialog (an empty title shows no title bar) and returns it, ready for show().
     */
    public MessageDialog createDialog(String title, String message) {
        setTitle(title);
        setMessage(message);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return this;
    }
}
