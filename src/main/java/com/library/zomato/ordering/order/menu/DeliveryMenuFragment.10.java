package com.library.zomato.ordering.order.menu;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.ui.android.dialog.ZDialog;

import java.util.ArrayList;

public class DeliveryMenuFragment extends ZomatoSupportFragment implements DeliveryMenuFragmentCallbacks,
        UpdateCartSummaryCallback, ZAnimationInterface {

    private ArrayList<ZMenu> mDeliveryMenusAdapterDataset = new ArrayList<>();

    private DeliveryMenuActivityCallbacks fragmentCallbacks;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    protected LayoutInflater mInflater;

    /**
     * Display Menu List
     */
    public class MenuCategoryAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return false;
        }

        private void showTreatsDialog(final ZMenuItem item, final TextView itemRemove, final View itemAddNew, final TextView itemQuantity, final TextView itemAdd) {
            // With no activity callbacks attached, no dialog is shown and the buttons keep their
            // state.
            if (fragmentCallbacks != null) {
                fragmentCallbacks.showRemoveTreatsItemDialog(item.getRemovePopupTitle(), item.getRemovePopupText(),
                        new ZDialog.ZDialogClickListener() {
                            @Override
                            public void onPositiveButtonClicked(ZDialog zDialog) {
                                // On the positive button only a plan item is removed; any other
                                // item stays in the order.
                                toggleButtonState(true, itemRemove, itemAddNew, itemQuantity,itemAdd);
                                if (item.isPlan()) {
                                    removeItem(item);
                                }
                                zDialog.dismiss();
                            }

                            @Override
                            public void onNegativeButtonClicked(ZDialog zDialog) {
                                // On the negative button a plan item is removed together with its
                                // free dish, and any other item is removed alone.
                                toggleButtonState(true, itemRemove, itemAddNew, itemQuantity,itemAdd);
                                if (item.isPlan()) {
                                    removePlanItemWithFreeDish(item);
                                } else {
                                    removeItem(item);
                                }
                                zDialog.dismiss();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                toggleButtonState(true, itemRemove, itemAddNew, itemQuantity,itemAdd);
                            }
                        }, item.getId(),"O2MenuPage");
                // The item buttons stay disabled while the dialog is open. The positive, negative
                // and cancel paths each re-enable them.
                toggleButtonState(false, itemRemove, itemAddNew, itemQuantity,itemAdd);
            }
        }

        private void removeItem(ZMenuItem item) {
            if (fragmentCallbacks != null) {
                fragmentCallbacks.removeItemFromOrder(item, true);
                // The order callback runs first, then the local quantity drops by one and is
                // copied to identical items before the list redraws.
                item.setQuantity(item.getQuantity() - 1);
                fragmentCallbacks.setQuantityOfSameItems(item);
                notifyDataSetChanged();
            }
        }

        private void removePlanItemWithFreeDish(ZMenuItem item) {
            if (fragmentCallbacks != null) {
                fragmentCallbacks.removeItemFromOrder(item, true);
                item.setQuantity(item.getQuantity() - 1);
                fragmentCallbacks.setQuantityOfSameItems(item);
                // The free dish is removed only when data callbacks exist and supply one.
                if (dmaDataCallbacks != null && dmaDataCallbacks.getTreatsFreeDishItem() != null) {
                    ZMenuItem mItem = dmaDataCallbacks.getTreatsFreeDishItem();
                    fragmentCallbacks.removeItemFromOrder(mItem, true);
                    mItem.setQuantity(mItem.getQuantity() - 1);
                    fragmentCallbacks.setQuantityOfSameItems(mItem);
                }
                notifyDataSetChanged();
            }
        }

    }

    private class MenuPagerAdapter extends PagerAdapter {
        public MenuPagerAdapter() {
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and re-create every page on each data
            // change, so pages redraw after the menu list is replaced.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null or empty dataset yields zero pages.
            if (mDeliveryMenusAdapterDataset != null && !mDeliveryMenusAdapterDataset.isEmpty()) {
                return mDeliveryMenusAdapterDataset.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup viewRoot, int position) {
            LinearLayout viewHolder;
            // Pages are tagged with their Integer position, so a page already in the container is
            // reused and only refilled, not inflated again.
            if(viewRoot.findViewWithTag(position) == null){
                viewHolder = (LinearLayout) mInflater.inflate(R.layout.ordering_delivery_menu, null);
                viewHolder.setTag(position);
            } else {
                viewHolder = (LinearLayout) viewRoot.findViewWithTag(position);
            }
            setupMenuDetailsList(mDeliveryMenusAdapterDataset, viewHolder, position);
            // The view is added only when no child carries this tag yet. Re-adding a view that
            // already has a parent would throw.
            if(viewRoot.findViewWithTag(position) == null){
                viewRoot.addView(viewHolder);
            }
            return viewHolder;
        }

        @Override
        public void destroyItem(ViewGroup viewRoot, int position, Object item) {
            viewRoot.removeView((View) item);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing is restored.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions and missing menus or names give an empty title.
            if(!mDeliveryMenusAdapterDataset.isEmpty() && mDeliveryMenusAdapterDataset.size() > position &&
                    mDeliveryMenusAdapterDataset.get(position) != null && mDeliveryMenusAdapterDataset.get(position).getName() != null){
                return mDeliveryMenusAdapterDataset.get(position).getName();
            }
            return "";
        }
    }
}
