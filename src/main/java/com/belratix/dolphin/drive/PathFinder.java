package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid path finding over a board's points (breadth-first, four directions, so every path found is
 * a shortest one). The map marks the blocked points; points off the board count as blocked.
 */
public class PathFinder
{
    public static class Path
    {
        // the points (Vertex) from the start to the end, both included
        public List<Object> points = new ArrayList<Object>();
    }

    private final int width;
    private final int height;
    private final boolean[] blocked;

    public PathFinder(int width, int height)
    {
        this.width = width;
        this.height = height;
        blocked = new boolean[width * height];
    }

    private boolean inside(int x, int z)
    {
        return x >= 0 && z >= 0 && x < width && z < height;
    }

    public boolean getMap(int x, int z)
    {
        return !inside(x, z) || blocked[z * width + x];
    }

    public void setMap(int x, int z, boolean isBlocked)
    {
        if (inside(x, z))
            blocked[z * width + x] = isBlocked;
    }

    // The start may be blocked (the walker stands there); the end must be free. False when no path.
    public boolean findPath(int startX, int startZ, int endX, int endZ, Path path)
    {
        path.points.clear();
        if (!inside(startX, startZ) || getMap(endX, endZ))
            return false;
        int start = startZ * width + startX, end = endZ * width + endX;
        int[] from = new int[width * height];
        Arrays.fill(from, -1);
        from[start] = start;
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        queue.add(start);
        int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        while (!queue.isEmpty() && from[end] < 0) {
            int p = queue.poll();
            for (int[] s : steps) {
                int x = p % width + s[0], z = p / width + s[1];
                if (inside(x, z) && !blocked[z * width + x] && from[z * width + x] < 0) {
                    from[z * width + x] = p;
                    queue.add(z * width + x);
                }
            }
        }
        if (from[end] < 0)
            return false;
        for (int p = end; ; p = from[p]) {
            path.points.add(0, Vertex.make(p % width, 0, p / width));
            if (p == start)
                break;
        }
        return true;
    }
}
