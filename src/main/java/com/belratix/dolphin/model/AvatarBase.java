package com.belratix.dolphin.model;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * An avatar on the board: x and z are board points (fractional while walking). It walks its path
 * at appConstants.avatarStepSize points per step and avatarStepFrequency steps per second.
 * Orientation 0 faces +z, 1 +x, 2 -z and 3 -x.
 */
public abstract class AvatarBase extends DriveModel
{
    public enum AvatarEmotionState {
        None,
        Unhappy,
        Waiting,
        NoChangingRoom,
        Happy,
        NoMirror
    }

    public float x;
    public float z;
    public AvatarEmotionState emotionState = AvatarEmotionState.None;
    public boolean reachedDestination;
    public int avatarOrientation;
    // steps accumulated toward the next one
    public float stepProgress;
    public boolean hide = true;

    protected Board associatedBoard;
    protected List<?> path;
    protected int pathIndex;

    public abstract void randomizeType();

    public abstract boolean act();

    protected abstract void openDoorToEnter(boolean entering);

    public abstract List<String> getTextures();

    public abstract boolean walking();

    public abstract boolean isActive();

    public void reset()
    {
        path = null;
        reachedDestination = false;
        stepProgress = 0;
        hide = true;
    }

    public Board associatedBoard()
    {
        return associatedBoard;
    }

    public void setAssociatedBoard(Board board)
    {
        associatedBoard = board;
    }

    public void setHide(boolean hide)
    {
        this.hide = hide;
    }

    @Override
    public Vertex getPosition()
    {
        return Vertex.make(x, 0, z);
    }

    // Finds a path between the two board points; the avatar then walks it from its current place.
    public boolean setPath(Vertex from, Vertex to, PathFinder pathFinder)
    {
        PathFinder.Path newPath = new PathFinder.Path();
        if (!pathFinder.findPath((int) from.x, (int) from.z, (int) to.x, (int) to.z, newPath))
            return false;
        path = newPath.points;
        pathIndex = 0;
        reachedDestination = false;
        return true;
    }

    public void walk(double dt)
    {
        if (path == null)
            return;
        AppConstants constants = GameContext.instance().appConstants;
        stepProgress += dt * constants.avatarStepFrequency;
        while (stepProgress >= 1 && path != null) {
            stepProgress -= 1;
            float left = constants.avatarStepSize;
            while (left > 0 && pathIndex < path.size()) {
                Vertex p = (Vertex) path.get(pathIndex);
                float dx = p.x - x, dz = p.z - z;
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                if (d > 0)
                    avatarOrientation = orientationFor(dx, dz);
                if (d <= left) {
                    x = p.x;
                    z = p.z;
                    left -= d;
                    pathIndex++;
                } else {
                    x += dx / d * left;
                    z += dz / d * left;
                    left = 0;
                }
            }
            if (pathIndex >= path.size()) {
                path = null;
                stepProgress = 0;
                reachedDestination = true;
            }
        }
    }

    private static int orientationFor(float dx, float dz)
    {
        if (Math.abs(dz) >= Math.abs(dx))
            return dz > 0 ? 0 : 2;
        return dx > 0 ? 1 : 3;
    }

    // Faces the nearest point of the cell's footprint (standing on it: the cell's own rotation).
    public void turnToCell(Cell cell)
    {
        Vertex p = cell.getPoint();
        Item item = cell.getItem();
        float dx = Math.max(p.x, Math.min(p.x + item.width - 1, x)) - x;
        float dz = Math.max(p.z, Math.min(p.z + item.height - 1, z)) - z;
        avatarOrientation = (dx == 0 && dz == 0) ? item.getRotation() : orientationFor(dx, dz);
    }

    // The board point beside the cell opposite its register side (Avatar.locationToFaceRegister):
    // rotation 0: behind its far z edge, 1: its far x edge, 2: z - 1, 3: x - 1.
    public Vertex locationToFaceCell(Cell cell)
    {
        Vertex p = cell.getPoint();
        Item item = cell.getItem();
        switch (item.getRotation()) {
            case 0: return Vertex.make((int) p.x, 0, (int) p.z + item.height);
            case 1: return Vertex.make((int) p.x + item.width, 0, (int) p.z);
            case 2: return Vertex.make((int) p.x, 0, (int) p.z - 1);
            default: return Vertex.make((int) p.x - 1, 0, (int) p.z);
        }
    }

    public void setLocationToFaceCell(Cell cell)
    {
        Vertex location = locationToFaceCell(cell);
        x = location.x;
        z = location.z;
        turnToCell(cell);
    }
}
