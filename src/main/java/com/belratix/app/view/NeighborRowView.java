/*
 * Fills a neighbor row after the base setup has run. When the thumbnail check passes, the
 * thumbnail view shows an avatar parsed from the neighbor map's "avatar" JSON string and the
 * inherited image view is hidden. Otherwise the image view is shown and the thumbnail view is
 * hidden.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.view.AvatarThumbDisplayView;
import com.belratix.dolphin.view.NeighborRowViewBase;

public class NeighborRowView extends NeighborRowViewBase
{
	private AvatarThumbDisplayView avatarDisplayView;
	
	
	public NeighborRowView(Context context) 
	{
		super(context);
		this.avatarDisplayView = (AvatarThumbDisplayView)this.findViewById(R.id.avatar_display_view);
	}

	@Override
	public void setUp(StormHashMap neighborItem) 
	{
		super.setUp(neighborItem);
		
		if (AvatarThumbDisplayView.shouldShowAvatarThumbnail()) 
		{
			String avatarString = neighborItem.getString("avatar");
			this.avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatarString));
			if (null != this.avatarImageView)
				this.avatarImageView.setVisibility(View.GONE);
			this.avatarDisplayView.setVisibility(VISIBLE);
		}
		else
		{
			this.avatarImageView.setVisibility(View.VISIBLE);
			if (this.avatarDisplayView != null)
				this.avatarDisplayView.setVisibility(View.GONE);
		}
		
		
	}
}
