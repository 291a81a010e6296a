/*
 * Shows the market grid for a category and subcategory. refreshForCategoryHelper rebuilds the item
 * list, title and buttons, then resets the scroll adapter with a slide animation chosen by the
 * direction of the subcategory change. For category 7 the reset is skipped once
 * factoryLimitExceeded finds that the board holds the scheduled maximum of factories for the
 * user's level; that check also shows the limit overlay. Selecting an item hands it to the game
 * activity, switches that activity to market or plant mode and closes the screen.
 */
package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserInfo;

import java.util.Locale;

/**
 * Market display and behavior 
 * */
public class MarketActivity extends MarketActivityBase {
	
	@Override
    public float getContentPaddingLeft()
    {
        return 2;
    }
	
	@Override
    public float getContentPaddingTop()
    {
    	return 1;
    }
	
    /**
     * Helper function to refresh the items when a new category or subcategory is selected
     * 
     * */
    @Override
    public void refreshForCategoryHelper(int category, int subcategory) 
    {
        // remember the previous subcategory to pick the slide direction
        int previousSubcategory = currentSubcategory;

        // previousSubcategory must be read before this assignment, or the slide direction below is
        // always lost.
        currentCategory = category;
        currentSubcategory = subcategory;
        
        CategorySlot slot = CategorySlot.loadById(category);
        setTitleImage( this.titleImageView, slot );
        
        // regular item list
        this.currentItemList.clear();    
        populateCurrentItemList(category, subcategory);

        setupCategories(category);       

		// Hidden first so that a category other than 7 never keeps an overlay left over from a
		// factory view; factoryLimitExceeded shows it again when needed.
		if (this.limitExceededOverlay != null) {
			this.limitExceededOverlay.setVisibility(View.INVISIBLE);
		}
        // Special logic for factories, the items are only shown while under the factory limit.
		if (category != 7 || !factoryLimitExceeded()) {
		    int anim = 0;
	        // For example, moving from subcategory 1 to 3 slides up, from 3 to 1 slides down, and
	        // staying on the same one uses no animation (0).
	        if (subcategory > previousSubcategory) {
	            anim = R.anim.slide_up;
	        }
	        else if (subcategory < previousSubcategory) { 
	            anim = R.anim.slide_down_in; 
	        }
	        
	        // When the factory limit is exceeded this is skipped, so the scroll view keeps the
	        // content it had before.
	        this.scrollView.setAdapter(this, this.currentPage, anim);
		}
    }
    
    
    /**
     * called when the crop view is opened
     * 
     * */
    @Override
	public void setToCropCategory()
	{
    	// Only sets the fields; the grid changes on the next refresh.
    	currentCategory = 3;
    	currentSubcategory = 0;
	}
    
    /**
     * refresh the view
     * 
     * */
    @Override
	public void refresh()
	{

		// Does nothing until the view is ready, since the labels and scroll view are used below.
		if (!viewIsReady) return;

		if (tutorialSlot1Unlocked != null)
			tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);
		if (tutorialSlot3Unlocked != null)
			tutorialSlot3Unlocked.setVisibility(View.INVISIBLE);
		if (tutorialSlotContractUnlocked != null)
			tutorialSlotContractUnlocked.setVisibility(View.INVISIBLE);
		if (tutorialOverlay != null)
			tutorialOverlay.setVisibility(View.INVISIBLE);
		if (tutorialTopLevelView != null) {
			tutorialTopLevelView.setVisibility(View.INVISIBLE);
		}
		UserInfo userInfo = GameContext.instance().userInfo;

		if (cashLabel != null) {
			cashLabel.setText(String.valueOf(userInfo.cash));
		}

		if (favorCashLabel != null)
			favorCashLabel.setText(String.valueOf(userInfo.favorAmount));

		// Outside single-item tutorial mode, the tutorial pointer is hidden and scrolling is
		// enabled again.
		if (!TutorialParser.instance().isMarketInSingleItemMode())
		{
			if (tutorialArrow != null) tutorialArrow.setVisibility(View.INVISIBLE);
			if (tutorialView != null) tutorialView.setVisibility(View.INVISIBLE);	        
			scrollView.setEnabled(true);            
		}
		refreshForCategory(currentCategory, currentSubcategory);

	}
    
	protected boolean factoryLimitExceeded() {
        // Find the max number of factories allowed at the current level.
        StormHashMap schedule = GameContext.instance().factorySchedule;
		int level = GameContext.instance().userInfo.getLevel();
        int startLevel = 0, targetLevel = 999999;
        // Schedule keys are levels. startLevel becomes the highest key at or below the user's
        // level, and targetLevel the lowest key above it. For example, keys 1, 5 and 10 at level 7
        // give startLevel 5 and targetLevel 10. If no key is at or below the level, the lookup
        // uses "0".
        for (String key : schedule.keySet()) {
            int lvl = Integer.parseInt(key);
            if (lvl > startLevel && lvl <= level) {
                startLevel = lvl;
            } else if (lvl > level && lvl < targetLevel) {
                targetLevel = lvl;
            }
        }

        int maxFactories = schedule.getInt(String.valueOf(startLevel));

        // Count the number of factories on the board.
        int numOfFactories = 0;
        // The count stops once it reaches the maximum, because reaching it is all the check below
        // needs.
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.getItem().isFactory()) {
                numOfFactories += 1;
                if (numOfFactories >= maxFactories) {
                	break;
                }
            }
        }

        // Show overlay if necessary.
        boolean exceeded = false;
        // Reaching the maximum counts as exceeded. A maximum of 0 is therefore exceeded even with
        // no factories on the board.
        if (numOfFactories < maxFactories) {
    		if (this.limitExceededOverlay != null) {
    			this.limitExceededOverlay.setVisibility(View.INVISIBLE);
    		}    			
        } else {
        	exceeded = true;
    		if (this.limitExceededOverlay != null) {
                // 999999 is left unchanged only when no schedule key is above the user's level, so
                // the no-more-slots text is used then.
                String text = targetLevel == 999999 ?
                		getResources().getString(R.string.factory_limit_no_more_slots) :
                		getResources().getString(R.string.factory_limit_unlocks_at_level);
                this.limitExceededLabel.setText(String.format(Locale.ENGLISH, text, targetLevel));
    			this.limitExceededOverlay.setVisibility(View.VISIBLE);
    		}    			
        }
        
        return exceeded;
    }    
    
    
    /**
     * handle item selected action
     * 
     * */
    @Override
	public void itemSelected(int itemId, boolean fromCustomize)
	{
		Item item = Item.loadById(itemId);

		// Runs before the game activity is given the item id and switched to a placement mode.
		checkIfUserCanBuyItem( item, 1, true );
		CallCenter.getGameActivity().setCurrentItemId(itemId);
		// From the action menu, the game enters market mode and shows a placement hint outside the
		// tutorial; otherwise it enters plant mode.
		if (fromActionMenu)
		{
			CallCenter.getGameActivity().setMarketMode();
			if (!TutorialParser.instance().isUserInTutorial())
				CallCenter.getGameActivity().showInfoMessage("Tap on empty land to place", 0, 3);
		}
		else
		{
			CallCenter.getGameActivity().setPlantMode();
		}
		if (TutorialParser.instance().isUserInTutorial())
		{
			TutorialParser.instance().marketSelectedItem(itemId);
		}
		// The game activity is told that the market closed before the screen is force-closed.
		CallCenter.getGameActivity().marketViewDidClose();
		forceClose();
		// Set back to true after each selection, so the next opening defaults to the action-menu
		// path unless something clears it.
		fromActionMenu = true;
	}
	
}
