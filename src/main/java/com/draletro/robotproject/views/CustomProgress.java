/*
 * A title-less dialog built from dialog_progress, showing the given message. A touch outside does
 * not close it, but Back still cancels it and calls the listener.
 */
package com.draletro.robotproject.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.draletro.robotproject.R;

/**
 * The wait dialog: a spinner and a message.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context);
    }

    /** Builds the dialog without showing it. */
    public static CustomProgress setDialog(Context context, CharSequence message, DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCanceledOnTouchOutside(false);
        // With a null listener, cancelling just closes the dialog.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
