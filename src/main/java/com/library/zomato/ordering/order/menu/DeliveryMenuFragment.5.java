package com.library.zomato.ordering.order.menu;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuCategory;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.ItemSelectionDialogFragment;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.images.ImageLoader;

import java.util.ArrayList;

public class DeliveryMenuFragment extends ZomatoSupportFragment implements DeliveryMenuFragmentCallbacks,
		UpdateCartSummaryCallback, ZAnimationInterface {
	private MenuActionBarViewHolder menuActionBarViewHolder;
	boolean mIsDeliveringNow;
	Order mOrder = new Order();
	private DeliveryMenuActivityCallbacks fragmentCallbacks;
	private boolean mRestaurantDeliverstoLocality;
	private DeliveryMenuActivity mActivity;
	private int mAddButtonWidth;
	private int mAddButtonHeight;
	View mOrderDishView;
	public boolean mImageDishViewVisible;
	private int height;
	
	ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
	ArrayList<ZMenu> mDeliveryMenus = new ArrayList<ZMenu>();
	protected int width;
	MenuSearchAdapter searchAdapter;
	ListView searchListView;

	/**
	 * Builds a list of menus that keeps only categories with at least one item and only menus with
	 * at least one such category. The item objects are added as they are, not copied. A null
	 * category or item list throws NullPointerException in the for-each.
	 */
	private ArrayList<ZMenu> duplicateZMenusWithItems(){
		ArrayList<ZMenu> zMenus = new ArrayList<ZMenu>();
		for(ZMenu zMenu: mDeliveryMenus){
			 ZMenu duplicateZMenu = duplicateZMenu(zMenu);
			 ArrayList<ZMenuCategory> zMenuCategories = new ArrayList<ZMenuCategory>();
			 for(ZMenuCategory zMeZMenuCategory: zMenu.getCategories()){
				 ZMenuCategory duplicateZMenuCategory = duplicateZMenuCategory(zMeZMenuCategory); 
				 ArrayList<ZMenuItem> zMenuItems = new ArrayList<ZMenuItem>();
				 for(ZMenuItem zMenuItem: zMeZMenuCategory.getItems()){
					 zMenuItems.add(zMenuItem);
				 }
				 if(zMenuItems != null && ! zMenuItems.isEmpty()){
					 duplicateZMenuCategory.setItems(zMenuItems);
						 zMenuCategories.add(duplicateZMenuCategory);
				 }
			 }
			 if(zMenuCategories != null && ! zMenuCategories.isEmpty()){
				 duplicateZMenu.setCategories(zMenuCategories);
				 zMenus.add(duplicateZMenu);
			 }
		}
		return zMenus;
	}
	
	private void initializeMenuSearchAdapter(ArrayList<ZMenuItem> zMenuItems){
		// When either the items or the list view is null, no adapter is built and any earlier
		// adapter stays in place.
		if(zMenuItems != null && searchListView != null){
			searchAdapter = new MenuSearchAdapter(
					this.mActivity.getApplicationContext(),
					R.layout.ordering_delivery_menu_item_snippet,
					zMenuItems);
		searchListView.setAdapter(searchAdapter);
		}
		    
	}
	
	private void setAlphaOneForToolBar(){
		menuActionBarViewHolder.toolbarBackground.setAlpha(1f);
	    menuActionBarViewHolder.homeIconContainer.setAlpha(1f);
	}
	
	/**
	 * Does nothing unless the dish view is currently shown.
	 */
	private void hideImageDishView(){
		if (mImageDishViewVisible) {
			Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The flag is cleared when the slide-out starts rather than when it ends, so a
					// second hide call during the 200 ms animation finds it false and does not
					// start another animation.
					mImageDishViewVisible = false;
					restoreActionBar(false);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is removed, its image released and the cart summary restored only
					// after the slide-out finishes.
					mOrderDishView.setVisibility(View.GONE);
					clearDishView();
					showCartSummary();
				}
			});
			mOrderDishView.startAnimation(anim);
		}
	}
	
	private void clearDishView(){
		ImageView imageView = (ImageView)mOrderDishView.findViewById(R.id.dish_large_view);
		// Resource id 0 clears the drawable, dropping the large dish image.
		imageView.setImageResource(0);
	}
	
	 /**
	  * A positive quantity hides the add button with INVISIBLE so it keeps its space, and shows
	  * the count. At zero the add button returns, and the cart icon is hidden when the order holds
	  * no dishes. The count text is left unchanged at zero.
	  */
	 public void updateDishViewQuantiy(int quantity){
		 View mOrderAddContainer = (View) mOrderDishView.findViewById(R.id.delivery_menu_item_add_new_button);
		 View menu_snippet_item_quantity_layout = (View) mOrderDishView.findViewById(R.id.menu_snippet_item_quantity_layout);
		 TextView mOrderAddedCount = (TextView) menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_quantity);;
		 if(quantity>0){
			 mOrderAddContainer.setVisibility(View.INVISIBLE);
			 mOrderAddedCount.setText(ResourceUtils.getFormattedString(R.string.n_in_cart, quantity));
		 }else{
			 mOrderAddContainer.setVisibility(View.VISIBLE);
				if(mOrder == null || mOrder.getDishes() == null || mOrder.getDishes().isEmpty()){
					menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.GONE);
				}
		 }
	 }

	/**
	 * Switches the action bar to an opaque black "back to menu" bar with search and the title
	 * dropdown hidden. The cart icon shows only when the order has dishes.
	 */
	private void makeDishImageChangesInActionBar() {
		menuActionBarViewHolder.toolbarBackground.setAlpha(1);
		menuActionBarViewHolder.toolbarBackground.setBackgroundColor(Color.BLACK);
		menuActionBarViewHolder.homeIconContainer.setVisibility(View.VISIBLE);
		menuActionBarViewHolder.actionBarTitle.setVisibility(View.VISIBLE);
		menuActionBarViewHolder.actionBarTitle
				.setText(ResourceUtils.getString(R.string.back_to_menu));
		menuActionBarViewHolder.actionBarTitle.setBackgroundResource(0);
		menuActionBarViewHolder.actionBarTitle.setEnabled(false);
		menuActionBarViewHolder.actionBarTitleDropdown
				.setVisibility(View.GONE);
		menuActionBarViewHolder.actionBarTitle.setAlpha(1);
		menuActionBarViewHolder.actionBarDeliversToLabel.setVisibility(View.GONE);
		menuActionBarViewHolder.menuSearchContainer.setVisibility(View.GONE);
		if (mOrder == null || mOrder.getDishes() == null
				|| mOrder.getDishes().isEmpty()) {
			menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.GONE);
		} else {
			menuActionBarViewHolder.actionBarCartContainer
					.setVisibility(View.VISIBLE);
		}
	}
	
	private void fillOrderDishInfo(final ZMenuItem dish){
		try{
			// setStatusBarColor needs Lollipop or later. Failures are only logged so the dish view
			// still opens.
			if(ZUtil.isAndroidL() && mActivity != null && !mActivity.isFinishing() && isAdded()){
				mActivity.getWindow().setStatusBarColor(ResourceUtils.getColor(R.color.color_black));
			}
		}catch(Exception e){
			CrashReporter.logException(e);
		}
		concealCartSummary();
		makeDishImageChangesInActionBar();
		
		View dishViewContainer = mOrderDishView.findViewById(R.id.image_dish_info);
		
		//Hide the Item Image
		View menu_snippet_item_add_container = dishViewContainer.findViewById(R.id.delivery_menu_item_image_container);
		menu_snippet_item_add_container.setVisibility(View.GONE);
		View menu_snippet_group_separator = dishViewContainer.findViewById(R.id.delivery_menu_item_group_seperator);
		menu_snippet_group_separator.setVisibility(View.GONE);
	    
	    //Fill the Dish View
		ImageView imageView = (ImageView)mOrderDishView.findViewById(R.id.dish_large_view);
		// The image is only requested for a non-empty URL and is loaded as a width by width
		// square.
		if(dish.getImageUrl() != null && !(dish.getImageUrl().equals(""))){
			imageView.setTag(dish.getImageUrl());
			ImageLoader.load(imageView,dish.getImageUrl(),width, width);
			
		}
		TextView menu_snippet_item_name = (TextView) dishViewContainer.findViewById(R.id.delivery_menu_item_name);
		TextView menu_snippet_item_price = (TextView) dishViewContainer.findViewById(R.id.delivery_menu_item_price);
		TextView menu_snippet_item_description = (TextView) dishViewContainer.findViewById(R.id.delivery_menu_item_description);
		final View menu_snippet_item_add_container2 = dishViewContainer.findViewById(R.id.menu_snippet_add_container);
		final View mOrderAddContainer = (View) dishViewContainer.findViewById(R.id.delivery_menu_item_add_new_button);
		final View menu_snippet_item_quantity_layout = (View) dishViewContainer.findViewById(R.id.menu_snippet_item_quantity_layout);
		final TextView itemAdd = (TextView) menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_add);
		final TextView mOrderAddedCount = (TextView) menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_quantity);
		final TextView itemRemove = (TextView) menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_remove);
		final TextView mImageAdd = (TextView) menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_added);
		
		mOrderAddContainer.getLayoutParams().width = mAddButtonWidth;
		mOrderAddContainer.getLayoutParams().height = mAddButtonHeight;
		((RelativeLayout.LayoutParams) menu_snippet_item_quantity_layout.getLayoutParams()).width = mAddButtonWidth;
		((RelativeLayout.LayoutParams) menu_snippet_item_quantity_layout.getLayoutParams()).height = mAddButtonHeight;
		((RelativeLayout.LayoutParams) menu_snippet_item_add_container2.getLayoutParams()).topMargin = (int) ResourceUtils.getDimension(R.dimen.padding_medium);
		((RelativeLayout.LayoutParams) menu_snippet_item_add_container2.getLayoutParams()).rightMargin =  width / 25;
		
		final ImageView item_tag_icon = (ImageView)dishViewContainer.findViewById(R.id.tag_icon);
		item_tag_icon.getLayoutParams().height= width/15;
		item_tag_icon.getLayoutParams().width= width/15;
		if (dish.getItemTagImageUrl() != null && !dish.getItemTagImageUrl().isEmpty()) {
			item_tag_icon.setVisibility(View.VISIBLE);
			ImageLoader.load(item_tag_icon,dish.getItemTagImageUrl(),width/15, width/15);
			item_tag_icon.setPadding(0, (int) ResourceUtils.getDimension(R.dimen.padding_medium), (int)width/50, 0);
		}
		menu_snippet_item_name.setText(dish.getName());
		ZTextView bogotag = (ZTextView) dishViewContainer.findViewById(R.id.bogo_tag);
		if(dish.isBogoActive()) {
			bogotag.setVisibility(View.VISIBLE);
		} else {
			bogotag.setVisibility(View.GONE);
		}
		// Display text wins. Otherwise, a price range shows the minimum as "onwards" in grey, and
		// a single price shows the minimum plainly.
		if(!StringUtils.isBlank((CharSequence) dish.getPriceDisplayText())) {
			menu_snippet_item_price.setText(dish.getPriceDisplayText());
		} else if (dish.getMaxPrice()>dish.getMinPrice()){
			menu_snippet_item_price.setText(ResourceUtils.getFormattedString(R.string.price_onwards,new Object[]{ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), dish.getMinPrice(), deliveryMenuInfo.isCurrencySuffix())}));
			menu_snippet_item_price.setTextColor(ResourceUtils.getColor(R.color.color_text_grey));
		} else {
			menu_snippet_item_price.setText(ZUtil.getPriceString(deliveryMenuInfo.getCurrency(), dish.getMinPrice(), deliveryMenuInfo.isCurrencySuffix()));
		} 
		if(dish.getDesc() != null  && dish.getDesc().trim().length()>0){
			menu_snippet_item_description.setText(dish.getDesc());
			menu_snippet_item_description.setVisibility(View.VISIBLE);
		} else {
			menu_snippet_item_description.setVisibility(View.GONE);
		}
		
		// Add and remove controls only appear when the restaurant is delivering now.
		if(!mIsDeliveringNow){
			menu_snippet_item_add_container2.setVisibility(View.GONE);
		}else{
			menu_snippet_item_add_container2.setVisibility(View.VISIBLE);
			if(dish.getQuantity()>0){
				mOrderAddContainer.setVisibility(View.INVISIBLE);
				mOrderAddedCount.setText(ResourceUtils.getFormattedString(R.string.n_in_cart, dish.getQuantity()));
			}else{
				mOrderAddContainer.setVisibility(View.VISIBLE);
			}

			refreshAddButtonsUI(mOrderAddContainer,menu_snippet_item_quantity_layout, itemAdd, mOrderAddedCount, itemRemove, mImageAdd);
			// Dishes with groups are added through the selection dialog rather than directly.
			if(dish.getGroups() != null && !dish.getGroups().isEmpty()){
                dishViewContainer.setClickable(true);
				dishViewContainer.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.VISIBLE);
				((ZTextView) dishViewContainer.findViewById(R.id.delivery_menu_item_customization)).setTextColor(ResourceUtils.getColor(R.color.color_new_gold));
				menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_add).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without delivery to the locality, add does nothing, while remove below
						// opens the location dialog instead.
						if(!mRestaurantDeliverstoLocality){
							return;
						}
						
						ButtonBounceAnimator.getInstance((BounceAnimationListener) null)
						.animatePressBounceSoft(menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_add));
						// The tag lookup keeps a quick double tap from opening a second selection
						// dialog while the first is still attached.
						if(getChildFragmentManager().findFragmentByTag("ItemSelectionDialog") == null){
							
							final DialogFragment newFragment = ItemSelectionDialogFragment.newInstance(dish, deliveryMenuInfo.getCurrency(),deliveryMenuInfo.isCurrencySuffix());
							newFragment.show(getChildFragmentManager(), "ItemSelectionDialog");
							try{
								// Forces the pending show to complete now, so getDialog() below
								// returns the dialog and its platform views can be found.
								getChildFragmentManager().executePendingTransactions();
								
									// Restyle the platform dialog's title divider and panels
									Dialog dialog = newFragment.getDialog();
									// Platform views are looked up by name at runtime; any of them
									// may be absent, so each is null-checked and the whole
									// restyling block only logs on failure.
									View dialogDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", "id", "android"));
									if(dialogDivider!=null){
										try{
											ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dialogDivider.getLayoutParams();
										    lp.setMargins((int)ResourceUtils.getDimension(R.dimen.padding_side), 0, (int)ResourceUtils.getDimension(R.dimen.padding_side), 0);
										    dialogDivider.setLayoutParams(lp);
										}catch(Exception e){
											CrashReporter.logException(e);
										}
										// The height and colour are still applied even if the
										// margin cast above failed and was logged.
										dialogDivider.getLayoutParams().height = (int)ResourceUtils.getDimension(R.dimen.separator_height);
										dialogDivider.setBackgroundColor(ResourceUtils.getColor(R.color.color_separator_background_light));
									}
									
									View topPanel = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/topPanel", "id", "android"));
									if(topPanel!=null){
										// Top padding scales with screen width, e.g. width 1080
										// gives (1080*5)/30 = 180 px; the custom panel gets the
										// same at its bottom.
										topPanel.setPadding((int)ResourceUtils.getDimension(R.dimen.padding_side), (width*5)/30, (int)ResourceUtils.getDimension(R.dimen.padding_side), 0);
										topPanel.setBackgroundResource(R.color.color_transparent);
									}
									
									View customPanel = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/customPanel", "id", "android"));
									if(customPanel!=null){
										customPanel.setPadding((int)ResourceUtils.getDimension(R.dimen.padding_side), 0, (int)ResourceUtils.getDimension(R.dimen.padding_side), (width*5)/30);
										customPanel.setBackgroundResource(R.color.color_transparent);
									}
									
									View parentPanel = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/parentPanel", "id", "android"));
									if(parentPanel!=null){
										FrameLayout.LayoutParams paramsParentPanel = (FrameLayout.LayoutParams) parentPanel.getLayoutParams();
										paramsParentPanel.gravity = Gravity.CENTER;
									}
							}catch(Exception e){
								CrashReporter.logException(e);
							}
						}
					}
				});
				
			menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_remove).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!mRestaurantDeliverstoLocality){
								selectDeliveryLocationDialog();
								return;
							}
							
							// The decrement is left to the activity callbacks, and the view is
							// then refreshed from the dish's current quantity.
							if(dish.getQuantity()>0){
								if(fragmentCallbacks != null){
									fragmentCallbacks.decreaseSavedItemQuantity(dish);
								}
								refreshList();
							}
							updateDishViewQuantiy(dish.getQuantity());
					}
			});
				// Tapping the container or the add button forwards to the add button, so every
				// entry point goes through the same locality check and single dialog.
				dishViewContainer.setOnClickListener(new View.OnClickListener() {
									
				@Override
				public void onClick(View v) {
					menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_add).performClick();
					}
				});
				
				mOrderAddContainer.setOnClickListener(new View.OnClickListener() {
									
				@Override
				public void onClick(View v) {
					menu_snippet_item_quantity_layout.findViewById(R.id.delivery_menu_item_add).performClick();
					}
				});
			}else{
				dishViewContainer.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.GONE);
				dishViewContainer.setClickable(false);
				itemRemove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removal only happens while quantity is above zero, so the local count
						// never goes negative; the order is updated before the local count is
						// decremented.
						if(fragmentCallbacks!=null && dish.getQuantity()>0){
							ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(itemRemove);
							fragmentCallbacks.removeItemFromOrder(dish, true);
							dish.setQuantity(dish.getQuantity()-1);
							fragmentCallbacks.setQuantityOfSameItems(dish);
							refreshList();
						}
						updateDishViewQuantiy(dish.getQuantity());
					}
				});
				
				itemAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(itemAdd);
						// The local quantity only increases when the order accepted the item,
						// keeping the count and the order in step.
						if(fragmentCallbacks!=null && fragmentCallbacks.saveItemInOrder(dish, true))
						{
							dish.setQuantity(dish.getQuantity()+1);
							fragmentCallbacks.setQuantityOfSameItems(dish);
							updateDishViewQuantiy(dish.getQuantity());
						}
					}
				});
				
				mOrderAddContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						itemAdd.performClick();
					}
				});
				
			}
		}
	}
}
