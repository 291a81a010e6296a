package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

/**
 * A row for one person of the player's lists (neighbors, requests, karma): the plain avatar
 * image, the name and the rating. The other row bases share it.
 */
public class NeighborRowViewBase extends RelativeLayout
{
	protected ImageView avatarImageView;

	public NeighborRowViewBase(Context context)
	{
		super(context);
		inflate(context, R.layout.row_view, this);
		avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
	}

	public void setUp(StormHashMap item)
	{
		((TextView) findViewById(R.id.name_label)).setText(item.getString("name"));
		((TextView) findViewById(R.id.detail_label)).setText(String.format(Locale.ENGLISH, getResources().getString(R.string.rating), item.getInt("rating")));
		avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(item.getString("avatar")));
	}
}
