package com.belratix.app.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.model.Catalog;
import com.belratix.dolphin.view.DialogView;
import com.belratix.dolphin.view.ItemUnlockedProtocol;

/**
 * Offers the early unlock of a locked catalog for its FP price. After a paid unlock the delegate
 * is told, with the catalog's first item.
 */
public class UnlockCatalogDialogView extends DialogView
{
	public UnlockCatalogDialogView(Context context, final Catalog catalog, final ItemUnlockedProtocol delegate)
	{
		super(context);
		messageLabel.setText(getResources().getString(R.string.unlock_catalog, catalog.name, catalog.unlockCost));
		addButton(getResources().getString(R.string.unlock), new Runnable() {
			public void run() {
				if (!catalog.unlock()) {
					messageLabel.setText(R.string.dialogInsufficientFP);
					return;
				}
				close();
				delegate.itemWasUnlocked(catalog.items().get(0));
			}
		});
	}
}
