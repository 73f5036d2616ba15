package com.zomato.ui.android.IconFonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zomato.ui.android.util.FontLoader;

/**
 * A text view drawn in the icon font (assets/zombats-android.ttf): its text is the glyph codes of
 * the icons it shows. It can lay a shadow under the glyphs, to keep them readable over images.
 */
public class IconFont extends TextView {

    private boolean shadowOnIconFont;

    public IconFont(Context context) {
        super(context);
        init();
    }

    public IconFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(FontLoader.loadTypeface(getContext(), FontLoader.FontStyle.IconFont));
    }

    public void setShadowOnIconfont(boolean shadow) {
        shadowOnIconFont = shadow;
        setShadowLayer(shadow ? 4 : 0, 0, shadow ? 1 : 0, shadow ? 0x80000000 : 0);
    }

    public boolean getShadowOnIconFont() {
        return shadowOnIconFont;
    }
}
