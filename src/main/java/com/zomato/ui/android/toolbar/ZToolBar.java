package com.zomato.ui.android.toolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.CustomViews.ZCountView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;

public class ZToolBar extends RelativeLayout {
	private static final ToolBarType defaultType = ToolBarType.SINGLE_TITLE_NO_ACTION;

	// widgets
	private IconFont leftIcon;
	private FrameLayout leftIconContainer;
	private ZCountView hamburgerCount;
	private TextView title;
	private TextView subtitle;
	private TextView actionText;
	private IconFont firstAction;
	private IconFont secondAction;
	private LinearLayout iconMenuItemContainer;
	private RelativeLayout container;
	private FrameLayout menuItemsFrame;
	private View singleTitleContainer;
	private View dualTitleContainer;
	private View toolbarOverlay; // View laid over the toolbar, hidden or shown on demand

	private TextView singleTitle;
	private View toolbarBackground;

	// attributes
	private ToolBarType toolBarType = defaultType;
	private boolean dualTitleIconVisible;
	private String titleString;
	private String subtitleString;
	private String actionString;

	private boolean leftIconVisible;

	//Left Icon customization Value
	//0-> BackArrow 
	//1->X
	//2-> No Icon
	//3-> Hamburger
	/** Left icon types: a back arrow (the default), a cross, none, the menu icon. */
	public static final int TYPE_LEFT_ARROW = 0;

	private int leftIconType = 0;

	//Dropdown icon shown beside the dual title
	private IconFont dualTitleDropdown;

	/**
	 * Whether the single title is placed next to the left icon (true)
	 * or centered in the toolbar (false).
	 */
	private boolean titleLeftIndent = true;

	private String leftIconFontSource;
	private String firstActionIconFontSource;
	private String secondActionIconFontSource;
	private Context context;

	/**
	 * Called when inflating layout using xml.
	 */
	public ZToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes must be read before setup so that setup binds the XML texts and type.
		readAttributes(context, attrs);
		setup();
	}

	/**
	 * Called when instantiating this object manually.
	 */
	public ZToolBar(Context context) {
		super(context);
		this.context = context;
		setup();
	}

	/**
	 * Called when instantiating this object manually with a given toolbar type.
	 */
	public ZToolBar(Context context, ToolBarType toolbarType) {
		super(context);
		this.context = context;
		this.toolBarType = toolbarType;
		setup();
	}

	/**
	 * Called when inflating layout using xml with a default style attribute.
	 */
	public ZToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		readAttributes(context, attrs);
		setup();
	}

	/**
	 * Called when inflating layout using xml with a default style attribute and resource.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ZToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
		setup();
	}

	/**
	 * Hides the whole toolbar (e.g. while a tooltip covers the screen).
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Only the dual title view is affected; the single title is not.
	 */
	public void showTitle() {
		title.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		// INVISIBLE keeps the title's space in the layout, unlike GONE.
		title.setVisibility(View.INVISIBLE);
	}

	private void setup() {
		// Order matters: old children are dropped, the layout is inflated, views are looked up,
		// then texts and the type are applied, since the later steps dereference the found views.
		this.removeAllViews();
		this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) ResourceUtils.getDimension2(AppResources.DimenIds.actionbar_primary_height)));
		LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.ztoolbar, this, true);
		findViews();
		bindTexts();
		applyToolBarType();
	}

	private void findViews() {

		leftIcon = (IconFont) findViewById(AppResources.IdRes.left_icon);
		hamburgerCount = (ZCountView) findViewById(AppResources.IdRes.hamburger_count);
		singleTitle = (TextView) findViewById(AppResources.IdRes.single_title);
		title = (TextView) findViewById(AppResources.IdRes.toolbar_title);
		subtitle = (TextView) findViewById(AppResources.IdRes.toolbar_subtitle);
		firstAction = (IconFont) findViewById(AppResources.IdRes.action_one);
		secondAction = (IconFont) findViewById(AppResources.IdRes.action_two);
		actionText = (TextView) findViewById(AppResources.IdRes.action_text);
		dualTitleContainer = findViewById(AppResources.IdRes.dual_title_container);
		singleTitleContainer = findViewById(AppResources.IdRes.single_title_container);
		dualTitleDropdown = (IconFont) findViewById(AppResources.IdRes.dual_title_dropdown);
		container = (RelativeLayout) findViewById(AppResources.IdRes.ztoolbar_container);
		leftIconContainer = (FrameLayout) findViewById(AppResources.IdRes.left_icon_container);
		toolbarBackground = findViewById(AppResources.IdRes.toolbar_background);
		iconMenuItemContainer = (LinearLayout) findViewById(AppResources.IdRes.icon_menu_item_container);
		menuItemsFrame = (FrameLayout) findViewById(AppResources.IdRes.menu_items_frame_layout);
		toolbarOverlay = findViewById(AppResources.IdRes.toolbar_overlay);
		// Runs on every setup, so any earlier toolbar color is reset to red.
		setBackgroundColor(ResourceUtils.getColor2(AppResources.ColorRes.color_red));
	}

	/*
	 * Function checks for toolbar type and calls appropriate Function which modifies the layout
	 */
	private void applyToolBarType() {
		// dualTitleIconVisible is set by every case here, so the dual_title_icon_visible value
		// read in readAttributes is replaced whenever the type is applied, including during setup.
		switch (toolBarType) {
			case SINGLE_TITLE_NO_ACTION:
				applySingleTitleLayout();
				hideActions();
				dualTitleIconVisible = false;
				break;
			case SINGLE_TITLE_TEXT_ACTION:
				applySingleTitleLayout();
				showTextAction();
				dualTitleIconVisible = false;
				break;
			case SINGLE_TITLE_ICON_ACTION:
				applySingleTitleLayout();
				applySingleIconLayout();
				dualTitleIconVisible = false;
				break;
			case SINGLE_TITLE_DUAL_ICON_ACTION:
				applySingleTitleLayout();
				applyDualIconLayout();
				dualTitleIconVisible = false;
				break;
			case DUAL_TITLE_NO_ACTION:
				applyDualTitleLayout();
				hideActions();
				dualTitleIconVisible = true;
				break;
			case DUAL_TITLE_TEXT_ACTION:
				applyDualTitleLayout();
				showTextAction();
				dualTitleIconVisible = true;
				break;
			case DUAL_TITLE_ICON_ACTION:
				applyDualTitleLayout();
				applySingleIconLayout();
				dualTitleIconVisible = true;
				break;
			case DUAL_TITLE_DUAL_ICON_ACTION:
				applyDualTitleLayout();
				applyDualIconLayout();
				dualTitleIconVisible = true;
				break;
		}
		updateDualTitleIconVisibility();
	}

	/*
	 * Function binds the text to the appropriate views in the layout
	 */
	private void bindTexts() {
		setTextIfPresent(singleTitle, titleString);
		setTextIfPresent(title, titleString);
		setTextIfPresent(subtitle, subtitleString);
		setTextIfPresent(actionText, actionString);
		setIconTextIfPresent(firstAction, firstActionIconFontSource);
		setIconTextIfPresent(secondAction, secondActionIconFontSource);
		applyLeftIconType();
	}

	private void applyLeftIconType() {
		// Values other than 0 to 3 match no case and leave the icon text and container visibility
		// unchanged.
		switch (leftIconType) {
			case 0:
				setIconTextIfPresent(leftIcon, ResourceUtils.getString3(AppResources.DialogStringIds.zicon_android_back_icon));
				leftIconContainer.setVisibility(View.VISIBLE);
				break;
			case 1:
				setIconTextIfPresent(leftIcon, ResourceUtils.getString3(AppResources.DialogStringIds.iconfont_cross));
				leftIconContainer.setVisibility(View.VISIBLE);
				break;
			case 2:
				leftIconContainer.setVisibility(View.GONE);
				break;
			case 3:
				setIconTextIfPresent(leftIcon, ResourceUtils.getString3(AppResources.DialogStringIds.iconfont_hamburger_menu));
				leftIconContainer.setVisibility(View.VISIBLE);
				break;
		}
	}

	/*
	 * Function sets the text if string is not empty
	 */
	private void setTextIfPresent(TextView textView, String string) {
		// Null or blank strings leave the previous text in place, so a setter cannot clear a label
		// by passing an empty value.
		if (!StringUtils.isBlank((CharSequence) string)) {
			textView.setText(string);
		}
	}

	/*
	 * Function sets the icon text if string is not empty
	 */
	private void setIconTextIfPresent(IconFont iconFont, String string) {
		if (!StringUtils.isBlank((CharSequence) string)) {
			iconFont.setText(string);
		}
	}

	/*
	 * Functions sets the position of title according to leftIndent pass parameter. If it is required to move title to center leftindent = false is passed the title becomes
	 * centered in toolbar Otherwise leftIndent = true is passed and final condition moves the title to left set the position to title base
	 */
	private void setTitlePosition(boolean leftIndent) {

		FrameLayout frameParent = ((FrameLayout) singleTitle.getParent());
		RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) frameParent.getLayoutParams();
		FrameLayout.LayoutParams titleLayoutParams = (FrameLayout.LayoutParams) singleTitle.getLayoutParams();

		// Centered title: the frame width comes from the screen width minus the measured side
		// widths, so changing the action text or icons needs this to run again.
		if (!leftIndent) {
			int titleContainerWidth = UiUtils.getScreenWidth(this.getContext());
			titleLayoutParams.gravity = Gravity.CENTER;
			frameParent.setPadding(ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_side), 0, ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_side), 0);
			// Passing 0 as the anchor clears the RIGHT_OF and LEFT_OF rules set by the left-indent
			// branch, so the frame can be centered horizontally instead.
			frameLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
			frameLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
			frameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			leftIconContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.actionbar_primary_height));
			actionText.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.actionbar_primary_height));
			iconMenuItemContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.actionbar_primary_height));
			final int leftIconContainerWidth = leftIconContainer.getMeasuredWidth();
			final int actionTextWidth = actionText.getMeasuredWidth();
			final int iconMenuItemContainerWidth = iconMenuItemContainer.getMeasuredWidth();

			// Reserves the same width on both sides so the centered title stays centered: twice
			// the wider of the left icon and the action text, plus padding_medium once when the
			// text is the wider one. With a 1080 px screen, a 120 px icon, a 200 px action text
			// and padding_medium 16, 120 is not above 216, so 416 is taken off and the title frame
			// gets 664 px.
			if (actionTextWidth != 0)
				titleContainerWidth -= (leftIconContainerWidth > actionTextWidth + ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_medium) ? leftIconContainerWidth * 2 : actionTextWidth * 2 + ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_medium));
			// The same rule is applied to the icon menu container; when both widths are nonzero,
			// both amounts are taken off the screen width.
			if (iconMenuItemContainerWidth != 0)
				titleContainerWidth -= (leftIconContainerWidth > iconMenuItemContainerWidth + ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_medium) ? leftIconContainerWidth * 2 : iconMenuItemContainerWidth * 2 + ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_medium));
			frameLayoutParams.width = titleContainerWidth;

		} else {
			titleLayoutParams.gravity = Gravity.LEFT;
			frameParent.setPadding(ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_side), 0, 0, 0);
			frameLayoutParams.addRule(RelativeLayout.RIGHT_OF, leftIconContainer.getId());
			frameLayoutParams.addRule(RelativeLayout.LEFT_OF, menuItemsFrame.getId());
		}

		frameParent.setLayoutParams(frameLayoutParams);

	}

	private void setViewVisibility(View view, int visibility) {
		view.setVisibility(visibility);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ZToolBar);
		titleString = a.getString(AppResources.StyleableRes.ZToolBar_toolbar_title);
		subtitleString = a.getString(AppResources.StyleableRes.ZToolBar_toolbar_subtitle);
		actionString = a.getString(AppResources.StyleableRes.ZToolBar_action_text);
		leftIconFontSource = a.getString(AppResources.StyleableRes.ZToolBar_left_icon_font);
		firstActionIconFontSource = a.getString(AppResources.StyleableRes.ZToolBar_first_action_icon_font);
		secondActionIconFontSource = a.getString(AppResources.StyleableRes.ZToolBar_second_action_icon_font);
		// Defaults when the attribute is absent: the title is left-indented, the left icon is
		// visible, and the dual title dropdown is hidden.
		titleLeftIndent = a.getBoolean(AppResources.StyleableRes.ZToolBar_title_left_indent, Boolean.TRUE);
		leftIconVisible = a.getBoolean(AppResources.StyleableRes.ZToolBar_left_icon_visible, Boolean.TRUE);
		dualTitleIconVisible = a.getBoolean(AppResources.StyleableRes.ZToolBar_dual_title_icon_visible, Boolean.FALSE);
		toolBarType = parseToolBarType(a);
		leftIconType = parseLeftIconType(a);
		a.recycle();
	}

	/*
	 * Return's the Int value of left icon type
	 */
	private int parseLeftIconType (TypedArray a) {
		int index = a.getInt(AppResources.StyleableRes.ZToolBar_left_icon_type, 0);

		// Any value outside 0 to 3 falls back to 0, the back arrow.
		switch (index) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
		}
		return 0;
	}

	/*
	 * Return's the enum for toolBarType passed from XML file
	 */
	private ToolBarType parseToolBarType(TypedArray a) {
		int index = a.getInt(AppResources.StyleableRes.ZToolBar_type, 0);

		// Each index matches the declaration order of ToolBarType; any other value gives
		// defaultType.
		switch (index) {
			case 0:
				return ToolBarType.SINGLE_TITLE_NO_ACTION;
			case 1:
				return ToolBarType.SINGLE_TITLE_TEXT_ACTION;
			case 2:
				return ToolBarType.SINGLE_TITLE_ICON_ACTION;
			case 3:
				return ToolBarType.SINGLE_TITLE_DUAL_ICON_ACTION;
			case 4:
				return ToolBarType.DUAL_TITLE_NO_ACTION;
			case 5:
				return ToolBarType.DUAL_TITLE_TEXT_ACTION;
			case 6:
				return ToolBarType.DUAL_TITLE_ICON_ACTION;
			case 7:
				return ToolBarType.DUAL_TITLE_DUAL_ICON_ACTION;
		}
		return defaultType;
	}

	/*
	 * Function shows or hides the dual title dropdown based on the visibility flag
	 */
	private void updateDualTitleIconVisibility() {
		dualTitleDropdown.setVisibility(dualTitleIconVisible ? View.VISIBLE : View.GONE);
	}

	/*
	 * Function toggles the visibility of two icons and action str
	 */
	private void applyDualIconLayout() {
		setViewVisibility(iconMenuItemContainer, View.VISIBLE);
		setViewVisibility(actionText, View.GONE);
		setViewVisibility(firstAction, View.VISIBLE);
		setViewVisibility(secondAction, View.VISIBLE);
	}

	/*
	 * Function toggles the visibility of one icon and action str
	 */
	private void applySingleIconLayout() {
		// Only the second action icon is used in the single-icon layout; the first stays hidden.
		setViewVisibility(iconMenuItemContainer, View.VISIBLE);
		setViewVisibility(actionText, View.GONE);
		setViewVisibility(firstAction, View.GONE);
		setViewVisibility(secondAction, View.VISIBLE);
	}

	/*
	 * Hides the text action and both action icons
	 */
	private void hideActions() {
		setViewVisibility(actionText, View.GONE);
		setViewVisibility(firstAction, View.GONE);
		setViewVisibility(secondAction, View.GONE);
	}

	/*
	 * Function hides the icon container and shows the text action
	 */
	private void showTextAction() {
		setViewVisibility(iconMenuItemContainer, View.GONE);
		setViewVisibility(actionText, View.VISIBLE);
	}

	/*
	 * Function shows the dual title views and hides the single title views
	 */
	private void applyDualTitleLayout() {
		updateLeftIconVisibility();
		setViewVisibility(singleTitle, View.GONE);
		setViewVisibility(title, View.VISIBLE);
		setViewVisibility(subtitle, View.VISIBLE);
		setViewVisibility(dualTitleDropdown, View.VISIBLE);
		setViewVisibility(dualTitleContainer, View.VISIBLE);
		setViewVisibility(singleTitleContainer, View.GONE);
	}

	/*
	 * Function will show left icon based on visibility true or false
	 */
	private void updateLeftIconVisibility() {
		setViewVisibility(leftIconContainer, leftIconVisible ? View.VISIBLE : View.GONE);
	}

	/*
	 * Function sets the title position and changes the visibility of dual title and single title
	 *
	 */
	private void applySingleTitleLayout() {
		// The title is positioned first, before the calling case changes which action views are
		// visible.
		setTitlePosition(titleLeftIndent);
		setViewVisibility(dualTitleContainer, View.GONE);
		setViewVisibility(singleTitle, View.VISIBLE);
		setViewVisibility(singleTitleContainer, View.VISIBLE);
		// Shown here and then corrected by updateLeftIconVisibility below, so leftIconVisible
		// decides the container's final visibility. Because this runs after bindTexts in setup, it
		// also decides over the visibility set by applyLeftIconType.
		setViewVisibility(leftIconContainer, View.VISIBLE);
		setViewVisibility(title, View.GONE);
		setViewVisibility(subtitle, View.GONE);
		dualTitleIconVisible = false;
		updateDualTitleIconVisibility();
		updateLeftIconVisibility();
	}

	/**
	 * Set the left icon click listener.
	 *
	 * @param listener
	 */
	public void setOnLeftIconClickListener(final View.OnClickListener listener) {
		try {
			// A click on the container reports the icon to AppIndexMapper before delegating; a
			// click on the icon itself below only delegates. Failures while attaching are logged
			// instead of thrown.
			leftIconContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppIndexMapper.onIconClicked(leftIcon);
					listener.onClick(view);
				}
			});
		} catch (final Exception ex) {
			CrashReporter.logException(ex);
		}
		try {
			leftIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onClick(view);
				}
			});
		} catch (final Exception ex) {
			CrashReporter.logException(ex);
		}
	}

	public void setToolBarType(ToolBarType type) {
		this.toolBarType = type;
		applyToolBarType();
	}

	/**
	 * Set the dual title container click listener
	 *
	 * @param toolbarTitleClicklistener
	 */
	public void setOnDualTitleContainerClickListener(View.OnClickListener toolbarTitleClicklistener) {
		dualTitleContainer.setOnClickListener(toolbarTitleClicklistener);
	}

	/**
	 * Set the single title container click listener
	 *
	 * @param singleTitleClickListener
	 */
	public void setOnSingleTitleContainerClickListener(View.OnClickListener singleTitleClickListener) {
		singleTitleContainer.setOnClickListener(singleTitleClickListener);
	}

	/**
	 * Set the title click listener.
	 *
	 * @param titleClicklistener
	 */
	public void setOnTitleClickListener(View.OnClickListener titleClicklistener) {
		title.setOnClickListener(titleClicklistener);
	}

	/**
	 * Set subtitle click listener.
	 *
	 * @param subTitleClicklistener
	 */
	public void setOnSubTitleClickListener(View.OnClickListener subTitleClicklistener) {
		subtitle.setOnClickListener(subTitleClicklistener);
	}
	/**
	 * Set the first action click listener.
	 *
	 * @param firstActionClickListener
	 */
	public void setOnFirstActionClickListener(View.OnClickListener firstActionClickListener) {
		firstAction.setOnClickListener(firstActionClickListener);
	}

	/**
	 * Set the second action click listener.
	 *
	 * @param secondActionClickListener
	 */
	public void setOnSecondActionClickListener(View.OnClickListener secondActionClickListener) {
		secondAction.setOnClickListener(secondActionClickListener);
	}

	/**
	 * Set the action string click listener.
	 *
	 * @param onActionStringClickListener
	 */
	public void setActionStringClickListener(View.OnClickListener onActionStringClickListener) {
		actionText.setOnClickListener(onActionStringClickListener);
	}

	/**
	 * Set up the toolbar title alignment.
	 *
	 * @param titleLeftIndent
	 */
	public void setTitleLeftIndent(boolean titleLeftIndent) {
		this.titleLeftIndent = titleLeftIndent;
		// Reapplies the whole type layout so that the new alignment takes effect.
		applyToolBarType();
	}

	/**
	 * Set if left icon is visible in the toolbar.
	 *
	 * @param leftIconVisible
	 */
	public void setLeftIconVisible(boolean leftIconVisible) {
		this.leftIconVisible = leftIconVisible;
		// The flag is only read during the type layout, so the type is reapplied.
		applyToolBarType();
	}

	/**
	 * Get the toolbar title.
	 */
	private String getTitleString() {
		return titleString;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
		bindTexts();
	}

	/**
	 * Get the toolbar subtitle.
	 */
	private String getSubtitleString() {
		return subtitleString;
	}

	public void setSubtitleString(String subtitleString) {
		this.subtitleString = subtitleString;
		bindTexts();
	}

	/**
	 * Get the action string.
	 */
	private String getActionString() {
		return actionString;
	}

	public void setActionString(String actionString) {
		this.actionString = actionString;
		bindTexts();
		// The action text width feeds the centered-title width, so this re-runs the toolbar type
		// layout after the new text is bound.
		setTitleLeftIndent(titleLeftIndent);
	}

	/**
	 * Set the left icon type (0 back arrow, 1 cross, 2 no icon, 3 hamburger).
	 */
	public void setLeftIconType(int leftIconType) {
		// No range check is made here; applyLeftIconType ignores values outside 0 to 3.
		this.leftIconType = leftIconType;
		bindTexts();
	}

	/**
	 * Set a custom text size on the left icon.
	 */
	public void setLeftIconCustomSize(int size) {
		// The icon text is rebound after resizing.
		if(leftIcon!=null)
			leftIcon.setTextSize(size);
		bindTexts();
	}

	/**
	 * Get the font identified for first action.
	 */
	private String getFirstActionIconFontSource() {
		return firstActionIconFontSource;
	}

	public void setFirstActionIconFontSource(String firstActionIconFontSource) {
		this.firstActionIconFontSource = firstActionIconFontSource;
		bindTexts();
	}

	/**
	 * Get the font identifier for second action.
	 */
	private String getSecondActionIconFontSource() {
		return secondActionIconFontSource;
	}

	public void setSecondActionIconFontSource(String secondActionIconFontSource) {
		this.secondActionIconFontSource = secondActionIconFontSource;
		bindTexts();
	}

	/**
	 * Set the color of the toolbar background view
	 */
	public void setCustomBackgroundColor(int colorId) {
		// The argument is passed straight to setBackgroundColor, so it must be a resolved color
		// value, not a resource id.
		toolbarBackground.setBackgroundColor(colorId);
	}

	/**
	 * Set the background color of the toolbar itself
	 */
	public void setCustomToolbarColor(int colorId){
		setBackgroundColor(colorId);
	}

	/**
	 * Set the alpha of the toolbar background view
	 */
	public void setBackgroundAlpha(float alphaValue) {
		toolbarBackground.setAlpha(alphaValue);
	}

	/**
	 * To get secondAction item
	 */
	private IconFont getSecondAction() {
		return secondAction;
	}

	/**
	 * To get Left Icon Action
	 */
	public IconFont getLeftIcon() {
		return leftIcon;
	}

	/**
	 * Function changes the single title alpha
	 */
	public void setTitleAlpha(float alphaValue) {
		singleTitle.setAlpha(alphaValue);
	}

	/**
	 * Function turns on the restaurant page UI
	 */
	public void setUpForRestaurantPage(float alpha) {
		((Toolbar) getParent()).setBackgroundColor(ResourceUtils.getColor2(AppResources.ColorRes.color_transparent));
		// The parent must be a support Toolbar, or the cast above throws. The parent and this view
		// are made transparent, so only the background view carries the red, and the given alpha
		// fades that view and the single title together.
		setBackgroundColor(ResourceUtils.getColor2(AppResources.ColorRes.color_transparent));
		setDummyViewVisibility(View.VISIBLE);
		setCustomBackgroundColor(ResourceUtils.getColor2(AppResources.ColorRes.color_red));
		setBackgroundAlpha(alpha);
		setTitleAlpha(alpha);
	}

	/**To set Dual Title Alpha*/
	public void setDualTitleAlpha (float alphaValue){

		title.setAlpha(alphaValue);
		subtitle.setAlpha(alphaValue);
		dualTitleDropdown.setAlpha(alphaValue);
	}

	/**
	 * Will set the dummy view visibility.
	 * @param visibility
	 */
	public void setDummyViewVisibility(int visibility){
		toolbarBackground.setVisibility(visibility);
	}


	/**
	 * To set the visibility of Second action Item
	 */
	public void setSecondActionVisibility(int visibility) {
		setViewVisibility(secondAction, visibility);
	}

	/**
	 * To get the width of icon
	 */
	public int getSecondActionWidth() {
		// Returns 0 until the view has been laid out.
		return (secondAction.getRight() - secondAction.getLeft());

	}

	/**
	 * To get the position of icon
	 */
	public void getSecondActionLocation(int[] location) {
		// The array must hold at least two ints; getLocationOnScreen writes x and y into it.
		secondAction.getLocationOnScreen(location);
	}

	/*
	 * Function changes alpha of left icon
	 */
	public void setLeftIconAlpha(float alpha) {
		leftIcon.setAlpha(alpha);
	}

	/*
	 * Function changes alpha of second Icon
	 */
	public void setSecondActionAlpha(float alpha) {
		secondAction.setAlpha(alpha);
	}

	/*
	 * To set the left icon shadow
	 */
	public void setLeftIconShadow(boolean shadow) {
		leftIcon.setShadowOnIconfont(shadow);

	}

	/*
	 * To set second icon shadow
	 */
	public void setSecondActionShadow(boolean shadow) {
		secondAction.setShadowOnIconfont(shadow);
	}

	/**
	 * Function returns the status of shadow On Icon Fonts in the action Bar
	 */
	public boolean isAllShadowEnabled() {
		// Only the left icon and the second action are checked; the first action's shadow is
		// ignored.
		return (leftIcon.getShadowOnIconFont() && secondAction.getShadowOnIconFont());
	}

	/**
	 * Returns true if the left icon has shadow on it.
	 */
	public boolean isLeftIconShadow() {
		return (leftIcon.getShadowOnIconFont());
	}

	/*
	 * Function hides the dual title drop down
	 */
	public void hideDualTitleIcon() {
		// Later calls that reapply the toolbar type set this flag again from the type.
		dualTitleIconVisible = false;
		updateDualTitleIconVisibility();
	}

	/*
	 * Function sets whether the dual title container is clickable
	 */
	public void setDualTitleContainerClickable(boolean clickable){
		dualTitleContainer.setClickable(clickable);
	}

	/**
	 * To hide the ToolbarOverlay View.
	 */
	public void hideOverlay() {
		toolbarOverlay.setVisibility(View.GONE);
	}

	/**
	 * To show the ToolbarOverlay View.
	 */
	public void showOverlay() {
		toolbarOverlay.setVisibility(View.VISIBLE);
	}

	public void setHamburgerCountVisible (boolean visible) {
		if (visible) {
			// The badge is repositioned on every show, so it follows the icon's current bounds.
			positionCountView();
			hamburgerCount.setVisibility(View.VISIBLE);

		} else {
			hamburgerCount.setVisibility(View.GONE);
		}
	}

	private void positionCountView () {
		float top  = (float) leftIcon.getTop() + ResourceUtils.getDimensionPixelOffset2(AppResources.DimenIds.padding_medium);
		float right = (float) leftIcon.getRight();
		float diameter = (float) hamburgerCount.getCountviewHeight();
		// getTop and getRight are 0 before layout, so this only places the badge correctly once
		// the icon has been laid out. With top 20, padding_medium 16 and diameter 40, the Y is 36
		// - 10 - 5 = 21; with right 100, the X is 100 - 40 - 10 = 50.
		hamburgerCount.setY(top - ( diameter / 4f ) - 5 );
		hamburgerCount.setX(right - diameter - 10);

	}

	public void setToolbarTextColor(int color){
		leftIcon.setTextColor(color);
		title.setTextColor(color);
		singleTitle.setTextColor(color);
	}

	/**
	 * The declaration order must match the integer values handled in parseToolBarType.
	 */
	public static enum ToolBarType {
		SINGLE_TITLE_NO_ACTION, SINGLE_TITLE_TEXT_ACTION, SINGLE_TITLE_ICON_ACTION, SINGLE_TITLE_DUAL_ICON_ACTION, DUAL_TITLE_NO_ACTION, DUAL_TITLE_TEXT_ACTION, DUAL_TITLE_ICON_ACTION, DUAL_TITLE_DUAL_ICON_ACTION;
	}
}
