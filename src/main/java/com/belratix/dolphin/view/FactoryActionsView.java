package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;

/**
 * Actions for an order in progress on a factory cell: finish it now for FP (one FP per started
 * hour left), cancel it, or change it for another item from the catalog. The caller is refreshed
 * after finishing or cancelling.
 */
public class FactoryActionsView extends DialogView
{
	public Object caller;

	public FactoryActionsView(Context context, final Cell cell)
	{
		super(context);
		final int speedUpCost = Math.max(1, (cell.secondsToMaturity() + 3599) / 3600);
		messageLabel.setText(getResources().getString(R.string.order_time_left, cell.getSecondaryItem().name,
				StringUtil.shortTimeRemainingString(cell.secondsToMaturity())));
		addButton(getResources().getString(R.string.finish_now, speedUpCost), new Runnable() {
			public void run() {
				if (!GameContext.instance().spendFavor(speedUpCost)) {
					messageLabel.setText(R.string.dialogInsufficientFP);
					return;
				}
				BoardManager.instance().finishOrderNow(cell);
				done();
			}
		});
		addButton(getResources().getString(R.string.cancel_order), new Runnable() {
			public void run() {
				BoardManager.instance().clearOrder(cell);
				done();
			}
		});
		addButton(getResources().getString(R.string.change_order), new Runnable() {
			public void run() {
				close();
				// The catalog reports the pick to the caller, the order slot page, whose selected
				// slot is this one.
				CallCenter.set("CatalogActivity", "itemSelectedDelegate", caller);
				CallCenter.set("CatalogActivity", "onBackPageName", "OrderSlotActivity");
				CallCenter.set("CatalogActivity", "onClosePageName", "OrderSlotActivity");
				AppBase.jumpToPage("CatalogViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
			}
		});
	}

	private void done()
	{
		close();
		if (caller instanceof Refreshable)
			((Refreshable) caller).refresh();
	}
}
