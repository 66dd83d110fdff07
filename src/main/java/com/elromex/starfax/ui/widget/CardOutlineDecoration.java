package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.elromex.starfax.R;

/**
 * Glide transformation that turns a page image into a card: the page is fitted into the target
 * size, its corners are rounded, an outline is drawn along its edge and an icon is placed in its
 * bottom right corner.
 */
public class CardOutlineDecoration extends BitmapTransformation {
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect iconMargins = new Rect();
    private final Rect iconPadding = new Rect();
    private Drawable icon;
    private float cornerRadius;
    private float strokeWidth;

    public CardOutlineDecoration(Context context) {
        super(context);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.card_outline));
    }

    /**
     * Sets the icon drawn in the bottom right corner, at its intrinsic size; null draws none.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Sets the icon's distance from the card's edges, in pixels. The icon keeps to the right and
     * bottom edges, so those two are the ones that move it.
     */
    public void setIconMargins(int left, int top, int right, int bottom) {
        iconMargins.set(left, top, right, bottom);
    }

    /**
     * Sets the room kept around the icon inside its place, in pixels.
     */
    public void setIconPadding(int left, int top, int right, int bottom) {
        iconPadding.set(left, top, right, bottom);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        outlinePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // fitCenter keeps the aspect ratio, so the fitted page can be smaller than the target on
        // one side. Everything below uses the fitted size.
        Bitmap fitted = TransformationUtils.fitCenter(toTransform, pool, outWidth, outHeight);
        int width = fitted.getWidth();
        int height = fitted.getHeight();

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            // The pool returns null when it holds no bitmap of this size and config.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap keeps its old pixels. Clearing them keeps the area outside the rounded
        // corners transparent.
        result.eraseColor(0);

        Canvas canvas = new Canvas(result);
        RectF card = new RectF(0, 0, width, height);

        // The page itself, clipped to the rounded corners
        Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader starts at the origin and the card is the bitmap's own size, so the page is
        // drawn unscaled.
        pagePaint.setShader(new BitmapShader(fitted, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(card, cornerRadius, cornerRadius, pagePaint);

        // The outline runs inside the edge, so the stroke is not cut off
        if (strokeWidth > 0) {
            // For example, a 4 px stroke moves the path in by 2 px on every side.
            float inset = strokeWidth / 2;
            card.inset(inset, inset);
            canvas.drawRoundRect(card, cornerRadius, cornerRadius, outlinePaint);
        }

        if (icon != null) {
            // The drawable may be shared by loads running at the same time
            synchronized (icon) {
                // For example, width 100 with right margin 8 and right padding 4 gives right 88,
                // and a 24 px wide icon then starts at 64. A missing intrinsic size (-1) counts as
                // 0. Left and top never go past the left and top margin plus padding.
                int right = width - iconMargins.right - iconPadding.right;
                int bottom = height - iconMargins.bottom - iconPadding.bottom;
                int left = right - Math.max(0, icon.getIntrinsicWidth());
                int top = bottom - Math.max(0, icon.getIntrinsicHeight());
                icon.setBounds(Math.max(iconMargins.left + iconPadding.left, left),
                        Math.max(iconMargins.top + iconPadding.top, top), right, bottom);
                icon.draw(canvas);
            }
        }

        // A fitted copy that the pool declines is recycled. toTransform itself belongs to the
        // caller and is left alone.
        if (fitted != toTransform && !pool.put(fitted)) {
            fitted.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // The id keys Glide's caches, so it names everything that changes the result.
        return "CardOutlineDecoration(" + cornerRadius + "," + strokeWidth + "," + iconMargins.toShortString()
                + "," + iconPadding.toShortString() + "," + (icon != null) + ")";
    }
}
