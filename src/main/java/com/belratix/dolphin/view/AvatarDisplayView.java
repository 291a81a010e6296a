/*
 * Shows a profile avatar as one image chosen by gender. setupWithAvatar looks up the drawable
 * named avatar_profile_ plus the gender number and sets it on the inner ImageView.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.model.ProfileAvatar;

/**
 * Shows a profile avatar: the profile image of its gender (avatar_profile_0 / avatar_profile_1).
 */
public class AvatarDisplayView extends RelativeLayout
{
	private final ImageView imageView;

	public AvatarDisplayView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		imageView = new ImageView(context);
		// Fills the whole layout, so the image takes the view's size.
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setupWithAvatar(ProfileAvatar avatar)
	{
		imageView.setImageResource(ImageUtil.getResourceIdByName("avatar_profile_" + avatar.gender));
	}
}
