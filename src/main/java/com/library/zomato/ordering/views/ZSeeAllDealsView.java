/*
 * A card that inflates a deals layout with a title, a description, a logo and an optional proceed
 * icon on the right. The XML constructors read styled attributes before initialize, which applies
 * elevation, icon visibility and description from them. The one-argument constructor skips that
 * step, so both booleans stay false: the card has zero elevation and a hidden icon. Callers then
 * fill the content with setData and attach a click handler with setListener.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.library.zomato.ordering.R;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

public class ZSeeAllDealsView extends CardView{
    private Context context;
    private int width;
    private ZTextView tv_title,tv_description;
    private RelativeLayout mainContainer;
    private boolean showShowRightIcon;
    private boolean showCardElevation;
    private RefreshClickListener mListener;
    private String descriptionText;
    private ImageView logoImageView;

    public ZSeeAllDealsView(Context context) {
        super(context);
        initialize(context);
    }

    public ZSeeAllDealsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initialize, because initialize reads the three fields this fills.
        getStuffFromXML(attrs);
        initialize(context);
    }

    public ZSeeAllDealsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getStuffFromXML(attrs);
        initialize(context);
    }

    private void getStuffFromXML(AttributeSet attrs){
        // If an attribute is absent, the icon is hidden and the elevation is shown. Recycling
        // afterwards releases the TypedArray.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ZSeeAllDealsView);
        showShowRightIcon = array.getBoolean(R.styleable.ZSeeAllDealsView_dv_show_right_icon, false);
        showCardElevation = array.getBoolean(R.styleable.ZSeeAllDealsView_dv_show_card_elevation, true);
        descriptionText = array.getString(R.styleable.ZSeeAllDealsView_dv_description_text);
        array.recycle();
    }

    private void initialize(Context context){
        this.context = context;
        width = UiUtils.getScreenWidth(context);
        // attachToRoot is true, so the layout's views become children of this card and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.see_all_deals_view,this,true);

        if (showCardElevation) {
            setCardElevation(getResources().getDimensionPixelOffset(R.dimen.elevation_1dp));
        } else {
            setCardElevation(0);
        }
        setRadius(getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));

        tv_title = (ZTextView) findViewById(R.id.tv_title_text);
        tv_description = (ZTextView) findViewById(R.id.tv_description_text);
        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        logoImageView = (ImageView) findViewById(R.id.treats_imageview);

        showProceedIcon(showShowRightIcon);
        setDescription(descriptionText);
    }

    public void setListener(final RefreshClickListener listener){
        // Each call replaces the previous handler. The listener always receives the main
        // container, and a null listener only fails when the card is tapped.
        mainContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(mainContainer);
            }
        });
    }

    public void setDescription(String string){
        // Blank input leaves the current text unchanged rather than clearing it.
        if(!StringUtils.isBlank(string)) {
            tv_description.setText(string);
        }
    }

    public void setTitle(String string){
        if(!StringUtils.isBlank(string)) {
            tv_title.setText(string);
        }
    }

    public void setData(String title,String description){
        setTitle(title);
        setDescription(description);
        ImageLoader.loadImage(logoImageView,null,"drawable://"+R.drawable.icon_deals);
    }

    public void showProceedIcon(boolean showProceedIconBoolean){
        if(showProceedIconBoolean){
            findViewById(R.id.proceed_icon).setVisibility(VISIBLE);
        }else {
            findViewById(R.id.proceed_icon).setVisibility(GONE);
        }
    }

    public void setProceedIconColor(int colorId){
        IconFont iconFont = (IconFont) findViewById(R.id.proceed_icon);
        // setTextColor takes a color value, so colorId must be a resolved color, not a resource
        // id.
        iconFont.setTextColor(colorId);
    }
}
