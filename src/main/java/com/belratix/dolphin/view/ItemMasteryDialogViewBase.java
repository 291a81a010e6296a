/*
 * Mastery dialog on top of DialogView's overlay. It puts the item_mastery_dialog_view layout
 * inside the button bar and sets the title and the rank line.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;

import java.util.Locale;

/**
 * Announces that an item's mastery rank rose. The subclass fills in the item.
 */
public class ItemMasteryDialogViewBase extends DialogView
{
	protected TextView firstMessageLabel;
	protected TextView itemNameLabel;

	public ItemMasteryDialogViewBase(Context context, UserItemMastery userMastery, ItemMastery mastery)
	{
		super(context);
		// Inflating into buttonBar puts the mastery labels where action buttons would go, and the
		// findViewById calls below still find them inside this view.
		inflate(context, R.layout.item_mastery_dialog_view, buttonBar);
		messageLabel.setText(R.string.mastery_title);
		firstMessageLabel = (TextView) findViewById(R.id.first_message_label);
		itemNameLabel = (TextView) findViewById(R.id.item_name_label);
		// Locale.ENGLISH formats the rank number the same way on every device locale.
		firstMessageLabel.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.mastery_rank), userMastery.masteryLevel));
	}
}
