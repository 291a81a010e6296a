/*
 * Builds a floating label of icon-and-amount rows and animates it. Callers clear old rows through
 * initialize or setupAnimatedLabel, add rows with the set methods or from amount and drawable
 * pairs, and place the label by its centre with setCenter. riseAndFadeOut then shows it, moves it
 * up while fading, and hides it again when the animation ends.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;
import java.util.Locale;

/**
 * A floating label of amounts with their icons ("+1,500" coins, "+5" XP...) that rises and fades
 * out over the page. It lives in a RelativeLayout and is positioned by its centre.
 */
public class AnimatedLabelView extends RelativeLayout
{
	/**
	 * Bundles the amount and drawable pairs with the screen centre that setupAnimatedLabel takes.
	 */
	public static class AnimatedLabelViewInfo
	{
		public List<Long> data;
		public CGPoint center;

		public AnimatedLabelViewInfo(List<Long> data, CGPoint center)
		{
			this.data = data;
			this.center = center;
		}
	}

	/**
	 * Vertical stack holding one TextView per amount row.
	 */
	private final LinearLayout rows;

	public AnimatedLabelView(Context context)
	{
		super(context);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows);
		// Starts hidden; only riseAndFadeOut makes it visible.
		setVisibility(INVISIBLE);
	}

	public void initialize()
	{
		rows.removeAllViews();
	}

	private void addRow(String text, int imageId)
	{
		TextView label = new TextView(getContext());
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setShadowLayer(2, 1, 1, Color.BLACK);
		// The drawable sits left of the text; the zeros leave the other sides empty.
		label.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
		rows.addView(label);
	}

	public void setCoins(String text)
	{
		addRow(text, R.drawable.coins_xsmall);
	}

	public void setGems(String text)
	{
		addRow(text, R.drawable.gem_xsmall);
	}

	public void setExperience(String text)
	{
		addRow(text, R.drawable.xp_xsmall);
	}

	public void setKarma(String text)
	{
		addRow(text, R.drawable.karma_xsmall);
	}

	public void setWater(String text)
	{
		addRow(text, R.drawable.water_xsmall);
	}

	/** The data are amount and drawable id pairs. */
	public void setupAnimatedLabel(List<Long> data, CGPoint center)
	{
		initialize();
		// Steps two at a time over amount and drawable pairs, ignoring an odd trailing entry.
		// Example: 1500 with the coins id gives one row "+1,500" beside the coins icon.
		for (int i = 0; i + 1 < data.size(); i += 2)
			addRow(String.format(Locale.ENGLISH, "%+,d", data.get(i)), data.get(i + 1).intValue());
		// Centres only after the rows are added, so the measured size includes them.
		setCenter((int) center.x, (int) center.y);
	}

	public void setupAnimatedLabel(List<Long> data, Vertex grid)
	{
		// Projects the board point to screen pixels through the current scene first.
		setupAnimatedLabel(data, DriveEngine.currentScene.screenCoordinatesForVertex(grid));
	}

	public void setCenter(int x, int y)
	{
		// Measures without limits so the margins can subtract half the natural size; example: a
		// 100 by 40 label centred at 300, 200 gets margins 250 and 180.
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = x - getMeasuredWidth() / 2;
		params.topMargin = y - getMeasuredHeight() / 2;
		setLayoutParams(params);
	}

	/** Shows the label rising and fading out for 1.5 s, then hides it. */
	public void riseAndFadeOut()
	{
		setVisibility(VISIBLE);
		// The true argument makes both animations share the set's interpolator.
		AnimationSet animation = new AnimationSet(true);
		// Rises 60 dp, converted to pixels by the screen density.
		animation.addAnimation(new TranslateAnimation(0, 0, 0, -60 * getResources().getDisplayMetrics().density));
		animation.addAnimation(new AlphaAnimation(1, 0));
		animation.setDuration(1500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				// Hides the label once the fade ends, so it stays gone when the animation no
				// longer applies.
				setVisibility(INVISIBLE);
			}
		});
		startAnimation(animation);
	}
}
