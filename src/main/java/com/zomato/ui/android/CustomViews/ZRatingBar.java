/*
 * Shows a five-star rating as a row of star frames, each holding a full star and a half star.
 * initViews inflates the row and collects the frames in order; setRating then recolours them and
 * shows or hides the half stars from a float value.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zomato.ui.android.AppResources;

import java.util.ArrayList;
import java.util.List;

public class ZRatingBar extends LinearLayout {

    FrameLayout star1,star2,star3,star4,star5;
    List<FrameLayout> stars;
    private  final int maxStars = 5;



    public ZRatingBar(Context context) {
        super(context);
        initViews();
    }

    public ZRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ZRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews(){
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), AppResources.LayoutRes.layout_rating_bar_new,this);
        star1 = (FrameLayout) findViewById(AppResources.IdRes.star1);
        star2 = (FrameLayout) findViewById(AppResources.IdRes.star2);
        star3 = (FrameLayout) findViewById(AppResources.IdRes.star3);
        star4 = (FrameLayout) findViewById(AppResources.IdRes.star4);
        star5 = (FrameLayout) findViewById(AppResources.IdRes.star5);
        // The order of this list decides which frame stands for which position in setRating.
        stars = new ArrayList<FrameLayout>();
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);
    }

     public void setRating(float rate,boolean highlight)
     {

         /**
         * Ratings outside the supported range are ignored
         * */
        if( (rate < 0.5) || (rate > 5.0) )
        {
            // Returning here leaves the stars as the previous call set them.
            return;
        }

        // Example: 3.7 gives fullStars 3 with 0.7 left over, so addHalfStar is true and index 3
        // shows the half star. For 5.0 the fullStars+1 check fails (6 > 5), so no half star is
        // added.
        int fullStars = (int) Math.floor(rate);
        boolean addHalfStar = rate - fullStars >= 0.5 && fullStars+1 <= maxStars;


        for(int i = 0 ; i  < maxStars  ; i++)
        {
            // Guards against a stars list shorter than maxStars.
            if( i >= stars.size()){
                break;
            }

            FrameLayout star = stars.get(i);

            if(star == null){
                continue;
            }

            // first child is the full star, second child the half star drawn over it
            TextView textStar = (TextView) star.getChildAt(0);
            TextView textHalfStar = (TextView) star.getChildAt(1);
            int c_goldenrod;
            int c_grey;

            c_goldenrod  = getResources().getColor(AppResources.ColorRes.color_yellow_dark);
            c_grey =  getResources().getColor(AppResources.ColorRes.color_text_grey);


            // Stars before index fullStars are coloured in full, gold or grey depending on the
            // highlight flag, and their half star is hidden.
            if( fullStars > i){
                if ( textHalfStar.getVisibility() != GONE) {
                    textHalfStar.setVisibility(GONE);
                }
                int color = highlight ? c_goldenrod : c_grey ;
                textStar.setTextColor( color );


            }else{
                // Every later star is grey; only the star at index fullStars can show its coloured
                // half over it.
                textStar.setTextColor( c_grey );
                if( addHalfStar && fullStars == i){

                    if ( textHalfStar.getVisibility() != VISIBLE) {
                        textHalfStar.setVisibility(VISIBLE);
                    }

                    int color = highlight ? c_goldenrod : c_grey ;
                    textHalfStar.setTextColor( color );
                }else{
                    if ( textHalfStar.getVisibility() != GONE) {
                        textHalfStar.setVisibility(GONE);
                    }

                }
            }
        }
    }



}
