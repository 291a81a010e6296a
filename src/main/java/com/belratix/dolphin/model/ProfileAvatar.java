package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

public class ProfileAvatar
{
    public int gender;
    public int outfit;

    // The avatar entries of the data hold the avatar as a JSON string.
    public static ProfileAvatar profileAvatarFromJson(String json)
    {
        ProfileAvatar avatar = new ProfileAvatar();
        StormHashMap map = StormHashMap.fromJson(json);
        if (map != null)
            map.fillFields(avatar);
        return avatar;
    }
}
