/*
 * Fluent builder contract for CustomDialog. The positive-button setters return
 * DialogBuilderWithNegative, so a negative button can only be chained directly after a positive
 * one; every other setter returns the base type, and show() ends the chain by returning the
 * CustomDialog.
 */
package com.zomato.ui.android.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;

public interface DialogBuilder
{

    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);

    DialogBuilderWithNegative setPositiveButtonText(String positiveButtonText);

    DialogBuilderWithNegative setPositiveButtonText(int positiveButtonTextStringId);

    DialogBuilderWithNegative setPositiveButtonProperties(String positiveButtonText, int titleColor);

    DialogBuilder setMessage(String s);

    DialogBuilder setMessage(int messageStringId);

    DialogBuilder setTitle(String s);

    DialogBuilder setSingleChoiceItems(ArrayList<String> items, int checkedItem, final CustomDialog.OnSingleItemClickListener listener);

    DialogBuilder setDialogClickListener(CustomDialog.DialogClickListener dialogClickListener);

    CustomDialog show();
}
