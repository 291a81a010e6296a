package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One wall of the shop: wall type 1 runs along x at z 0, the other along z at x 0. Tile i stands
 * at board point i on the wall.
 */
public class Wall extends DriveModel
{
    public static class RestaurantDoor
    {
        public int wallType;
        public int indexOnWall;

        public RestaurantDoor(int wallType, int indexOnWall)
        {
            this.wallType = wallType;
            this.indexOnWall = indexOnWall;
        }
    }

    public static class RestaurantWallTile
    {
        public boolean openDoor;

        public void setOpenDoor(boolean open)
        {
            openDoor = open;
        }
    }

    protected List<Object> tiles = new ArrayList<Object>();

    public Wall(int length)
    {
        for (int i = 0; i < length; i++)
            tiles.add(new RestaurantWallTile());
    }

    public List<Object> getTiles()
    {
        return tiles;
    }
}
