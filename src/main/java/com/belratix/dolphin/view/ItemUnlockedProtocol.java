package com.belratix.dolphin.view;

import com.belratix.app.model.Item;

/**
 * Told when the player has unlocked items early.
 */
public interface ItemUnlockedProtocol
{
	public void itemWasUnlocked(Item item);
}
