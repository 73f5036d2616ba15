/*
 * Holds the subviews of one aerobar item layout and binds an AeroCard to them. bind sets the
 * visibility of the image, count badge, progress bar and the two action slots from the card's
 * fields. It then wires clicks: a body tap calls onCardAdded, the left action calls onCardRemoved
 * and the right action calls onCardSelected. Each callback and its analytics event run only when
 * the card has a listener.
 */
package com.zomato.ui.android.aerobar;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.CustomViews.ZCountView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;

public class AeroBarItemHolder {

        private View rootView;
        private ProgressBar progressBar;
        private ZTextView titleView;
        private ZTextView subtextView;
        private View actionContainer;
        private ImageView iconView;
        private ZCountView countView;
        private IconFont leftIcon;
        private IconFont rightIcon;
        private ZTextView leftActionText;
        private ZTextView rightActionText;
        private View separator;



        /**
         * All lookups run in the constructor, and the pager adapter builds a new holder on every
         * instantiateItem, so they repeat for each bind.
         */
        public AeroBarItemHolder(View v){
            rootView = v;
            progressBar = (ProgressBar) v.findViewById(AppResources.IdRes.pb_aerobar);
            titleView = (ZTextView) v.findViewById(AppResources.IdRes.tv_title_aerobar);
            subtextView = (ZTextView) v.findViewById(AppResources.IdRes.tv_subtext_aerobar);
            actionContainer = v.findViewById(AppResources.IdRes.container_action_aerobar);
            iconView = (ImageView) v.findViewById(AppResources.IdRes.iv_aerobar);
            countView = (ZCountView) v.findViewById(AppResources.IdRes.cv_image_count_aerobar);
            leftIcon = (IconFont) v.findViewById(AppResources.IdRes.icon_left_action_aerobar);
            rightIcon = (IconFont) v.findViewById(AppResources.IdRes.icon_right_action_aerobar);
            leftActionText = (ZTextView) v.findViewById(AppResources.IdRes.tv_left_action_aerobar);
            rightActionText = (ZTextView) v.findViewById(AppResources.IdRes.tv_right_action_aerobar);
            separator = v.findViewById(AppResources.IdRes.separator_action_aerobar);
        }

        public void bind(final AeroCard card) {

            // Subtitle carries an image URL; a blank one hides the icon view instead of loading
            // it.
            if (!StringUtils.isBlank(card.getSubtitle())) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader.load(iconView, null, card.getSubtitle(), 2);
            } else {
                iconView.setVisibility(View.GONE);
            }

            // The badge appears only on type 2 (photo) cards with a positive priority. It is
            // shifted up and right by half the big icon font size, e.g. 40px gives -20 on Y and
            // +20 on X; the division is integer.
            if (card.getType() == 2 && card.getPriority() > 0) {
                countView.setTranslationY(-(ResourceUtils.getDimensionPixelOffset(AppResources.DimenIds.iconfont_size_big) / 2));
                countView.setTranslationX(ResourceUtils.getDimensionPixelOffset(AppResources.DimenIds.iconfont_size_big) / 2);
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(card.getPriority()));
            } else {
                countView.setVisibility(View.GONE);
            }

            // The final progress-bar visibility is decided by isSelected at the end of bind.
            progressBar.setVisibility(View.VISIBLE);

            titleView.setText(card.getLabel());
            subtextView.setText(card.getIdentifier());

            final AeroCardListener listener = card.getListener();

            // isEnabled picks the icon-font view or the plain text view for the left slot. Both
            // views are set every time, so a reused view never shows both.
            if (!StringUtils.isBlank(card.getPrimaryText())) {
                if (card.isEnabled()) {
                    leftActionText.setVisibility(View.GONE);
                    leftIcon.setVisibility(View.VISIBLE);
                    leftIcon.setText(card.getPrimaryText());
                    leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onLeftActionClick(listener, card);
                        }
                    });
                } else {
                    leftIcon.setVisibility(View.GONE);
                    leftActionText.setVisibility(View.VISIBLE);
                    leftActionText.setText(card.getPrimaryText());
                    leftActionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onLeftActionClick(listener, card);
                        }
                    });
                }
            } else {
                leftActionText.setVisibility(View.GONE);
                leftIcon.setVisibility(View.GONE);
            }

            // isDismissable plays the same role for the right slot: true shows the text as an icon
            // glyph, false as plain text.
            if (!StringUtils.isBlank(card.getSecondaryText())) {
                if (card.isDismissable()) {
                    rightIcon.setVisibility(View.VISIBLE);
                    rightActionText.setVisibility(View.GONE);
                    rightIcon.setText(card.getSecondaryText());
                    rightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onRightActionClick(listener, card);
                        }
                    });
                } else {
                    rightIcon.setVisibility(View.GONE);
                    rightActionText.setVisibility(View.VISIBLE);
                    rightActionText.setText(card.getSecondaryText());
                    rightActionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onRightActionClick(listener, card);
                        }
                    });
                }
            } else {
                rightActionText.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);
            }

            // The action container is hidden only when both action texts are blank; one non-blank
            // text keeps it visible.
            if (StringUtils.isBlank(card.getSecondaryText()) && StringUtils.isBlank(card.getPrimaryText())) {
                actionContainer.setVisibility(View.GONE);
            } else {
                actionContainer.setVisibility(View.VISIBLE);
            }

            // A body tap does nothing for a card without a listener. Otherwise it logs both the
            // position-based click and the keyed body click.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCardAdded(card);
                        AeroBarAnalytics.trackItemClick(card);
                        AeroBarAnalytics.trackBodyClick(card);
                    }
                }
            });

            if (card.isSelected()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

    /**
     * Right-slot taps map to onCardSelected; analytics is sent only when a listener exists.
     */
    void onRightActionClick(AeroCardListener listener, AeroCard card) {
        if (listener != null) {
            listener.onCardSelected(card);
            AeroBarAnalytics.trackRightActionClick(card);
        }
    }

    /**
     * Left-slot taps map to onCardRemoved; analytics is sent only when a listener exists.
     */
    void onLeftActionClick(AeroCardListener listener, AeroCard card) {
        if (listener != null) {
            listener.onCardRemoved(card);
            AeroBarAnalytics.trackLeftActionClick(card);
        }
    }


}
