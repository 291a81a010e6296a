/*
 * Fills the mastery dialog with a rank line, the item name and a promotion badge for the item in
 * the user's mastery record, after the base class has built the layout. When the item id does not
 * resolve to an item, the labels and the image keep their layout defaults.
 */
package com.belratix.app.view;

import android.content.Context;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.view.ItemMasteryDialogViewBase;

import java.util.Locale;

public class ItemMasteryDialogView extends ItemMasteryDialogViewBase 
{
    protected ImageView promotionImageView;
    
    public ItemMasteryDialogView(Context context, UserItemMastery userMastery, ItemMastery mastery) 
    {
        super(context, userMastery, mastery);
        promotionImageView = (ImageView) findViewById(R.id.promotion_image_view);
        
        Item item = Item.loadById(userMastery.itemId);
        if (item != null) 
        {
            firstMessageLabel.setText(String.format(Locale.ENGLISH, "Rank %d of %d", userMastery.masteryLevel, 4));
            if (itemNameLabel != null) 
            {
                itemNameLabel.setText(item.name);
            }
            
            // The badge index is capped at 4, while the rank text shows the raw level, e.g. level
            // 2 gives "Rank 2 of 4" and mastery_promotion_2.png.
            String name = String.format(Locale.ENGLISH, "mastery_promotion_%d.png", Math.min(userMastery.masteryLevel, 4));
            promotionImageView.setImageResource(ImageUtil.getResourceIdByName(name));
        }
    }
}
