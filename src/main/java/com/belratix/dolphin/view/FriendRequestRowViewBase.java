package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.StormHashMap;

/**
 * The row of a friend request (id, name, avatar, rating).
 */
public class FriendRequestRowViewBase extends NeighborRowViewBase
{
	public FriendRequestRowViewBase(Context context)
	{
		super(context);
	}

	public void setup(StormHashMap item)
	{
		setUp(item);
	}
}
