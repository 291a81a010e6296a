package com.belratix.dolphin.utilities;

import android.widget.ImageButton;

import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.controllers.ServerClient;
import com.belratix.dolphin.model.ProfileAvatar;

/** Image names of the game: content CDN files and the profile pictures. */
public class ImageUtilExtensions {

    /** The drawable avatar_profile_N, N being the avatar's gender. */
    public static int avatarProfileImageWithAvatar(String avatarJson) {
        return ImageUtil.getResourceIdByName("avatar_profile_" + ProfileAvatar.profileAvatarFromJson(avatarJson).gender);
    }

    public static String itemCategoryImageUrlWithFileName(String fileName) {
        return ServerClient.cdnUrl(fileName);
    }

    public static String itemThumbnailImageUrlWithFileName(String fileName) {
        return ServerClient.cdnUrl(fileName);
    }

    public static void setImageButtonToFileName(ImageButton button, String fileName) {
        ((S8ImageButton) button).setImageUrl(ServerClient.cdnUrl(fileName));
    }
}
