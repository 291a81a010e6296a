package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.UserInfo;

import java.util.TreeMap;

/**
 * The cash store: the packs are the items of appConstants.cashStoreCategory. Buying with real
 * money is a billing stand-in that always answers unpaid, so nothing is ever credited.
 */
public class CashStoreView extends DialogView
{
	public CashStoreView(Context context)
	{
		super(context);
	}

	public void refresh()
	{
		GameContext gc = GameContext.instance();
		UserInfo userInfo = gc.userInfo;
		messageLabel.setText(getResources().getString(R.string.cash_store_balance,
				StringUtil.stringWithAmount(userInfo.cash), StringUtil.stringWithAmount(userInfo.favorAmount)));
		buttonBar.removeAllViews();
		for (Item item : new TreeMap<Integer, Item>(gc.items).values()) {
			if (item.category == gc.appConstants.cashStoreCategory) {
				addButton(item.name, new Runnable() {
					public void run() {
						messageLabel.setText(R.string.cash_store_unpaid);
					}
				});
			}
		}
	}
}
