package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.AvatarBase;

/**
 * The view of an avatar: one billboard whose frame moves on with each refresh.
 */
public abstract class AvatarDriveStarBase extends DriveStar {
    protected AvatarBase avatar;
    protected FarmBillboardPrimitive avatarBillboard;
    protected int avatarAdvanceStateCounter;
    protected int avatarStateIndex;

    public AvatarDriveStarBase(AvatarBase avatar) {
        super(avatar);
    }

    public abstract void updateAvatarBillboard();

    // The next update shows a new frame at once, from the avatar's current textures.
    public void forceAvatarUpdate() {
        avatarAdvanceStateCounter = 0;
        updateAvatarBillboard();
    }

    public void refresh() {
        updateAvatarBillboard();
        super.refresh();
    }

    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[] { avatarBillboard };
    }
}
