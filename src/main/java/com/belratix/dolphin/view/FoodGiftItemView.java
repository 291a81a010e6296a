/*
 * A gift tile. setup stores the Item and fills in its thumbnail and name, and a tap reports that
 * item's id to the hosting Context, which must implement ItemSelectedProtocol.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * A gift tile: the item's image and name. A tap picks the gift on the page that shows it.
 */
public class FoodGiftItemView extends RelativeLayout implements Setupable
{
	private Item item;

	public FoodGiftItemView(Context context)
	{
		super(context);
		inflate(context, R.layout.food_gift_item_view, this);
		// The listener reads item only when tapped, so setup must run before the first tap. The
		// context is cast at that moment, so a host that is not an ItemSelectedProtocol throws
		// ClassCastException.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ItemSelectedProtocol) getContext()).itemSelected(item.id, false);
			}
		});
	}

	public void setup(Object setup)
	{
		// Setupable passes an Object, and anything other than an Item throws ClassCastException
		// here.
		item = (Item) setup;
		((S8ImageView) findViewById(R.id.item_image_view)).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		((TextView) findViewById(R.id.name_label)).setText(item.name);
	}
}
