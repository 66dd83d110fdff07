package com.elromex.starfax.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.elromex.starfax.R;

/**
 * A {@link HorizontalScrollView} which renders the tabs in a {@link ViewPager} with a strip
 * and sets the titles.
 *
 * Views can be customized by setting a {@link ViewFactory} with {@link #setTabViewFactory(ViewFactory)}.  Custom
 * view factories that do not create a {@link TextView} must take care of setting the tab title.
 *
 * The tab strip color can be customized with {@link #setCustomTabColorizer(TabColorizer)} or in xml.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }

    /**
     * The default tab view: a centred, bold 12sp text view with 16dp padding.
     */
    private static class TextViewFactory implements SlidingTabLayout.ViewFactory {
        @Override
        public View createView(Context context) {
            return createTextView(context);
        }

        public TextView createTextView(Context context) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // If we're running on Honeycomb or newer, then we can use the Theme's
                // selectableItemBackground to ensure that the View has a pressed state
                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView.setBackgroundResource(outValue.resourceId);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
                textView.setAllCaps(true);
            }

            // For example, a density of 2.0 gives 32px of padding on every side.
            int padding = (int) (context.getResources().getDisplayMetrics().density * 16);
            textView.setPadding(padding, padding, padding, padding);
            return textView;
        }
    }

    /**
     * Classes may provide a ViewFactory to SlidingTabLayout to customize the view of the tab.
     */
    public interface ViewFactory<T extends View> {
        /**
         * Create a view for the tab specified by tab.
         *
         * @return the tab view.
         */
        public T createView(Context context);
    }

    // Offset in dips kept to the left of the selected tab when scrolling to it
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * The default factory creates TextViews, so titles and colours are set by populateTabs.
     */
    private ViewFactory<?> tabViewFactory = new TextViewFactory();

    private final SlidingTabStrip tabStrip;

    private int scrollOffset;

    private int tabViewResId, tabTitleResId;
    private ColorStateList tabTextColors;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnClickListener tabClickListener;

    private PageChangeListener internalPageListener = new PageChangeListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // For example, 24dp at density 3.0 gives 72px, kept to the left of the selected tab.
        scrollOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout, defStyle, 0);

        if (a.hasValue(R.styleable.SlidingTabLayout_tabDividerColor)) {
            // One colour in the array is used for every divider.
            tabStrip.setDividerColors(new int[] { a.getColor(R.styleable.SlidingTabLayout_tabDividerColor, Color.GRAY) });
        }

        ColorStateList cl = a.getColorStateList(R.styleable.SlidingTabLayout_tabTextColors);
        tabTextColors = cl != null ? cl : ColorStateList.valueOf(Color.BLACK);

        // 38 is used as a raw colour int when no underline colour is given.
        tabStrip.setUnderlineColor(a.getColor(R.styleable.SlidingTabLayout_tabUnderlineColor, 38));

        if (a.hasValue(R.styleable.SlidingTabLayout_tabSelectedIndicatorColor)) {
            tabStrip.setSelectedIndicatorColors(new int[] { a.getColor(R.styleable.SlidingTabLayout_tabSelectedIndicatorColor, Color.BLUE) });
        }

        a.recycle();

        // Only the strip is added; tabs are created in setViewPager.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} listener. Remember that the internal
     * {@link ViewPager.OnPageChangeListener} wraps calls to the listener, so can not be used.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnClickListener onClickListener) {
        tabClickListener = onClickListener;
    }

    /**
     * Set the custom {@link ViewFactory} used to create the tab views.
     */
    public void setTabViewFactory(ViewFactory<TextView> tabViewFactory) {
        this.tabViewFactory = tabViewFactory;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Remove any existing tabs
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // The listener is also removed and added again on attach, so it is registered only
            // once.
            viewPager.addOnPageChangeListener(this.internalPageListener);
            populateTabs();
        }
    }

    private void populateTabs() {
        // The adapter must already be set; this dereferences it with no null check.
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {

            View tabView = null;

            TextView textView = null;

            // tabViewResId is never assigned in this class, so the factory path is always taken.
            if (tabViewResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewResId, tabStrip, false);
                textView = (TextView) tabView.findViewById(tabTitleResId);
            }

            if (tabView == null) {
                tabView = tabViewFactory.createView(getContext());
                // Tabs split the screen width, not this view's width; for example, 1080px over 3
                // tabs gives 360px each. count cannot be zero inside the loop.
                int width = getResources().getDisplayMetrics().widthPixels / count;

                ViewGroup.LayoutParams params = tabView.getLayoutParams();
                if (params == null) {
                    tabView.setLayoutParams(new ViewGroup.LayoutParams(width, LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    params.width = width;
                }

            }

            // The title and colours are set only for TextView tabs; other views have to set their
            // own title.
            if (textView == null && tabView instanceof TextView) {
                textView = (TextView) tabView;
                textView.setText(adapter.getPageTitle(i));
                textView.setTextColor(tabTextColors);
            }

            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }

        tabStrip.setCurrentTab(viewPager.getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(internalPageListener);
            // Removing before adding keeps the listener from being registered twice.
            viewPager.addOnPageChangeListener(internalPageListener);

            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(internalPageListener);
        }
    }

    private void scrollToTab(int position, int pixelOffset) {

        final int count = tabStrip.getChildCount();

        if (count == 0 || position < 0 || position >= count) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(position);

        if (selectedChild != null) {
            int offset = selectedChild.getLeft() + pixelOffset;

            // The first tab at rest is not offset, so it stays against the left edge.
            if (position > 0 || pixelOffset > 0) {
                offset -= scrollOffset;
            }

            scrollTo(offset, 0);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            int tabCount = tabStrip.getChildCount();

            // Callbacks for positions outside the tabs are ignored.
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);

            // The scroll follows the swipe by the fraction of the tab width already covered.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;

            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.onTabSelected(position);

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The tab index is found by matching the clicked view; views not in the strip are
            // ignored.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    // The outside listener runs before the pager moves.
                    if (tabClickListener != null) {
                        tabClickListener.onClick(v);
                    }

                    viewPager.setCurrentItem(i);

                    return;
                }
            }

        }

    }

}
