/*
 * Builds and returns a Dialog for one ShowcaseData. showShowcase first decides whether the layout
 * is compact, meaning neither action has text; populateShowcase then creates the dialog into the
 * static field and fills in the title, subtitle, description, image and separator; finally each
 * action button is shown and wired, or hidden. Both static fields are shared by all calls, so each
 * call replaces the dialog that the previous call stored. Nothing here calls show(); the caller
 * displays the returned dialog.
 */
package com.zomato.ui.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

public class ShowcaseDialog {
    private static boolean compactLayout = false;
    private static Dialog dialog;

    public static Dialog showShowcase(Context context, @Nullable Drawable drawable, final ShowcaseData data) {
        // With null data it returns the dialog built by the last call, or null if none has been
        // built.
        if (data == null) {
            return dialog;
        }
        final String action1Text = data.getAction1Text();
        final int action1Color = data.getAction1Color();
        final RefreshClickListener action1Listener = data.getAction1Listener();
        final String action2Text = data.getAction2Text();
        final int action2Color = data.getAction2Color();
        final RefreshClickListener action2Listener = data.getAction2Listener();

        // Decided before the layout is populated, since populateShowcase reads it
        if ((action1Text == null || action1Text.isEmpty()) && (action2Text == null || action2Text.isEmpty())) {
            compactLayout = true;
        } else {
            compactLayout = false;
        }

        populateShowcase(context, drawable, data);

        // An action appears only when its text is non-empty; a click runs its listener if one is
        // set and then always dismisses the dialog held in the static field.
        ZTextView action1 = (ZTextView) dialog.findViewById(AppResources.IdRes.showcase_action1);
        if (action1Text != null && !action1Text.isEmpty()) {
            action1.setVisibility(View.VISIBLE);
            action1.setText(action1Text);
            action1.setTextColor(action1Color);
            action1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action1Listener != null)
                    {
                        // The listener is given null rather than the clicked view.
                        action1Listener.onClick(null);

                    }
                    dialog.dismiss();
                }
            });
        } else {
            action1.setVisibility(View.GONE);
        }

        ZTextView action2 = (ZTextView) dialog.findViewById(AppResources.IdRes.showcase_action2);
        if (action2Text != null && !action2Text.isEmpty()) {
            action2.setVisibility(View.VISIBLE);
            action2.setText(action2Text);
            action2.setTextColor(action2Color);
            action2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action2Listener != null)
                    {
                        action2Listener.onClick(null);

                    }
                    dialog.dismiss();
                }
            });
        } else {
            action2.setVisibility(View.GONE);
        }

        // WRAP_CONTENT on both axes makes the window size itself to the showcase content; it runs
        // after populateShowcase has already set the content view.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    private static void populateShowcase(Context context, @Nullable Drawable drawable, ShowcaseData data) {
        // A fresh Dialog is made on each call. requestWindowFeature has to come before
        // setContentView, which Android otherwise rejects with an exception.
        dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = AppResources.StyleRes.DialogAnimationWithOvershoot;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.LayoutRes.showcase_layout);

        ZTextView title = (ZTextView) dialog.findViewById(AppResources.IdRes.showcase_title);
        title.setText(data.getTitle());

        String subTitle = data.getSubTitle();
        // The subtitle view is shown only for a non-null, non-empty subtitle and hidden otherwise.
        if (subTitle != null && !subTitle.equals("")) {
            (((ZTextView) dialog.findViewById(AppResources.IdRes.showcase_sub_title))).setVisibility(View.VISIBLE);
            ((ZTextView) dialog.findViewById(AppResources.IdRes.showcase_sub_title)).setText(subTitle);
        } else {
            ((ZTextView) dialog.findViewById(AppResources.IdRes.showcase_sub_title)).setVisibility(View.GONE);
        }

        ZTextView description = (ZTextView) dialog.findViewById(AppResources.IdRes.showcase_description);
        description.setText(data.getDescription());

        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(AppResources.StringIds.showcase_background));

        if (data.getImageResId() > 0)
        {
            ImageView imageView = (ImageView) dialog.findViewById(AppResources.IdRes.showcase_imageview);
            UiUtils.setViewHeight(imageView, data.getImageResId());
        }

        // The image comes from the drawable argument first, then from the URL; with no drawable
        // and a blank URL, such as "", the image view is hidden.
        if(drawable != null)
        {
            ((ImageView) dialog.findViewById(AppResources.IdRes.showcase_imageview)).setImageDrawable(drawable);
        }else if(drawable == null && StringUtils.isBlank(data.getImageUrl()))
            dialog.findViewById(AppResources.IdRes.showcase_imageview).setVisibility(View.GONE);
        else
            ImageLoader.loadImage(((ImageView) dialog.findViewById(AppResources.IdRes.showcase_imageview)), null, data.getImageUrl(), 0);

        if (data.isSeparatorVisible()) {
            dialog.findViewById(AppResources.IdRes.separator).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(AppResources.IdRes.separator).setVisibility(View.GONE);
        }

        // In the compact layout the description gets side padding on the left and right, none on
        // top, and medium padding at the bottom.
        if (compactLayout) {
            dialog.findViewById(AppResources.IdRes.showcase_description).setPadding(ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_side), 0,
                    ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_side),
                    ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_medium));
        }

    }
}
