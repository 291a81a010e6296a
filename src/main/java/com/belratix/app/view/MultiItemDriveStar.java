/*
 * Draws a board cell holding a primary item and, optionally, a secondary item placed on it. It
 * uses lazily created billboards for the two items, their status icons, a selection halo and a
 * watered marker. refresh runs the update steps in a fixed order, and the frame-tracking fields
 * start at -1 so the first pass always sets textures while later passes only change billboards
 * when something differs. updateSecondaryHalo reads secondaryFrameShowing, so it must run after
 * updateSecondaryFrame. The water bob runs on a game loop timer registered with GameController,
 * which clear and dealloc remove.
 */
package com.belratix.app.view;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.List;

public class MultiItemDriveStar extends FarmDriveStar 
{
    /**
     * Each billboard is built by the accessor of the same name and released in dealloc. Priorities
     * set in this class are halo 0, primary item 1, secondary item 2, primary status 4, secondary
     * status 5 and water 6.
     */
    protected FarmBillboardPrimitive primaryItemBB;
    protected FarmBillboardPrimitive primaryStatusBB;
    protected FarmBillboardPrimitive secondaryItemBB;
    protected FarmBillboardPrimitive secondaryStatusBB;
    protected FarmBillboardPrimitive secondaryHalo;
    protected FarmBillboardPrimitive waterBillboard;
    /**
     * Last halo state applied; it is compared with the wanted state so the halo is only retextured
     * when something changes.
     */
    protected boolean secondaryHaloVisible;
    protected int secondaryHaloFrameShowing = -1;
    /**
     * Secondary item id and frames last shown; -1 means nothing has been shown yet and forces the
     * next update to set a texture.
     */
    protected int secondaryId = -1;
    protected int secondaryFrameShowing = -1;
    protected int primaryFrameShowing = -1;
    protected boolean showingWater = false;
    /**
     * Set from outside this class; when false, the watered marker still shows but does not bob.
     */
    public boolean waterAnimationEnabled;
    /**
     * Phase of the water bob in radians, seeded per cell and advanced on each timer tick.
     */
    private float bounceAnimation;
    /**
     * Queued state last applied to the billboard colours.
     */
    private boolean showingQueued;
    private GameLoopTimerSelector waterAnimationTimerSelector;
    
    public MultiItemDriveStar(DriveModel model)
    {
        super(model);
    }
    
    /**
     * Frees each billboard and clears its field so a later accessor call would rebuild it, then
     * removes the water timer before the base class tears down.
     */
    @Override
    public void dealloc()
    {
        if (primaryItemBB != null)
        {
            primaryItemBB.dealloc();
            primaryItemBB = null;
        }
        if (primaryStatusBB != null)
        {
            primaryStatusBB.dealloc();
            primaryStatusBB = null;
        }
        if (secondaryItemBB != null)
        {
            secondaryItemBB.dealloc();
            secondaryItemBB = null;
        }
        if (secondaryStatusBB != null)
        {
            secondaryStatusBB.dealloc();
            secondaryStatusBB = null;
        }
        if (secondaryHalo != null)
        {
            secondaryHalo.dealloc();
            secondaryHalo = null;
        }
        if (waterBillboard != null)
        {
            waterBillboard.dealloc();
            waterBillboard = null;
        }
        
        clearWaterAnimationTimerSelector();
        
        super.dealloc();
    }
    
    /**
     * Built on first use from the primary item's view data. A width or height of 0 keeps the
     * billboard default, and the texture starts at the first "textures" entry.
     */
    public FarmBillboardPrimitive primaryItemBB()
    {
        if (primaryItemBB == null)
        {
            StormHashMap iv = itemView();
            primaryItemBB = new FarmBillboardPrimitive(this);

            float		offsetX = iv.getFloat("offsetX"); 
            float		offsetZ = iv.getFloat("offsetZ"); 
            float		width = iv.getFloat("width");
            float		height = iv.getFloat("height");

            primaryItemBB.setOffset(Vertex.make(offsetX, 0.0f, offsetZ));
            
            if (width != 0.0f)
            {
                primaryItemBB.setWidth(width);
            }
            if (height != 0.0f)
            {
                primaryItemBB.setHeight(height);
            }
            primaryItemBB.setTextureFile(iv.getArray("textures").get(0).toString());
            primaryItemBB.priority = 1;
            primaryItemBB.setLayer(100);
        }
        
        return primaryItemBB;
    }
    
    /**
     * The offset comes from the item's optional "status" dictionary; without it the billboard
     * keeps its default offset. updatePrimaryStatus sets its texture later.
     */
    public FarmBillboardPrimitive primaryStatusBB()
    {
        if (primaryStatusBB == null)
        {
            StormHashMap iv = itemView().getDictionary("status");
            primaryStatusBB = new FarmBillboardPrimitive(this);
            primaryStatusBB.priority = 4;
            if (iv != null)
            {
                float offsetX = iv.getFloat("offsetX");
                float offsetZ = iv.getFloat("offsetZ");
                primaryStatusBB.setOffset(Vertex.make(offsetX, 0.0f, offsetZ));
            }
            
            primaryStatusBB.setLayer(100);
        }
        
        return primaryStatusBB;
    }
    
    /**
     * Returns null while the cell has no secondary item, and billboardList passes that null on.
     */
    public FarmBillboardPrimitive secondaryItemBB()
    {
        if (secondaryItemBB == null && cell().getSecondaryItem() != null)
        {
            StormHashMap iv = cell().getSecondaryItem().itemView;
            secondaryItemBB = new FarmBillboardPrimitive(this);
            secondaryItemBB.priority = 2;

            float		offsetX = iv.getFloat("offsetX"); 
            float		offsetY = iv.getFloat("offsetY");
            float		offsetZ = iv.getFloat("offsetZ"); 
            float		width = iv.getFloat("width");
            float		height = iv.getFloat("height");
            
            secondaryItemBB.horizontalFlip = secondaryItemHorizontalFlip();
            
            // A flipped sprite swaps its X and Z offsets, e.g. offsetX 0.2 and offsetZ -0.1 become
            // (-0.1, offsetY, 0.2).
            if (secondaryItemBB.horizontalFlip)
            {
                secondaryItemBB.setOffset(Vertex.make(offsetZ, offsetY, offsetX));
            }
            else
            {
                secondaryItemBB.setOffset(Vertex.make(offsetX, offsetY, offsetZ));
            }
            
            // Only positive sizes replace the default.
            if (width > 0.0f)
            {
                secondaryItemBB.setWidth(width);
            }
            if (height > 0.0f)
            {
                secondaryItemBB.setHeight(height);
            }

            secondaryItemBB.setLayer(100);
        }
        
        return secondaryItemBB;
    }
    
    /**
     * Created hidden, and only once the cell has a secondary item. The status offset is applied
     * only when the secondary id is non-zero and a "status" dictionary exists.
     */
    public FarmBillboardPrimitive secondaryStatusBB()
    {
        if (secondaryStatusBB == null)
        {
            Cell cell = cell();
            if (cell.getSecondaryItem() != null)
            {
                secondaryStatusBB = new FarmBillboardPrimitive(this);
                secondaryStatusBB.priority = 5;
                secondaryStatusBB.setHidden(true);
                secondaryStatusBB.setLayer(100);
                if (cell.getSecondaryItem().id != 0)
                {
                    StormHashMap iv = cell.getSecondaryItem().itemView.getDictionary("status");
                
                    if (iv != null)
                    {
                        float		offsetX = iv.getFloat("offsetX");
                        float		offsetZ = iv.getFloat("offsetZ");
                        secondaryStatusBB.setOffset(Vertex.make(offsetX, 0.0f, offsetZ));
                    }
                
                }
            }
        }
        return secondaryStatusBB;
    }
    
    /**
     * Action icons are suppressed in market tab mode and on boards that are not the player's own.
     */
    protected boolean showActionIcon() 
    {
        return !CallCenter.getGameActivity().isMarketTabMode() && !GameContext.instance().isCurrentBoardForeign();
    }
    
    protected void updateSecondaryStatus()
    {
        // Hidden first, so any case below that finds no texture leaves no stale icon.
        secondaryStatusBB().setHidden(true);
        
        if (showActionIcon()) 
        {
            String texture = null;
            Cell cell = cell();
            // For a live stove holding an item: before preprocessing ends, the icon is the image
            // of the preparation stage indexed by the cell state. After preprocessing, the icon
            // shows only at full completion. It is then the ready texture, or, if the cell is not
            // ready to serve, the current stage image as long as the state is a valid stage index.
            // Between those points the icon stays hidden.
            if (cell.getItem().isStove() && cell.secondaryItemId > 0 && !cell.isDead())
            {
                if (!cell.isPreprocessingCompleted())
                {
                    texture = (cell.getSecondaryItem().preparationStages.get(cell.getState())).getString("image");
                }
                else if (cell.percentCompleted() >= 1.0f)
                {
                    if (cell.readyToServe())
                    {
                        texture = GameContext.instance().driveStarData.getDictionary("contractReady").getString("texture");
                    }
                    else if (cell.getState() < cell.getSecondaryItem().preparationStages.size())
                    {
                        texture = (cell.getSecondaryItem().preparationStages.get(cell.getState())).getString("image"); 
                    }
                }
            }
            else if (cell.getItem().isStove() && cell.isDead()) 
            {
                texture = GameContext.instance().driveStarData.getDictionary("contractExpired").getString("texture"); 
            }
            
            if (texture != null)
            {
                secondaryStatusBB().setTextureFile(texture);
                secondaryStatusBB().setHidden(false);
            }
        }
    }
    
    protected void updatePrimaryFrame()
    {
        // The wanted frame is always 0, so with primaryFrameShowing starting at -1 the texture is
        // set only on the first call.
        int frameWanted = 0;
        
        if (frameWanted != primaryFrameShowing)
        {
            primaryFrameShowing = frameWanted;
            StormHashMap iv = cell().getItem().itemView; 
            List<?> textures = iv.getArray("textures");
            primaryItemBB().setTextureFile(textures.get(frameWanted).toString());
        }
    }
    
    protected void updateSecondaryFrame()
    {
        Cell cell = cell();
        // A different secondary item resets the shown frame so the new item's texture and geometry
        // are loaded.
        if (secondaryId != cell.secondaryItemId)
        {
            secondaryId = cell.secondaryItemId;
            secondaryFrameShowing = -1;
        }
        
        if (cell.secondaryItemId > 0 && !CallCenter.getGameActivity().isMarketTabMode()) // is there something we should display on top of the core item? if id is zero, there is not.
        {
        	secondaryItemBB().setHidden(false);

        	// Narrow primary items use the secondary item's second texture; all others use its
        	// first.
        	int			frameWanted = (cell.getItem().isNarrowDisplay() ? 1 : 0);
        	
        	if (frameWanted != secondaryFrameShowing) // if something should be showing, is it currently showing and the correct frame?
        	{
        		secondaryFrameShowing = frameWanted;
        		StormHashMap	iv = cell.getSecondaryItem().itemView;
        		List<?>		textures = iv.getArray("textures");

        		// If the item lists fewer textures than the wanted frame needs, e.g. one texture
        		// for frame 1, the billboard gets "empty".
        		if (textures != null && frameWanted < textures.size())
        		{
        			String			tex = textures.get(frameWanted).toString();
        			secondaryItemBB().setTextureFile(tex);

        			float			offsetX = iv.getFloat("offsetX"); 
        			float			offsetY = iv.getFloat("offsetY");
        			float			offsetZ = iv.getFloat("offsetZ"); 
        			float			width = iv.getFloat("width");
        			float			height = iv.getFloat("height");
        			
        			// Offsets and sizes are applied again here because the billboard may have been
        			// built for an earlier secondary item.
        			secondaryItemBB.horizontalFlip = secondaryItemHorizontalFlip();
        			if (secondaryItemBB.horizontalFlip)
        			{
        				secondaryItemBB.setOffset(Vertex.make(offsetZ, offsetY, offsetX));
        			}
        			else
        			{
        				secondaryItemBB.setOffset(Vertex.make(offsetX, offsetY, offsetZ));
        			}  

        			if (width > 0.f)
        			{
        				secondaryItemBB.setWidth(width);
        			}
        			if (height > 0.f)
        			{
        				secondaryItemBB.setHeight(height);
        			}
        		}
        		else
        		{
        			secondaryItemBB().setTextureFile("empty");
        		}
        	}
        }
        else
        {
        	secondaryItemBB().setHidden(true);
        }
    }
    
    protected void updatePrimaryStatus()
    {
        primaryStatusBB().setHidden(true);
        
        if (showActionIcon()) 
        {
            Cell cell = cell();

            // A stove whose secondary item has id 0 shows the factory-ready icon.
            if (cell.getItem().isStove() && cell.getSecondaryItem().id == 0) 
            {
                primaryStatusBB().setHidden(false);
                String texture = GameContext.instance().driveStarData.getDictionary("factoryReady").getString("texture");
                primaryStatusBB().setTextureFile(texture);
            }
        }
    }
    
    /**
     * Uses the primary item's first "haloTextures" entry, or "empty" when there is none. As a side
     * effect it also sets the base halo's priority to 0.
     */
    @Override
    public String haloTexture()
    {
        String filename = null;
        
        StormHashMap iv = cell().getItem().itemView;
        List<?> textures = iv.getArray("haloTextures");
        halo().priority = 0;

    	if (textures != null && textures.size() != 0) {
    		filename = textures.get(0).toString();
    	} else {
    		filename = "empty";
    	}
        
        return filename;
    }
    
    /**
     * Built only when the cell holds a secondary item with a non-zero id, so callers get null
     * otherwise. It copies the secondary sprite's geometry and flip, scales X and Y by 1.1 so it
     * draws 10% larger than the sprite, and is tinted opaque gold.
     */
    public FarmBillboardPrimitive secondaryHalo()
    {
        if (secondaryHalo == null && cell() != null && cell().getSecondaryItem().id != 0)
        {
            secondaryHalo = new FarmBillboardPrimitive(this);
            StormHashMap iv = cell().getSecondaryItem().itemView;
            if (iv != null)
            {
                float		offsetX = iv.getFloat("offsetX");
                float		offsetY = iv.getFloat("offsetY");
                float		offsetZ = iv.getFloat("offsetZ");
                float w = iv.getFloat("width");
                float h = iv.getFloat("height");
                secondaryHalo.setWidth(w);
                secondaryHalo.setHeight(h);
                secondaryHalo.horizontalFlip = secondaryItemHorizontalFlip();
                if (secondaryHalo.horizontalFlip)
                {
                    secondaryHalo.setOffset(Vertex.make(offsetZ, offsetY, offsetX));
                }
                else
                {
                    secondaryHalo.setOffset(Vertex.make(offsetX, offsetY, offsetZ));
                }
                
                secondaryHalo.setScale(Vertex.make(1.1f, 1.1f, 0.0f));               
            }
            secondaryHalo.color.set(new Color(255, 215, 0, 255));
            secondaryHalo.priority = 0;
            secondaryHalo.setLayer(100);
        }
       
        return secondaryHalo;
    }
    
    public void updateSecondaryHalo()
    {
        BillboardPrimitive halo = secondaryHalo();
        Cell cell = cell();

        // With no secondary item, or in market tab mode, the halo is hidden and the visibility
        // record is reset.
        if (cell == null || cell.getSecondaryItem().id == 0 || CallCenter.getGameActivity().isMarketTabMode())
        {
            if (halo != null)
            {
                halo.setHidden(true);
            }
            secondaryHaloVisible = false;

            return;
        }

        Cell selectedCell = GameController.instance().selectedCell;
        // The halo shows only on the cell that GameController currently has selected.
        boolean wantsToBeVisible = (selectedCell != null && cell == selectedCell);
       
        // Also reacts to a change of secondary frame so the halo texture follows the sprite, e.g.
        // frame 1 picks the second "haloTextures" entry.
        if (wantsToBeVisible != secondaryHaloVisible || secondaryHaloFrameShowing != secondaryFrameShowing)
        {
            if (halo != null)
            {
                halo.setHidden(!wantsToBeVisible);
            }

            secondaryHaloVisible = wantsToBeVisible;
            secondaryHaloFrameShowing = secondaryFrameShowing;

            if (wantsToBeVisible)
            {
                StormHashMap iv = cell.getSecondaryItem().itemView;
                List<?> textures = iv.getArray("haloTextures");
        		if (textures != null && secondaryHaloFrameShowing < textures.size()) {
        			if (halo != null) {
        				halo.setTextureFile(textures.get(secondaryHaloFrameShowing).toString());
        			}
        		} else {
        			if (halo != null) {
        				halo.setTextureFile("empty");
        			}
        		}
            }
            else
            {
                if(halo != null)
                halo.setTextureFile("empty");
            }
        }
    }
    
    /**
     * A fixed 0.4 by 0.4 marker, placed and textured from the shared "watered" entry. Its bob
     * phase is seeded with x + z, so neighbouring cells such as (2,3) and (3,3) start at phases 5
     * and 6 and do not bob in step.
     */
    protected FarmBillboardPrimitive waterBillboard()
    {
        if (waterBillboard == null)
        {
            waterBillboard = new FarmBillboardPrimitive(this);
            waterBillboard.priority = 6;
            waterBillboard.setHidden(true);
            waterBillboard.setLayer(100);
            StormHashMap iv = GameContext.instance().driveStarData.getDictionary("watered");

            if (iv != null)
            {
                waterBillboard.setOffset(Vertex.make(iv.getFloat("offsetX"), 0, iv.getFloat("offsetZ")));
                waterBillboard.setWidth(0.4f);
                waterBillboard.setHeight(0.4f);
                waterBillboard.setTextureFile(iv.getString("texture"));
            }
            Cell cell = cell();
            bounceAnimation = cell.x + cell.z;
        }
        
        return waterBillboard;        
    }
    
    protected void updateWaterState()
    {
        boolean showWater = cell().isWatered();
        
        // Market tab mode hides the marker even on watered cells.
        if (CallCenter.getGameActivity().isMarketTabMode()) 
        {
            showWater = false;
        }
        
        if (showingWater != showWater)
        {
            waterBillboard().setHidden(!showWater);
            showingWater = showWater;
        }
        
        // Creates one timer per star, named with this object's hash code so removal by name finds
        // it; both time arguments are 1/15 of a second.
        if (showWater && waterAnimationEnabled)
        {
            if (waterAnimationTimerSelector == null)
            {
                waterAnimationTimerSelector = new GameLoopTimerSelector("WaterTimer_" + Integer.toString(hashCode()), 
                        new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animateWater();
                    }
                }, 
                1.0f/15.0f, 
                1.0f/15.0f, 
                true);
                
                GameController.instance().addGameLoopTimerSelector(waterAnimationTimerSelector, true);
            }
        }
        else if (waterAnimationTimerSelector != null)
        {
            clearWaterAnimationTimerSelector();
        }
    }
    
    protected void clearWaterAnimationTimerSelector()
    {
        if (waterAnimationTimerSelector != null)
        {
            GameController.instance().removeGameLoopTimerSelector(waterAnimationTimerSelector.name);
            waterAnimationTimerSelector = null;
        }
    }
    
    public void refresh()
    {
        updatePrimaryFrame();
        updateSecondaryFrame();
        updateSecondaryHalo();
        updatePrimaryStatus();
        updateSecondaryStatus();
        updateWaterState();
        super.refresh();
    }
    
    /**
     * Returns four fixed slots: the primary item, the secondary item (null without one), then each
     * status icon only while it is visible, otherwise null. Callers must skip null entries.
     */
    public BillboardPrimitive[] billboardList()
    {
        BillboardPrimitive billboards[];
        
        billboards = new BillboardPrimitive[4];
        billboards[0] = primaryItemBB();
        billboards[1] = secondaryItemBB();
        
        if (primaryStatusBB() != null && !primaryStatusBB().isHidden())
        {
            billboards[2] = primaryStatusBB();
        }
        
        if (secondaryStatusBB() != null && !secondaryStatusBB().isHidden())
        {
            billboards[3] = secondaryStatusBB();
        }
        
        return billboards;
    }
    
    /**
     * Returns false here, so secondary offsets are used unswapped unless this method is
     * overridden.
     */
    public boolean secondaryItemHorizontalFlip()
    {
        return false;
    }
    
    /**
     * Queued cells are drawn in half-intensity grey at half alpha, and the colour is only
     * reapplied when the queued flag changes.
     */
    public void updateColor()
    {
        boolean queued = cell().queued;
        if (showingQueued != queued)
        {
            Color c;
            if (queued)
            {
                // Alpha 50%
                c = new Color(128, 128, 128, 128);
            }
            else
            {
                // Normal Color
                c = new Color(255, 255, 255, 255);
            }
            updateBillboardsInQueue(c);
            showingQueued = queued;
        }
    }
    
    /**
     * Writes to the primary field directly, so primaryItemBB() must already have built it. The
     * secondary item is tinted only if it exists.
     */
    public void updateBillboardsInQueue(Color c)
    {
        primaryItemBB.color.set(c);
        if (secondaryItemBB != null)
        {
            secondaryItemBB.color.set(c);
        }
    }
    
    private void animateWater()
    {
        StormHashMap iv = GameContext.instance().driveStarData.getDictionary("watered");
        float offsetX = iv.getFloat("offsetX");
        float offsetZ = iv.getFloat("offsetZ");
        
        // Adds 0.5 radians per tick. At 15 ticks a second, a full 2π cycle takes about 12.6 ticks,
        // roughly 0.84 s, with the vertical offset swinging between -0.1 and 0.1.
        bounceAnimation += 0.5f;
        waterBillboard.setOffset(Vertex.make(offsetX, (float)Math.cos(bounceAnimation)*0.1f, offsetZ));
        
        // Marks the scene dirty so the new offset is drawn.
        DriveEngine.currentScene.dirtyScene();
    }
    
    public void clear()
    {
        // Removes the water timer so it stops calling animateWater once the star is cleared.
        super.clear();
        clearWaterAnimationTimerSelector();
    }
}
