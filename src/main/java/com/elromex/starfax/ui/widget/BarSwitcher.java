package com.elromex.starfax.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BarSwitcher is a helper view to provide easy switching between the bars added to it as children.
 *
 * The first child added is shown, all others are hidden.  Calls to {@link #switchToBar(int)} slide the current
 * bar out and then slide the requested bar in.
 */
public class BarSwitcher extends FrameLayout
{
	private static final Logger LOG = LoggerFactory.getLogger(BarSwitcher.class);

	/* **************************************************************************************************************
	 *  Fields
	 * ************************************************************************************************************ */
	private int currentBarId;
	private boolean animating;
	private int pendingBarId;

	/* **************************************************************************************************************
	 *  Constructors
	 * ************************************************************************************************************ */
	public BarSwitcher(Context context)
	{
		this(context, null);
	}

	public BarSwitcher(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BarSwitcher(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/* **************************************************************************************************************
	 *  Methods
	 * ************************************************************************************************************ */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		super.addView(child, index, params);

		// Only the first child added becomes visible and current; every later child starts hidden
		// until switched to.
		if (getChildCount() == 1)
		{
			child.setVisibility(VISIBLE);
			currentBarId = child.getId();
		}
		else
		{
			child.setVisibility(INVISIBLE);
		}
	}

	
	/* **************************************************************************************************************
	 *  Getters/Setters
	 * ************************************************************************************************************ */
	public int getCurrentVisibleBarId()
	{
		return currentBarId;
	}

	/* **************************************************************************************************************
	 *  Public Methods
	 * ************************************************************************************************************ */
	public void switchToBar(int barId)
	{
		// Both ids are resolved on every call, so an id that matches no child makes the call a
		// silent no-op.
		final View nextBar = findChildById(barId);
		final View currentBar = findChildById(currentBarId);

		if (currentBar == null || nextBar == null)
		{
			return;
		}

		//
		// If this is the case we need to cancel out the animation.  We still want to animate the current toolbar into place
		// but we shouldn't be animating anything now.
		//
		if (currentBarId == barId)
		{
			// With animating false, the next switchToBar starts a new slide-out instead of only
			// updating pendingBarId.
			animating = false;
			// animateBarIn drops the slide-out listener first, so its end handler never runs and
			// never hides this bar.
			animateBarIn(currentBar);

			return;
		}

		//
		// Update any pending animation.  This will be the bar that is now animated in when the current animation is done
		//
		pendingBarId = barId;

		if (!animating)
		{
			animating = true;

			currentBar.animate()
					.setInterpolator(new AccelerateInterpolator())
					.translationY(currentBar.getHeight())
					.setDuration(250)
					.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							animating = false;

							// The target is read when the slide-out ends, not when it started, so
							// later requests are honoured.
							currentBarId = pendingBarId;

							// Hide the current bar once the out animation is complete
							currentBar.setVisibility(View.INVISIBLE);

							View nextBar = findChildById(pendingBarId);
							if (nextBar != null)
							{
								// The incoming bar starts one height down so it slides up into
								// place.
								nextBar.setTranslationY(nextBar.getHeight());
								nextBar.setVisibility(View.VISIBLE);

								animateBarIn(nextBar);
							}
						}
					})
					.start();
		}
	}

	/* **************************************************************************************************************
	 *  Private Methods
	 * ************************************************************************************************************ */
	private void animateBarIn(View view)
	{
		// Clearing the listener keeps a slide-out end handler from firing when this new animation
		// replaces it.
		view.animate().setListener(null);

		view.animate()
				.setInterpolator(new DecelerateInterpolator())
				.translationY(0)
				.setDuration(250)
				.start();
	}

	/**
	 * Returns the first child with a matching id, or null when none matches.
	 */
	private View findChildById(int id)
	{
		final int count = getChildCount();

		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(i);

			if (child.getId() == id)
			{
				return child;
			}
		}

		return null;
	}
}
