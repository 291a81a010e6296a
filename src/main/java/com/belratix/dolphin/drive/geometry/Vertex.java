package com.belratix.dolphin.drive.geometry;

/**
 * A point in the world: x and z are board coordinates (one unit per board point), y is the height.
 */
public class Vertex {
    public float x;
    public float y;
    public float z;

    public static Vertex make() {
        return new Vertex();
    }

    public static Vertex make(float x, float y, float z) {
        Vertex v = new Vertex();
        v.x = x;
        v.y = y;
        v.z = z;
        return v;
    }

    // Server points are board points, so they map to the vertex unchanged.
    public static Vertex serverPointToVertex(int x, int z) {
        return make(x, 0, z);
    }

    // Moves the vertex to the corner of the board point it lies on.
    public void snapToGrid() {
        x = (float) Math.floor(x);
        z = (float) Math.floor(z);
    }

    // Returns a new vertex; this one is left unchanged.
    public Vertex add(Vertex v) {
        return make(x + v.x, y + v.y, z + v.z);
    }
}
