/*
 * Drives the avatar's on-board sprite. It builds a single billboard on first use. On each update
 * it either hides the billboard, or flips it by orientation and steps it through the avatar's
 * texture list on every fourth update that has textures.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.AvatarDriveStarBase;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

import java.util.List;

public class AvatarDriveStar extends AvatarDriveStarBase {
  
  public AvatarDriveStar(Avatar model) {
    super(model);
    this.avatar = model;
  }

  /**
   * The returned 4 sets the pace of frame changes in updateAvatarBillboard: a new frame is picked
   * only when the advance counter is a multiple of this value.
   */
  public int stateRefreshModulo() { return 4; }

  /**
   * The offset of -0.7 on x and z places the 1-by-2 sprite off the cell origin, and layer 100 with
   * priority 20 sets how it sorts against other billboards.
   */
  public FarmBillboardPrimitive createAvatarBillboard() {
    FarmBillboardPrimitive billboard = new FarmBillboardPrimitive(this);
    billboard.setModelIsAvatar();
    billboard.setWidth(1.0f);
    billboard.setHeight(2.0f);
    billboard.priority = 20;
    billboard.setLayer(100);
    billboard.setOffset(Vertex.make(-0.7f, 0.0f, -0.7f));
    return billboard;
  }

  public void updateAvatarBillboard() {
    if (avatarBillboard == null) {
      avatarBillboard = createAvatarBillboard();
    }
    
    Avatar curAvatar = (Avatar)avatar;
    if (!curAvatar.hide) {
      List<String> textures = curAvatar.getTextures();
      if (textures != null) {
        avatarBillboard.setHidden(false);
        // Orientations 0 and 3 draw the sprite mirrored, and every other orientation draws it
        // unflipped.
        avatarBillboard.horizontalFlip = (curAvatar.avatarOrientation == 0) || (curAvatar.avatarOrientation == 3);
        
        // The counter only grows while the avatar is shown and has textures, so hidden time does
        // not count toward the next frame change.
        if (this.avatarAdvanceStateCounter % this.stateRefreshModulo() == 0) {
          int frameNo;
          
          this.avatarStateIndex++;
          frameNo = this.avatarStateIndex % textures.size();
          
          // skip the first frame while shopping or viewing the mirror
          if ((curAvatar.state == Avatar.AvatarState.Shopping ||
              curAvatar.state == Avatar.AvatarState.DoneShopping ||
              curAvatar.state == Avatar.AvatarState.ViewingMirror ||
              curAvatar.state == Avatar.AvatarState.DoneViewing) &&
              frameNo == 0 && this.avatarStateIndex > 0) {
            // With 3 textures, an index that goes from 2 to 3 gives frame 0, so in these states
            // the index moves to 4 and frame 1 is shown instead.
            this.avatarStateIndex += 1;
            frameNo = (frameNo + 1) % textures.size();
          }
          avatarBillboard.setTextureFile(textures.get(frameNo));
        }
        
        this.avatarAdvanceStateCounter++;
      }
    } else {
      avatarBillboard.setHidden(true);
    }

  }
}
