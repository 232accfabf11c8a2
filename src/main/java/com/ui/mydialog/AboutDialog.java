/*
 * Shows an alert titled with the app name whose message is "Version " plus the build's version
 * name, closed by its OK button.
 */
package com.ui.mydialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.BuildConfig;
import com.ui.aty.R;

/**
 * 关于
 *
 */
public class AboutDialog {

    /**
     * Static, so it refers only to the dialog from the latest call.
     */
    private static AlertDialog alertDialog1;

    /**
     * 关于
     *
     * @param context 上下文
     */
    public static void showAboutDialog(final Context context) {
        alertDialog1 = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(R.string.app_name)
                .setMessage("Version " + BuildConfig.VERSION_NAME)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        alertDialog1.show();
    }
}
