package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's ground, from the board's "ground" data: {"blocks": [{"x", "z", "width", "height",
 * "itemId", "expansionId"}]}; expansionId 0 is an ordinary block.
 */
public class GroundBase extends DriveModel
{
    public static class GroundBlock
    {
        public int x, z, width, height, itemId, expansionId;

        public boolean isBlockExpansion() { return expansionId > 0; }
        public int expansionId() { return expansionId; }
        public int width() { return width; }
        public int height() { return height; }
        public float x() { return x; }
        public float z() { return z; }
        // the ground item at point (ix, iz) of the block: one item for the whole block
        public int itemId(int ix, int iz) { return itemId; }
    }

    public List<GroundBlock> groundBlocks = new ArrayList<GroundBlock>();

    public GroundBase(StormHashMap ground)
    {
        for (Object o : ground.getArray("blocks")) {
            GroundBlock block = new GroundBlock();
            ((StormHashMap) o).fillFields(block);
            groundBlocks.add(block);
        }
    }
}
