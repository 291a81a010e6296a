/*
 * Positions and fills a floating label that describes the item on a selected board cell, using the
 * cell and label fields it inherits. detailsShouldShow decides whether the label is visible,
 * applying stove and counter rules before the base rules. updatePosition turns the cell's world
 * point into screen margins, and refreshData chooses the name and status text. Market tab mode
 * overrides the status logic in both the visibility path and the text path.
 */
package com.belratix.app.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ItemDetailsViewBase;

import java.util.Locale;

public class ItemDetailsView extends ItemDetailsViewBase
{
    protected static ItemDetailsView instance = null;
    
    /**
     * Looks up the view owned by the current game activity on every call.
     */
    public static ItemDetailsView instance()
    {
        return CallCenter.getGameActivity().getItemDetailsView();
    }
    
    /**
     * Layout size in density-independent units; updatePosition multiplies it by the screen density
     * to get pixels.
     */
    protected static int WIDTH = 146;
    protected static int HEIGHT = 46;
    
    protected int getLayoutWidth()
    {
        return WIDTH;
    }
    
    protected int getLayoutHeight()
    {
        return HEIGHT;
    }
    
    public ItemDetailsView(Context context)
    {
        super(context);
    }
    
    /**
     * Branch order matters. Market tab mode always shows the label. On the player's own board, an
     * empty stove hides it, and a stove whose item has finished preprocessing but is below full
     * completion shows it. A counter holding an item also shows it. Every other case, including a
     * null cell, falls through to the base rule.
     */
    protected boolean detailsShouldShow() 
    {
        boolean shouldShow = true;
        
        if (CallCenter.getGameActivity().isMarketTabMode()) 
        {
             shouldShow = true;
        }
        else if (!GameContext.instance().isCurrentBoardForeign() && cell != null && cell.getItem().isStove() && cell.secondaryItemId == 0)
        {
            shouldShow = false;
        }
        else if (!GameContext.instance().isCurrentBoardForeign() && cell != null && cell.getItem().isStove() && cell.secondaryItemId != 0 && cell.isPreprocessingCompleted() && cell.percentCompleted() != 1) 
        {
            shouldShow = true;
        }
        else if (!GameContext.instance().isCurrentBoardForeign() && cell != null && cell.getItem().isCounter() && cell.secondaryItemId != 0)
        {
            shouldShow = true;
        }
        else 
        {
            shouldShow = super.detailsShouldShow();
        }
        
        return shouldShow;
    }
    
    protected void updatePosition() 
    {
        Vertex offset = Vertex.make(0, cell.getItem().getOffsetDetail(), 0);
        float density = getResources().getDisplayMetrics().density;
        // Projects the cell position into screen pixels after raising it by the item's detail
        // offset and shifting it by the item's own offset.
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(offset).add(cell.getItem().getOffset()));
        // Centres the label horizontally; at density 2 the 146-unit width moves x left by 146
        // pixels.
        p.x -= getLayoutWidth() * density / 2;

        // Stoves, counters and make-up stations lift the label by one and a half heights, e.g. 46
        // × 2 × 1.5 = 138 pixels at density 2. Other items lift by half a height plus a tenth of
        // the screen height scaled by camera zoom, e.g. 46 + 1000 × 0.1 × 1 = 146 pixels.
        if(cell.getItem().isStove() || cell.getItem().isCounter() || cell.getItem().isMakeUpStation()) {
            p.y -= getLayoutHeight() * density * 1.5;
        }
        else {
            p.y -= getLayoutHeight() * density / 2 + ScreenMetrics.orientedHeight() * 0.1 * DriveEngine.currentScene.getCamera().zoomFactor() ;    
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label is placed through its left and top margins inside a RelativeLayout.
        params.setMargins((int)(p.x), (int)(p.y),  0, 0);
        setLayoutParams(params);
    }

    protected void refreshData()
    {
        String nameTxt = cell.getItem().name;
        String percentTxt = "";
        
        // In market tab mode the status text stays empty and the primary item's name is shown.
        if (!CallCenter.getGameActivity().isMarketTabMode()) 
        {

            // Completion is tested before spoilage, so a fully completed cell reads "Ready to
            // Serve" even if it is dead.
            if (cell.percentCompleted() == 1)
            {
                percentTxt = "Ready to Serve";
            }
            else if (cell.isDead())
            {
                percentTxt = "Spoiled";
            }
            else if (cell.getItem().maturity > 0)
            {
                percentTxt = StringUtil.shortTimeRemainingString(cell.secondsToMaturity());
            }
            else if(cell.getItem().isCounter() && cell.secondaryItemId > 0)
            {
                // A counter or factory that holds an item shows that item's name in place of its
                // own.
                nameTxt = cell.getSecondaryItem().name;
                percentTxt = String.format(Locale.ENGLISH, "%d units", cell.getState());

            }
            else if (cell.getItem().isFactory() && cell.secondaryItemId > 0)
            {
                nameTxt = cell.getSecondaryItem().name;
                if (cell.isPreprocessingCompleted())
                {
                    percentTxt = StringUtil.shortTimeRemainingString(cell.secondsToMaturity());
                }
                else 
                {
                    percentTxt = String.format(Locale.ENGLISH, "Stage %d", cell.getState());
                }
            }
        }
        
        
        // Only one set of labels is visible at a time, but both receive the same name text below.
        if (onlyDetails)
        {
            visitorNameLabel.setVisibility(View.VISIBLE);
            nameLabel.setVisibility(View.INVISIBLE);
            percentLabel.setVisibility(View.INVISIBLE);
        }
        else
        {
            visitorNameLabel.setVisibility(View.INVISIBLE);
            nameLabel.setVisibility(View.VISIBLE);
            percentLabel.setVisibility(View.VISIBLE);
        }
        
        nameLabel.setText(nameTxt);
        // A name longer than 18 characters, e.g. one of 19, drops to 11 dip; shorter names use 12
        // dip.
        if (nameTxt.length() > 18)
        {
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }
        else 
        {
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        
        visitorNameLabel.setText(nameTxt);
        percentLabel.setText(percentTxt);
    }
}
