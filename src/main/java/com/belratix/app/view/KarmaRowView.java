/*
 * Extends the karma list row so its avatar can be drawn as a composed thumbnail built from the
 * row's "avatar" JSON instead of the plain image view. The base class fills the row first, then a
 * global switch decides which of the two avatar views is shown.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.view.AvatarThumbDisplayView;
import com.belratix.dolphin.view.KarmaRowViewBase;

public class KarmaRowView extends KarmaRowViewBase
{
    private AvatarThumbDisplayView avatarDisplayView;

    public KarmaRowView(Context context) 
    {
        super(context);
        avatarDisplayView = (AvatarThumbDisplayView)findViewById(R.id.avatar_display_view);
    }

    @Override
    public void setWithKarmaItem(StormHashMap item) 
    {
        super.setWithKarmaItem(item);
        
        // Each branch makes one avatar view visible and sets the other to GONE, so the hidden one
        // takes no layout space.
        if (AvatarThumbDisplayView.shouldShowAvatarThumbnail())
        {
            // The thumbnail is rebuilt from the row's JSON on every call, so it always reflects
            // the item just bound.
            String avatarJson = item.getString("avatar");
            avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatarJson));

            if (avatarImageView != null)
            {
                avatarImageView.setVisibility(View.GONE);
            }
            avatarDisplayView.setVisibility(View.VISIBLE);
        }
        else
        {
            avatarImageView.setVisibility(View.VISIBLE);

            if (avatarDisplayView != null)
            {
                avatarDisplayView.setVisibility(View.GONE);
            }
        }

    }
}
