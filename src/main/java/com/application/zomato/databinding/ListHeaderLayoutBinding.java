/*
 * Binds a SearchKeyword to a header row and shows its keyword in the header text view. setItem
 * stores the item, marks bit 0x1 and queues a rebind, and executeBindings later reads the keyword
 * and writes it to the text view. invalidateAll sets bit 0x2, which also passes the 0x3 mask, so a
 * full refresh rewrites the text too. Instances come from inflate, which falls back to the default
 * binding component, or from bind on a view that already carries this layout's tag.
 */
package com.application.zomato.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.search.models.SearchKeyword;
import com.zomato.ui.android.TextViews.ZTextView;

public class ListHeaderLayoutBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout headerContainer;
    @NonNull
    private final ZTextView headerText;
    // variables
    @Nullable
    private SearchKeyword item;

    /**
     * -1 marks everything dirty until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ListHeaderLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots, both located by binding tag because sViewsWithIds is null: slot 0 is the
        // container and slot 1 is the text.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.headerContainer = ((LinearLayout) bindings[0]);
        this.headerContainer.setTag(null);
        this.headerText = ((ZTextView) bindings[1]);
        this.headerText.setTag(null);
        setRootTag(root);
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
     * Nothing registers for property changes on the item, so later edits inside the same
     * SearchKeyword appear only after setItem or invalidateAll is called again.
     */
    public void setItem(@Nullable SearchKeyword Item) {
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property id 2 changed, then queues the rebind.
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
        String itemKeyword = null;
        // The field is read once into a local, so the rest of the pass works on a single snapshot
        // of the item.
        SearchKeyword item = this.item;

        if ((dirtyFlags & 0x3L) != 0) {


                // A null item leaves itemKeyword null, so the header text is set to null rather
                // than left stale.
                if (item != null) {
                    // read item.keyword
                    itemKeyword = item.getKeyword();
                }
        }
        // Bit 0x1 (new item) or bit 0x2 (full invalidate) triggers the write; for example, right
        // after construction the flags are 0x2, and 0x2 & 0x3 is non-zero.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.headerText, itemKeyword);
        }
    }
    @NonNull
    public static ListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, so an app-wide component set there
        // applies.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ListHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ListHeaderLayoutBinding) DataBindingUtil.inflate(inflater, R.layout.list_header_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ListHeaderLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/list_header_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListHeaderLayoutBinding(bindingComponent, view);
    }

}
