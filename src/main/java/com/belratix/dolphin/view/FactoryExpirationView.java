package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.view.Refreshable;

/**
 * An expired order on a factory cell: order the same item again (paid again, started now) or
 * clear the slot. The caller is refreshed after either.
 */
public class FactoryExpirationView extends DialogView
{
	public Refreshable caller;

	public FactoryExpirationView(Context context, final Cell cell)
	{
		super(context);
		messageLabel.setText(getResources().getString(R.string.order_expired, cell.getSecondaryItem().name));
		addButton(getResources().getString(R.string.order_again), new Runnable() {
			public void run() {
				if (!BoardManager.instance().addOrder(cell.secondaryItemId, Board.currentBoard().orderSlotMap.get(cell.orderSlotId))) {
					messageLabel.setText(R.string.cannot_pay_order);
					return;
				}
				done();
			}
		});
		addButton(getResources().getString(R.string.clear_slot), new Runnable() {
			public void run() {
				BoardManager.instance().clearOrder(cell);
				done();
			}
		});
	}

	private void done()
	{
		close();
		if (caller != null)
			caller.refresh();
	}
}
