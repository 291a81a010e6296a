/*
 * Builds a board's ground from its data and keeps a link back to that board for the ground's
 * drawing code.
 */
package com.belratix.app.model;

import com.belratix.app.view.GroundDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.GroundBase;

/**
 * The ground of a board (Board.getLand()), drawn by GroundDriveStar.
 */
public class Ground extends GroundBase
{
    /**
     * Fixed at construction; parentBoard returns it.
     */
    private final Board board;

    public Ground(Board board, StormHashMap ground)
    {
        super(ground);
        this.board = board;
    }

    public Board parentBoard()
    {
        return board;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        return new GroundDriveStar(this);
    }
}
