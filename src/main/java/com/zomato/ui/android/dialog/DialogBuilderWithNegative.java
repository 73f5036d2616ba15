/*
 * Builder type returned by the positive-button setters; its negative-button setters return the
 * plain DialogBuilder again.
 */
package com.zomato.ui.android.dialog;

public interface DialogBuilderWithNegative extends DialogBuilder
{
    DialogBuilder setNegativeButtonText(String negativeButtonText);

    DialogBuilder setNegativeButtonText(int negativeButtonTextStringId);

    DialogBuilder setNegativeButtonProperties(String negativeButtonText, int titleColor);
}
