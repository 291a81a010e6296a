/*
 * Builds the flat ground tiles for a board area as one textured model per cell of each ground
 * block. It builds them once in the constructor and keeps the list until dealloc, leaving out
 * blocks that belong to an expansion the user has not completed.
 */
package com.belratix.app.view;

import com.belratix.app.model.Ground;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GroundBase;

import java.util.ArrayList;
import java.util.List;

public class GroundDriveStar extends DriveStar {

	private Ground ground;
	private List<ModelPrimitive> modelPrimitives;

	/**
	 * The cast requires the model to be a Ground, and the tiles are built right away rather than
	 * on the first draw.
	 */
	public GroundDriveStar(DriveModel model_) {
		super(model_);
		ground = (Ground) model_;
		modelPrimitives();
	}

	/**
	 * Releases every tile model and drops the list, so a later modelPrimitives call would build a
	 * new set.
	 */
	public void dealloc() {
		if(modelPrimitives != null) {
			
			for(ModelPrimitive mp : modelPrimitives) {
				mp.dealloc();
			}
			modelPrimitives = null;
		}
	}
  // builds one ground tile per block cell, skipping blocks of incomplete expansions
	public List<ModelPrimitive> modelPrimitives() {
		if(modelPrimitives == null) {
			modelPrimitives = new ArrayList<ModelPrimitive>();
			
			for(GroundBase.GroundBlock gb : ground.groundBlocks) {
			  // A block is used when it is not an expansion block, or when its expansion in the
			  // parent board is complete.
			  if (!gb.isBlockExpansion() || ground.parentBoard().userExpansion(gb.expansionId()).isComplete()) {
			  
			    for(int ix=0;ix<gb.width();ix++) {
			      for(int iz=0;iz<gb.height();iz++) {
			        ModelPrimitive modelPrimitive = new ModelPrimitive("ground.obj");
				      modelPrimitive.setOwner(this);
				      Vertex position = getPosition();
				      position.x = gb.x() + ix;
				      // The tile sits slightly above zero height.
				      position.y = 0.005f;
				      position.z = gb.z() + iz;
				      modelPrimitive.setPosition(position);
				      Item item = Item.loadById(gb.itemId(ix, iz)); 
				      
				      // A tile whose item lookup or texture read throws, or whose item has no
				      // texture list, is left out of the list, and the loop carries on with the
				      // next cell.
				      try {
				        List<String> textures = (List<String>)item.itemView.getArray("textures");
	            
	              if (textures != null) {
	                // Only the first texture of the item is used, so a ground item shows no
	                // animation or variants.
	                String textureFile = textures.get(0);
	                modelPrimitive.setTextureFile(textureFile);
	                modelPrimitives.add(modelPrimitive);
	              }
				      } catch (Exception e){
				        //do nothing
				      }
			      }
			    }

			  }
			}
		}
		return modelPrimitives;
	}
	
	public void updateItemId(int x, int z) {
		
	}

}
