/*
 * A card that shows a plan with a title, a description, an optional sub-subtitle, an image and a
 * proceed icon. Construction follows the deals card: attributes are read first, then initialize
 * inflates the layout, sets elevation and radius, and applies icon visibility and description.
 * setPlanData fills the texts and loads the image. When ZUtil.isAndroidL() is false, the load is
 * posted to the image container, which is first given a fixed pixel size and then filled by the
 * image view.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

public class ZTreatsPlanView extends CardView{

    private Context context;
    private int width;
    private ZTextView titleText,descriptionText,subSubTitleText;
    private RelativeLayout treatsPlanMainContainer;
    private boolean showShowRightIcon;
    private boolean showCardElevation;
    private RefreshClickListener mListener;
    private String treatsPlanDescriptionText;
    private ImageView logoImageView;
    private RelativeLayout treatsImageContainer;

    public ZTreatsPlanView(Context context) {
        super(context);
        initialize(context);
    }

    public ZTreatsPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute fields must be set before initialize reads them.
        getStuffFromXML(attrs);
        initialize(context);
    }

    public ZTreatsPlanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getStuffFromXML(attrs);
        initialize(context);
    }

    private void getStuffFromXML(AttributeSet attrs){
        // If an attribute is absent, the icon is hidden and the elevation is shown.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ZTreatsPlanView);
        showShowRightIcon = array.getBoolean(R.styleable.ZTreatsPlanView_treats_show_right_icon, false);
        showCardElevation = array.getBoolean(R.styleable.ZTreatsPlanView_treats_show_card_elevation, true);
        treatsPlanDescriptionText = array.getString(R.styleable.ZTreatsPlanView_treats_plan_description_text);
        array.recycle();
    }

    private void initialize(Context context){
        this.context = context;
        width = UiUtils.getScreenWidth(context);
        // Attaching to this card lets the lookups below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.treats_plan_view,this,true);

        if (showCardElevation) {
            setCardElevation(getResources().getDimensionPixelOffset(R.dimen.elevation_1dp));
        } else {
            setCardElevation(0);
        }
        setRadius(getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));

        titleText = (ZTextView) findViewById(R.id.tv_title_text);
        descriptionText = (ZTextView) findViewById(R.id.tv_description_text);
        subSubTitleText = (ZTextView) findViewById(R.id.treats_sub_subtitle_text);
        treatsPlanMainContainer = (RelativeLayout) findViewById(R.id.treats_main_container);
        treatsImageContainer = (RelativeLayout) findViewById(R.id.treats_image_container);

        showProceedIcon(showShowRightIcon);
        setDescription(treatsPlanDescriptionText);
        // Looked up after the description is set, but still before any setPlanData call uses it.
        logoImageView = (ImageView) findViewById(R.id.treats_imageview);
    }

    public void setListener(final RefreshClickListener listener){
        // Each call replaces the previous handler, and the callback always receives the main
        // container.
        treatsPlanMainContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(treatsPlanMainContainer);
            }
        });
    }

    public void setDescription(String string){
        // Blank input keeps the existing text.
        if(!StringUtils.isBlank(string)) {
            descriptionText.setText(string);
        }
    }

    public void setPlanTitle(String string){
        if(!StringUtils.isBlank(string)) {
            titleText.setText(string);
        }
    }

    public void setSubSubTitle(String s){
        // Unlike title and description, a blank sub-subtitle hides its view, and a later non-blank
        // value shows it again.
        if(!StringUtils.isBlank(s)){
            subSubTitleText.setText(s);
            subSubTitleText.setVisibility(VISIBLE);
        } else {
            subSubTitleText.setVisibility(GONE);
        }
    }

    public void setPlanData(String title,String description, final String imageUrl, String subTitle){
        setDescription(description);
        setPlanTitle(title);
        setSubSubTitle(subTitle);
        // A blank URL skips loading, so any image already shown remains.
        if(!StringUtils.isBlank(imageUrl)) {
            if(ZUtil.isAndroidL()) {
                ImageLoader.loadImage(logoImageView, null, imageUrl);
            } else {
                // Pin the container to its laid-out size before loading the image
                treatsImageContainer.post(new Runnable() {
                    // The runnable runs later on the UI thread, off the setPlanData call, so
                    // getHeight and getWidth read the container's size at that time.
                    @Override
                    public void run() {
                        ((RelativeLayout.LayoutParams)treatsImageContainer.getLayoutParams()).height=treatsImageContainer.getHeight();
                        ((RelativeLayout.LayoutParams)treatsImageContainer.getLayoutParams()).width=treatsImageContainer.getWidth();
                        // With the container's height and width fixed to pixel values, the image
                        // view is set to MATCH_PARENT both ways, so it takes exactly that box.
                        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        logoImageView.setLayoutParams(mLayoutParams);

                        // Nothing up the stack can catch an error from inside the posted runnable,
                        // so it is reported through CrashReporter and dropped here.
                        try {
                            ImageLoader.loadImage(logoImageView, null, imageUrl);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }
                });
            }
        }
    }

    public void showProceedIcon(boolean showProceedIconBoolean){
        // Shown or hidden with GONE, so a hidden icon takes no space in the layout.
        if(showProceedIconBoolean){
            findViewById(R.id.proceed_icon).setVisibility(VISIBLE);
        }else {
            findViewById(R.id.proceed_icon).setVisibility(GONE);
        }
    }
}
