package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.StormHashMap;

/**
 * The row of a karma entry (id, name, avatar, rating).
 */
public class KarmaRowViewBase extends NeighborRowViewBase
{
	public KarmaRowViewBase(Context context)
	{
		super(context);
	}

	public void setWithKarmaItem(StormHashMap item)
	{
		setUp(item);
	}
}
