/*
 * Binds a gold membership badge made of a branding image, a visits counter with a progress icon,
 * and a status line. bindVisits is the entry point: for members it first makes every part visible,
 * then calls bindBrandingLogo, bindVisitsIcon and showVisitsCount, which hide parts and set text,
 * so that order must be kept. Non-members get only an orange status line, and a null membership
 * hides the whole container.
 */
package com.application.zomato.red.screens.banner;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.zomato.R;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.model.RedMembership;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;

public class RedVisitsView {

    private View view;
    private ImageView brandingIcon;
    private ImageView visitsCircle;
    private ZTextView visitsNumber;
    private ZTextView visitsText;
    private IconFont visitIcon;
    private FrameLayout visitsContainer;

    public RedVisitsView(View view) {
        this.view = view;
        brandingIcon = (ImageView) view.findViewById(R.id.iv_red_branding);
        visitsCircle = (ImageView) view.findViewById(R.id.iv_visits_circle);
        visitsNumber = (ZTextView) view.findViewById(R.id.tv_visits_number);
        visitsText = (ZTextView) view.findViewById(R.id.tv_visits_text);
        visitIcon = (IconFont) view.findViewById(R.id.icon_visit_tick);
        visitsContainer = (FrameLayout) view.findViewById(R.id.container_visits);
    }

    public void bindVisits(RedMembership membership) {
        if (membership != null) {
            // Every part is made visible here so that the helpers below can hide some of them;
            // running the helpers first would have their hiding undone.
            if (membership.isRedMember()) {
                view.setVisibility(View.VISIBLE);
                brandingIcon.setVisibility(View.VISIBLE);
                visitsCircle.setVisibility(View.VISIBLE);
                visitsNumber.setVisibility(View.VISIBLE);
                visitsText.setVisibility(View.VISIBLE);
                visitsText.setTextColor(ResourceUtils.getColor2(R.color.red_product_color));
                visitIcon.setVisibility(View.VISIBLE);
                visitsContainer.setVisibility(View.VISIBLE);
                bindBrandingLogo(membership);
                bindVisitsIcon(membership);
                showVisitsCount(membership.getVisitsLeft());
            } else {
                // The container stays visible for non-members so that the status text can show.
                view.setVisibility(View.VISIBLE);
                visitsContainer.setVisibility(View.GONE);
                brandingIcon.setVisibility(View.GONE);
                visitsCircle.setVisibility(View.GONE);
                visitsNumber.setVisibility(View.GONE);
                visitIcon.setVisibility(View.GONE);
                visitsText.setVisibility(View.VISIBLE);
                visitsText.setTextColor(ResourceUtils.getColor2(R.color.color_orange));
                visitsText.setText(ResourceUtils.getString3(R.string.red_not_a_gold_member));
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the number and picks the label: 0 gives the all-unlocked text, 1 the singular text, and
     * any other count, negatives included, the plural one.
     */
    void showVisitsCount(int visitsLeft) {
        visitsNumber.setText(String.valueOf(visitsLeft));
        if (visitsLeft == 0) {
            visitsText.setText(ResourceUtils.getString3(R.string.red_all_visits_unlocked));
        } else {
            if (visitsLeft == 1) {
                visitsText.setText(ResourceUtils.getString3(R.string.red_singular_visit_left));
            } else {
                visitsText.setText(ResourceUtils.getString3(R.string.red_plural_visit_left));
            }
        }
    }

    /**
     * Chooses one of five icon glyphs by the share of visits left. With 4 allowed: 4 left gives
     * visit_0, 0 left gives visit_4 and hides the number, 2 left (exactly half) gives visit_2, 3
     * left (0.75) gives visit_1, and 1 left (0.25) gives visit_3.
     */
    void bindVisitsIcon(RedMembership membership) {
        int maxVisits = membership.getMaxVisitsAllowed();
        int visitsLeft = membership.getVisitsLeft();
        // The full case is checked before zero, so when both values are 0 the visit_0 icon wins.
        if (visitsLeft == maxVisits) {
            visitsCircle.setVisibility(View.GONE);
            visitsNumber.setVisibility(View.VISIBLE);
            visitIcon.setVisibility(View.VISIBLE);
            visitIcon.setText(ResourceUtils.getString3(R.string.iconfont_gold_visit_0));
        } else {
            if (visitsLeft == 0) {
                visitsCircle.setVisibility(View.GONE);
                visitsNumber.setVisibility(View.GONE);
                visitIcon.setVisibility(View.VISIBLE);
                visitIcon.setText(ResourceUtils.getString3(R.string.iconfont_gold_visit_4));
            } else {
                // The exact half is tested in integers before the float ratios, so an odd total
                // can never match here; e.g. 3 left of 7 is about 0.43 and falls through to
                // visit_3.
                if ((visitsLeft * 2) == maxVisits) {
                    visitsCircle.setVisibility(View.GONE);
                    visitsNumber.setVisibility(View.VISIBLE);
                    visitIcon.setVisibility(View.VISIBLE);
                    visitIcon.setText(ResourceUtils.getString3(R.string.iconfont_gold_visit_2));
                } else {
                    // Ratios above half get visit_1 and ratios below half get visit_3; the float
                    // cast keeps 3 of 4 from truncating to 0.
                    if (((float) visitsLeft) / maxVisits > 0.5f) {
                        visitsCircle.setVisibility(View.GONE);
                        visitsNumber.setVisibility(View.VISIBLE);
                        visitIcon.setVisibility(View.VISIBLE);
                        visitIcon.setText(ResourceUtils.getString3(R.string.iconfont_gold_visit_1));
                    } else {
                        if (((float) visitsLeft) / maxVisits < 0.5f) {
                            visitsCircle.setVisibility(View.GONE);
                            visitsNumber.setVisibility(View.VISIBLE);
                            visitIcon.setVisibility(View.VISIBLE);
                            visitIcon.setText(ResourceUtils.getString3(R.string.iconfont_gold_visit_3));
                        }
                    }
                }
            }
        }
    }

    /**
     * A blank tag image hides the branding icon instead of loading it.
     */
    void bindBrandingLogo(RedMembership membership) {
        if (!StringUtils.isBlank(membership.getRedTagImage())) {
            brandingIcon.setVisibility(View.VISIBLE);
            ImageLoader.display(brandingIcon, null, membership.getRedTagImage());
        } else {
            brandingIcon.setVisibility(View.GONE);
        }
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets callers hide the branding after bindVisits, as RedBannerAdapter does for banner cards.
     */
    public void setBrandingVisible(boolean visible) {
        brandingIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
