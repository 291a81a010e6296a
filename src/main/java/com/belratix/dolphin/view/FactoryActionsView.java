package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.Refreshable;

/**
 * Actions for an order in progress on a factory cell: finish it now for FP (one FP per started
 * hour left), or cancel it. The caller is refreshed after either.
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
	}

	private void done()
	{
		close();
		if (caller instanceof Refreshable)
			((Refreshable) caller).refresh();
	}
}
