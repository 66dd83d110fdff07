package com.elromex.starcommon.fonticon;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.elromex.starcommon.R;

/**
 * Button whose label can start with a font icon, given in the layout through the {@code fontIcon}
 * attribute; the icon is sized to the label's text and coloured like it.
 */
public class FontIconButton extends AppCompatButton {

    public FontIconButton(Context context) {
        this(context, null);
    }

    public FontIconButton(Context context, AttributeSet attrs) {
        // The theme's button style is the default, so the view looks like a plain button.
        this(context, attrs, R.attr.buttonStyle);
    }

    public FontIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Because defStyleAttr is passed, a theme or style can also supply fontIcon.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontIconButton, defStyleAttr, 0);
        int fontIconResId = a.getResourceId(R.styleable.FontIconButton_fontIcon, 0);
        a.recycle();

        if (fontIconResId != 0) {
            FontIconDrawable icon = FontIconDrawable.create(context, fontIconResId);
            // Size and colour are copied once here; later text size or colour changes leave the
            // icon as it is.
            icon.setSize(getTextSize());
            icon.setColor(getTextColors());
            // setCompoundDrawables uses the icon's own bounds, which setSize has just set.
            setCompoundDrawables(icon, null, null, null);
        }
    }
}
