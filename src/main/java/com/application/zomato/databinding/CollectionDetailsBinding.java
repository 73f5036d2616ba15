/*
 * Exposes the views of the collection-details activity layout as typed fields, located once when
 * the binding is built from the layout's root view. The constructor fills 13 view slots: slots 0–2
 * (bottom sheet, app bar, content frame) are found by binding tags, and slots 3–12 are found by id
 * through sViewsWithIds. No variables are bound, so the dirty flags only track the first full
 * rebind, which the constructor requests and executeBindings clears. Callers get an instance
 * through bind, which rejects any view whose tag is not this layout's tag.
 */
package com.application.zomato.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.zomato.R;
import com.zomato.ui.android.CollectionViews.ZBottomSheetHouse;
import com.zomato.ui.android.EmptyStates.NoContentView;

public class CollectionDetailsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slots 0–2 are absent
        // because those views are found by tag; for example, R.id.toolbar lands in bindings[7].
        sViewsWithIds.put(R.id.included_layout, 3);
        sViewsWithIds.put(R.id.sticky_filters, 4);
        sViewsWithIds.put(R.id.collapsing, 5);
        sViewsWithIds.put(R.id.image_mock, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.collection_details_recyclerview, 8);
        sViewsWithIds.put(R.id.no_content_view_list, 9);
        sViewsWithIds.put(R.id.progress_view_list, 10);
        sViewsWithIds.put(R.id.no_content_view, 11);
        sViewsWithIds.put(R.id.progress_view, 12);
    }

    // views
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final ZBottomSheetHouse bottomSheet;
    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;
    @NonNull
    public final RecyclerView collectionDetailsRecyclerview;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final ImageView imageMock;
    @Nullable
    public final View includedLayout;
    @NonNull
    public final NoContentView noContentView;
    @NonNull
    public final NoContentView noContentViewList;
    @NonNull
    public final FrameLayout progressView;
    @NonNull
    public final FrameLayout progressViewList;
    @Nullable
    public final View stickyFilters;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Starts at -1, with every bit set, so the binding counts as pending even before the
     * constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public CollectionDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class there are no observable fields to register, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // 13 is the total slot count: indices 0–2 come from binding tags and 3–12 from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.appBarLayout = ((AppBarLayout) bindings[1]);
        // Views located through binding tags have that tag cleared; views located by id are left
        // untouched.
        this.appBarLayout.setTag(null);
        this.bottomSheet = ((ZBottomSheetHouse) bindings[0]);
        this.bottomSheet.setTag(null);
        this.collapsingToolbar = ((CollapsingToolbarLayout) bindings[5]);
        this.collectionDetailsRecyclerview = ((RecyclerView) bindings[8]);
        this.contentFrame = ((FrameLayout) bindings[2]);
        this.contentFrame.setTag(null);
        this.imageMock = ((ImageView) bindings[6]);
        this.includedLayout = (View) bindings[3];
        this.noContentView = ((NoContentView) bindings[11]);
        this.noContentViewList = ((NoContentView) bindings[9]);
        this.progressView = ((FrameLayout) bindings[12]);
        this.progressViewList = ((FrameLayout) bindings[10]);
        this.stickyFilters = (View) bindings[4];
        this.toolbar = ((Toolbar) bindings[7]);
        setRootTag(root);
        // Queues the first pass, so hasPendingBindings reports true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // With no variables to apply, the pass only takes and clears the flags under the lock,
        // after which hasPendingBindings returns false.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static CollectionDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws on any other tag, including a null tag, because equals on the literal is false
        // for null.
        if (!"layout/activity_collection_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CollectionDetailsBinding(bindingComponent, view);
    }

}
