package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elromex.starfax.R;

/**
 * Shows a short notice that a fax was handed over for sending, over the bottom of a screen's
 * content. The notice fades in, stays a moment, fades out and removes itself.
 */
public class ContentNotifier {
    private static final long FADE_IN_MILLIS = 200;
    private static final long SHOW_MILLIS = 2500;
    private static final long FADE_OUT_MILLIS = 300;

    private final Context context;

    public ContentNotifier(Context context) {
        this.context = context;
    }

    /**
     * Shows the notice in the given container, normally the window's content view. Nothing is
     * shown when the container is null.
     */
    public void show(final ViewGroup container) {
        if (container == null) {
            return;
        }

        // Built with the container's context, so it takes that context's theme. The text colour
        // comes from the notifier's own context.
        final TextView notice = new TextView(container.getContext());
        notice.setText(R.string.msg_fax_queued);
        notice.setTextColor(ContextCompat.getColor(context, R.color.notice_text));
        notice.setBackgroundResource(R.drawable.notice_background);
        notice.setGravity(Gravity.CENTER);
        int padding = dp(12);
        // 12 dp at top and bottom, 24 dp at left and right.
        notice.setPadding(2 * padding, padding, 2 * padding, padding);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Keeps the notice 72 dp above the container's bottom edge.
        params.bottomMargin = dp(72);
        container.addView(notice, params);

        notice.setAlpha(0f);
        // About 3 s in all: 200 ms fading in, 2500 ms shown, 300 ms fading out, then removed. Each
        // call adds its own view in the same place, so notices shown close together overlap.
        notice.animate()
                .alpha(1f)
                .setDuration(FADE_IN_MILLIS)
                .withEndAction(() -> notice.animate()
                        .alpha(0f)
                        .setStartDelay(SHOW_MILLIS)
                        .setDuration(FADE_OUT_MILLIS)
                        .withEndAction(() -> container.removeView(notice))
                        .start())
                .start();
    }

    /**
     * Shows the notice over the content of the window the given view is in, as {@link #show} does.
     */
    public void notifyChanged(View view) {
        if (view == null) {
            return;
        }
        // Any view of the window works, since the search starts from its root. A missing content
        // view, or one that is not a ViewGroup, shows nothing.
        View content = view.getRootView().findViewById(android.R.id.content);
        show(content instanceof ViewGroup ? (ViewGroup) content : null);
    }

    /**
     * Rounded to whole pixels; for example, 12 dp at density 1.5 gives 18 px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
