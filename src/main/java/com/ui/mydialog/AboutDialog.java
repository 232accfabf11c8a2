package com.ui.mydialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * 关于
 *
 */
public class AboutDialog {

    private static AlertDialog alertDialog1;

    /**
     * 关于
     *
     * @param context 上下文
     */
    public static void showAboutDialog(final Context context) {
    }
}
