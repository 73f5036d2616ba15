package com.library.zomato.ordering.order.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.LocationSelectionActivity;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.models.DeliverySubzone;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.c.ButtonBounceAnimator;

public class DeliveryMenuFragment extends ZomatoSupportFragment implements DeliveryMenuFragmentCallbacks, UpdateCartSummaryCallback, ZAnimationInterface
{
	private DeliveryMenuActivityCallbacks fragmentCallbacks;
	private DeliveryMenuActivity mActivity;
	Context mContext;
	protected NoSwipeViewPager mViewPager;
	private String mPreferredMode;

	View mCartSummary;
	View mCartIcon;
	public boolean mImageDishViewVisible;

	ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
	Order mOrder = new Order();

	MenuSearchAdapter searchAdapter;

	private void fillRestDeliveryInfo(View inflatedView){
		// With no restaurant nothing is filled. fillAddressInfo reads the restaurant name in its
		// non-delivering branch, so this guard must stay first.
		if(deliveryMenuInfo.getRestaurant() != null){

			setActionBarContent();
		// A null preferred mode is treated like pickup, and no address is shown.
		if(mPreferredMode != null && !"pickup".equalsIgnoreCase(mPreferredMode)) {
			// no address info for pre-address orders
			if(!isPreAddress) {
				fillAddressInfo(inflatedView);
			}
		}
		}
	}
	UserAddress userSelectedAddress = new UserAddress();
	private DeliverySubzone mDeliverySubzone = new DeliverySubzone();
	private boolean mRestaurantDeliverstoLocality;
	private int mPreOrderEventId;
	protected boolean isPreAddress;
	private MenuActionBarViewHolder menuActionBarViewHolder;

	private void fillAddressInfo(View inflatedView){
		TextView addressTV = (TextView) inflatedView.findViewById(R.id.select_address_tv);
		if(mIsDeliveringNow && deliveryMenuInfo != null){
			if(userSelectedAddress != null && userSelectedAddress.getId() > 0 && userSelectedAddress.getAddressText() != null && userSelectedAddress.getAddressText().length() > 0) {
				deliveryMenuInfo.setMinOrder(userSelectedAddress.getMinOrder());
				deliveryMenuInfo.setAcceptBelowMinOrder(userSelectedAddress.acceptsBelowMinOrder());
				deliveryMenuInfo.setExtraChargeMinOrder(userSelectedAddress.getExtraChargeMinOrder());
				// With alias "Home" and subzone "Sector 5" this gives "Home (Sector 5)". An empty
				// or null alias shows the subzone name alone.
				final String text = userSelectedAddress.getAlias() != null  && userSelectedAddress.getAlias().length() > 0 ? userSelectedAddress.getAlias() + " (" + userSelectedAddress.getDeliverySubzoneName() +")" : userSelectedAddress.getDeliverySubzoneName();
				if(menuActionBarViewHolder.actionBarTitle != null){
					menuActionBarViewHolder.actionBarTitle.setText(text);
					menuActionBarViewHolder.actionBarTitle.setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
					menuActionBarViewHolder.actionBarTitle.setEnabled(true);
					if(menuActionBarViewHolder.actionBarTitleDropdown != null) {
						menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.VISIBLE);
					}
				}
				if(fragmentCallbacks != null){
					fragmentCallbacks.updateCart();
				}
			}
			else if(mDeliverySubzone != null && mDeliverySubzone.getDeliverySubzoneName().length() > 0){
				deliveryMenuInfo.setMinOrder(mDeliverySubzone.getMinOrder());
				deliveryMenuInfo.setAcceptBelowMinOrder(mDeliverySubzone.acceptsBelowMinOrder());
				deliveryMenuInfo.setExtraChargeMinOrder(mDeliverySubzone.getExtraChargeMinOrder());
				final String text = mDeliverySubzone.getDeliverySubzoneName();
				if(menuActionBarViewHolder.actionBarTitle != null){
					menuActionBarViewHolder.actionBarTitle.setText(text);
					menuActionBarViewHolder.actionBarTitle.setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
					menuActionBarViewHolder.actionBarTitle.setEnabled(true);
					if(menuActionBarViewHolder.actionBarTitleDropdown != null) {
						menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.VISIBLE);
					}
				}
				if(fragmentCallbacks != null){
					fragmentCallbacks.updateCart();
				}
			}
			else{
				if(addressTV != null ){
					addressTV.setText(ResourceUtils.getString3(R.string.select_location));
				}
				// Clearing the flag makes proceed() show the location dialog instead of the cart
				// until a delivering locality is chosen.
				mRestaurantDeliverstoLocality = false;
				if(menuActionBarViewHolder.actionBarTitle != null){
					menuActionBarViewHolder.actionBarTitle.setText(ResourceUtils.getString3(R.string.select_location));
					menuActionBarViewHolder.actionBarTitle.setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
					menuActionBarViewHolder.actionBarTitle.setEnabled(true);
					if(menuActionBarViewHolder.actionBarTitleDropdown != null) {
						menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else{
			if(menuActionBarViewHolder.actionBarTitle != null){
				menuActionBarViewHolder.actionBarTitle.setText(deliveryMenuInfo.getRestaurant().getName());
				// Passing 0 removes the ripple and disabling stops taps, so the title cannot open
				// location selection when not delivering now.
				menuActionBarViewHolder.actionBarTitle.setBackgroundResource(0);
				menuActionBarViewHolder.actionBarTitle.setEnabled(false);
				if (menuActionBarViewHolder.actionBarDeliversToLabel != null){
					menuActionBarViewHolder.actionBarDeliversToLabel.setVisibility(View.GONE);
				}
				if(menuActionBarViewHolder.actionBarTitleDropdown != null) {
					menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.GONE);
				}
			}
		}

		// This block runs whether or not delivery is immediate. The min-order values, the address
		// text and mRestaurantDeliverstoLocality always follow the chosen address or subzone, even
		// when the title block above showed the restaurant name.
		if(deliveryMenuInfo != null) {
			// A user address counts only with a positive id and non-empty text, and it wins over
			// the subzone. The subzone is used only when it has a non-empty name. With neither,
			// the flag keeps its previous value.
			if (userSelectedAddress != null && userSelectedAddress.getId() > 0 && userSelectedAddress.getAddressText() != null && userSelectedAddress.getAddressText().length() > 0) {
				deliveryMenuInfo.setMinOrder(userSelectedAddress.getMinOrder());
				deliveryMenuInfo.setAcceptBelowMinOrder(userSelectedAddress.acceptsBelowMinOrder());
				deliveryMenuInfo.setExtraChargeMinOrder(userSelectedAddress.getExtraChargeMinOrder());
				final String text = userSelectedAddress.getAlias() != null  && userSelectedAddress.getAlias().length() > 0 ? userSelectedAddress.getAlias() + " (" + userSelectedAddress.getDeliverySubzoneName() +")" : userSelectedAddress.getDeliverySubzoneName();
				if(addressTV != null ){
					addressTV.setText(text);
				}
				if(userSelectedAddress.isRestaurantDelivers()){
					mRestaurantDeliverstoLocality = true;
				}
				else{
					mRestaurantDeliverstoLocality = false;
				}
			} else if(mDeliverySubzone != null && mDeliverySubzone.getDeliverySubzoneName().length() > 0){
				deliveryMenuInfo.setMinOrder(mDeliverySubzone.getMinOrder());
				deliveryMenuInfo.setAcceptBelowMinOrder(mDeliverySubzone.acceptsBelowMinOrder());
				deliveryMenuInfo.setExtraChargeMinOrder(mDeliverySubzone.getExtraChargeMinOrder());
				final String text = mDeliverySubzone.getDeliverySubzoneName();
				if(addressTV != null ){
					addressTV.setText(text);
				}
				if(mDeliverySubzone.isRestaurantDelivers()){
					mRestaurantDeliverstoLocality = true;
				}
				else{
					mRestaurantDeliverstoLocality = false;
				}
			}
		}
		refreshList();
		// Pages are tagged with their position. The next page is refreshed too so a neighbour page
		// already built shows the new prices. refreshList(int) does nothing when no view carries
		// that tag.
		if(mViewPager.getCurrentItem() + 1 <= mViewPager.getChildCount()){
			refreshList(mViewPager.getCurrentItem() + 1);
		}

		if(inflatedView.findViewById(R.id.select_address_container) != null) {
			inflatedView.findViewById(R.id.select_address_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toolbarLocationSelectionClicked();
				}
			});
		}
	}

	private boolean isCartHidden(){
		// True only when the cart fragment exists, is attached and is hidden. A missing fragment
		// reports not hidden.
		CartFragment cartFragment = (CartFragment) getFragmentManager().findFragmentByTag("CartFragment");
		return cartFragment != null  && cartFragment.isAdded() && cartFragment.isHidden();
	}
	private void selectLocation() {

		// Pre-address orders never open location selection.
		if (!isPreAddress) {

			Intent getLocationIntent = new Intent(mContext, LocationSelectionActivity.class);
			final Bundle mExtraBundle = new Bundle();

			// Only positive event ids are passed. The restaurant id is added only when the
			// restaurant is known.
			if (mPreOrderEventId > 0) {
				mExtraBundle.putInt("event_id", mPreOrderEventId);
			}
			if (deliveryMenuInfo != null && deliveryMenuInfo.getRestaurant() != null) {
				mExtraBundle.putInt("res_id", deliveryMenuInfo.getRestaurant().getId());
			}
			mExtraBundle.putString("call_source", "OrderMenu");
			mExtraBundle.putBoolean("fromDeliveryMenuActivity", true);
			mExtraBundle.putString("select_location_source", "O2RestaurantMenu");

			mExtraBundle.putBoolean("LocationSelectionFragment", true);
			// The address and the subzone are sent independently, so both can be present in the
			// bundle.
			if (userSelectedAddress != null && userSelectedAddress.getId() > 0 && userSelectedAddress.getAddressText() != null && userSelectedAddress.getAddressText().length() > 0) {
				// Get the Address to be displayed in the Select Location Box
				mExtraBundle.putSerializable("user_selected_address", userSelectedAddress);
			}
			if (mDeliverySubzone != null && mDeliverySubzone.getDeliverySubzoneName().length() > 0) {
				mExtraBundle.putSerializable("delivery_subzone", mDeliverySubzone);
			}

			getLocationIntent.putExtras(mExtraBundle);
			// Started from the host activity, so the result arrives in the activity's
			// onActivityResult under REQUEST_CODE_SELECT_LOCATION, not in this fragment.
			getActivity().startActivityForResult(getLocationIntent, ZUtil.REQUEST_CODE_SELECT_LOCATION);


		}
	}
	protected int width;
	private int mAddButtonHeight;

	public void setDisabledTextColor(ZTextView textView){
		textView.setColorType(ZTextView.ColorType.GREY);
	}
	public void changeUiToShowItemIsVisible(View baseView){

		// The add button is removed only when not delivering now. changeUiToShowItemIsInvisible
		// removes it in every mode.
		if (mIsDeliveringNow == false && baseView.findViewById(R.id.menu_snippet_add_container).getVisibility() == View.VISIBLE) {
			baseView.findViewById(R.id.menu_snippet_add_container).setVisibility(View.GONE);
			baseView.setClickable(false);
		}
		View outOfStockLayout = baseView.findViewById(R.id.out_of_stock_layout);
		outOfStockLayout.setVisibility(View.GONE);
		((RelativeLayout.LayoutParams)outOfStockLayout.getLayoutParams()).topMargin = 0;
		((RelativeLayout.LayoutParams)outOfStockLayout.getLayoutParams()).rightMargin = 0;
		// A height of 0 collapses the out-of-stock row so it takes no space while gone.
		outOfStockLayout.getLayoutParams().height = 0;
		((ZTextView)baseView.findViewById(R.id.delivery_menu_item_name)).setColorType(ZTextView.ColorType.BLACK);
		((ZTextView)baseView.findViewById(R.id.delivery_menu_item_price)).setColorType(ZTextView.ColorType.CUSTOM);
		((ZTextView)baseView.findViewById(R.id.delivery_menu_item_price)).setCustomColor(ResourceUtils.getColor2(R.color.color_darkest_grey));

		((ZTextView)baseView.findViewById(R.id.delivery_menu_item_description)).setColorType(ZTextView.ColorType.GREY);
		((ZTextView)baseView.findViewById(R.id.delivery_menu_item_choice_text)).setColorType(ZTextView.ColorType.GREY);
		((ZTextView)baseView.findViewById(R.id.delivery_menu_item_customization)).setColorType(ZTextView.ColorType.CUSTOM);
		((ZTextView)baseView.findViewById(R.id.delivery_menu_item_customization)).setCustomColor(ResourceUtils.getColor2(R.color.color_new_gold));
		baseView.findViewById(R.id.tag_icon).setAlpha(1.0f);
		baseView.findViewById(R.id.delivery_menu_item_image_container).setAlpha(1.0f);
		baseView.findViewById(R.id.treats_item_bottom_text_container).setAlpha(1.0f);
		((RelativeLayout.LayoutParams)baseView.findViewById(R.id.delivery_menu_item_image_container).getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.menu_snippet_add_container);
	}

	public void changeUiToShowItemIsInvisible(View baseView){

		if (baseView.findViewById(R.id.menu_snippet_add_container).getVisibility() == View.VISIBLE) {
			baseView.findViewById(R.id.menu_snippet_add_container).setVisibility(View.GONE);
			baseView.setClickable(false);
		}
		View outOfStockLayout = baseView.findViewById(R.id.out_of_stock_layout);
		outOfStockLayout.setVisibility(View.VISIBLE);

		// Height is set to the add-button height only when the item has no image. Otherwise the
		// row keeps whatever height it had.
		if(baseView.findViewById(R.id.delivery_menu_item_image).getVisibility() == View.GONE)
			outOfStockLayout.getLayoutParams().height = mAddButtonHeight;

		((RelativeLayout.LayoutParams)outOfStockLayout.getLayoutParams()).topMargin = (int) ResourceUtils.getDimension2(R.dimen.padding_medium);
		((RelativeLayout.LayoutParams)outOfStockLayout.getLayoutParams()).bottomMargin = (int) ResourceUtils.getDimension2(R.dimen.padding_medium);
		((RelativeLayout.LayoutParams)outOfStockLayout.getLayoutParams()).rightMargin = width/25;
		// All five texts turn grey. The visible path restores black name, dark grey price and gold
		// customization.
		setDisabledTextColor(((ZTextView)baseView.findViewById(R.id.delivery_menu_item_name)));
		setDisabledTextColor(((ZTextView)baseView.findViewById(R.id.delivery_menu_item_price)));
		setDisabledTextColor(((ZTextView)baseView.findViewById(R.id.delivery_menu_item_description)));
		setDisabledTextColor(((ZTextView)baseView.findViewById(R.id.delivery_menu_item_choice_text)));
		setDisabledTextColor(((ZTextView)baseView.findViewById(R.id.delivery_menu_item_customization)));

		// Half alpha dims the tag, image and bottom text of an unavailable item. The visible path
		// resets them to 1.0.
		baseView.findViewById(R.id.tag_icon).setAlpha(0.5f);
		baseView.findViewById(R.id.delivery_menu_item_image_container).setAlpha(0.5f);
		baseView.findViewById(R.id.treats_item_bottom_text_container).setAlpha(0.5f);
		((RelativeLayout.LayoutParams)baseView.findViewById(R.id.delivery_menu_item_image_container).getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.out_of_stock_layout);
	}

	private void showItemAddedView(boolean isAdded, TextView addDishTextView, TextView addDishSymbolTextView, TextView addedDishTextView) {
		if (isAdded) {
			addDishSymbolTextView.setVisibility(View.GONE);
			addDishTextView.setVisibility(View.GONE);
			addedDishTextView.setVisibility(View.VISIBLE);

		} else {
			addDishSymbolTextView.setVisibility(View.VISIBLE);
			addDishTextView.setVisibility(View.VISIBLE);
			addedDishTextView.setVisibility(View.GONE);

		}

	}
	private void toggleButtonState(boolean enabled,TextView addDishTextView, View addDishSymbolTextView, TextView addedDishTextView,TextView addItemTextView){
		addDishTextView.setEnabled(enabled);
		addDishSymbolTextView.setEnabled(enabled);
		addedDishTextView.setEnabled(enabled);
		addItemTextView.setEnabled(enabled);

	}

	@Override
	public void refreshList() {

		if(mViewPager == null){
			return;
		}
		// findViewWithTag matches the autoboxed page index and returns null for a page not yet
		// created.
		View baseView = mViewPager
			.findViewWithTag(mViewPager.getCurrentItem());
		if(baseView != null){
			StickyHeaderExpandableListView elv = (StickyHeaderExpandableListView) baseView.findViewById(R.id.menu_category_list);
			((StickyHeaderWrapperExpandableListAdapter)(elv.getExpandableListAdapter())).notifyDataSetChanged();
			elv.invalidate();
		}
	}
	@Override
	public void refreshList(int position){
		if(mViewPager == null){
			return;
		}
		View baseView = mViewPager
			.findViewWithTag(position);

		if(baseView != null){
			StickyHeaderExpandableListView elv = (StickyHeaderExpandableListView) baseView.findViewById(R.id.menu_category_list);
			((StickyHeaderWrapperExpandableListAdapter)(elv.getExpandableListAdapter())).notifyDataSetChanged();
			elv.invalidate();
		}
	}
	@Override
	public void refreshSearchAdapter(){
		if(searchAdapter != null){
			searchAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void showCartSummary(){
		boolean isValidOrder = isValidOrder();
		if(isValidOrder){
			mCartIcon.setVisibility(View.VISIBLE);
			if(fragmentCallbacks != null){
				fragmentCallbacks.updateCart();
			}

			// The summary slides in only when it is not already visible and the image dish view is
			// closed.
			if(mCartSummary.getVisibility() != View.VISIBLE && !mImageDishViewVisible){
				revealCartSummary();
			}
		}
		else{
			concealCartSummary();
		}
	}
	/**
	 * An order is valid when at least one dish has a positive quantity. A null or empty dish list
	 * is invalid.
	 */
	private boolean isValidOrder(){
		boolean isValidOrder = false;
		if(mOrder != null && mOrder.getDishes() != null && mOrder.getDishes().size() > 0){
			for(OrderItem dish : mOrder.getDishes()) {
				if(dish.getQuantity() > 0) {
					isValidOrder =  true;
					break;
				}
			}
		}
		else{
			isValidOrder =  false;
		}
		return isValidOrder;
	}
	@Override
	public int isCartSummaryVisible(){
		// A missing summary view reports VISIBLE, so callers that check for GONE before revealing
		// will not try to animate a view that does not exist.
		return mCartSummary != null ? mCartSummary.getVisibility() : View.VISIBLE;
	}
	@Override
	public void updateCartSummaryContainer(int cartItems) {


		if (menuActionBarViewHolder != null) {
			menuActionBarViewHolder.actionBarItemImageViewHeaderCount.setText(cartItems + "");
			// A count of zero or less hides the cart and the cart fragment, then returns before
			// the summary views are touched. The header count above is still set first.
			if (cartItems < 1) {
				hideCart();
				mActivity.hideCartFragment();
				return;
			}
			else{
				if(mImageDishViewVisible){
					menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.VISIBLE);
				}
			}
			String text;

			// One item uses the singular string. Two or more use the plural.
			if (cartItems > 1){
				text = ResourceUtils.getFormattedString(R.string.items_in_cart, cartItems);
			}
			else {
				text = ResourceUtils.getFormattedString(R.string.item_in_cart, cartItems);
			}
			TextView mCartSummaryText = (TextView) mCartSummary.findViewById(R.id.cart_item_count);
			mCartSummaryText.setText(text);
			TextView mCartSummaryPriceText = (TextView) mCartSummary.findViewById(R.id.cart_price);
			mCartSummaryPriceText.setText(text);
			ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(mCartSummary.findViewById(R.id.cart_price));
			mCartSummaryPriceText = (TextView) mCartSummary.findViewById(R.id.cart_price);
			// Price is the first subtotal entry's total cost, so getSubtotal2() must hold at least
			// one entry whenever cartItems is 1 or more.
			mCartSummaryPriceText.setText(ZUtil.getPriceString(deliveryMenuInfo.getCurrency(),
				mOrder.getSubtotal2().get(0).getTotal_cost(), deliveryMenuInfo.isCurrencySuffix()));

			TextView mCartTaxView = (TextView) mCartSummary.findViewById(R.id.cart_tax_string);

			// The tax line shows only for a non-blank tax string and is GONE otherwise.
			if(!StringUtils.isBlank((CharSequence) deliveryMenuInfo.getTaxDisplayString())){
				if(mCartTaxView.getVisibility() != View.VISIBLE){
					mCartTaxView.setVisibility(View.VISIBLE);
				}
				mCartTaxView.setText(deliveryMenuInfo.getTaxDisplayString());
			}
			else{
				if(mCartTaxView.getVisibility() != View.GONE){
					mCartTaxView.setVisibility(View.GONE);
				}
			}
		}

	}
	public void concealCartSummary(){
		Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
		// 200 ms overrides the duration in the animation resource. revealCartSummary uses the same
		// value.
		slideDown.setDuration(200);
		slideDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only when the slide-out ends, so the view stays visible while it
				// animates out.
				mCartSummary.setVisibility(View.GONE);
			}
		});
		mCartSummary.startAnimation(slideDown);

	}
	public void revealCartSummary(){
		Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
		slideUp.setDuration(200);
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mCartSummary.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Reveal only starts from GONE. A summary that is INVISIBLE or already VISIBLE is left as
		// it is.
		if(mCartSummary.getVisibility() == View.GONE){
			mCartSummary.setVisibility(View.VISIBLE);
			mCartSummary.startAnimation(slideUp);
		}
	}

	@Override
	public void hideCart(){
		// hideCart resets the header count and closes the image dish view before hiding the
		// summary. It then reports zero items to the activity.
		menuActionBarViewHolder.actionBarItemImageViewHeaderCount.setText("0");
		menuActionBarViewHolder.actionBarCartContainer.setVisibility(View.GONE);
		if(mImageDishViewVisible){
			hideImageDishView();
		}
		concealCartSummary();
		restoreActionBar(false);
		if(fragmentCallbacks != null){
			fragmentCallbacks.itemsInCart(0);
		}
	}

	private void proceed() {
		// Without a delivering locality the user is sent to pick one. The cart fragment opens only
		// when the order has at least one dish line.
		if(!mRestaurantDeliverstoLocality){
			selectDeliveryLocationDialog();
		}
		else{
			if(mOrder != null && mOrder.getDishes() != null && !mOrder.getDishes().isEmpty()){
					mActivity.showCartFragment();
			}
		}
	}

	boolean mIsDeliveringNow;
}
