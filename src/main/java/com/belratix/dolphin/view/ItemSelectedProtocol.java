package com.belratix.dolphin.view;

import com.belratix.app.model.Item;

/**
 * Receives the item a list tile picked, after asking whether the player can buy it.
 */
public interface ItemSelectedProtocol
{
	public void itemSelected(int itemId, boolean fromCustomize);

	public boolean checkIfUserCanBuyItem(Item item, int quantity, boolean showMessage);
}
