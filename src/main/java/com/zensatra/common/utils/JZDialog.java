/*
 * Builds and shows alert dialogs with one or two buttons. Each button hands its own label back to
 * the listener, so one listener can serve several dialogs. onDismiss fires whenever the dialog
 * closes, after a button press as well as on back or outside touch. Every listener call checks for
 * null first.
 */
package com.zensatra.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Small alert dialogs of the SDK.
 */
public class JZDialog {

    /**
     * A button press gives onBtn first and then onDismiss, because an AlertDialog button closes
     * the dialog after its click listener has run.
     */
    public interface OnOneBtnListener {
        /**
         * @param text the label of the pressed button
         */
        void onBtn(String text);

        void onDismiss();
    }

    /**
     * onCancel means the negative button, not a cancel by back key. When cancelable, back or an
     * outside touch gives only onDismiss.
     */
    public interface OnButtonListener {
        void onPositive(String text);

        void onCancel(String text);

        void onDismiss();
    }

    /**
     * A plain builder with the context's theme, which callers can chain further before showing it.
     */
    public static AlertDialog.Builder dialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * A message with a single button.
     */
    public static void showCancelBtnDialog(Context context, boolean cancelable, String msg, final String button,
                                           final OnOneBtnListener listener) {
        // With cancelable false, back and outside touches do nothing, so the button is the only
        // way to close the dialog. show needs an Activity context and the UI thread.
        dialog(context)
                .setCancelable(cancelable)
                .setMessage(msg)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onBtn(button);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * A message with a positive and a negative button.
     */
    public static void showBtnTwoDialog(Context context, boolean cancelable, String msg, final String positive,
                                        final String negative, final OnButtonListener listener) {
        // The labels are final so the click listeners can pass them back to the listener
        // unchanged.
        dialog(context)
                .setCancelable(cancelable)
                .setMessage(msg)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositive(positive);
                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel(negative);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .show();
    }
}
