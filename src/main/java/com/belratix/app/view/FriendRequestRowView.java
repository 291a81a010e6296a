/*
 * Fills a friend-request row through its base class, then shows either an avatar thumbnail built
 * from the request's "avatar" JSON or the base's plain thumb image, hiding the other.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.view.AvatarThumbDisplayView;
import com.belratix.dolphin.view.FriendRequestRowViewBase;

public class FriendRequestRowView extends FriendRequestRowViewBase {
  private AvatarThumbDisplayView avatarDisplayView;

  public FriendRequestRowView(Context context) {
    super(context);
    // The avatar view is looked up once after the base constructor has built the row, and setup
    // reuses it.
    avatarDisplayView = (AvatarThumbDisplayView) findViewById(R.id.avatar_display_view);
  }

  @Override
  public void setup(StormHashMap requestItem) {
    super.setup(requestItem);

    // show either the avatar thumbnail or the regular thumb image
    if (AvatarThumbDisplayView.shouldShowAvatarThumbnail()) {
      String avatarJSON = requestItem.getString("avatar");
      avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatarJSON));   
      // hide/show default
      if (avatarImageView != null) {
        avatarImageView.setVisibility(View.GONE);
      }
      avatarDisplayView.setVisibility(View.VISIBLE);
    } else {
      avatarImageView.setVisibility(View.VISIBLE);
      if (avatarDisplayView != null) {
        avatarDisplayView.setVisibility(View.GONE);
      }
    }
  }


}
