/*
 * Picks the texture for the confirm marker shown over the board, from the current interaction
 * mode. For some modes it also looks at the attached category, the attached cell's item, or the
 * user's stored items.
 */
package com.belratix.app.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.ConfirmDriveStarBase;

public class ConfirmDriveStar extends ConfirmDriveStarBase {

  public ConfirmDriveStar(DriveModel model) {
    super(model);
  }

  /**
   * Lists the confirm texture file names as a fixed array.
   */
  public static String[] getListOfConfirmTextures() {
    return new String[] {
      "confirmActionClear.s8i",
      "confirmModePlow.s8i",
      "confirmModeHarvest.s8i",
      "confirmActionMarket.s8i",
      "confirmActionDelete.s8i",
      "confirmModePlant.s8i",
      "confirmActionPlaceDecoration.s8i",
      "confirmActionBuyAnimal.s8i",
      "confirmModeWater.s8i",
      "confirmActionMarket.s8i",
      "confirmActionClean.s8i",
      "confirmActionServe.s8i",
      "confirmActionPrepare.s8i",
    };
  }


  /**
   * Maps each mode number to a texture name. Mode 0 and any number without a case return "empty".
   */
  public String textureForMode(int mode) {
    String textureName = "empty";
    switch(mode) {
      case 0:
        break;
      case 1:
      case 14:
        // Modes 1 and 14 use the market icon when the attached category is 7, and the plow icon
        // otherwise.
        textureName = getAttachedCategory() == 7 ? "confirmActionMarket.s8i" : "confirmModePlow.s8i";
        break;
      case 2:
        textureName = "confirmModePlant.s8i";
        break;
      case 3:
        // The cell comes from ConfirmModel here, while mode 6 takes its cell from Cursor. With no
        // attached cell, the harvest icon is used.
        Cell attachedCell = ConfirmModel.instance().getAttachedCell();
        boolean showFactoryCollectIcon = false;
        if (attachedCell != null) {
          showFactoryCollectIcon = attachedCell.getItem().isFactory();
        }
        textureName = showFactoryCollectIcon ? "confirmActionServe.s8i" : "confirmActionHarvest.s8i";
        break;
      case 4:
        textureName =  "confirmModePlow.s8i";
        break;
      case 5:
        textureName =  "confirmActionPrepare.s8i";
        break;
      case 6: {
        Cell cell = Cursor.instance().getAttachedCell();
        if (cell != null) {
          // Stored items are keyed by the string form of the unrotated item id. A count above zero
          // means the item can be placed from storage, which selects the decoration icon, while a
          // missing entry or zero count falls back to the plant icon.
          UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(cell.getItem().getUnrotatedItemId()));
          if (userItem != null && userItem.count > 0) {
            textureName = "confirmActionPlaceDecoration.s8i";
          } else {
            textureName = "confirmModePlant.s8i";
          }
        }
        else {
          textureName = "confirmModePlant.s8i";
        }
        break;
      }
      case 7:
        textureName = "confirmActionClean.s8i";
        break;
      case 8:
        textureName = "confirmActionDelete.s8i";
        break;
      case 9:
        textureName = "confirmActionPlaceDecoration.s8i";
        break;
      case 12:
        textureName = "confirmModeWater.s8i";
        break;
    }
    return textureName;
  }

}
