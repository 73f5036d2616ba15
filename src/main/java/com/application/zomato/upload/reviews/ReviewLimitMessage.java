/*
 * Holds an observable review-limit notice for data binding: a headline, a link text, a longer
 * message, a level, colours, visibility and an action URL, filled either with blank defaults or
 * from a ReviewLimit. buildText joins headline and link text and makes the link part clickable. A
 * click opens a dialog with the message, and its positive button passes actionUrl to the
 * ReadMoreListener cast from the context. Each setter stores its field and fires
 * notifyPropertyChanged so bound views refresh. enableLinks must be applied to the TextView for
 * the clickable span to react to taps.
 */
package com.application.zomato.upload.reviews;

import android.content.Context;
import android.databinding.BaseObservable;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.ReviewLimit;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.dialog.CustomDialog;

import java.io.Serializable;

public class ReviewLimitMessage extends BaseObservable implements Serializable {
    ReadMoreListener listener;
    Context context;

    public interface ReadMoreListener {
        void onActionClicked(String url);
    }

    String headline;

    String linkText;

    String message;

    String level;

    int backgroundColor;

    int highlightColor;

    String actionUrl;

    boolean visible = false;

    /**
     * Blank defaults with visible set to true and a white background; context stays null and
     * highlightColor stays 0.
     */
    public ReviewLimitMessage() {
        setVisible(true);
        setHeadline("");
        setLinkText("");
        setMessage("");
        setLevel("");
        setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Any exception, such as a colour string Color.parseColor rejects or a context that does not
     * implement ReadMoreListener, is logged and the level becomes "no_limit", so isNearOrOverLimit
     * returns false; fields set before the failure keep their values.
     */
    public ReviewLimitMessage(Context context, @NonNull ReviewLimit reviewLimit) {
        this.context = context;
        try {
            setHeadline(reviewLimit.getHeadline());
            setLinkText(reviewLimit.getLinkText());
            setMessage(reviewLimit.getMessage());
            setLevel(reviewLimit.getLevel());
            highlightColor = Color.parseColor(reviewLimit.getHighlightColor());
            setBackgroundColor(Color.parseColor(reviewLimit.getBackgroundColor()));
            setVisible(false);
            actionUrl = reviewLimit.getActionUrl();
            listener = (ReadMoreListener) context;
        } catch (Exception ex) {
            CrashReporter.logException(ex);
            setLevel("no_limit");
        }
    }

    // the numbers passed to notifyPropertyChanged are the generated binding property ids
    public void setHeadline(String headline) {
        this.headline = headline;
        notifyPropertyChanged(6);
    }

    /**
     * Returns an empty string unless headline, link text and message are all non-blank. Example:
     * headline "Limit reached" (13 chars) and link "Know more" (9) give a 23-character text, and
     * the span runs from offset 14 to 23, covering the link text only.
     */
    public SpannableString buildText() {
        SpannableString spannableString;
        if (hasContent()) {
            spannableString = new SpannableString(headline + " " + linkText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new CustomDialog.Builder(context)
                            .setMessage(message)
                            .setPositiveButtonText(ResourceUtils.getString(R.string.read_more))
                            .setNegativeButtonText(ResourceUtils.getString(R.string.drawer_close))
                            .setDialogClickListener(new CustomDialog.DialogClickListener() {
                                @Override
                                public void onPositiveButtonClicked(CustomDialog d) {
                                    d.dismiss();
                                    // The listener is null when the no-arg constructor was used or
                                    // the cast failed, so the positive button then only dismisses
                                    // the dialog.
                                    if (listener != null)
                                        listener.onActionClicked(actionUrl);
                                }

                                @Override
                                public void onNegativeButtonClicked(CustomDialog d) {
                                    d.dismiss();
                                }
                            }).show().setCancelable(true);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // highlightColor stays 0 when no colour was parsed, and the link then keeps
                    // the colour set by super.updateDrawState.
                    if (highlightColor != 0)
                        ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }
            };
            int length = spannableString.length();
            spannableString.setSpan(clickableSpan, length - linkText.length(), length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    private boolean hasContent() {
        return !StringUtils.isBlank((CharSequence) headline) && !StringUtils.isBlank((CharSequence) linkText)
                && !StringUtils.isBlank((CharSequence) message);
    }

    public void setMessage(String message) {
        this.message = message;
        notifyPropertyChanged(3);
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
        notifyPropertyChanged(1);
    }

    public void setLevel(String level) {
        this.level = level;
        notifyPropertyChanged(9);
    }

    /**
     * True only for the exact levels "near_limit" or "over_limit"; the fallback "no_limit" and the
     * default "" both give false.
     */
    public boolean isNearOrOverLimit() {
        return level.equals("near_limit") || level.equals("over_limit");
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        notifyPropertyChanged(5);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyPropertyChanged(4);
    }

    /**
     * LinkMovementMethod routes touches on the TextView to the ClickableSpan built by buildText;
     * without it the link text is drawn but does not respond.
     */
    public static void enableLinks(TextView textView, ReviewLimitMessage reviewLimitMessage) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
