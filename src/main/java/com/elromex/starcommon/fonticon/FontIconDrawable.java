package com.elromex.starcommon.fonticon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;

import com.elromex.starcommon.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Drawable showing one glyph of the icon font (assets/fonts/fonticons.ttf), coloured through a
 * color state list so it follows the state of the view that holds it.
 * <p>
 * It is made from a string resource holding the glyph, or from an xml resource whose
 * {@code <font-icon>} root gives the glyph ({@code android:text}), its size
 * ({@code android:textSize}) and its colour ({@code android:textColor}).
 */
public class FontIconDrawable extends Drawable {
    /**
     * Asset path of the icon font.
     */
    public static final String FONT_ASSET = "fonts/fonticons.ttf";

    /**
     * This is package-private so that FontIconUtils checks the same root name.
     */
    static final String TAG_FONT_ICON = "font-icon";

    /**
     * Size of an icon whose resource gives none, in dp.
     */
    private static final float DEFAULT_SIZE = 24f;
    /**
     * This is the colour used when neither the resource nor the caller gives one; it is fully
     * opaque.
     */
    private static final int DEFAULT_COLOR = 0xFF757575;

    /**
     * The typeface is loaded once per process and shared by all icons. It is guarded by
     * getTypeface's lock.
     */
    private static Typeface typeface;

    private final Paint paint;
    private final Rect textBounds = new Rect();
    private String text;
    private float size;
    private ColorStateList colors;
    /**
     * The drawable's alpha runs from 0 to 255 and is folded into the paint colour.
     */
    private int alpha = 255;

    FontIconDrawable(Context context, String text, float size, ColorStateList colors) {
        // A null glyph becomes empty, and draw skips an empty glyph.
        this.text = text != null ? text : "";
        this.size = size;
        this.colors = colors != null ? colors : ColorStateList.valueOf(DEFAULT_COLOR);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
        // This sets the paint colour for the current state before the first draw.
        updateColor(getState());

        // Bounds are set at once, so the icon can go straight into setCompoundDrawables.
        int side = Math.round(size);
        setBounds(0, 0, side, side);
    }

    /**
     * Creates an icon from a string resource holding the glyph, or from an xml resource with a
     * {@code <font-icon>} root.
     *
     * @param context context the resources and the font are read from
     * @param resId   id of a string or xml resource
     */
    public static FontIconDrawable create(Context context, int resId) {
        Resources res = context.getResources();
        // This converts 24 dp to pixels, for example 72 px at density 3.
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE, res.getDisplayMetrics());

        if ("xml".equals(res.getResourceTypeName(resId))) {
            XmlResourceParser parser = res.getXml(resId);
            try {
                int type;
                while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    // Skips to the root element.
                }
                // An empty file or another root element is rejected rather than drawn blank.
                if (type != XmlPullParser.START_TAG || !TAG_FONT_ICON.equals(parser.getName())) {
                    throw new IllegalArgumentException("No <" + TAG_FONT_ICON + "> root in " + res.getResourceName(resId));
                }

                AttributeSet attrs = Xml.asAttributeSet(parser);
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontIconDrawable);
                String text = a.getString(R.styleable.FontIconDrawable_android_text);
                // textSize accepts any unit and is returned in pixels.
                float size = a.getDimension(R.styleable.FontIconDrawable_android_textSize, defaultSize);
                // This is null when the attribute is absent; the constructor then uses
                // DEFAULT_COLOR.
                ColorStateList colors = a.getColorStateList(R.styleable.FontIconDrawable_android_textColor);
                a.recycle();

                return new FontIconDrawable(context, text, size, colors);
            } catch (XmlPullParserException | IOException e) {
                throw new IllegalArgumentException("Can't read font icon " + res.getResourceName(resId), e);
            } finally {
                // The parser is closed on every path, the return included.
                parser.close();
            }
        }

        // Any resource that is not xml is read as a string, shown at the default size and colour.
        return new FontIconDrawable(context, res.getString(resId), defaultSize, null);
    }

    /**
     * The method is synchronized so that concurrent first calls load the font only once.
     */
    static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                // The application context is used so the cached typeface refers to no activity.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                // Without the font the glyphs are looked up in the default one.
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    public void setColor(int color) {
        setColor(ColorStateList.valueOf(color));
    }

    public void setColor(ColorStateList colors) {
        this.colors = colors != null ? colors : ColorStateList.valueOf(DEFAULT_COLOR);
        // The view is redrawn only when the resulting paint colour actually changes.
        if (updateColor(getState())) {
            invalidateSelf();
        }
    }

    /**
     * @return the glyph size in pixels
     */
    public float getSize() {
        return size;
    }

    /**
     * Sets the glyph size in pixels; the bounds follow it.
     */
    public void setSize(float size) {
        this.size = size;
        // Bounds are rounded to whole pixels, so 22.5 becomes 23.
        int side = Math.round(size);
        setBounds(0, 0, side, side);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(size);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(size);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Nothing is drawn when the bounds have no area or the glyph is empty.
        if (bounds.isEmpty() || text.isEmpty()) {
            return;
        }

        // The glyph fills the smaller side of the bounds and is centred in them.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // This aligns the centre of the glyph's ink box, not its baseline, with the centre of the
        // bounds. getTextBounds gives that box relative to the baseline.
        float baseline = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public boolean isStateful() {
        // Views pass state changes on only when this returns true.
        return colors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returning true makes the view redraw the drawable.
        return updateColor(state);
    }

    private boolean updateColor(int[] state) {
        // getColorForState falls back to the default colour for states the list does not cover.
        int color = colors.getColorForState(state, colors.getDefaultColor());
        // The drawable's alpha scales the alpha of the colour.
        int combined = (color & 0x00FFFFFF) | ((Color.alpha(color) * alpha / 255) << 24);
        // For example, colour alpha 255 with drawable alpha 128 gives 255 * 128 / 255 = 128, with
        // RGB unchanged. An unchanged result skips the update.
        if (combined != paint.getColor()) {
            paint.setColor(combined);
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // The paint colour is recomputed because the alpha is folded into it.
            updateColor(getState());
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is set on the paint and applied on top of the state colour.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The result is always translucent, because the glyph covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
