/*
 * Builds a card for one bank offer inside this RelativeLayout. The constructor stores the offer,
 * then inflates the layout, finds the image and text views, and binds the offer in one pass. A
 * null offer hides the card's root. Otherwise the offer image is loaded at a square size, the
 * description is shown, and a "more" link appears only when the title is not empty. Tapping that
 * link opens a dialog with the offer's message and title.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.model.BankOffer;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.images.ImageLoader;

public class ZBankOffersView extends RelativeLayout
{
	View				cardView;
	ImageView			discountImage;
	ZTextView			discountText;
	ZTextView			moreText;
	BankOffer			offer;
	
	public ZBankOffersView(Context context, BankOffer offer)
    {
        super(context);
        // The offer must be stored before initViews runs, because binding reads it during
        // construction.
        this.offer = offer;
        initViews(context);
                
    }
	
	private void initViews(Context context)
	{
		// With attachToRoot true, inflate returns this view itself, so cardView is this layout and
		// each lookup searches the newly added children.
		cardView = LayoutInflater.from(context).inflate(R.layout.layout_card_offers, this, true);
		
		discountImage = (ImageView)cardView.findViewById(R.id.bank_discount_image);
		discountText = (ZTextView)cardView.findViewById(R.id.bank_discount_text);
		moreText = (ZTextView)cardView.findViewById(R.id.bank_more_text);
		
		bindOffer(context);
	}
	
	private void bindOffer(final Context context)
	{
		if (offer != null)
		{
			cardView.findViewById(R.id.bank_offers_root).setVisibility(VISIBLE);	
			// Both the width and the height come from discount_width, so the image is requested at
			// a square size.
			ImageLoader.loadImageResized(discountImage, offer.getImageUrl(), ResourceUtils.getDimensionPixelSize(R.dimen.discount_width), ResourceUtils.getDimensionPixelSize(R.dimen.discount_width));
	        
	        discountText.setText(offer.getDescription());
	        
	        // The title decides whether the link is shown. When the title is empty the link is
	        // hidden and gets no click listener.
	        if (!StringUtils.isEmpty(offer.getTitle())){
	        	moreText.setVisibility(VISIBLE);
	
	        	moreText.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						try
						{
							// The dialog is built fresh on each tap from the context captured at
							// bind time. Any exception while building or showing it is logged
							// rather than thrown, so the card stays usable.
							CustomDialog.Builder alertDialog = new CustomDialog.Builder(context);  
							
			                alertDialog.setMessage(offer.getMessage())  
			                           .setTitle(offer.getTitle())
			                           .setPositiveButtonText(ResourceUtils.getString(R.string.small_ok))
			                           .setDialogClickListener(new CustomDialog.DialogClickListener()
			                           {
			                        	   @Override
			                        	   public void onPositiveButtonClicked(CustomDialog dialog)
			                        	   {
			                        		   dialog.dismiss();
			                        	   }
			                        	   
			                        	   // Only a positive button text is set, so the negative
			                        	   // callback does nothing.
			                        	   @Override
			                        	   public void onNegativeButtonClicked(
			                        			   CustomDialog dialog) {
			                        	}
			                           });
			                // setCancelable is applied to whatever show() returns, after the
			                // dialog is already on screen.
			                alertDialog.show().setCancelable(true);
						}
						catch(Exception e)
						{
							CrashReporter.logException(e);						
						}
					}
				});
	        }
	        else
	        	moreText.setVisibility(GONE);
	        
		}
		else
			cardView.findViewById(R.id.bank_offers_root).setVisibility(GONE);	
	}
}
