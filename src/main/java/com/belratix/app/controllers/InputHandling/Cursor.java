package com.belratix.app.controllers.InputHandling;

import com.belratix.app.model.Cell;

/**
 * The cell the player is placing or acting on with the cursor.
 */
public class Cursor {
    protected static Cursor instance;

    public static Cursor instance() {
        if (instance == null)
            instance = new Cursor();
        return instance;
    }

    protected Cell attachedCell;

    public void setAttachedCell(Cell cell) {
        attachedCell = cell;
    }

    public Cell getAttachedCell() {
        return attachedCell;
    }
}
