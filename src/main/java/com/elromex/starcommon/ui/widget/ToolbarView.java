/*
 * A FrameLayout used as a bar whose height comes from android:minHeight in the BaseToolbar style,
 * with a thin translucent divider along its bottom edge. Content comes from setView, which fills
 * the bar, or from getOrAddTextView, which creates each keyed TextView once and afterwards only
 * updates its gravity and text.
 */
package com.elromex.starcommon.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elromex.starcommon.R;

import java.util.HashMap;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class ToolbarView extends FrameLayout {

    // Read from android:minHeight, 0 when the attribute is absent; onMeasure treats it as the
    // preferred height, not a lower bound.
    private int minHeight;
    private float dividerHeight;
    private int dividerColor;
    private Paint dividerPaint;

    private HashMap<String, TextView> textViews = new HashMap<>();

    public ToolbarView(Context context) {
        this(context, null);
    }

    public ToolbarView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public ToolbarView(Context context, AttributeSet set, int defaultStyle) {
        super(context, set, defaultStyle);
        init(context, set, defaultStyle, R.style.DefaultToolbarStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbarView(Context context, AttributeSet set, int defaultStyle, int defaultStyleResource) {
        super(context, set, defaultStyle, defaultStyleResource);
        init(context, set, defaultStyle, defaultStyleResource);
    }

    private void init(Context context, AttributeSet set, int defaultStyle, int defaultStyleRes) {

        // The divider is black at alpha 0x1a (26 of 255) and is 1dp high.
        dividerColor = 0x1a000000;
        dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());

        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL);

        // The three-argument constructors pass DefaultToolbarStyle as the fallback style resource.
        final TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(set, R.styleable.BaseToolbar, defaultStyle, defaultStyleRes);

        //noinspection ResourceType
        minHeight = typedArray.getDimensionPixelSize(R.styleable.BaseToolbar_android_minHeight, 0);

        typedArray.recycle();

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED keeps minHeight, AT_MOST caps it by the available space, and EXACTLY uses
        // the given size, so minHeight 56 under AT_MOST 40 gives 40. The result is passed on as
        // EXACTLY so children are measured against a fixed height.
        int desiredHeight = minHeight;
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                desiredHeight = Math.min(minHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                desiredHeight = heightSize;
                break;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        dividerPaint.setColor(dividerColor);

        // Fills the bottom dividerHeight pixels across the full width, over the background.
        canvas.drawRect(0, getHeight() - dividerHeight, getWidth(), getHeight(), dividerPaint);
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setView(View view) {
        // The view fills the bar in both directions and is stacked above any earlier children.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // Creates the TextView for a key on first use, with toolbar text colours, side padding,
    // centred text, content width and full height. Every call sets the gravity in its layout
    // params, which places it in the bar. Text is replaced only when non-null, so passing null
    // keeps the current text.
    public TextView getOrAddTextView(String key, int gravity, String text) {
        if (!textViews.containsKey(key)) {
            TextView item = new TextView(getContext());
            item.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.toolbar_text_color));
            item.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.default_padding_left),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.default_padding_right),
                    0);
            item.setGravity(Gravity.CENTER);
            // Stored before addView, so later calls with the same key reuse this view instead of
            // adding another.
            textViews.put(key, item);
            addView(item, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        TextView item = textViews.get(key);
        ((FrameLayout.LayoutParams) item.getLayoutParams()).gravity = gravity;
        if (text != null) {
            item.setText(text);
        }
        return item;
    }

}
