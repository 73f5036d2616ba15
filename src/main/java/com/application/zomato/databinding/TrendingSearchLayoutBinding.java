/*
 * Binds a SearchItemModel to a trending-search row and sets a click listener on the row container.
 * setItem stores the item and marks bit 0x1, and invalidateAll marks 0x2. executeBindings copies
 * the item's badge text, badge visibility, title, subtitle and divider visibility into the row
 * views and lets SearchItemModel's static helpers apply the badge colour and padding. The click
 * listener is attached only on a full invalidate. Clicks come back through
 * _internalCallbackOnClick, which reads the current item at click time.
 */
package com.application.zomato.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.search.models.SearchItemModel;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;

public class TrendingSearchLayoutBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the category icon is located by id, in slot 6; slots 0–5 are found by binding tags.
        sViewsWithIds.put(R.id.category_icon, 6);
    }

    // views
    @NonNull
    public final ZTextView titleText;
    @NonNull
    public final ZSeparator separator;
    @NonNull
    public final IconFont categoryIcon;
    @NonNull
    public final ZTextView subtitleText;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final ZTextView valueText;
    @NonNull
    private final LinearLayout tagsContainer;
    // variables
    @Nullable
    private SearchItemModel item;
    /**
     * Created once in the constructor with callback id 1 and reused, so rebinding never creates a
     * new listener.
     */
    @Nullable
    private final View.OnClickListener clickListener;

    private long mDirtyFlags = -1L;

    public TrendingSearchLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.titleText = ((ZTextView) bindings[3]);
        this.titleText.setTag(null);
        this.separator = ((ZSeparator) bindings[5]);
        this.separator.setTag(null);
        this.categoryIcon = ((IconFont) bindings[6]);
        this.subtitleText = ((ZTextView) bindings[2]);
        this.subtitleText.setTag(null);
        this.container = ((RelativeLayout) bindings[0]);
        this.container.setTag(null);
        this.valueText = ((ZTextView) bindings[4]);
        this.valueText.setTag(null);
        this.tagsContainer = ((LinearLayout) bindings[1]);
        this.tagsContainer.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Nothing registers for property changes on the item, so edits inside it appear only after
     * setItem or invalidateAll is called again.
     */
    public void setItem(@Nullable SearchItemModel Item) {
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemDividerVisibility = 0;
        String itemSubtitle = null;
        String itemTitle = null;
        int itemBadgeVisibility = 0;
        String itemBadgeText = null;
        SearchItemModel item = this.item;

        // Bit 0x1 or 0x2 triggers this. A null item leaves the strings null and both visibilities
        // at 0, which equals View.VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {


                if (item != null) {
                    // read item.subtitle
                    itemSubtitle = item.getSubtitle();
                    // read item.badgeText
                    itemBadgeText = item.getBadgeText();
                    // read item.badgeVisibility
                    itemBadgeVisibility = item.getBadgeVisibility();
                    // read item.dividerVisibility
                    itemDividerVisibility = item.getDividerVisibility();
                    // read item.title
                    itemTitle = item.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The badge text goes to titleText, the item's title to subtitleText, and its subtitle
            // to valueText.
            TextViewBindingAdapter.setText(this.titleText, itemBadgeText);
            this.titleText.setVisibility(itemBadgeVisibility);
            // Both static helpers receive the item exactly as stored, null included.
            SearchItemModel.applyBadgeColor(this.titleText, item);
            this.separator.setVisibility(itemDividerVisibility);
            TextViewBindingAdapter.setText(this.subtitleText, itemTitle);
            TextViewBindingAdapter.setText(this.valueText, itemSubtitle);
            SearchItemModel.applyPadding(this.tagsContainer, item);
        }
        // Only bit 0x2, set by invalidateAll (including the constructor's call), attaches the
        // listener; setItem alone does not attach it again.
        if ((dirtyFlags & 0x2L) != 0) {
            this.container.setOnClickListener(clickListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int callbackId, View sourceView) {
        SearchItemModel item = this.item;
        boolean itemJavaLangObjectNull = false;
        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {
            item.isSelected();
        }
    }
    @NonNull
    public static TrendingSearchLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TrendingSearchLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (TrendingSearchLayoutBinding) DataBindingUtil.inflate(inflater, R.layout.trending_search_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static TrendingSearchLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any other tag, including null, throws before a binding is created.
        if (!"layout/trending_search_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TrendingSearchLayoutBinding(bindingComponent, view);
    }

}
