package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Catalog;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.view.ItemSelectedProtocol;

/**
 * The items of one catalog in SubcatalogItemView tiles. The catalog, the delegate that receives
 * the ordered item and the back and close pages are handed on through CallCenter.
 */
public class SubcatalogActivity extends MarketActivityBase
{
	public Catalog catalog;
	public ItemSelectedProtocol orderItemDelegate;

	public SubcatalogActivity()
	{
		onBackEnterAnimation = R.anim.flip_show;
		onBackExitAnimation = R.anim.flip_hide;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		findViewById(R.id.subcategory_bar).setVisibility(View.GONE);
	}

	@Override
	public void populateCurrentItemList(int category, int subcategory)
	{
		currentItemList.addAll(catalog.items());
	}

	/** The delegate takes the item and closes the pages. */
	@Override
	public void itemSelected(int itemId, boolean fromCustomize)
	{
		orderItemDelegate.itemSelected(itemId, fromCustomize);
	}

	/** Neither back nor close leave the page during the tutorial. */
	@Override
	public void dismissed(View view)
	{
		if (!TutorialParser.instance().isUserInTutorial())
			super.dismissed(view);
	}

	@Override
	public void goBack(View view)
	{
		if (!TutorialParser.instance().isUserInTutorial())
			super.goBack(view);
	}
}
