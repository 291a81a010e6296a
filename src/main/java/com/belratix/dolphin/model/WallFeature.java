package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The board's two walls and their doors, from the board's "walls" data
 * ({"xLength", "zLength", "doors": [{"wallType", "indexOnWall"}]}).
 */
public class WallFeature extends BoardFeature
{
    private static final Random random = new Random();

    protected Board board;
    protected Wall wallx;
    protected Wall wallz;
    protected List<Wall.RestaurantDoor> doors = new ArrayList<Wall.RestaurantDoor>();

    public WallFeature(Board board, StormHashMap walls)
    {
        this.board = board;
        wallx = new Wall(walls.getInt("xLength"));
        wallz = new Wall(walls.getInt("zLength"));
        for (Object o : walls.getArray("doors")) {
            StormHashMap d = (StormHashMap) o;
            doors.add(new Wall.RestaurantDoor(d.getInt("wallType"), d.getInt("indexOnWall")));
        }
    }

    public int doorCount()
    {
        return doors.size();
    }

    public List<Wall.RestaurantDoor> doors()
    {
        return doors;
    }

    // A door on the x wall (type 1) stands at (indexOnWall, 0), any other at (0, indexOnWall).
    public Vertex locationForDoor(Wall.RestaurantDoor door)
    {
        if (door.wallType == 1)
            return Vertex.make(door.indexOnWall, 0, 0);
        return Vertex.make(0, 0, door.indexOnWall);
    }

    // A random door whose board point no cell takes, or null.
    public Wall.RestaurantDoor findARandomUsableDoor()
    {
        List<Wall.RestaurantDoor> usable = new ArrayList<Wall.RestaurantDoor>();
        for (Wall.RestaurantDoor door : doors) {
            Vertex p = locationForDoor(door);
            if (!board.isBoardTakenByCell((int) p.x, (int) p.z))
                usable.add(door);
        }
        return usable.isEmpty() ? null : usable.get(random.nextInt(usable.size()));
    }

    public Wall wallx()
    {
        return wallx;
    }

    public Wall wallz()
    {
        return wallz;
    }
}
