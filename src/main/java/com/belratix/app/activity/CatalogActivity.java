/*
 * Shows the Catalog entries from the game context in a grid of three per row, filtered by
 * subcategory and sorted by display order. A chosen entry is passed to itemSelectedDelegate, and
 * then the screen tries to dismiss itself. Dismissal, including goBack, is ignored while the user
 * is in the tutorial. Between onResume and onPause the screen is registered for "userInfo" game
 * data updates, which refresh the cash label. Page changes hide the scroll arrows during the
 * tutorial.
 */
package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Catalog;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.CatalogItemView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.ItemSelectedProtocol;

import java.util.HashMap;
import java.util.Locale;

/**
 * Catalog display and behavior 
 * */
public class CatalogActivity extends MarketActivityBase implements PostGameDataUpdateDelegate {
	
    /**
     * The receiver of selections; finalize clears it and clears the matching CallCenter slot.
     */
    public ItemSelectedProtocol					itemSelectedDelegate;


    public void onCreate() 
    {
    	super.onCreate();
    }

    @Override
	public int getLayout() 
	{
	    return R.layout.catalog_activity;
	}

	/**
     * populate the category buttons
     * */
	@Override
	public void setupCategories(int category) 
	{
		// The index into this array matches the loop counter, so x == 0 is the "all" button, which
		// keeps its own image. The category argument is not used.
		S8ImageButton[] btns = { subcategoryAllButton,
								 subcategory1Button,
								 subcategory2Button,
								 subcategory3Button,
								 subcategory4Button
							   };
		String currentSubcategoryStr = String.valueOf(currentSubcategory);
		
		for (int x=0; x<5; x++)
		{
			S8ImageButton control = btns[x];

			// The match only holds when the tag is a String equal to the subcategory's decimal
			// form; a tag of another type never matches.
			if (currentSubcategoryStr.equals(control.getTag()))
			{
				control.setBackgroundResource(R.drawable.selected_subcategory_tab_shape);
				// The selected tab is fully opaque and the others are drawn at about half alpha
				// (127 of 255).
				control.setAlpha(255);
			}
			else
			{
				control.setBackgroundResource(0);
				control.setAlpha(127);
			}

			if (x > 0)
			{	
				String catalogTemplate = "catalog_category%d_button.png";
				// For example, x = 2 gives "catalog_category2_button.png".
				String imageName = String.format(Locale.ENGLISH, catalogTemplate, x);
				
				control.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(imageName));
			}
		}
	}

	/**
     * populate catalog subcategory view
     * */
	@Override
	public void populateCurrentItemList(int category, int subcategory) 
	{
		// Appends to currentItemList without clearing it, so the list is expected to be empty on
		// entry. Subcategory 0 means all catalogs, non-Catalog values are skipped, and the
		// category argument is ignored.
		HashMap<String, Object> catalogs = GameContext.instance().catalogs;
		if (catalogs != null)
		{
			for (Object catalogObj : catalogs.values())
			{
				if (catalogObj != null && catalogObj instanceof Catalog)
				{
					Catalog catalog = (Catalog)catalogObj; 
					if (subcategory == 0 || catalog.category == subcategory)
					{	
						currentItemList.add(catalog);
					}
				}
			}
			
		}
		
	    // sort by displayOrder
		Catalog.sortByDisplayOrder(this.currentItemList);		
	}

	/**
     * item selected action
     * */
	@Override
	public void itemSelected(int itemId, boolean fromCustomize)
	{
		// With no delegate set, the selection is dropped and the screen stays open.
		if (itemSelectedDelegate != null)
		{	
			itemSelectedDelegate.itemSelected(itemId, fromCustomize);
			// Goes through this class's dismissed override, so during the tutorial the screen
			// stays open even after the delegate is told.
			this.dismissed(null);
		}
	}

	/**
     * return CatalogItemView class
     * */
	@Override
	public Class<? extends View> getItemViewClass(Object item){
		return CatalogItemView.class;
	}

	/**
     * setup catalog item view
     * */
	@Override
	public void setupView(int pos, View v){
		// The cast relies on the view having been built from getItemViewClass, which always gives
		// CatalogItemView.
		CatalogItemView itemView = (CatalogItemView)v;
		itemView.setup(currentItemList.get(pos));
		itemView.itemViewDelegate = this;
		itemView.itemUnlockedDelegate = this;
	}
	
	/**
     * navigate to cash market
     * */
	public void goToCashStore(View view)
	{
        int userlevel = GameContext.instance().userInfo.getLevel();
        // The cash store opens only at level 3 or above, outside the tutorial, and when
        // cashStoreCategory is non-zero; otherwise the tap does nothing.
        if( userlevel >= 3 && !TutorialParser.instance().isUserInTutorial() )
        {
	        AppConstants appInfo = GameContext.instance().appConstants;
	        if( appInfo.cashStoreCategory != 0 )
	        {
	            CashStoreView v = new CashStoreView(this);
	            v.refresh();
	            v.show();
	        }
        }
	}
	
	/**
     * item unlocked action
     * */
	@Override
	public void itemWasUnlocked(Item item) {
		// Refreshes every item view that implements Refreshable, so an unlock shows on all cards,
		// and then updates the currency labels.
		for ( View view : scrollView.getItemViews() )
		{
			if ( view instanceof Refreshable )
				((Refreshable)view).refresh();
		}
		refreshCashAndFpLabel(null);
	}
	
	/**
     * register for user info updates
     * */
	@Override 
	protected void onResume()
	{
		super.onResume();
		GameController.instance().registerPostGameDataUpdateDelegate("userInfo", this);
	}
	
	/**
     * unregister from user info updates
     * */
	@Override 
	protected void onPause()
	{
		// Unregisters before the base pause so that no userInfo callbacks reach a paused screen;
		// this pairs with the registration in onResume.
		GameController.instance().unregisterPostGameDataUpdateDelegate("userInfo", this);
		super.onPause();
	}
	
	/**
	 * The empty body replaces the base behaviour, so the current page and subcategory are kept.
	 */
	@Override 
	protected void resetPageAndSubCategory()
	{
	}
	
	
	@Override
	public void onCurrentPageChanged(int newCurrentPage)
	{
		super.onCurrentPageChanged( newCurrentPage );
		
		this.onCatalogCurrentPageChanged( newCurrentPage );
	}
	
	@Override
	public void onCurrentPageChanged(int newCurrentPage, boolean human)
	{
		super.onCurrentPageChanged( newCurrentPage, human );
		
		this.onCatalogCurrentPageChanged( newCurrentPage );
	}
	
	/**
	 * Both onCurrentPageChanged overloads call this after their base call, so the base's arrow
	 * handling is overridden while the tutorial is active.
	 */
	protected void onCatalogCurrentPageChanged(int newCurrentPage)
	{
		// In tutorial mode scroll arrows should always be hidden
        TutorialParser tp = TutorialParser.instance();
        if (tp.isUserInTutorial())
        {
        	if( this.leftScrollArrow != null )
        	{
        		this.leftScrollArrow.setVisibility(View.INVISIBLE);
        	}
        	
        	if( this.rightScrollArrow != null )
        	{
        		this.rightScrollArrow.setVisibility(View.INVISIBLE);
        	}
        }
		
	}
	
	@Override
    public void finalize() throws Throwable
    {
		// Clears the CallCenter slot only if it still holds this screen's delegate, so a delegate
		// stored later for another instance is left in place.
		Object obj = CallCenter.get(this.getClass().getSimpleName(), "itemSelectedDelegate");
		if (obj == itemSelectedDelegate) {
			CallCenter.set(this.getClass().getSimpleName(), "itemSelectedDelegate", null);
		}
		itemSelectedDelegate = null;
		
        super.finalize();
    }
	
	@Override
	public void refresh()
	{
		super.refresh();
	}
	
   	@Override
	public float getItemWidth()
	{
		return CatalogItemView.ITEM_WIDTH;
	}
	
   	@Override
	public float getItemHeight()
	{
		return CatalogItemView.ITEM_HEIGHT;
	}
   	
	@Override
    public float getHorizontalSpacing()
    {
        return 4;
    }
	
	@Override
    public float getContentPaddingLeft()
    {
        return 8;
    }
	
	@Override
    public float getContentPaddingTop()
    {
    	return 0;
    }
	
   	@Override
	public int itemsPerRow()
	{
		return 3;
	}

	@Override
	public void gameDataDidUpdate(String updatedDataName) {
		// Refreshes the labels for any updated data name, not only "userInfo".
		this.refreshCashAndFpLabel(null);
	}
	
	@Override
	public void dismissed(View view)
	{
		if (!TutorialParser.instance().isUserInTutorial()) {
			super.dismissed(view);
		}
	}

	@Override
	public void goBack(View view)
	{
		this.dismissed( view );
	}


}
