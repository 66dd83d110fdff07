package com.elromex.starcommon.fonticon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elromex.starcommon.R;

/**
 * ImageView for font icons. The icon can be given in the layout through the {@code fontIcon}
 * attribute; since the view passes its drawable state on, a {@link FontIconDrawable} with a color
 * state list takes the colour of the view's state.
 */
public class FontIconImageView extends ImageView {

    public FontIconImageView(Context context) {
        this(context, null);
    }

    public FontIconImageView(Context context, AttributeSet attrs) {
        // Default style 0 means no theme attribute supplies fontIcon; only the layout or its style
        // can.
        this(context, attrs, 0);
    }

    public FontIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontIconImageView, defStyleAttr, 0);
        int fontIconResId = a.getResourceId(R.styleable.FontIconImageView_fontIcon, 0);
        a.recycle();

        if (fontIconResId != 0) {
            // The drawable's intrinsic size, which is the glyph size, sets the view's size under
            // wrap_content.
            setImageDrawable(FontIconDrawable.create(context, fontIconResId));
        }
    }
}
