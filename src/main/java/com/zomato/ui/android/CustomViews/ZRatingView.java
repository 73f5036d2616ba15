/*
 * Shows a rating as white, bold, centred text on a bordered background; its size, padding and
 * minimum width come from one of nine style types. The type is read from XML and kept as
 * defaultType, and applyTypeStyle turns the current type into dimensions and a border.
 * setRating(Rate) writes either the rating text or the formatted number and colours the
 * background. updateType then switches to a matching string style when rating text is present, or
 * back to defaultType when it is not.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zomato.util.ResourceUtils;
import com.zomato.data.user.Rate;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.FontLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ZRatingView extends ZTextView {

	/**
	 * Built once in initView and used by both setRating overloads.
	 */
	private NumberFormat numberFormat;
	/**
	 * Compared against the integer read from the zratingview_type attribute.
	 */
	private final int typeTiny = 0;
	private final int typeNormal = 1;
	private final int typeSmall = 2;
	private final int typeCompact = 3;
	private final int typeMini = 4;
	private final int typeStringNormal = 5;
	private final int typeStringSmall = 6;
	private final int typeSmallStar = 7;
	private final int typeStringMini = 8;

	private int type = typeNormal;
	/**
	 * The type from XML, restored by updateType when a rating has no text.
	 */
	private int defaultType = typeNormal;

	/**
	 * When true, setSmallBorder and setRegularBorder both use the border rounded on two sides.
	 */
	private boolean twoSideRounded = false;

	public ZRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
		initView(context);
	}

	public ZRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		initView(context);
	}

	/**
	 * Skips readAttributes, so type and defaultType stay typeNormal and twoSideRounded stays
	 * false.
	 */
	public ZRatingView(Context context) {
		super(context);
		initView(context);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.StyleableRes.ZRatingView);
		// Falls back to typeNormal when the attribute is absent.
		type = typedArray.getInt(AppResources.StyleableRes.ZRatingView_zratingview_type, typeNormal);
		defaultType = type;
		twoSideRounded = typedArray.getBoolean(AppResources.StyleableRes.ZRatingView_zratingview_two_side_rounded, false);
		typedArray.recycle();
	}

	private void initView(Context context) {
		setTextColor(ResourceUtils.getColor( AppResources.ColorRes.color_white));
		setGravity(Gravity.CENTER);
		// The format has to exist before any setRating call; every constructor builds it through
		// initView.
		numberFormat = getNumberFormat();
		setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.FontStyle.Bold));
		applyTypeStyle();
	}

	private void applyTypeStyle() {
		// A type value outside 0 to 8 matches no case and leaves size, padding and border as they
		// were.
		switch (type) {
		case typeTiny:
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textview_rating_tiny));
			int minimumWidthRatingViewType2 = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width);
			int padding = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_tiny);
			setPadding(padding, 0, padding, 0);
			setMinimumWidth(minimumWidthRatingViewType2);
			setSmallBorder();
			break;
		case typeNormal:
			int paddingsmall = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_small);
			int minimumWidthRatingViewType1 = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width_normal);
			setMinimumWidth(minimumWidthRatingViewType1);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textview_rating_normal));
			setPadding(paddingsmall, 0, paddingsmall, 0);
			setRegularBorder();
			break;
		case typeSmall:
			int small7 = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.new_padding_7);
			int minwidth = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width);
			setMinimumWidth(minwidth);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textview_primarytext_rating));
			setPadding(small7, 0, small7, 0);
			setRegularBorder();
			break;
		case typeCompact:
			int paddingVerySmall = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_very_small);
			int min_width = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.internal_textview_ten);
			setMinimumWidth(min_width);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.internal_textview_ten));
			setPadding(paddingVerySmall, 0, paddingVerySmall, 0);
			// Only the compact type changes the typeface, here to regular; the other cases leave
			// the current face as it is.
			setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.FontStyle.Regular));
			setSmallBorder();
			break;
		case typeMini:
			int minipadding = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_very_small);
			int minWidthRatingViewType4 = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width_normal);
			setMinimumWidth(minWidthRatingViewType4);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textview_rating_tiny));
			setPadding(minipadding, 0, minipadding, 0);
			setSmallBorder();
			break;
		case typeStringNormal:
			// The string types and typeSmallStar add top and bottom padding; the numeric types
			// keep it at zero.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textView_rating_string_normal));
            int paddingLeftRight = ResourceUtils.getDimensionPixelOffset(AppResources.DimenIds.padding_tiny);
            int paddingTopBottom = ResourceUtils.getDimensionPixelOffset(AppResources.DimenIds.padding_very_small);

			int minimumWidthRatingViewStringTiny = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width);
			setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
			setMinimumWidth(minimumWidthRatingViewStringTiny);
			setSmallBorder();
			break;
		case typeStringSmall:
			int smallpadding = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_small);
			int minipaddingstring = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_very_small);
			int minWidthRatingViewStringSmall = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width_normal);
			setMinimumWidth(minWidthRatingViewStringSmall);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textView_rating_string_normal));
			setPadding(smallpadding, minipaddingstring, smallpadding, minipaddingstring);
			setRegularBorder();
			break;
		case typeSmallStar:
			int padding7 = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.new_padding_7);
			int paddingsmallState = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_small);
			int minWidthRatingViewSmallStar = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width);
			setMinimumWidth(minWidthRatingViewSmallStar);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textview_rating_normal));
			setPadding(padding7, paddingsmallState, padding7, paddingsmallState);
			setRegularBorder();
			break;
		case typeStringMini:
			int paddingstringmini = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.padding_very_small);
			int textView_rating_string_mini = ResourceUtils.getDimensionPixelOffset( AppResources.DimenIds.ratingview_min_width_normal);
			setMinimumWidth(textView_rating_string_mini);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension( AppResources.DimenIds.textView_rating_string_mini));
			setPadding(paddingstringmini, paddingstringmini, paddingstringmini, paddingstringmini);
			setRegularBorder();
			break;
		}
	}

	private void setSmallBorder() {
		if (twoSideRounded)
			setBackgroundResource(AppResources.StringIds.rating_button_two_side_rounded_border);
		else
			setBackgroundResource(AppResources.StringIds.rating_button_border_small);
	}

	private void setRegularBorder() {
		if (twoSideRounded)
			setBackgroundResource(AppResources.StringIds.rating_button_two_side_rounded_border);
		else
			setBackgroundResource(AppResources.StringIds.rating_button_border_regular);
	}

	public void setRating(double rating) {
		// Zero and negative values show a dash instead of a number.
		if (rating > 0) {
			setText(numberFormat.format(rating));
		} else {
			setText("-");
		}
	}

    public void setBackgroundColor(String hexColor) {
		// A colour of zero from AppIndexMapper falls back to black.
		int backgroundColor = AppIndexMapper.getColor(hexColor) != 0 ? AppIndexMapper.getColor(hexColor) : ResourceUtils.getColor( AppResources.ColorRes.color_black);
		// The cast needs the current background to be a GradientDrawable; any other drawable makes
		// it throw ClassCastException.
		GradientDrawable background = (GradientDrawable) getBackground();
		background.setColor(backgroundColor);
    }

	public void setRating(Rate rate) {
		if (rate != null) {
			double value = 0;
			// A null or empty ratingValue leaves value at 0, which shows a dash unless rating text
			// is present; a non-numeric string makes Double.valueOf throw NumberFormatException.
			if (rate.ratingValue != null && !rate.ratingValue.isEmpty()) {
				value = Double.valueOf(rate.ratingValue);
			}
			Boolean isTextRatingEnabled = !TextUtils.isEmpty(rate.getRatingText());
			// Rating text takes priority over the number and uses the text rating colour instead
			// of the rating colour.
			if (isTextRatingEnabled) {
                setText(rate.getRatingText());
				setBackgroundColor(rate.getTextRatingColor());
            } else if (value > 0) {
				setText(numberFormat.format(value));
				setBackgroundColor(rate.getRatingColor());
			} else {
				setText("-");
				setBackgroundColor(rate.getRatingColor());
			}
			updateType(isTextRatingEnabled);
		}
	}

	private NumberFormat getNumberFormat() {
		// Uses the default locale's format; with the separator always shown and at least one
		// fraction digit, in a locale that uses a dot 4 prints as 4.0 and 3.75 as 3.75.
		NumberFormat decimalFormat = NumberFormat.getInstance();
		if (decimalFormat instanceof DecimalFormat) {
			((DecimalFormat) decimalFormat).setDecimalSeparatorAlwaysShown(true);
			decimalFormat.setMinimumFractionDigits(1);
		}
		return decimalFormat;
	}

	private void updateType(Boolean isTextRatingEnabled) {
        // Without rating text the style goes back to the XML type, undoing an earlier switch to a
        // string type.
        if (!isTextRatingEnabled) {
            type = defaultType;
        } else {
			// Only the base types are remapped, for example typeNormal to typeStringSmall. A type
			// that was already switched, or typeCompact, matches no case and stays as it is, so
			// repeated text ratings keep the same string style.
			switch (type) {
				case typeNormal:
					type = typeStringSmall;
					break;
				case typeSmall:
					type = typeSmallStar;
					break;
				case typeMini:
					type = typeStringMini;
					break;
				case typeTiny:
					type = typeStringNormal;
					break;
			}
		}
		// The style is applied again on every call, even when the type did not change.
		applyTypeStyle();
	}
}
