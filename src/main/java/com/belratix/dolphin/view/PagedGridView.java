/*
 * Lays out a market page's items on an absolute grid and shows one page of them at a time.
 * setAdapter must run first: it builds each view by reflection, lets the market fill it, positions
 * it and then shows the requested page. scrollToPage and swipes both go through showPage, which
 * clamps the page, toggles visibility and reports every change back to the market.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.belratix.dolphin.activity.MarketActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged grid of a market page: one item view per entry of the page's currentItemList, made
 * from getItemViewClass and filled by setupView, laid out by the page's sizes (dp) and shown one
 * page (itemsPerPage views) at a time. A horizontal swipe turns the page while scrolling is
 * enabled.
 */
public class PagedGridView extends RelativeLayout
{
	public boolean scrollingEnabled = true;

	/**
	 * The index of a view in this list fixes its page: i / itemsPerPage.
	 */
	private final List<View> itemViews = new ArrayList<View>();
	private MarketActivityBase market;
	private int currentPage;
	/**
	 * X of the last ACTION_DOWN. Both touch handlers share it to measure a swipe.
	 */
	private float downX;

	public PagedGridView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
	}

	/** Every item view, in list order (not only the current page's). */
	public List<View> getItemViews()
	{
		return itemViews;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setAdapter(MarketActivityBase market, int page, int animation)
	{
		this.market = market;
		removeAllViews();
		itemViews.clear();
		float density = getResources().getDisplayMetrics().density;
		int perPage = market.itemsPerPage();
		int perRow = market.itemsPerRow();
		for (int i = 0; i < market.currentItemList.size(); i++) {
			View view;
			try {
				// The view class needs a public constructor that takes only a Context. Any
				// reflection failure is rethrown unchecked.
				view = market.getItemViewClass(market.currentItemList.get(i)).getConstructor(Context.class).newInstance(getContext());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			market.setupView(i, view);
			LayoutParams params = new LayoutParams((int) (market.getItemWidth() * density), (int) (market.getItemHeight() * density));
			// Positions repeat on every page. For example, with 6 per page and 3 per row, item 7
			// takes slot 1, which is column 1 of row 0.
			int slot = i % perPage;
			// Margins are summed in dp and then scaled by density, the same as the width and
			// height above.
			params.leftMargin = (int) ((market.getContentPaddingLeft() + slot % perRow * (market.getItemWidth() + market.getHorizontalSpacing())) * density);
			params.topMargin = (int) ((market.getContentPaddingTop() + slot / perRow * market.getItemHeight()) * density);
			itemViews.add(view);
			addView(view, params);
		}
		showPage(page, animation, false);
	}

	public void scrollToPage(int page, boolean animated)
	{
		showPage(page, animated ? android.R.anim.fade_in : 0, false);
	}

	private void showPage(int page, int animation, boolean human)
	{
		int perPage = market.itemsPerPage();
		// Ceiling division with a floor of one page. For example, 7 views at 6 per page give 2
		// pages, and no views give 1, so the clamp below never yields a negative page.
		int pages = Math.max(1, (itemViews.size() + perPage - 1) / perPage);
		currentPage = Math.max(0, Math.min(page, pages - 1));
		for (int i = 0; i < itemViews.size(); i++)
			itemViews.get(i).setVisibility(i / perPage == currentPage ? VISIBLE : GONE);
		if (animation != 0)
			startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
		// Only swipes pass human as true, and that picks the two-argument onCurrentPageChanged.
		if (human)
			market.onCurrentPageChanged(currentPage, true);
		else
			market.onCurrentPageChanged(currentPage);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		// Only a move beyond the swipe distance is intercepted, so taps and short drags still
		// reach the item views.
		return scrollingEnabled && event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > swipeDistance();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		// A finger that ends left of where it went down moves to the next page, and one that ends
		// right moves to the previous page. showPage clamps the result at either end, and the null
		// check ignores touches before setAdapter.
		if (scrollingEnabled && market != null && event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > swipeDistance())
			showPage(currentPage + (event.getX() < downX ? 1 : -1), android.R.anim.fade_in, true);
		// Returning true claims the gesture, so the later ACTION_UP is delivered here.
		return scrollingEnabled;
	}

	private float swipeDistance()
	{
		// 30 dp converted to pixels.
		return 30 * getResources().getDisplayMetrics().density;
	}
}
