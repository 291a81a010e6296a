/*
 * Shows the gifts listed in giftItems as items from the game context, sorted by each gift's
 * displayOrder and filtered by subcategory, with the category fixed to 10 on every refresh.
 * setupCategories maps subcategory buttons 1 to 4 onto the first four giftCategories entries and
 * then highlights the button whose tag equals currentSubcategory.
 */
package com.belratix.app.activity;

import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.activity.GiftActivityBase;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FoodGiftItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class GiftActivity extends GiftActivityBase 
{

	@Override
	public Class<? extends View> getItemViewClass(Object item)
	{
		return FoodGiftItemView.class;
	}

	@Override
	public float getItemWidth()
	{
		return 130;
	}
	
	@Override
	public float getContentPaddingTop()
	{
		return 2;
	}

	@Override
	public float getContentPaddingLeft()
	{
		return 4;
	}

	@Override
	public float getHorizontalSpacing()
	{
		return 3;
	}

	@Override
	public void refresh()
	{
		// The category is forced to 10 on every refresh, and a negative subcategory is raised to
		// 0, which the list treats as all items.
		currentCategory = 10;
		if (currentSubcategory < 0)
			currentSubcategory = 0;
		super.refresh();
	}

    /**
     * populate list of items to display in the gift view
     * 
     * */  
	@Override
    public void populateCurrentItemList(int category, int subcategory) 
    {   
		// Copies the entries into an array so they can be sorted; the map itself is left
		// unordered.
		Collection<Map.Entry<String, GiftItem>> giftItemList = giftItems.entrySet();
		@SuppressWarnings("unchecked")
        Map.Entry<String, GiftItem>[] giftItemArray = new Map.Entry[giftItemList.size()];
		giftItemList.toArray(giftItemArray);
		
		//sort via displayOrder
		Arrays.sort(giftItemArray, new Comparator<Map.Entry<String, GiftItem>>()
        {
            @Override
            public int compare(Map.Entry<String, GiftItem> obj1, Map.Entry<String, GiftItem> obj2)
            {
            	// Compares by comparison rather than subtraction. Arrays.sort on objects is
            	// stable, so gifts with the same displayOrder keep the map's iteration order.
            	int i1 = obj1.getValue().displayOrder;
            	int i2 = obj2.getValue().displayOrder;
            	if(i1 == i2){
            		return 0;
            	} else {
            		return (i1 < i2)?-1:1;
            	}
            }
        });

        for(Map.Entry<String, GiftItem> giftItem : giftItemArray) {
			// Map keys are parsed as item ids, so a non-numeric key throws NumberFormatException.
			// Gifts whose id has no item in the game context are skipped.
			Item item = GameContext.instance().items.get(Integer.valueOf(giftItem.getKey()));
			//If all items selected or current item matches selected
			if (item != null && (subcategory == 0 || item.subcategory == subcategory)) {
				this.currentItemList.add(item);	
			}
        }
    }

	/**
     * setup category and subcategory buttons
     * 
     * */  
	@Override
	public void setupCategories(int category) 
	{
        ArrayList<Object> cats = GameContext.instance().giftCategories;
        for ( int x = 1 ; x <= 4 ; ++x )
        {
	        int catNum = 0;
	        // Fewer than four gift categories leaves the remaining buttons with catNum 0. For
	        // example, with two entries, buttons 3 and 4 are disabled.
	        if (x-1 < cats.size())
	        {
	            catNum = Integer.parseInt(cats.get(x-1).toString());
	        }
            // For example, category 10 and catNum 3 give "category10-3_button.png".
            String buttonImage = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, catNum);
	        S8ImageButton btn = null;
	        if (x ==1)   btn = subcategory1Button;
	        if (x ==2) btn = subcategory2Button;
	        if (x ==3) btn = subcategory3Button;
	        if (x ==4) btn = subcategory4Button;
	        
	        if (catNum != 0)
	        {
	            // The Integer tag is what the highlight loop below parses back through toString.
	            btn.setTag(new Integer(catNum));
	            btn.setEnabled(true);

	    		ImageUtilExtensions.setImageButtonToFileName(btn, buttonImage);
	    		
	    		// mutate gives this button its own drawable state instead of sharing it with other
	    		// users of the same image.
	    		if( btn.getDrawable() != null )
	    			btn.getDrawable().mutate();
	        }
	        else
	        {
	        	// A disabled button keeps its earlier tag, so it can still be matched by the
	        	// highlight loop.
	        	btn.setEnabled(false);
	        	btn.setImageDrawable(null);
	        }
        }
        
		ImageButton[] subButtons = {	subcategoryAllButton,
				subcategory1Button,
				subcategory2Button,
				subcategory3Button,
				subcategory4Button
		};
		
		for (int x=0; x<5; x++)
		{
			// Every button, including subcategoryAllButton, needs a numeric tag; a null or
			// non-numeric tag throws here.
			if (Integer.parseInt(subButtons[x].getTag().toString()) == currentSubcategory)
			{
				subButtons[x].setBackgroundResource(R.drawable.selected_subcategory_tab_shape);
				subButtons[x].setAlpha(255);
			}
			else
			{
				subButtons[x].setBackgroundResource(0);
				subButtons[x].setAlpha(127);
			}
		}
	}
		

}
