package com.renretia.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renretia.android.callbacks.DialogEventListener;

/**
 * A message dialog with an optional title and an OK button, plus a cancel button when it has a
 * text. The buttons call the DialogEventListener back. cancelable lets back or a touch outside
 * close it without a call back.
 */
public class DialogPrompt {

    private final AlertDialog dialog;
    private DialogEventListener listener;

    /**
     * Cancel and OK buttons with the platform's texts.
     */
    public DialogPrompt(String message, Context context, boolean cancelable) {
        this(null, message, context, cancelable);
    }

    public DialogPrompt(String title, String message, Context context, boolean cancelable) {
        this(title, message, context, cancelable, context.getString(android.R.string.cancel), context.getString(android.R.string.ok));
    }

    /**
     * Only an OK button, with the given text.
     */
    public DialogPrompt(String title, String message, Context context, boolean cancelable, String okText) {
        this(title, message, context, cancelable, null, okText);
    }

    public DialogPrompt(String title, String message, Context context, boolean cancelable, String cancelText, String okText) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onOkButtonClick();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onCancelButtonClick();
                        }
                    }
                })
                .create();
    }

    public void setOnDialogClickListenrer(DialogEventListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
