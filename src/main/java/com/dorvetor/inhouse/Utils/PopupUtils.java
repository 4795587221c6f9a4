/*
 * Shows alert dialogs with a title and a message: one form has a single OK button labelled from
 * R.string.ok that only closes the dialog, one takes the OK handler, and one takes the text and
 * handler of both a positive and a negative button. Each call builds a new AlertDialog on the
 * given context and shows it at once.
 */
package com.dorvetor.inhouse.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorvetor.inhouse.R;

public class PopupUtils {

    public static void showPopup(Context context, String title, String message) {
        // This listener does nothing, so pressing OK only closes the dialog, which alert dialog
        // buttons do on their own.
        showPopup(context, title, message, (dialog, which) -> {
        });
    }

    public static void showPopup(Context context, String title, String message,
                                 DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), okListener)
                .show();
    }

    public static void showPopup(Context context, String title, String message,
                                 DialogInterface.OnClickListener positiveListener, String positiveText,
                                 DialogInterface.OnClickListener negativeListener, String negativeText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
