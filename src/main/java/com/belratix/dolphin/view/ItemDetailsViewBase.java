package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;

/**
 * The floating details panel over a board cell. On a neighbor's board only the visitor label
 * shows.
 */
public abstract class ItemDetailsViewBase extends RelativeLayout
{
	protected Cell cell;
	protected boolean onlyDetails;
	protected TextView visitorNameLabel;
	protected TextView nameLabel;
	protected TextView percentLabel;

	public ItemDetailsViewBase(Context context)
	{
		super(context);
		inflate(context, R.layout.item_details_view, this);
		visitorNameLabel = (TextView) findViewById(R.id.visitor_name_label);
		nameLabel = (TextView) findViewById(R.id.name_label);
		percentLabel = (TextView) findViewById(R.id.percent_label);
		setVisibility(GONE);
	}

	/** The base rule: a cell's details show whenever a cell is given. */
	protected boolean detailsShouldShow()
	{
		return cell != null;
	}

	/** Shows the panel over the cell when the rules allow it; a null cell hides it. */
	public void showForCell(Cell cell)
	{
		this.cell = cell;
		onlyDetails = GameContext.instance().isCurrentBoardForeign();
		if (cell != null && detailsShouldShow()) {
			refreshData();
			updatePosition();
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	protected abstract void updatePosition();

	protected abstract void refreshData();
}
