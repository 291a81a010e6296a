/*
 * Draws a rack cell in the drive scene, adding an endcap, a pulsing arrow and a touch area to the
 * base class's item and status billboards. These three billboards are built lazily from the cell
 * item's itemView map or fixed values, and dealloc frees each one that exists. refresh shows the
 * arrow only while racks are highlighted. billboardList hands out billboards only when displays
 * are not highlighted and no ground tile is being placed.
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

import java.util.List;

public class RackDriveStar extends MultiItemDriveStar
{
	protected FarmBillboardPrimitive endcapBB;
	protected FarmBillboardPrimitive arrowBB;
	protected FarmBillboardPrimitive touchBB;
	
	///////////////////////////////////////////////////////////////////
	// Lifetime Cycles
	///////////////////////////////////////////////////////////////////

	public RackDriveStar(DriveModel model) 
	{
		super(model);
	}

	@Override
	public void dealloc() 
	{
		if (null != this.endcapBB)
		{
			this.endcapBB.dealloc();
			this.endcapBB = null;
		}
		
		if (null != this.arrowBB)
		{
			this.arrowBB.dealloc();
			this.arrowBB = null;
		}
		
		if (null != this.touchBB)
		{
			this.touchBB.dealloc();
			this.touchBB = null;
		}
		
		super.dealloc();
	}

	@Override
	public void refresh()
	{
		/* trigger lazy initialization to maintain correct depth sorting */
		this.endcapBB();
		
		Cell cell = this.cell();
		
		// The arrow shows only when the game activity fades everything except racks, the user is
		// not in the tutorial, and the rack's secondary item is absent or is the current order
		// slot's item.
		boolean hidden = !CallCenter.getGameActivity().fadeAllButRacks || (cell.secondaryItemId > 0 && !cell.secondaryItemIsCurrentOrderSlotItem())
				|| TutorialParser.instance().isUserInTutorial();
		this.arrowBB().setHidden(hidden);
		
		super.refresh();
	}
	
	///////////////////////////////////////////////////////////////////
	// Rendering
	///////////////////////////////////////////////////////////////////
	
	public FarmBillboardPrimitive endcapBB()
	{
		if (null == this.endcapBB)
		{
			// Built on first use. itemView supplies the offset and the size; a zero or negative
			// width or height keeps the billboard's default.
			Item item = this.cell().getItem();
			StormHashMap itemView = item.itemView;
			
			this.endcapBB = new FarmBillboardPrimitive(this);
			
			float offsetX = itemView.getFloat("offsetX");
			float offsetZ = itemView.getFloat("offsetZ");
			float width = itemView.getFloat("width");
			float height = itemView.getFloat("height");
			
			this.endcapBB.setOffset(Vertex.make(offsetX , 0, offsetZ));
			
			if (width > 0.0f)
				this.endcapBB.setWidth(width);
			
			if (height > 0.0f)
				this.endcapBB.setHeight(height);
			
			// The endcap uses the second texture entry; with fewer than two textures it is created
			// hidden.
			List<?> textures = itemView.getArray("textures");
			
			if (textures.size() < 2)
				this.endcapBB.setHidden(true);
			else
				this.endcapBB.setTextureFile(textures.get(1).toString());
			this.endcapBB.priority = 3;
			this.endcapBB.setLayer(100);
		}
		
		return this.endcapBB;
	}
	
	public FarmBillboardPrimitive arrowBB()
	{
		if (null == this.arrowBB)
		{
			// A fixed 1 by 1 pulsing billboard, offset -2 on x and z, on layer 150, above the
			// endcap's layer 100.
			this.arrowBB = new FarmBillboardPrimitive(this);
			this.arrowBB.setWidth(1);
			this.arrowBB.setHeight(1);
			this.arrowBB.setLayer(150);
			this.arrowBB.pulsing = true;
			this.arrowBB.setOffset(Vertex.make(-2, 0, -2));
			this.arrowBB.setTextureFile("tutorialDownArrow.s8i");
		}
		
		return this.arrowBB;
	}
	
	public FarmBillboardPrimitive touchBB()
	{
		if (null == this.touchBB)
		{
			Item item = this.cell().getItem();
			StormHashMap itemView = item.itemView;
			
			this.touchBB = new FarmBillboardPrimitive(this);
			
			float offsetX = itemView.getFloat("offsetX");
			float offsetZ = itemView.getFloat("offsetZ");
			
			// The touch area sits half a unit past the item's offset on x and z. Its color has
			// zero alpha, so it is listed without being seen.
			this.touchBB.setOffset(Vertex.make(offsetX + 0.5f, 0, offsetZ + 0.5f));
			this.touchBB.setWidth(0.7f);
			this.touchBB.setHeight(1.5f);
			
			this.touchBB.setTextureFile("black1x1.s8i");
			this.touchBB.priority = 1;
			this.touchBB.color.set(new Color(255, 255, 255, 0));
			this.touchBB.setLayer(100);
		}
		return this.touchBB;
	}


	@Override
	public BillboardPrimitive[] billboardList() 
	{
		BillboardPrimitive[] billboardList = null;
		
		// Returns null, not an empty array, when displays are highlighted, when a ground tile is
		// being placed, or on a foreign board whose secondary item has id 0.
		if (!CallCenter.getGameActivity().fadeAllButDisplays && (!GameContext.instance().isCurrentBoardForeign() || this.cell().getSecondaryItem().id != 0) &&
                !CallCenter.instance().getGameActivity().isPlacingGroundTile())
		{
			// Always five entries. Touch, primary and secondary come first; slots 3 and 4 get the
			// status billboards only when they exist and are not hidden, so they may stay null.
			billboardList = new BillboardPrimitive[5];
			
			int index = 0;
			billboardList[index++] = this.touchBB();
			
			billboardList[index++] = this.primaryItemBB();
			
			billboardList[index++] = this.secondaryItemBB();
			
			if ((null != this.primaryStatusBB()) && !this.primaryStatusBB().isHidden())
			{
				billboardList[3] = this.primaryStatusBB();
			}
			
			if ((null != this.secondaryStatusBB()) && !this.secondaryStatusBB().isHidden())
			{
				billboardList[4] = this.secondaryStatusBB();
			}
		}
		
		return billboardList;
	}


	@Override
	public boolean secondaryItemHorizontalFlip() 
	{
		Item item = this.cell().getItem();
		// Rotations 0 and 3 flip the secondary item horizontally; any other rotation does not.
		return (item.getRotation() == 3) || (item.getRotation() == 0);
	}
	
	@Override
	public void updateBillboardsInQueue(Color color)
	{
		// The endcap takes the same tint as the queued billboards; calling its getter creates it
		// first if needed.
		super.updateBillboardsInQueue(color);
		this.endcapBB().color.set(color);
	}
}
