/*
 * Keeps a toolbar's centered title, its menu/back button and its right-hand action labels in step
 * with a pager's scroll. Three title views (current, previous, next) are rotated as pages change,
 * and their text comes from a position-to-title map filled by setTitleAt. Two right-side labels
 * are swapped the same way and filled from a position-to-ToolbarItem map filled by setItemAt.
 * onPageScrolled is the central entry: it rotates views on a page change, then sets translation,
 * color and alpha from the offset. The navigation button calls the menu listener at page 0 and the
 * back listener on any other page.
 */
package com.elromex.starcommon.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elromex.starcommon.R;
import com.elromex.starcommon.fonticon.FontIconDrawable;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class CustomToolbar extends ToolbarView {

    /**
     * Blends inactiveColor into activeColor by scroll offset for the title that is leaving the
     * center.
     */
    private ArgbEvaluator argbEvaluator;
    private View.OnClickListener backClickListener;
    private View.OnClickListener menuClickListener;
    /**
     * Page index that the three title views are arranged around; setTitleAt and setItemAt compare
     * against it to decide which view to update at once.
     */
    private int currentPosition;
    private int inactiveColor, activeColor;
    private TextView currentTitle, previousTitle, nextTitle, leftTitle, rightTitle, secondRightTitle;
    /**
     * Page position to title; the only source of text for the title view recycled during scroll. A
     * second put for the same position replaces the first, and this map is what instance state
     * saves.
     */
    private HashMap<Integer, String> titles = new HashMap<>();
    /**
     * Page position to right-side action; unlike titles, this map is not written to instance
     * state.
     */
    private HashMap<Integer, ToolbarItem> items = new HashMap<>();
    private ImageView backIcon;
    /**
     * The parked placements depend on getWidth, which is only known after layout, so they run once
     * on the first onLayout.
     */
    boolean initialLayoutPending = true;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // activeColor tints the back icon and a title in the left slot, while titles parked to the
        // right use black.
        activeColor = ContextCompat.getColor(context, R.color.toolbar_back);
        inactiveColor = Color.BLACK;
        argbEvaluator = new ArgbEvaluator();
        currentPosition = 0;

        FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        centerParams.gravity = Gravity.CENTER;

        currentTitle = new TextView(context);
        currentTitle.setGravity(Gravity.CENTER_VERTICAL);
        addTitleView(currentTitle, centerParams);

        previousTitle = new TextView(context);
        previousTitle.setGravity(Gravity.CENTER_VERTICAL);
        addTitleView(previousTitle, centerParams);

        nextTitle = new TextView(context);
        nextTitle.setGravity(Gravity.CENTER_VERTICAL);
        addTitleView(nextTitle, centerParams);

        backIcon = new ImageView(context);
        backIcon.setScaleType(ImageView.ScaleType.CENTER);
        backIcon.setBackgroundResource(R.drawable.bg_option_button);
        // The same listener is later set on whichever view is previousTitle by
        // resetClickListeners.
        backIcon.setOnClickListener(navigationClickListener);

        final FontIconDrawable backIconDrawable = FontIconDrawable.create(context, R.string.fi_angle_left);
        backIconDrawable.setColor(activeColor);

        final FontIconDrawable menuIconDrawable = FontIconDrawable.create(getContext(), R.string.fi_drawer_menu);
        // Menu icon first and back icon second in one drawable; onPageScrolled moves its progress
        // when the drawable implements FadeTarget.
        backIcon.setImageDrawable(new CrossfadeDrawable(new Drawable[]{menuIconDrawable, backIconDrawable}));

        // Button width is taken from the toolbar's minimum height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getMinHeight(),
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

        // rightTitle shows the current page's action and secondRightTitle the neighbour's; both
        // start hidden through the override below.
        rightTitle = getOrAddTextView("right", Gravity.END, null);
        secondRightTitle = getOrAddTextView("right2", Gravity.END, null);
        leftTitle = getOrAddTextView("left", Gravity.START, null);

        // Added after the title views, so in default child order it draws over them.
        addView(backIcon, params);
    }

    @Override
    public TextView getOrAddTextView(String tag, int gravity, String text) {
        TextView view = super.getOrAddTextView(tag, gravity, text);
        view.setLayerType(LAYER_TYPE_HARDWARE, null);
        // Each label starts hidden; onPageScrolled and setItemAt decide when it shows.
        view.setVisibility(GONE);
        view.setTextSize(15);
        return view;
    }

    private void addTitleView(TextView textView, FrameLayout.LayoutParams params) {
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(15);
        textView.setLayerType(LAYER_TYPE_HARDWARE, null);
        addView(textView, params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (initialLayoutPending) {
            // Parks the next title just past the right edge and places the previous one in the
            // left slot beside the button.
            positionTitleAside(nextTitle);
            positionTitle(previousTitle);
            initialLayoutPending = false;
        }
    }

    /**
     * Stores the title; only the current page or a direct neighbour updates a view now, and other
     * pages wait until a rotation reads the map.
     */
    public void setTitleAt(String title, int position) {
        titles.put(position, title);
        if (position == currentPosition) {
            currentTitle.setText(title);
            // UNSPECIFIED specs give a measured width that matches the new text, which
            // positionTitle reads before the next layout.
            currentTitle.measure(0, 0);
        } else if (position == currentPosition + 1) {
            nextTitle.setText(title);
            nextTitle.measure(0, 0);
        } else if (position == currentPosition - 1) {
            previousTitle.setText(title);
            previousTitle.measure(0, 0);
        }
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    public void setBackIcon(Drawable drawable) {
        backIcon.setImageDrawable(drawable);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backClickListener = listener;
    }

    /**
     * Expects the pager's scroll callbacks: position is the left page and positionOffset runs from
     * 0 to 1 toward the next page. A change of position rotates the three title views; only the
     * recycled one gets new text.
     */
    public void onPageScrolled(int position, float positionOffset) {

        // Moving forward: the old previous view takes the following page's title and is parked to
        // the right as the new next, and the right item views swap roles.
        if (position > currentPosition) {
            previousTitle.setText(titles.get(position + 1));
            previousTitle.measure(0, 0);
            positionTitleAside(previousTitle);
            positionTitle(currentTitle);
            // The old next view becomes current, and translation 0 puts it back at the center set
            // by its gravity.
            nextTitle.setTranslationX(0);
            TextView tmpCurrent = currentTitle;
            currentTitle = nextTitle;
            nextTitle = previousTitle;
            previousTitle = tmpCurrent;

            resetClickListeners();

            // Example, moving from 2 to 3: right showed item 2 and second showed item 3. The old
            // right now takes item 4, and after the swap the label showing 3 becomes rightTitle.
            bindTitle(rightTitle, position + 1);
            TextView tmpRight = rightTitle;
            rightTitle = secondRightTitle;
            secondRightTitle = tmpRight;

            // Each call rotates by one step, however far position moved.
            currentPosition = position;

        } else if (position < currentPosition) {

            if (position > 0) {
                // Moving back, the view parked to the right is reused as the new previous and
                // takes the title before the new page. Page 0 has none, so it is blanked.
                nextTitle.setText(titles.get(position - 1));
            } else {
                nextTitle.setText("");
            }
            nextTitle.measure(0, 0);

            // Placed in the left slot with the active color.
            positionTitle(nextTitle);

            // Rotation: previous becomes current, the recycled view becomes previous, and the old
            // current becomes next.
            TextView tmpPrevious = currentTitle;
            currentTitle = previousTitle;
            previousTitle = nextTitle;
            nextTitle = tmpPrevious;

            resetClickListeners();

            // Loads the new page's action into the spare label, then swaps it into rightTitle.
            bindTitle(secondRightTitle, position);
            TextView tmpRight = rightTitle;
            rightTitle = secondRightTitle;
            secondRightTitle = tmpRight;

            currentPosition = position;
        } else if (positionOffset == 0) {
            // Settled on the same page: reloads the neighbour label with the following page's
            // action.
            bindTitle(secondRightTitle, position + 1);
        }
        // Runs after any rotation, so translations apply to the views' new roles.
        applyScrollOffset(positionOffset);

        if (position == 0) {
            if (menuClickListener == null) {
                // Without a menu listener the button fades in with the swipe off page 0. For
                // example, offset 0.5 gives alpha 127. At offset 0 it is also disabled, so an
                // invisible button can't be tapped.
                backIcon.setImageAlpha((int) (255 * positionOffset));
                if (positionOffset == 0) {
                    backIcon.setEnabled(false);
                    backIcon.setClickable(false);
                } else {
                    backIcon.setEnabled(true);
                    backIcon.setClickable(true);
                }
            } else {
                // With a menu listener the icon stays opaque, and the offset drives the crossfade
                // between menu and back icon.
                backIcon.setImageAlpha(255);
                final Drawable iconDrawable = backIcon.getDrawable();
                if (iconDrawable instanceof FadeTarget) {
                    ((FadeTarget) iconDrawable).setProgress(positionOffset);
                }
            }
        } else {
            final Drawable iconDrawable = backIcon.getDrawable();
            if (iconDrawable instanceof FadeTarget) {
                ((FadeTarget) iconDrawable).setProgress(1);
            }
            backIcon.setImageAlpha(255);
        }

        if (position == 0) {
            leftTitle.setVisibility(VISIBLE);
            // Fades out over the first half of the swipe: offset 0.25 gives alpha 0.5, and 0.5 or
            // more gives 0.
            leftTitle.setAlpha(1 - Math.min(positionOffset * 2, 1));
        } else {
            leftTitle.setVisibility(GONE);
        }
        if (rightTitle != null) {
            rightTitle.setVisibility(VISIBLE);
            rightTitle.setAlpha(1 - Math.min(positionOffset * 2, 1));
        }
        if (secondRightTitle != null) {
            // Fades in over the second half: offset 0.75 gives alpha 0.5, and below 0.5 it is
            // hidden.
            if (positionOffset >= 0.5F) {
                secondRightTitle.setVisibility(VISIBLE);
                secondRightTitle.setAlpha((positionOffset - 0.5f) * 2);
            } else {
                secondRightTitle.setVisibility(GONE);
            }
        }
    }

    /**
     * A null item clears the text and the listener. onPageScrolled shows the left label only on
     * page 0.
     */
    public void setLeftButton(ToolbarItem item) {
        if (item != null) {
            leftTitle.setText(item.title);
            leftTitle.setOnClickListener(item.clickListener);
        } else {
            leftTitle.setText(null);
            leftTitle.setOnClickListener(null);
        }
        remeasureView(leftTitle);
    }

    public void setItemAt(int position, ToolbarItem item) {
        // item must not be null. The stored position lets itemObserver tell whether an updated
        // item is on the current page.
        item.position = position;
        items.put(position, item);
        item.addObserver(itemObserver);

        if (position == currentPosition) {
            // The current page's action is shown at once; a neighbour's goes into secondRightTitle
            // hidden until the scroll fades it in.
            rightTitle.setVisibility(VISIBLE);
            rightTitle.setText(item.title);
            rightTitle.setOnClickListener(item.title == null ? null : item.clickListener);
            remeasureView(rightTitle);
        } else if (position == currentPosition + 1 || position == currentPosition - 1) {
            secondRightTitle.setVisibility(GONE);
            secondRightTitle.setText(item.title);
            secondRightTitle.setOnClickListener(item.title == null ? null : item.clickListener);
            remeasureView(secondRightTitle);
        }
    }

    public void removeItem(int position) {
        ToolbarItem removed = items.remove(position);
        if (removed != null) {
            // Removes every observer registered on the removed item, not only this toolbar's.
            removed.deleteObservers();
        }

        if (position == currentPosition) {
            rightTitle.setVisibility(GONE);
            rightTitle.setText(null);
            rightTitle.setOnClickListener(null);
        } else if (position == currentPosition + 1 || position == currentPosition - 1) {
            secondRightTitle.setVisibility(GONE);
            secondRightTitle.setText(null);
            secondRightTitle.setOnClickListener(null);
        }
    }

    /**
     * Only the view parked in the left slot is tappable, and a tap there acts like the navigation
     * button.
     */
    private void resetClickListeners() {
        previousTitle.setOnClickListener(navigationClickListener);
        currentTitle.setOnClickListener(null);
        nextTitle.setOnClickListener(null);
    }

    /**
     * Measures the label against the toolbar's current measured size, so its size follows new text
     * before the next layout pass.
     */
    private void remeasureView(View view) {
        measureChild(view, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    private void applyScrollOffset(float positionOffset) {
        // The previous title stays invisible while scrolling; it is only the left-slot parking
        // place.
        previousTitle.setAlpha(0);

        int backIconWidth = backIcon.getWidth();
        // X offset of the left slot: half the button width plus the icon's width. For example, a
        // 56-pixel button with a 24-pixel icon gives 52.
        int backIconViewportWidth = backIconWidth / 2 + backIcon.getDrawable().getIntrinsicWidth();

        // At offset 1 this equals positionTitle's shift. With a 400 width, a 100 title and a 52
        // slot: (400-100)/2-52 = 98, so offset 0.5 shifts it by -49.
        currentTitle.setTranslationX((-positionOffset) * ((getWidth() - currentTitle.getWidth()) / 2
                - backIconViewportWidth));
        int color = (int) argbEvaluator.evaluate(positionOffset, inactiveColor, activeColor);
        currentTitle.setTextColor(color);
        currentTitle.setAlpha(1 - positionOffset);

        // Starts (width + titleWidth)/2 right of center, which puts its left edge at the toolbar's
        // right edge, and reaches the center at offset 1. For example, 400 and 100 give 250 at
        // offset 0 and 125 at offset 0.5.
        nextTitle.setTranslationX((1 - positionOffset) * ((getWidth() + nextTitle.getWidth()) / 2));
        nextTitle.setAlpha(positionOffset);
    }

    /**
     * Chooses the listener from currentPosition at click time; a null listener makes the click do
     * nothing.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentPosition == 0) {
                if (menuClickListener != null) {
                    menuClickListener.onClick(v);
                }
            } else {
                if (backClickListener != null) {
                    backClickListener.onClick(v);
                }
            }
        }
    };

    private void positionTitle(TextView titleView) {

        int backIconWidth = backIcon.getWidth();
        int backIconViewportWidth = backIconWidth / 2 + backIcon.getDrawable().getIntrinsicWidth();

        // Uses the measured width set by measure(0, 0), while applyScrollOffset uses the laid-out
        // width.
        titleView.setTranslationX(((getWidth() - titleView.getMeasuredWidth()) / 2 - backIconViewportWidth)
                * (-1));
        titleView.setTextColor(activeColor);
    }

    private void positionTitleAside(TextView titleView) {
        // Parks the view so its left edge sits at the toolbar's right edge, in the inactive color.
        titleView.setTranslationX((getWidth() + titleView.getWidth()) / 2);
        titleView.setTextColor(inactiveColor);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so onRestoreInstanceState can unwrap
        // it.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putSerializable("titlesMap", titles);
        bundle.putInt("currentPosition", currentPosition);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Parcelable parcelable = state;
        // A state that is not a Bundle goes straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            titles = (HashMap<Integer, String>) bundle.getSerializable("titlesMap");
            currentPosition = bundle.getInt("currentPosition");
            parcelable = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(parcelable);
    }

    private void bindTitle(TextView toolbarItem, int position) {
        final ToolbarItem item = items.get(position);
        toolbarItem.setText(item != null ? item.title : null);
        // With no item or an empty title the label gets no listener, so a blank label does nothing
        // when tapped.
        toolbarItem.setOnClickListener(item == null || TextUtils.isEmpty(item.title) ? null : item.clickListener);
    }

    /**
     * Observable action: setTitle notifies observers, and position is written by setItemAt. The
     * one-argument constructor leaves the title null.
     */
    public static class ToolbarItem extends Observable {
        private String title;
        public final View.OnClickListener clickListener;
        private int position;

        public ToolbarItem(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public ToolbarItem(String title, View.OnClickListener clickListener) {
            this.title = title;
            this.clickListener = clickListener;
        }

        public void setTitle(String title) {
            this.title = title;
            // java.util.Observable sends no notification unless setChanged runs first.
            setChanged();
            notifyObservers();
        }
    }

    private Observer itemObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            final int updatedPosition = ((ToolbarItem) o).position;
            // Only an item on the current page is rebound right away; a neighbour picks up its new
            // title the next time bindTitle runs during scroll.
            if (getCurrentPosition() == updatedPosition) {
                bindTitle(rightTitle, updatedPosition);
            }
        }
    };

    public interface ToolbarItemProvider {
        ToolbarItem getLeftItem();

        ToolbarItem getRightItem();
    }

    public interface TitleProvider {
        String getTitle();
    }
}
