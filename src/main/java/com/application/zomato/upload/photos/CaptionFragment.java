/*
 * Shows one image above a tag-aware caption editor and hands the finished caption back through
 * CaptionCallback. onCreateView builds the view holder that every later method uses.
 * onActivityCreated then reads the arguments, loads the image and restores any caption text and
 * tag map. A global layout listener guesses whether the soft keyboard is open and shows or hides
 * the tag strip to match. The proceed button, the back button, the IME Done action, the editor's
 * back action and hasContent all go through goBack. goBack sends the text and tag mapping to the
 * callback, so setCallback must be called before any of these fire.
 */
package com.application.zomato.upload.photos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.app.AppUtils;
import com.application.zomato.views.TagEditTextRegular;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.HashMap;

public class CaptionFragment extends BaseFragment {
    /*
     *   OVERRIDE METHODS
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_photo_caption, container, false);
        // All later methods dereference views, so they must run after onCreateView.
        views = new CaptionViewHolder(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Bundle arguments = getArguments();
        // The arguments are read without a null check here, so the fragment must be given
        // arguments. This path is the image that setupImage loads.
        imagePath = arguments.getString("EXTRA_IMAGE_PATH");
        setClickListeners();
        setupImage();
        setupCaption();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(views != null) {
            // The async flag is false while the fragment is resumed and is set back to true in
            // onDestroy.
            views.captionEdit.setAsyncFlag(false);
        }
        // Focus and the keyboard are requested on every resume, in addition to the request made in
        // setupCaption.
        showKeyboard();
    }

    @Override
    public void onDestroyView() {
        if (views != null && layoutListener != null) {
            // Removes the listener added in setupCaption. Nulling it makes a later call skip the
            // removal.
            views.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(views != null) {
            views.captionEdit.setAsyncFlag(true);
            views.captionEdit.setOnFocusChangeListener(null);
            views.captionEdit.setOnClickListener(null);
        }
    }

    @Override
    public boolean hasContent() {
        // Always delivers the caption and reports true, so the hosting activity's onBackPressed
        // treats the press as consumed.
        goBack(true);
        return true;
    }

    /*
     *   HELPER METHODS
     */

    private void setClickListeners() {
        views.proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(true);
            }
        });

        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(true);
            }
        });
    }


    public void setCallback(CaptionCallback callback) {
        this.callback = callback;
    }

    private void setupImage() {
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image spans the full width and is half as tall as the screen is wide: a 1080 px wide
        // screen gives 540 px.
        imageParams.height = UiUtils.getScreenWidth(getContext()) / 2;
        views.imageView.setLayoutParams(imageParams);
        ImageLoader.loadImage(imagePath, views.imageView, ImageLoader.DEFAULT_OPTIONS);
    }


    private void setupCaption() {
        Bundle args = getArguments();
        if (args != null) {
            // The caption argument must be a SpannableStringBuilder or absent; any other
            // CharSequence type makes this cast throw.
            SpannableStringBuilder builder = (SpannableStringBuilder) args.getCharSequence("EXTRA_CAPTION_TEXT");
            HashMap<StyleSpan, Integer> tagMap = (HashMap<StyleSpan, Integer>) args.getSerializable("EXTRA_CAPTION_TAGS");
            if(tagMap != null) {
                // The tag map, keyed by StyleSpan with Integer values, is applied before the text
                // is set.
                views.captionEdit.setTagMap(tagMap);
            }
            if (builder != null) {
                views.captionEdit.setText(builder);
            }
        }
        int screenWidth = UiUtils.getScreenWidth(activity);
        // Suggestions are offset by a tenth of the screen width minus a small padding: 1080 px
        // gives 108 px minus that padding.
        int xPos = screenWidth / 10 - ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small);
        views.captionEdit.attachSuggestions(views.rootView, AppUtils.typeOne, xPos);

        views.rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener is removed in onDestroyView but can still fire after detach, when
                // getResources would throw.
                if(!isAdded()) return;
                // Keyboard guess: window root height minus this view's height minus the height48
                // dimension. For example, 1920 - 1100 - 144 = 676, which is over 100, so the
                // keyboard counts as shown.
                if ((views.rootView.getRootView().getHeight() - views.rootView.getHeight()
                        - (int) getResources().getDimension(R.dimen.height48)) > 100) { // if more than 100 pixels, its probably a keyboard...

                    if (views.captionEdit.hasFocus()) {
                        if((views.tagScroll != null)
                                && (views.tagScroll.getVisibility() != View.VISIBLE)) {
                            views.tagScroll.setVisibility(View.VISIBLE);
                        }
                        // Scrolls to the bottom so the caption field stays visible above the
                        // keyboard.
                        views.scrollContainer.fullScroll(View.FOCUS_DOWN);
                    }
                } else {
                    if((views.tagScroll != null)
                            && (views.tagScroll.getVisibility() == View.VISIBLE)) {
                        views.tagScroll.setVisibility(View.GONE);
                    }
                }
            }
        });

        showKeyboard();


        views.captionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only Done is handled here; other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    goBack(true);
                    handled = true;
                }
                return handled;
            }
        });

        views.captionEdit.setOnBackActionListener(new TagEditTextRegular.OnBackActionListener() {
            @Override
            public void onBackAction() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard against this fragment's window before delivering the caption;
                // goBack hides it again through AppUtils.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                goBack(true);
            }
        });
    }

    private void showKeyboard() {
        // Focus is requested first so that showSoftInput targets the caption field. SHOW_IMPLICIT
        // marks the request as not user-initiated.
        views.captionEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(views.captionEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void goBack(boolean success) {
        // Any Throwable, including one from the callback, is logged and not rethrown.
        try {
            assert callback != null;

            if (activity != null) {
                AppUtils.hideKeyboard(activity, views.captionEdit);
            }

            if (callback != null) {
                if (success) {
                    // The editor's text is cast to SpannableStringBuilder. The false branch sends
                    // nulls, but every caller in this class passes true.
                    callback.onCaptionDone((SpannableStringBuilder) views.captionEdit.getText(), views.captionEdit.getTagMapping());
                } else {
                    callback.onCaptionDone(null, null);
                }
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }


    /*
     *   INNER CLASSES, INTERFACES AND CONSTANTS
     */

    public static final String TAG = CaptionFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated; goBack skips hiding the keyboard while it is null.
     */
    private Activity activity;
    private String imagePath;
    private CaptionViewHolder views;
    /**
     * Null until setCallback; goBack then delivers nothing.
     */
    private CaptionCallback callback;
    /**
     * Kept so that onDestroyView can unregister the same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private class CaptionViewHolder {
        View rootView;
        View backButton, proceedButton;
        ImageView imageView;
        TagEditTextRegular captionEdit;
        View tagScroll;
        ScrollView scrollContainer;

        CaptionViewHolder(View rootView) {
            this.rootView = rootView;
            backButton = rootView.findViewById(R.id.back_iconfont);
            proceedButton = rootView.findViewById(R.id.proceed_button);
            imageView = (ImageView) rootView.findViewById(R.id.image_view);
            captionEdit = (TagEditTextRegular) rootView.findViewById(R.id.caption_edittext);
            // May be null if the layout lacks this id; the layout listener checks for that.
            tagScroll = rootView.findViewById(R.id.horiz_scroll);
            scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);

            // Spacer view sized to a tenth of the screen height
            View dummyView = rootView.findViewById(R.id.dummy_view);
            ViewGroup.LayoutParams lp = dummyView.getLayoutParams();
            int screenHeight = UiUtils.getScreenHeight(getContext());
            lp.height = screenHeight/10;
        }
    }

    /**
     * Receives the caption text and its tag mapping, or nulls when goBack is called with false.
     */
    public interface CaptionCallback {
        void onCaptionDone(SpannableStringBuilder ssb, HashMap<StyleSpan, Integer> tagMapping);
    }

}
