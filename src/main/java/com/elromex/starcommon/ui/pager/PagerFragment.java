/*
 * Runs a forward-only stack of pages inside a ViewPager: pageStates holds the type and arguments
 * for each index from 0 to pageCount - 1, and the adapter builds and binds a fragment for each
 * index through the subclass's createPage and bindPage. Pages push a new page through the shared
 * PagerCallback, which appends a state and scrolls forward. Going back scrolls one page left, and
 * once the pager settles, every index after the current one is removed from the maps, the child
 * fragment manager and the count. The page list and fragment tags are saved in onSaveInstanceState
 * and reattached in onCreate and onActivityCreated.
 */
package com.elromex.starcommon.ui.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.SlowViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.elromex.starcommon.R;
import com.elromex.starcommon.ui.widget.CustomToolbar;
import com.elromex.starcommon.ui.widget.ToolbarView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts a stack of pages in a ViewPager; pages push new pages through {@link PagerCallback}
 * and going back drops the pages after the current one.
 */

public abstract class PagerFragment extends Fragment {
	private static final Logger log = LoggerFactory.getLogger(PagerFragment.class);

	private SlowViewPager pager;
	private CustomToolbar toolbar;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * getCount returns this; it stays one past the highest key in pageStates, because new states
	 * are stored at this index and trimming resets it to current + 1.
	 */
	private int pageCount;
	private PageSelectedListener pageSelectedListener;
	private final HashMap<Integer, PageState> pageStates = new HashMap<>();
	/**
	 * Reverse lookup from a live page fragment to its index, used by getItemPosition; the weak
	 * keys let an entry vanish once its fragment is collected.
	 */
	private final WeakHashMap<PageFragment, Integer> fragmentPositions = new WeakHashMap<>();
	/**
	 * Index to fragment, held weakly, so get() can return null after the fragment has been
	 * collected.
	 */
	private final HashMap<Integer, WeakReference<PageFragment>> fragmentRefs = new HashMap<>();
	private final PagerCallback pageCallback = new PagerCallback() {
		@Override
		public void onNewPage(int pageType, Bundle pageArgs) {
			// The new state goes at index pageCount rather than current + 1; the two match once
			// the pager has settled, because the idle handler trims later pages. Example: two
			// pages with current 1 store the state at 2, the count becomes 3 and the pager scrolls
			// to 2.
			pageStates.put(pageCount, new PageState(pageType, pageArgs));
			pageCount++;
			// The adapter must report the new count before setCurrentItem, or the target index
			// would be clamped to the old last page.
			pagerAdapter.notifyDataSetChanged();
			int current = pager.getCurrentItem();
			int next = current + 1;
			pager.setCurrentItem(next, true);
		}

		@Override
		public void onTitleChanged(String title) {
			if (toolbar != null) {
				// Titles the toolbar's current position, not necessarily the index of the page
				// that called.
				toolbar.setTitleAt(title, toolbar.getCurrentPosition());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start there is a single page of the subclass's first type.
		if (savedInstanceState == null) {
			pageStates.put(0, new PageState(getFirstPageType(), createPageArgs()));
			pageCount = 1;
		} else {
			// Restores the map and count saved under the same keys in onSaveInstanceState.
			HashMap<Integer, PageState> map = (HashMap<Integer, PageState>) savedInstanceState.getSerializable("pagesMap");
			if (map != null) {
				pageStates.putAll(map);
			}
			pageCount = savedInstanceState.getInt("pagesCount");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Child fragments come back under their old tags; each one found is reattached to its
			// saved index, gets its arguments reapplied and is handed this instance's callback.
			HashMap<String, Integer> tagsMap = (HashMap) savedInstanceState.getSerializable(
					"fragmentTags");
			if (tagsMap != null) {
				FragmentManager fm = getChildFragmentManager();
				Set<Map.Entry<String, Integer>> tagsSet = tagsMap.entrySet();
				for (Map.Entry<String, Integer> entry : tagsSet) {
					PageFragment fragment = (PageFragment) fm.findFragmentByTag(entry.getKey());
					if (fragment != null) {
						fragmentPositions.put(fragment, entry.getValue());
						fragmentRefs.put(entry.getValue(), new WeakReference<>(fragment));
						PageState state = pageStates.get(entry.getValue());
						fragment.applyPageState(state.getPageArgs());
						fragment.setPagerCallback(pageCallback);
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
		log.info("onCreateView");
		View root = inflater.inflate(R.layout.fragment_pager, container, false);
		toolbar = (CustomToolbar) root.findViewById(R.id.toolbar);
		toolbar.setOnBackClickListener(BackClickListener.create(this));
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The superclass calls this only when no fragment is registered for the index yet;
				// it creates and binds the page and records it in both lookup maps.
				PageState state = pageStates.get(position);
				PageFragment fragment = createPage(state.getPageType());
				fragment.setPagerCallback(pageCallback);
				bindPage(state.getPageType(), fragment, state.getPageArgs());
				fragmentPositions.put(fragment, position);
				fragmentRefs.put(position, new WeakReference<PageFragment>(fragment));
				return fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The superclass either reuses a fragment already registered for this index or
				// falls back to getItem, so the callback and binding are reapplied on both paths,
				// and a new fragment is bound twice.
				PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
				fragment.setPagerCallback(pageCallback);
				PageState state = pageStates.get(position);
				bindPage(state.getPageType(), fragment, state.getPageArgs());
				// The toolbar keeps a title and right item per position; a page without a right
				// item clears any item left at that index, and only page 0 supplies the left
				// button.
				if (toolbar != null && fragment instanceof CustomToolbar.TitleProvider) {
					String title = ((CustomToolbar.TitleProvider) fragment).getTitle();
					toolbar.setTitleAt(title, position);
				}
				if (toolbar != null && fragment instanceof CustomToolbar.ToolbarItemProvider) {
					CustomToolbar.ToolbarItemProvider itemProvider = (CustomToolbar.ToolbarItemProvider) fragment;
					CustomToolbar.ToolbarItem item = itemProvider.getRightItem();
					if (item != null) {
						toolbar.setItemAt(position, item);
					} else {
						toolbar.removeItem(position);
					}
					if (position == 0) {
						item = itemProvider.getLeftItem();
						toolbar.setLeftButton(item);
					}
				}
				return fragment;
			}

			@Override
			public int getItemPosition(Object object) {
				PageFragment fragment = (PageFragment) object;
				// A fragment missing from the map, such as one removed by the idle trim, is also
				// reported as dropped. Example: with current 1, the fragment at 2 gets
				// POSITION_NONE.
				Integer position = fragmentPositions.get(fragment);
				// Pages after the current one are dropped (-2), the rest stay in place (-1)
				if (position == null || position > pager.getCurrentItem()) {
					return POSITION_NONE;
				}
				return POSITION_UNCHANGED;
			}

			@Override
			public int getCount() {
				return pageCount;
			}
		};

		pager = (SlowViewPager) root.findViewById(R.id.viewPager);
		pager.setAdapter(pagerAdapter);
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// FadeTransformer reads each page's backdrop from its view tag, so every page root must
		// have gone through PageFragment.onViewCreated.
		pager.setPageTransformer(false, new FadeTransformer());
		pager.addOnPageChangeListener(pageChangeListener);
		// Swap the ViewPager's internal scroller for one with a decelerating interpolator
		try {
			// If the private field is missing or cannot be set, the error is logged and the
			// default scroller stays, so paging still works.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Scroller newScroller = new Scroller(pager.getContext(), new DecelerateInterpolator(1.5f));
			scroller.set(pager, newScroller);
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ex) {
			log.error("Failed to setup custom scroller for ViewPager", ex);
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is removed from this view's pager to match the add in onCreateView, which
		// builds a new pager each time.
		pager.removeOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Type of page 0 on a fresh start.
	 */
	protected abstract int getFirstPageType();

	/**
	 * Arguments of page 0 on a fresh start.
	 */
	protected abstract Bundle createPageArgs();

	/**
	 * Must return a new fragment for the type; it is called only for indices that have no fragment
	 * registered.
	 */
	protected abstract PageFragment createPage(int pageType);

	/**
	 * Runs on every instantiateItem as well as from getItem, so it must tolerate being applied to
	 * the same fragment more than once.
	 */
	protected abstract void bindPage(int pageType, PageFragment fragment, Bundle args);

	protected ToolbarView getToolbar() {
		return toolbar;
	}

	public boolean canGoBack() {
		// The count drops only after the pager settles, so this can still be true while a back
		// scroll is animating.
		return pageCount > 1;
	}

	public void goBack() {
		// The current page gets the first chance at the back action; if it consumes it, the pager
		// does not move.
		PageFragment fragment = fragmentRefs.get(pager.getCurrentItem()).get();
		if (fragment != null && fragment.consumesBack()) {
			return;
		}
		int current = pager.getCurrentItem();
		int previous = current - 1;
		// This only scrolls; the page left behind is removed by the idle handler below.
		pager.setCurrentItem(previous, true);
	}

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (toolbar != null) {
				toolbar.onPageScrolled(position, positionOffset);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once scrolling settles, drop every page after the current one
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int current = pager.getCurrentItem();
				int next = current + 1;
				// Nothing is dropped when the current page is already the last one.
				if (next != pageCount) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					// Example: four pages settled at index 1 make indices 2 and 3 lose their
					// state, reference and fragment, and the count becomes 2.
					for (int i = next; i < pageCount; i++) {
						pageStates.remove(i);
						WeakReference<PageFragment> ref = fragmentRefs.remove(i);
						if (ref != null) {
							PageFragment fragment = ref.get();
							fragmentPositions.remove(fragment);
							transaction.remove(fragment);
						}
					}
					// Committing synchronously takes the fragments out of the child manager before
					// the adapter recounts, so a page pushed later at the same index is built
					// fresh through getItem instead of being found by its tag.
					transaction.commitNow();
					pageCount = next;
					pagerAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (pageSelectedListener != null) {
				// The fragment is held weakly, so the listener can receive null.
				WeakReference<PageFragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					pageSelectedListener.onPageSelected(ref.get());
				} else {
					log.warn("Can't find fragment at position: {}", position);
				}
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		HashMap<String, Integer> tagsMap = new HashMap<>();
		// Only fragments still alive in the weak map are saved; onActivityCreated finds each one
		// again by this tag.
		for (Map.Entry<PageFragment, Integer> entry : fragmentPositions.entrySet()) {
			tagsMap.put(entry.getKey().getTag(), entry.getValue());
		}
		outState.putSerializable("fragmentTags", tagsMap);
		// These keys must match the ones read in onCreate and onActivityCreated.
		outState.putInt("pagesCount", pageCount);
		outState.putSerializable("pagesMap", pageStates);
	}

	public interface PageSelectedListener {
		void onPageSelected(PageFragment currentPage);
	}

	public interface PagerCallback {
		void onNewPage(int pageType, Bundle contentArgs);

		void onTitleChanged(String title);
	}

	/**
	 * The position is the page's offset from the current page in page widths. Pages on the left,
	 * from 0 to -1, move at half speed and darken, while pages on the right keep a clear backdrop.
	 */
	class FadeTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			View backdrop = (View) view.getTag();
			if (position <= 0) {
				if (position != -1) {
					// The half width is integer-divided before it is scaled. Example: width 1000
					// at position -0.5 gives a translation of 250, so the outgoing page lags
					// behind the scroll.
					view.setTranslationX(-view.getWidth() / 2 * position);
				} else {
					// At exactly -1 the page is shifted one full width further left instead.
					view.setTranslationX(-view.getWidth());
				}
				// The alpha grows from 0 to 0.125 as the position goes from 0 to -1; for example,
				// -0.4 gives 0.05.
				backdrop.setAlpha(-position / 8);
			} else {
				backdrop.setAlpha(0);
			}
		}
	}
}
