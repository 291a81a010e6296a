package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small avatar of a list row. Rows show it instead of their plain image while thumbnails are
 * enabled.
 */
public class AvatarThumbDisplayView extends AvatarDisplayView
{
	public static boolean thumbnailsEnabled = true;

	public AvatarThumbDisplayView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
	}

	public static boolean shouldShowAvatarThumbnail()
	{
		return thumbnailsEnabled;
	}
}
