package com.belratix.dolphin.activity;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GiftItem;

import java.util.Map;

/**
 * The gifts page: the market page over the world's gift items. Picking a gift sends it to the
 * server, which records it, and closes the page. Back returns to the main menu.
 */
public class GiftActivityBase extends MarketActivityBase
{
	protected Map<String, GiftItem> giftItems = GameContext.instance().giftItems;

	public GiftActivityBase()
	{
		onBackPageName = "MainMenuActivity";
	}

	public void itemSelected(int itemId, boolean fromCustomize)
	{
		GameContext.instance().addChangeEvent(new ChangeEvent("userInfo.sentGiftItemId", itemId));
		CallCenter.getGameActivity().showInfoMessage(getString(R.string.gift_sent), 0, 3);
		forceClose();
	}
}
