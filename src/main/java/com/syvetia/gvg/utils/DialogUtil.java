package com.syvetia.gvg.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syvetia.gvg.R;
import com.syvetia.gvg.view.TextInputDialog;

/**
 * @describe 对话框样式的统一封装
 */
public class DialogUtil {

    /**
     * Holds only the last dialog shown by the one-button or two-button methods, and each show
     * replaces it. The text input dialog is never stored here.
     */
    public static Dialog dialog;

    /**
     * 弹出一个只有一个按钮的对话框
     *
     * @param context           the context
     * @param title             the title
     * @param tipMessage        the tip message
     * @param buttonClickEvents the button click events
     */
    public static void showOneBtnDialog(Context context, String title, String tipMessage, DialogInterface.OnClickListener buttonClickEvents) {
        // This overload is always cancelable.
        showOneBtnDialog(context, title, tipMessage, true, buttonClickEvents);

    }

    /**
     * 弹出一个只有一个按钮的对话框
     *
     * @param context           the context
     * @param title             the title
     * @param tipMessage        the tip message
     * @param cancel            whether the dialog is cancelable
     * @param buttonClickEvents the button click events
     */

    public static void showOneBtnDialog(Context context, String title, String tipMessage, boolean cancel, DialogInterface.OnClickListener buttonClickEvents) {
        // The button label is always R.string.btn_ok, whatever the caller passes.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(tipMessage).setCancelable(cancel).setPositiveButton(R.string.btn_ok, buttonClickEvents).show();

    }

    /**
     * 弹出一个有两个按钮的对话框
     *
     * @param context              the context
     * @param title                the title
     * @param tipMessage           the message
     * @param positiveButtonText   the positive button text
     * @param negativeButtonText   the negative button text
     * @param positiveButtonEvents the positive button events
     * @param negativeButtonEvents the negative button events
     */
    public static void showTwoBtnDialog(Context context, String title, String tipMessage, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveButtonEvents, DialogInterface.OnClickListener negativeButtonEvents) {
        // Cancelability is not set here, so the builder default applies.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(tipMessage).setPositiveButton(positiveButtonText, positiveButtonEvents).setNegativeButton(negativeButtonText, negativeButtonEvents).show();
    }

    /**
     * 弹出一个文本输入的alert
     *
     * @param context the context
     * @param title   the title
     * @param hint    the hint
     * @param infoStr the info str
     * @param onNext  the finish listener
     */
    public static void showTextInputDialog(Context context, String title, String hint, String infoStr, TextInputDialog.OnFinishListener onNext) {
        // This dialog is not kept in the dialog field, so it cannot be dismissed through it.
        new TextInputDialog(context, title, hint, infoStr, onNext).show();
    }


}
