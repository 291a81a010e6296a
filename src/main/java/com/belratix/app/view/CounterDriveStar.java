/*
 * Draws a counter on the board on top of the multi-item drawing it extends. It adds an extra
 * billboard that repeats the secondary item on the second cell of a non-square counter, and a
 * pulsing arrow. refresh sets the arrow's visibility and syncs the extra billboard. Tinting and
 * dealloc cover both added billboards, and billboardList leaves the counter out while racks are in
 * focus or a ground tile is being placed.
 */
package com.belratix.app.view;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

public class CounterDriveStar extends MultiItemDriveStar {
  
  public CounterDriveStar(DriveModel model) {
    super(model);
  }

	protected FarmBillboardPrimitive longSecondaryItemBB;
	/**
	 * The billboard is made on the first call that finds a non-square counter with a secondary
	 * item. Until then this returns null and checks again on every call.
	 */
	public 		FarmBillboardPrimitive longSecondaryItemBB() {
		if(longSecondaryItemBB == null) {
			Cell cell = cell();
			Item item = cell.getItem();
			if (item.width != item.height && cell.secondaryItemId > 0) { // non-square counter holding a secondary item gets a second billboard
				StormHashMap itemView = cell.getSecondaryItem().itemView;
				longSecondaryItemBB = new FarmBillboardPrimitive(this);
				longSecondaryItemBB.priority = 2;
				float offsetX = itemView.getFloat("offsetX");
				float offsetZ = itemView.getFloat("offsetZ");
				// A counter 2 wide and 1 high moves the copy one cell along x and flips it, while
				// a taller counter moves it one cell along z without flipping.
				if (item.width > item.height) {
					offsetX += 1;
					longSecondaryItemBB.horizontalFlip = true;
				} else {
					offsetZ += 1;
          longSecondaryItemBB.horizontalFlip = false;
				}
				longSecondaryItemBB.setOffset(Vertex.make(offsetX, 0.0f, offsetZ));
				longSecondaryItemBB.setLayer(100);
				// Starts from whatever texture the main secondary-item billboard shows at creation
				// time.
				longSecondaryItemBB.setTextureFile(secondaryItemBB().currentTexture);
			}
		}
		return longSecondaryItemBB;
	}
	/**
	 * Hides the copy when the cell has no secondary item or the game screen is in market tab mode.
	 * It only reloads the texture when the main billboard's texture key has changed.
	 */
	public void updateLongSecondaryFrame() {
		FarmBillboardPrimitive longSecondaryBB = longSecondaryItemBB();
		if (longSecondaryBB != null) {
			longSecondaryBB.setHidden(cell().secondaryItemId <= 0 || CallCenter.getGameActivity().isMarketTabMode());
			if (!longSecondaryBB.isHidden() && longSecondaryBB.texKey != secondaryItemBB().texKey) {
				longSecondaryBB.setTextureFile(secondaryItemBB().currentTexture);
			}
		}
	}

	
  protected FarmBillboardPrimitive arrowBB;
	/**
	 * Built once on first use, as a 1-by-1 pulsing down-arrow at layer 150, offset two cells back
	 * on x and z.
	 */
	public 		FarmBillboardPrimitive arrowBB() {
		if(arrowBB == null) {
			arrowBB = new FarmBillboardPrimitive(this);
			arrowBB.setWidth(1);
			arrowBB.setHeight(1);
			arrowBB.setLayer(150);
			arrowBB.pulsing = true;
			arrowBB.setOffset(Vertex.make(-2,0,-2));
			arrowBB.setTextureFile("tutorialDownArrow.s8i");
		}
		return arrowBB;
	}


  public void refresh() {
    super.refresh();
    
    Cell cell = cell();
		// The arrow shows only while the game fades everything but displays, outside the tutorial,
		// and when the counter is empty or holds the item of the current order slot.
		arrowBB().setHidden(
				!CallCenter.getGameActivity().fadeAllButDisplays || (cell.secondaryItemId>0 && !cell.secondaryItemIsCurrentOrderSlotItem()) || TutorialParser.instance().isUserInTutorial()
				);
    this.updateLongSecondaryFrame(); // only called on refresh, not each frame
  }
  
  /**
   * Both extra billboards are released here and set to null before the parent's dealloc, so a
   * later getter call would build them again.
   */
  public void dealloc() {
    if (longSecondaryItemBB != null) {
      longSecondaryItemBB.dealloc();
      longSecondaryItemBB = null;
    }
    if (arrowBB != null) {
      arrowBB.dealloc();
      arrowBB = null;
    }
    
    super.dealloc();
  }
  
  /**
   * Square counters flip for rotations 1 and 2. Non-square counters flip exactly when they are
   * wider than tall, which matches the flip given to the extra billboard.
   */
  public boolean secondaryItemHorizontalFlip() {
    boolean retVal = false;
    
    Item item = cell().getItem();
    if (item.width == item.height) {
      if (item.getRotation() == 2 || item.getRotation() == 1) {
        retVal = true;
      }
    }
    else {
      retVal = item.width > item.height ? true : false;
    }
    return retVal;
  }
  
  @Override
  public BillboardPrimitive[] billboardList() {
    BillboardPrimitive[] returnList = null;
    
    // A null list means nothing is drawn. This happens while racks are in focus, on a foreign
    // board when the counter is empty, or while a ground tile is being placed.
    if(!CallCenter.getGameActivity().fadeAllButRacks && (!GameContext.instance().isCurrentBoardForeign() || cell().getSecondaryItem()!= null)) {
      if (!CallCenter.getGameActivity().isPlacingGroundTile()) {
        returnList = super.billboardList();
      }
    }
    
    return returnList;
  }
  
  @Override
  public void updateBillboardsInQueue(Color color) {
    // The same tint goes to the extra billboard so the copy does not stand out from the rest of
    // the counter.
    super.updateBillboardsInQueue(color);
    FarmBillboardPrimitive longSecondaryBB = this.longSecondaryItemBB();
    if (longSecondaryBB != null) {
      longSecondaryBB.color.set(color);
    }
  }  
  
}
