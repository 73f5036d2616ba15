/*
 * Renders a restaurant's daily menu as a compact card: a serving-time line plus up to four dish
 * rows, each with a name and an optional price. Every constructor stores the context and calls
 * init, which inflates the layout into this view and caches each child view. setData then reads a
 * Restaurant2, fills the rows from the first daily menu and hides the rows it has no dish for.
 * Each row is filled by bindDish.
 */
package com.application.zomato.views.customViews;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.model.DailyMenu;
import com.application.zomato.model.Dish;
import com.application.zomato.model.Restaurant2;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

public class DailyMenuSnippet extends RelativeLayout {

    /**
     * Kept so bindDish can resolve the icon string, dimension and colour resources when it builds
     * the price text.
     */
    Context context;
    ZTextView menuLabel;
    ZTextView menuTime;
    /**
     * There are four fixed dish slots. Slot n uses dishContainerN, dishPriceN and dishNameN, so
     * the card can show at most four dishes.
     */
    RelativeLayout dishContainer1;
    RelativeLayout dishContainer2;
    RelativeLayout dishContainer3;
    RelativeLayout dishContainer4;
    ZTextView dishPrice1;
    ZTextView dishPrice2;
    ZTextView dishPrice3;
    ZTextView dishPrice4;
    ZTextView dishName1;
    ZTextView dishName2;
    ZTextView dishName3;
    ZTextView dishName4;

    public DailyMenuSnippet(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public DailyMenuSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public DailyMenuSnippet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    public DailyMenuSnippet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // Width follows the parent and height wraps the inflated rows.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflation errors are logged instead of thrown. If inflation fails, the lookups below
        // find nothing and the cached fields stay null.
        try {
            LayoutInflater.from(context).inflate(R.layout.daily_menu_snippet, this, true);
        }catch (Throwable t) {
            CrashReporter.logException(t);
        }
        menuLabel = (ZTextView) findViewById(R.id.list_rest_daily_menu_label);
        menuTime = (ZTextView) findViewById(R.id.list_rest_daily_menu_time);
        dishContainer1 = (RelativeLayout) findViewById(R.id.daily_menu_dish_container_1);
        dishContainer2 = (RelativeLayout) findViewById(R.id.daily_menu_dish_container_2);
        dishContainer3 = (RelativeLayout) findViewById(R.id.daily_menu_dish_container_3);
        dishContainer4 = (RelativeLayout) findViewById(R.id.daily_menu_dish_container_4);
        dishPrice1 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_price_1);
        dishPrice2 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_price_2);
        dishPrice3 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_price_3);
        dishPrice4 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_price_4);
        dishName1 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_1);
        dishName2 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_2);
        dishName3 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_3);
        dishName4 = (ZTextView) findViewById(R.id.list_rest_daily_menu_dish_4);
    }

    public void setData(Restaurant2 resdata) {

        // The time line needs both ends. For example, start "12:00" and end "15:00" show as
        // "12:00-15:00", while a blank end hides the line.
        if (StringUtils.isBlank(resdata.getDailyMenuStartTime()) || StringUtils.isBlank(resdata.getDailyMenuEndTime())) {
            menuTime.setVisibility(GONE);
        } else {
            menuTime.setText(resdata.getDailyMenuStartTime() + "-" + resdata.getDailyMenuEndTime());
            menuTime.setVisibility(VISIBLE);
        }
        // assumed to have at-least 1 item
        DailyMenu dailyMenu = resdata.getDailyMenus().get(0);
        if (dailyMenu.getDishes() != null && !dailyMenu.getDishes().isEmpty()) {
            // Index i picks the slot. The slot that holds the last dish also hides the name and
            // price views of every later slot. With two dishes, slots 1 and 2 are filled and the
            // text views of slots 3 and 4 are hidden.
            for (int i = 0; i < dailyMenu.getDishes().size(); i++) {
                Dish dishdata = dailyMenu.getDishes().get(i);
                if (i == 0) {
                    bindDish(dishdata, dishPrice1, dishName1);
                    dishContainer1.setVisibility(VISIBLE);
                    if (i == dailyMenu.getDishes().size() - 1) {
                        hide(dishPrice2);
                        hide(dishName2);
                        hide(dishPrice3);
                        hide(dishName3);
                        hide(dishPrice4);
                        hide(dishName4);
                    }
                }
                else if (i == 1) {
                    bindDish(dishdata, dishPrice2, dishName2);
                    dishContainer2.setVisibility(VISIBLE);
                    if (i == dailyMenu.getDishes().size() - 1) {
                        hide(dishPrice3);
                        hide(dishName3);
                        hide(dishPrice4);
                        hide(dishName4);
                    }
                }
                else if (i == 2) {
                    bindDish(dishdata, dishPrice3, dishName3);
                    dishContainer3.setVisibility(VISIBLE);
                    if (i == dailyMenu.getDishes().size() - 1) {
                        hide(dishPrice4);
                        hide(dishName4);
                    }
                }
                else if (i == 3) {
                    bindDish(dishdata, dishPrice4, dishName4);
                    dishContainer4.setVisibility(VISIBLE);
                    // The fourth slot is the last one, so any dishes past index 3 are ignored.
                    break;
                }
            }
            // Shown only after at least one dish has gone through bindDish.
            findViewById(R.id.list_rest_daily_menu_container).setVisibility(VISIBLE);
        } else {
            // With a null or empty dish list, the whole dish area is hidden along with all eight
            // text views.
            findViewById(R.id.list_rest_daily_menu_container).setVisibility(GONE);
            hide(dishPrice1);
            hide(dishName1);
            hide(dishPrice2);
            hide(dishName2);
            hide(dishPrice3);
            hide(dishName3);
            hide(dishPrice4);
            hide(dishName4);
        }
    }


    private void hide(ZTextView textView) {
        textView.setVisibility(GONE);
    }

    /**
     * Fills one slot. A blank price greys the dish name and hides the price. A present price turns
     * the name black and shows the price after a coin-stack icon. Any failure is logged and
     * swallowed, which can leave the slot half bound.
     */
    private void bindDish(Dish dishData, ZTextView dishPriceTextView, ZTextView dishNameTextView) {
        try {
            String price = dishData.getPrice();
            if (StringUtils.isBlank(price)) {
                dishNameTextView.setColorType(ZTextView.ColorType.GREY);
                dishPriceTextView.setVisibility(GONE);
            } else {
                dishNameTextView.setColorType(ZTextView.ColorType.BLACK);
                dishPriceTextView.setVisibility(VISIBLE);
                // Builds the price text from the coin-stack icon glyph, an icon size from size10
                // and the default text colour. The trailing flags are passed straight to UiUtils.
                SpannableString clickableSS = UiUtils.createClickableIconText(context, context.getResources().getString(R.string.zicon_coin_stack), (int) context.getResources().getDimension(R.dimen.size10), context.getResources().getColor(ZTextView.DEFAULT_COLOR_RES), 0, price, true, false);
                dishPriceTextView.setText(clickableSS);
            }
            String dishName = dishData.getName();
            // A blank name hides the name view even when a price was shown above it.
            if (StringUtils.isBlank(dishName)) {
                dishNameTextView.setVisibility(GONE);
            } else {
                dishNameTextView.setVisibility(VISIBLE);
                dishNameTextView.setText(dishName);
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }
}
