/*
 * Fills a neighbor-request row and picks one of two avatar displays. The base class fills the row
 * first. Then the thumbnail check decides: either the thumbnail view shows an avatar parsed from
 * the request, or the inherited image view is shown, and the other view is hidden.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.view.AvatarThumbDisplayView;
import com.belratix.dolphin.view.NeighborRequestRowViewBase;

public class NeighborRequestRowView extends NeighborRequestRowViewBase
{
	protected AvatarThumbDisplayView avatarDisplayView;
	
	
	public NeighborRequestRowView(Context context) 
	{
		super(context);
		this.avatarDisplayView = (AvatarThumbDisplayView)this.findViewById(R.id.avatar_display_view);
	}

	@Override
	public void setWithRequestItem(StormHashMap requestItem)
	{
		super.setWithRequestItem(requestItem);
		
		if (AvatarThumbDisplayView.shouldShowAvatarThumbnail()) 
		{
			// The request map's "avatar" entry is a JSON string; it is parsed into an avatar
			// before it is shown.
			String avatarString = requestItem.getString("avatar");
			this.avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatarString));
			this.avatarDisplayView.setVisibility(View.VISIBLE);
			if (null != this.avatarImageView)
				this.avatarImageView.setVisibility(View.GONE);
		}
		else
		{
			this.avatarImageView.setVisibility(View.VISIBLE);
			if (null != this.avatarDisplayView)
				this.avatarDisplayView.setVisibility(View.GONE);
		}
	}
}
