/*
 * Models a shop floor as a grid of width by height board points holding cells, expansions, a
 * ground and a wall feature, and it keeps a PathFinder map in step with them. Every cell added
 * through addCell blocks its footprint in the path finder, and setTakenByAvatar blocks or frees
 * single points that avatars hold, kept as "x,z" strings. refreshPathFindingInfoWithWarning
 * rebuilds the path finder from both sources. The query methods scan the cells linearly to find
 * free spots, changing rooms, mirror viewing points, host tables and counters for customers.
 */
package com.belratix.app.model;

import android.util.Log;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A shop floor (world "board"): width x height board points, its cells, walls, ground and
 * expansions, and the points avatars hold.
 */
public class Board
{
    public static class MirrorViewingPosition
    {
        public Vertex vertex;
        public int rotation;

        MirrorViewingPosition(Vertex vertex, int rotation)
        {
            this.vertex = vertex;
            this.rotation = rotation;
        }
    }

    public static class UserExpansion
    {
        public boolean complete;

        public boolean isComplete()
        {
            return complete;
        }
    }

    /**
     * One shared Random serves findRandomActiveHostTableForLocation.
     */
    private static final Random random = new Random();

    public Map<Integer, OrderSlot> orderSlotMap = new HashMap<Integer, OrderSlot>();
    public int width;
    public int height;

    private final List<Cell> cells = new ArrayList<Cell>();
    private final Map<Integer, UserExpansion> expansions = new HashMap<Integer, UserExpansion>();
    /**
     * Points held by avatars, kept as "x,z" strings; setTakenByAvatar, isFree and the path rebuild
     * must all use the same format.
     */
    private final Set<String> avatarPoints = new HashSet<String>();
    private final Ground land;
    private final WallFeature wallFeature;
    private PathFinder pathFinder;

    public Board(StormHashMap data)
    {
        width = data.getInt("width");
        height = data.getInt("height");
        // The path finder is created before any cell is added, because addCell blocks each cell's
        // footprint on it.
        pathFinder = new PathFinder(width, height);
        StormHashMap cellMap = data.getDictionary("cells");
        if (cellMap != null) {
            for (Object c : cellMap.values())
                addCell(new Cell((StormHashMap) c));
        }
        StormHashMap expansionMap = data.getDictionary("expansions");
        if (expansionMap != null) {
            for (Map.Entry<String, Object> e : expansionMap.entrySet()) {
                UserExpansion expansion = new UserExpansion();
                ((StormHashMap) e.getValue()).fillFields(expansion);
                // Expansion keys are parsed as integers, so a key that is not a number makes
                // Integer.valueOf throw and stops the constructor.
                expansions.put(Integer.valueOf(e.getKey()), expansion);
            }
        }
        // The ground and the wall feature are built after the cells and receive this board.
        land = new Ground(this, data.getDictionary("ground"));
        wallFeature = new WallFeature(this, data.getDictionary("walls"));
    }

    public static Board currentBoard()
    {
        return GameContext.instance().board;
    }

    public Ground getLand()
    {
        return land;
    }

    public List<Cell> getCells()
    {
        return cells;
    }

    public BoardFeature boardFeatureForType(BoardFeature.FeatureType type)
    {
        // Only the wall feature type yields a feature; every other type gives null.
        return type == BoardFeature.FeatureType.WALL_FEATURE_TYPE ? wallFeature : null;
    }

    // unknown expansions count as complete
    public UserExpansion userExpansion(int id)
    {
        // A fallback is created for each call and is not stored, so a later call for the same
        // unknown id returns another new complete expansion.
        UserExpansion expansion = expansions.get(id);
        if (expansion == null) {
            expansion = new UserExpansion();
            expansion.complete = true;
        }
        return expansion;
    }

    // Adds the cell, gives it an id if it has none, and makes the order slot of a factory cell.
    void addCell(Cell cell)
    {
        // An id of 0 means none: the new id is one above the largest id among the existing cells,
        // so cells with ids 3 and 7 give 8, and the first cell on an empty board gets 1.
        if (cell.id == 0) {
            for (Cell c : cells)
                cell.id = Math.max(cell.id, c.id);
            cell.id++;
        }
        cell.board = this;
        cells.add(cell);
        if (cell.orderSlotId > 0)
            orderSlotMap.put(cell.orderSlotId, new OrderSlot(cell.orderSlotId, cell));
        blockFootprint(cell);
    }

    private void blockFootprint(Cell cell)
    {
        Vertex p = cell.getPoint();
        for (int i = 0; i < cell.width(); i++)
            for (int j = 0; j < cell.height(); j++)
                pathFinder.setMap((int) p.x + i, (int) p.z + j, true);
    }

    // the cell covering the board point, or null
    public Cell cellAt(int x, int z)
    {
        // The first covering cell in insertion order wins if footprints overlap.
        for (Cell c : cells) {
            if (c.covers(x, z))
                return c;
        }
        return null;
    }

    public boolean isBoardTakenByCell(int x, int z)
    {
        return cellAt(x, z) != null;
    }

    boolean isInside(int x, int z)
    {
        return x >= 0 && z >= 0 && x < width && z < height;
    }

    // on the board, and no cell or avatar takes it
    boolean isFree(int x, int z)
    {
        return isInside(x, z) && cellAt(x, z) == null && !avatarPoints.contains(x + "," + z);
    }

    void setTakenByAvatar(boolean taken, int x, int z)
    {
        if (taken)
            avatarPoints.add(x + "," + z);
        else
            avatarPoints.remove(x + "," + z);
        // A point whose avatar leaves stays blocked in the path finder while a cell still covers
        // it.
        pathFinder.setMap(x, z, taken || cellAt(x, z) != null);
    }

    // Rebuilds the path finder's map from the cells and the avatar-held points.
    public void refreshPathFindingInfoWithWarning(boolean warning)
    {
        // A new path finder replaces the old one, so footprints of removed cells and avatar points
        // already freed do not carry over.
        pathFinder = new PathFinder(width, height);
        for (Cell c : cells)
            blockFootprint(c);
        for (String point : avatarPoints) {
            String[] xz = point.split(",");
            pathFinder.setMap(Integer.parseInt(xz[0]), Integer.parseInt(xz[1]), true);
        }
        if (warning && wallFeature.findARandomUsableDoor() == null)
            Log.w("Storm8", "No usable door on the board");
    }

    public PathFinder getPathFinder()
    {
        return pathFinder;
    }

    // The top-left point of a free area of the size away from the walls, from the far corner; null if none.
    int[] findFreeSpot(int w, int h)
    {
        // The scan runs from the far corner backwards and stops at 1, so row 0 and column 0 are
        // never chosen: on a 10-by-10 board a 2-by-2 area is first tried at (8, 8) and last at (1,
        // 1).
        for (int z = height - h; z >= 1; z--) {
            for (int x = width - w; x >= 1; x--) {
                if (isFreeArea(x, z, w, h))
                    return new int[] { x, z };
            }
        }
        return null;
    }

    boolean isFreeArea(int x, int z, int w, int h)
    {
        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++)
                if (!isFree(x + i, z + j))
                    return false;
        return true;
    }

    private List<Cell> cellsOfType(String type)
    {
        List<Cell> found = new ArrayList<Cell>();
        for (Cell c : cells) {
            if (type.equals(c.getItem().type))
                found.add(c);
        }
        return found;
    }

    private static float distanceSquared(Vertex a, Vertex b)
    {
        // Squared distances compare in the same order as real distances without a square root;
        // with the strict less-than below, the first of two equally close candidates is kept.
        return (a.x - b.x) * (a.x - b.x) + (a.z - b.z) * (a.z - b.z);
    }

    public int changingRoomCount()
    {
        return cellsOfType("changingRoom").size();
    }

    // the closest changing room that nobody uses or walks to
    public Cell findClosestEmptyChangingRoomForLocation(Vertex location)
    {
        Cell closest = null;
        for (Cell c : cellsOfType("changingRoom")) {
            Vertex p = c.getPoint();
            // A room is skipped when it is flagged occupied or when an avatar holds the room's own
            // point.
            if (c.changingRoomOccupied || avatarPoints.contains((int) p.x + "," + (int) p.z))
                continue;
            if (closest == null || distanceSquared(p, location) < distanceSquared(closest.getPoint(), location))
                closest = c;
        }
        return closest;
    }

    // The closest free point in front of a mirror (its rotation's facing side); the rotation faces the mirror.
    public MirrorViewingPosition findMirrorViewingPositionForLocation(Vertex location)
    {
        MirrorViewingPosition closest = null;
        for (Cell c : cellsOfType("mirror")) {
            Vertex p = Avatar.locationToFaceRegister(c);
            // Only viewing points free of cells and avatars and inside the board are considered,
            // and the returned rotation is the mirror item's rotation.
            if (isFree((int) p.x, (int) p.z) && (closest == null || distanceSquared(p, location) < distanceSquared(closest.vertex, location)))
                closest = new MirrorViewingPosition(p, c.getItem().getRotation());
        }
        return closest;
    }

    // host tables whose register point (the customer's side) is on the board and free of cells
    public List<Cell> getActiveHostTables()
    {
        List<Cell> active = new ArrayList<Cell>();
        for (Cell c : cellsOfType("hostTable")) {
            Vertex p = Avatar.locationToFaceRegister(c);
            // Avatars are not checked here; findClosestAvailableActiveHostTableForLocation filters
            // the tables whose register point an avatar holds.
            if (isInside((int) p.x, (int) p.z) && cellAt((int) p.x, (int) p.z) == null)
                active.add(c);
        }
        return active;
    }

    // the closest active host table whose register point no avatar holds
    public Cell findClosestAvailableActiveHostTableForLocation(Vertex location)
    {
        Cell closest = null;
        for (Cell c : getActiveHostTables()) {
            Vertex p = Avatar.locationToFaceRegister(c);
            if (avatarPoints.contains((int) p.x + "," + (int) p.z))
                continue;
            if (closest == null || distanceSquared(p, location) < distanceSquared(Avatar.locationToFaceRegister(closest), location))
                closest = c;
        }
        return closest;
    }

    Cell findRandomActiveHostTableForLocation(Vertex location)
    {
        List<Cell> active = getActiveHostTables();
        // Picks uniformly among the active tables, or null when there are none.
        return active.isEmpty() ? null : active.get(random.nextInt(active.size()));
    }

    // every counter and rack; the customer picks among them
    List<Cell> findCountersForLocation(Vertex location)
    {
        List<Cell> counters = new ArrayList<Cell>();
        for (Cell c : cells) {
            // Counters and racks both pass the isCounter check, so the list holds both.
            if (c.getItem().isCounter())
                counters.add(c);
        }
        return counters;
    }
}
