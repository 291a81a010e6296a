package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.StormHashMap;

/**
 * The row of a neighbor request (id, name, avatar, rating).
 */
public class NeighborRequestRowViewBase extends NeighborRowViewBase
{
	public NeighborRequestRowViewBase(Context context)
	{
		super(context);
	}

	public void setWithRequestItem(StormHashMap item)
	{
		setUp(item);
	}
}
