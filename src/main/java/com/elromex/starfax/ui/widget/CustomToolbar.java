/*
 * Toolbar that reads a navigation icon from its own styleable attributes and can route its title
 * into a child text view. The constructor resolves the icon once, and setTitle and getTitle use
 * the child with id toolbar_title when one exists, falling back to the stock Toolbar title
 * otherwise.
 */
package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elromex.starcommon.fonticon.FontIconDrawable;
import com.elromex.starcommon.fonticon.FontIconUtils;
import com.elromex.starfax.R;

public class CustomToolbar extends Toolbar
{
	/* **************************************************************************************************************
	 *  Fields
	 * ************************************************************************************************************ */
    private TextView titleView;

	/* **************************************************************************************************************
	 *  Constructors
	 * ************************************************************************************************************ */
	public CustomToolbar(Context context)
	{
		this(context, null);
	}

	public CustomToolbar(Context context, AttributeSet attrs)
	{
		// When the layout sets no style, defaults come from the theme's customToolbarStyle
		// attribute.
		this(context, attrs, R.attr.customToolbarStyle);
	}

	public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

        final TypedArray a = context.getTheme()
            .obtainStyledAttributes(attrs, R.styleable.CustomToolbar, defStyleAttr, 0);

        int icon = a.getResourceId(R.styleable.CustomToolbar_toolbarNavigationIcon, 0);
        // A value of 0 means the attribute is absent, which leaves whatever icon the base Toolbar
        // set up.
        if (icon != 0) {
			// Font-icon resources are turned into a FontIconDrawable, and any other resource id is
			// handed to Toolbar as is.
			if (FontIconUtils.isFontIcon(context, icon)) {
				setNavigationIcon(FontIconDrawable.create(context, icon));
			} else {
				setNavigationIcon(icon);
			}
        }

        a.recycle();
	}

	/* **************************************************************************************************************
	 *  Methods
	 * ************************************************************************************************************ */
    @Override
    public void setTitle(CharSequence title)
    {
        // The lookup is cached only once it succeeds, so a call made before the child exists goes
        // to the base title, and later calls search again.
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.toolbar_title);
        }

        if (titleView == null) {
            super.setTitle(title);
        }
        else {
            titleView.setText(title);
        }
    }

    @Override
    public CharSequence getTitle()
    {
        // Until setTitle has found the child view, this reports the base Toolbar title, even if
        // the child already holds text.
        return titleView == null ? super.getTitle() : titleView.getText();
    }
}
