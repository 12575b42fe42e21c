package com.app.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Message dialogs shared by the screens: a title, a message and an OK button.
 */
public class Dialog {

    /**
     * Shows a dialog whose OK button only closes it. context must be an Activity, because a
     * dialog is not shown on a window that is finishing.
     */
    public static void callDialog(String title, String message, Context context) {
        show(title, message, context, false);
    }

    /**
     * Shows a dialog whose OK button closes it and then finishes the activity it was shown on.
     */
    public static void callDialogOkFinish(String title, String message, Context context) {
        show(title, message, context, true);
    }

    private static void show(String title, String message, final Context context, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (finish) {
                    ((Activity) context).finish();
                }
            }
        });
        AlertDialog alert = builder.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }
}
